/*
 * Requests version/last. An empty body arrives as an empty Optional.
 */
package com.norvano.calnovel.net.http.api

import com.norvano.calnovel.entity.Version
import com.norvano.calnovel.util.Optional
import io.reactivex.Observable
import retrofit2.http.GET

interface VersionApi {
    @GET("version/last")
    fun getLastVersion(): Observable<Optional<Version>>
}
