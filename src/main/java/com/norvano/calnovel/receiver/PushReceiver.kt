/*
 * Turns push SDK messages into local notifications and acts on taps on them. onMessage parses each
 * message into a PushEntity, takes a notification id and channel from it, and posts through
 * NotificationSender. onReceive takes the click and remove broadcasts itself and leaves every
 * other action to the SDK base receiver. A click reads the CPushMessage from "extra_data", parses
 * it again, reports it to PushManager and then runs the entity's action. ACTION_LAUNCH brings the
 * app forward, and ACTION_EXTRA opens a WebActivity with a PushHandleActivity above it. The
 * remaining SDK callbacks only log.
 */
package com.norvano.calnovel.receiver

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.calnovel.channel_kit.notification.AppStateUtil
import com.norvano.calnovel.entity.PushEntity
import com.norvano.calnovel.ui.PushHandleActivity
import com.norvano.calnovel.ui.WebActivity
import com.norvano.calnovel.util.Logger
import com.norvano.calnovel.util.PushManager
import com.norvano.calnovel.util.notification.NoticeChannel
import com.norvano.calnovel.util.notification.NotificationSender

/**
 * desc: 推送接收器
 *
 */
class PushReceiver : MessageReceiver() {

    companion object {

        /**
         * 解析通知渠道
         */
        fun resolveChannel(title: String, pushData: PushEntity): NoticeChannel {
            // The channel comes only from the push data; the title does not affect it.
            return pushData.getNotificationChannel()
        }
    }

    /**
     * The two custom actions stop here and never reach super, so the base receiver only sees other
     * actions.
     */
    override fun onReceive(context: Context, intent: Intent) {
        Logger.info("onReceive, action: ${intent.action}")
        when (intent.action) {
            "com.norvano.calnovel.action.NOTIFICATION_CLICK" ->
                handleNotificationClick(context, intent)

            "com.norvano.calnovel.action.NOTIFICATION_REMOVE" ->
                handleNotificationRemove(context, intent)

            else -> super.onReceive(context, intent)
        }
    }

    /**
     * 推送通知消息回调
     * @param context
     * @param message
     */
    override fun onMessage(context: Context, message: CPushMessage) {
        Logger.info("onMessage, messageId: ${message.messageId}, title: ${message.title}, content:${message.content}")

        // A message that fails to parse is dropped, and no notification is posted for it.
        val pushData = PushEntity.parsePushData(message) ?: return

        // A missing content field becomes an empty summary rather than null.
        val summary = pushData.content ?: ""
        val id = pushData.createNotificationId()
        val channel = resolveChannel(message.title, pushData)
        NotificationSender.send(context, channel, message.title, summary, id, message)
    }

    private fun handleNotificationClick(context: Context, intent: Intent) {
        // The click broadcast carries the raw CPushMessage rather than the PushEntity, so it is
        // parsed again here.
        val msg = intent.getParcelableExtra<CPushMessage>("extra_data")

        // pushData may be null here; the click is still logged and reported, and
        // handleNotificationAction then does nothing.
        val pushData = PushEntity.parsePushData(msg)
        val title = msg.title
        val summary = pushData?.content ?: ""
        Logger.info("onNotificationOpened, title: $title, summary: $summary, pushData:$pushData")

        // The click is reported before any activity is started.
        PushManager.clickMessage(msg)
        handleNotificationAction(context, pushData)
    }

    private fun handleNotificationRemove(context: Context, intent: Intent) {
        val msg = intent.getParcelableExtra<CPushMessage>("extra_data")
        Logger.info("onNotificationRemoved")
        // Removal only reports the dismissal; no UI is opened.
        PushManager.dismissMessage(msg)
    }

    /**
     * A null entity or an action other than LAUNCH or EXTRA is ignored.
     */
    private fun handleNotificationAction(context: Context, pushData: PushEntity?) {
        pushData?.apply {
            when (getNotificationAction()) {
                PushEntity.ACTION_LAUNCH -> {

                    // Moves every task whose top activity belongs to this package to the front and
                    // returns true if at least one matched. With two such tasks, both are moved
                    // and the later one in the list ends up on top.
                    fun moveAppToFront(): Boolean {
                        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        val list = am.getRunningTasks(Integer.MAX_VALUE)
                        var result = false
                        list.forEach { task ->
                            val top = task.topActivity
                            val taskPackage = top.packageName
                            if (taskPackage == context.packageName) {
                                Logger.info("move task to front")
                                am.moveTaskToFront(task.id, 0)
                                result = true
                            }
                        }

                        return result
                    }

                    // 检测是否在前台
                    val inForeground = try {
                        // Running tasks list only the app's own, so its process's importance tells.
                        AppStateUtil.isAppInForeground(context)
                    } catch (e: Exception) {
                        // Any failure of the check counts as background, so the app is brought
                        // forward rather than left as it is.
                        e.printStackTrace()
                        // 默认在后台
                        false
                    }

                    // When the app is already in front, a tap only dismisses the notification.
                    if (inForeground) {
                        Logger.info("app is in front, skip")
                    } else {
                        // The app first tries to reuse an existing task, and falls back to a fresh
                        // start only if none is found.
                        val moved = moveAppToFront()
                        if (!moved) {
                            Logger.info("do not find running task, start app with launch activity")
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher activity; then nothing is started.
                            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                            if (intent != null) {
                                context.startActivity(intent)
                            }
                        }
                    }
                }
                // startActivities builds a two-activity stack in one step. WebActivity sits at the
                // bottom, and its NEW_TASK flag is needed to start from a receiver context.
                // PushHandleActivity sits on top, so when it finishes the user lands in
                // WebActivity.
                PushEntity.ACTION_EXTRA -> {
                    val intent = Intent(context, WebActivity::class.java)
                            .also {
                                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }

                    context.startActivities(arrayOf(intent, PushHandleActivity.buildIntent(context, pushData)))
                }
                else -> {
                }
            }
        }
    }

    /**
     * 通知接受回调
     *
     */
    override fun onNotification(context: Context, title: String, summary: String, extraMap: Map<String, String>) {
        // Like the callbacks below, this only logs. Unlike handleNotificationRemove,
        // onNotificationRemoved does not report to PushManager.
        Logger.info("Receive notification, title: $title, summary: $summary, extraMap: $extraMap")
    }

    /**
     * 通知点击回调方法
     *
     */
    override fun onNotificationOpened(context: Context, title: String, summary: String, extraMap: String) {
        Logger.info("onNotificationOpened, title: $title, summary: $summary, extraMap:$extraMap")
    }

    /**
     * 自定义打开通知回调方法
     */
    override fun onNotificationClickedWithNoAction(context: Context, title: String, summary: String, extraMap: String) {
        Logger.info("onNotificationClickedWithNoAction, title: $title, summary: $summary, extraMap:$extraMap")
    }

    /**
     * 应用内打开通知回调方法
     */
    override fun onNotificationReceivedInApp(context: Context, title: String, summary: String, extraMap: Map<String, String>, openType: Int, openActivity: String, openUrl: String) {
        Logger.info("onNotificationReceivedInApp, title: $title, summary: $summary, extraMap:$extraMap, openType:$openType, openActivity:$openActivity, openUrl:$openUrl")
    }

    /**
     * 通知删除回调方法
     *
     */
    override fun onNotificationRemoved(context: Context, messageId: String) {
        Logger.info("onNotificationRemoved")
    }
}
