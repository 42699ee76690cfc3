/*
 * Builds a single VersionApi on the shared OkHttp client and the ApiConfig URL. Converter
 * factories are tried in the order added: Optional, then String, then Gson last, because Gson
 * accepts any type.
 */
package com.norvano.calnovel.net.http.api

import com.norvano.calnovel.engine.json.GsonHolder
import com.norvano.calnovel.net.converter.result.ResultConverterFactory
import com.norvano.calnovel.net.converter.string.StringConverterFactory
import com.norvano.calnovel.net.http.client.OkHttpClientManager
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    /**
     * Created on first access, so the client and URL are read only then.
     */
    val api: VersionApi by lazy {
        createRetrofit(ApiConfig.getApiUrl()).create(VersionApi::class.java)
    }

    private fun createRetrofit(baseUrl: String): Retrofit {
        val client = OkHttpClientManager.getInstance().client
        return Retrofit.Builder()
                .addConverterFactory(ResultConverterFactory())
                .addConverterFactory(StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .baseUrl(baseUrl)
                .build()
    }
}
