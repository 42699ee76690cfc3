/*
 * One shared instance, created when the class loads, supplies the small icon for posted
 * notifications from the app's mipmap resources.
 */
package com.calnovel.channel_kit.notification.model;

import com.norvano.calnovel.R;

/**
 * 推送设置
 */
public class PushSettings {
    private static final PushSettings INSTANCE = new PushSettings();

    public static PushSettings getInstance() {
        return INSTANCE;
    }

    /**
     * The small icon of the notifications that channel_kit posts.
     */
    public int getNotificationIcon() {
        return R.mipmap.ic_notification;
    }
}
