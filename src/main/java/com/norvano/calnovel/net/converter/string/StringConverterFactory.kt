/*
 * Supplies StringConverter only when the declared type is exactly String. Returning null lets
 * Retrofit try the next factory.
 */
package com.norvano.calnovel.net.converter.string

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class StringConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, String>? =
            if (Converter.Factory.getRawType(type) == String::class.java) StringConverter() else null
}
