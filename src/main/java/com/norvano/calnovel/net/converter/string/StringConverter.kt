/*
 * Reads the whole response body into one String.
 */
package com.norvano.calnovel.net.converter.string

import okhttp3.ResponseBody
import retrofit2.Converter

class StringConverter : Converter<ResponseBody, String> {
    override fun convert(value: ResponseBody): String = value.string()
}
