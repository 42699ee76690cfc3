package com.norvano.calnovel.net.http.api

import com.norvano.calnovel.entity.Version
import com.norvano.calnovel.util.Optional
import io.reactivex.h_2
import retrofit2.b.f

interface VersionApi {
    /**
     * A missing or empty body arrives as an empty Optional, not an error.
     */
    @f(a = "version/last")
    fun getLastVersion(): h_2<Optional<Version>>
}
