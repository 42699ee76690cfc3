/*
 * Builds and posts notifications for push messages. send fills in the app's channel, icon and
 * action prefix. post builds a notification whose tap and removal become broadcasts carrying the
 * message, then posts it under the given id.
 */
package com.norvano.calnovel.util.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.norvano.calnovel.R

object NotificationSender {
    /**
     * Posts a push message's notification; its tap and its removal are broadcast to the app's
     * PushReceiver with the message as "extra_data".
     */
    fun send(context: Context, channel: NoticeChannel, title: String, summary: String, id: Int,
             message: CPushMessage) {
        post(context, channel.id, title, summary, R.mipmap.ic_notification, id, message,
                "com.norvano.calnovel.action.")
    }

    /**
     * Posts the notification; a tap broadcasts actionPrefix + "NOTIFICATION_CLICK" and a removal
     * actionPrefix + "NOTIFICATION_REMOVE", each to this package with the message as "extra_data".
     */
    @JvmStatic
    fun post(context: Context, channelId: String, title: String?, summary: String?, icon: Int,
             id: Int, message: CPushMessage, actionPrefix: String) {
        // Both PendingIntents use id as their request code and differ only in action, so they stay
        // distinct. FLAG_UPDATE_CURRENT refreshes the extras when the same id and action come
        // again, and setPackage limits the broadcast to this app.
        fun broadcast(action: String) = PendingIntent.getBroadcast(context, id,
                Intent(actionPrefix + action).setPackage(context.packageName)
                        .putExtra("extra_data", message),
                PendingIntent.FLAG_UPDATE_CURRENT)

        val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(summary)
                .setAutoCancel(true)
                .setContentIntent(broadcast("NOTIFICATION_CLICK"))
                .setDeleteIntent(broadcast("NOTIFICATION_REMOVE"))
                .build()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting with an id that is already showing replaces that notification.
        manager.notify(id, notification)
    }
}
