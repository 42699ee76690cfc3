/*
 * Sends an intent through LocalBroadcastManager, so only receivers registered within this app
 * receive it.
 */
package com.norvano.calnovel.util

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

/**
 * LocalBroadcast 拓展
 */

fun Context.sendLocalBroadcast(intent: Intent){
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}
