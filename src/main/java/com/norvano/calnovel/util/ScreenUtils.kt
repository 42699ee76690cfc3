/*
 * Both sizes are read from the given context's resources, so they follow that context's current
 * configuration.
 */
package com.norvano.calnovel.util

import android.content.Context

/**
 * The display's size in pixels.
 */
object ScreenUtils {
    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
