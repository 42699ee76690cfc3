/*
 * Holds two lazily built Gson instances that share one date pattern, and prettyGson also indents
 * its output.
 */
package com.norvano.calnovel.engine.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonHolder {

    val gson: Gson by lazy { createGson().create() }

    val prettyGson: Gson by lazy { createGson().setPrettyPrinting().create() }

    private fun createGson() = GsonBuilder().apply {
        setDateFormat("yyyy-MM-dd HH:mm:ss")
    }

}
