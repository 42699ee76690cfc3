/*
 * Keeps the stored user id and the push alias in step when a user signs in or out. The user id is
 * written to App.prefs under userIdPref before the push alias is changed.
 */
package com.norvano.calnovel.util

import android.content.Context
import com.norvano.calnovel.App
import com.norvano.calnovel.prefs.userIdPref
import com.norvano.calnovel.util.preference.ShareHelper

/**
 * 账号管理
 */

object AccountManager {

    fun setAlias(context: Context, uid:String) {
        ShareHelper.store(App.prefs, userIdPref, uid)
        PushManager.bindUid(uid)
    }

    fun clearAlias(context: Context) {
        ShareHelper.store(App.prefs, userIdPref, "")
        PushManager.removeAlias()
    }
}
