/*
 * Writes a string preference under its key with apply, which saves in the background and returns
 * at once.
 */
package com.norvano.calnovel.util.preference

import android.content.SharedPreferences
import com.norvano.calnovel.util.pref.StringPref

object ShareHelper {
    fun store(prefs: SharedPreferences, pref: StringPref, value: String) {
        prefs.edit().putString(pref.key, value).apply()
    }
}
