package com.norvano.calnovel.net.http.api

object ApiConfig {
    // The system property "calnovel.api.host" points a run at another server.
    private val host = System.getProperty("calnovel.api.host", "https://api.example")
    private val betaHost = "http://beta.api.example"
    private val baseUrl = host

    private val apiBaseUrl = "$baseUrl/api/"

    fun getApiUrl(): String = apiBaseUrl
}
