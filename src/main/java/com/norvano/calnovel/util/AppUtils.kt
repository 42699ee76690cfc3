/*
 * Looks up this package's own PackageInfo with no flags and returns its int version code.
 */
package com.norvano.calnovel.util

import android.content.Context

object AppUtils {
    /**
     * The version code of the installed app.
     */
    @Suppress("DEPRECATION")
    fun versionCode(context: Context): Int =
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
