package com.norvano.calnovel.net.http.api

object ApiConfig {
    private val host = "https://api.example"
    private val betaHost = "http://beta.api.example"
    private val baseUrl = host

    private val apiBaseUrl = "$baseUrl/api/"

    fun getApiUrl(): String = apiBaseUrl
}
