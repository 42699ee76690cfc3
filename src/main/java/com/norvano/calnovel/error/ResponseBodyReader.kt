package com.norvano.calnovel.error

import java.io.EOFException

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer

/**
 * Reads the text of a response body when it has content and looks like printable text.
 */
internal object ResponseBodyReader {
    private val defaultCharset = Charsets.UTF_8

    fun readBody(body: ResponseBody?): String? = when (body) {
        null -> null
        else -> {
            val contentLength = body.contentLength()
            // The source is closed when this block ends, whether or not text is returned.
            body.source().use {
                it.request(Long.MAX_VALUE)
                val buffer: Buffer = it.buffer()

                // Falls back to UTF-8 when there is no content type or it names no charset.
                var charset = defaultCharset
                val contentType: MediaType? = body.contentType()
                if (contentType != null) {
                    charset = contentType.charset(defaultCharset)
                }

                // A zero or unknown (-1) content length yields null even when bytes were buffered.
                if (isPrintable(buffer) && contentLength > 0) {
                    buffer.clone().readString(charset)
                } else null
            }
        }
    }

    // Looks at up to 16 code points of the first 64 bytes for control characters.
    private fun isPrintable(p: Buffer): Boolean = try {
        val prefix = Buffer()
        // Copies at most 64 bytes; a 10-byte body copies all 10.
        val byteCount = if (p.size() < 64) p.size() else 64L
        p.copyTo(prefix, 0, byteCount)
        (0..15).asSequence()
                .takeWhile { !prefix.exhausted() }
                .map { prefix.readUtf8CodePoint() }
                .none { Character.isISOControl(it) && !Character.isWhitespace(it) }
    } catch (e: EOFException) {
        // An EOFException while reading the prefix counts as not printable.
        false
    }
}
