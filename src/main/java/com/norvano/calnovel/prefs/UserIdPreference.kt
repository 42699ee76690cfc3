/*
 * Declares the user id preference through StringPref: key user_id, empty default.
 */
package com.norvano.calnovel.prefs

import com.norvano.calnovel.util.pref.StringPref

/**
 * 用户编号
 */
private const val PREF_KEY_USER_ID = "user_id"

internal val userIdPref = StringPref(PREF_KEY_USER_ID, "")
