/*
 * Name of the private SharedPreferences file App opens at startup.
 */
package com.norvano.calnovel.prefs

/**
 * Preference Name
 */
object PreferenceName {

    val PREFS_NAME = "preferences"

}
