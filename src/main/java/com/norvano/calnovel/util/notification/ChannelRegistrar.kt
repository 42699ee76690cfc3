/*
 * Registers every NoticeChannel value with the NotificationManager at default importance, using
 * each entry's id and channel name.
 */
package com.norvano.calnovel.util.notification

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object ChannelRegistrar {
    /**
     * Creates every NoticeChannel; channels exist only from Android O on.
     */
    fun register(app: Application) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists updates its name rather than adding a second
        // channel.
        NoticeChannel.values().forEach {
            manager.createNotificationChannel(
                    NotificationChannel(it.id, it.channelName, NotificationManager.IMPORTANCE_DEFAULT))
        }
    }
}
