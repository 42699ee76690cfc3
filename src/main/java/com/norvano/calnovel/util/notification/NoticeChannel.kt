/*
 * Each entry pairs the id used when posting with the channel name shown to users.
 */
package com.norvano.calnovel.util.notification

/**
 * The app's notification channels. The id "app_notice" is the one channel_kit posts on too.
 */
enum class NoticeChannel(val id: String, val channelName: String) {
    APP_NOTICE("app_notice", "Notices")
}
