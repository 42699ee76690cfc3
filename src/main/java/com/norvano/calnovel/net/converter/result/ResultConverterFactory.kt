/*
 * Only claims types whose raw type is Optional and returns null for others, so later factories
 * handle them.
 */
package com.norvano.calnovel.net.converter.result

import com.norvano.calnovel.util.Optional
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class ResultConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, Optional<*>>? =
            if (getRawType(type) != Optional::class.java)
                null
            else {
                val param = getParameterUpperBound(0, type as ParameterizedType)
                // For Optional<Version>, asks Retrofit for the next converter after this one for
                // Version and wraps it in a ResultConverter.
                val delegate = retrofit.nextResponseBodyConverter<Any>(this, param, annotations)
                ResultConverter(delegate)
            }
}
