/*
 * The companion's lazy delegate creates the manager, and with it the client, on the first
 * getInstance call, synchronized by default.
 */
package com.norvano.calnovel.net.http.client

import okhttp3.OkHttpClient

/**
 * Holds the one OkHttpClient that the app's network calls share.
 */
class OkHttpClientManager private constructor() {

    val client: OkHttpClient = OkHttpClient()

    companion object {
        private val manager by lazy { OkHttpClientManager() }

        fun getInstance() = manager
    }
}
