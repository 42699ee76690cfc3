/*
 * A missing or zero-length body becomes an empty Optional without calling the delegate, while an
 * unknown length of -1 still goes to the delegate.
 */
package com.norvano.calnovel.net.converter.result

import com.norvano.calnovel.util.Optional
import okhttp3.ResponseBody
import retrofit2.Converter

class ResultConverter<T>(private val delegate: Converter<ResponseBody, T>) : Converter<ResponseBody, Optional<out T>> {
    override fun convert(body: ResponseBody?): Optional<out T> =
            if (body == null || body.contentLength() == 0L) Optional.empty()
            else Optional.ofNullable(delegate.convert(body))
}
