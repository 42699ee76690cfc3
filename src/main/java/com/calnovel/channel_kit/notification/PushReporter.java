/*
 * Posts notifications through NotificationSender.post under this class's own action prefix. It
 * passes a message that was opened or removed to the cloud push service's clickMessage or
 * dismissMessage.
 */
package com.calnovel.channel_kit.notification;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.norvano.calnovel.util.notification.NotificationSender;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts channel_kit's notifications and reports opens and removals to the push service.
 */
public class PushReporter {
    private static final String ACTION_PREFIX = "com.calnovel.channel_kit.actionPREFIX.";
    /**
     * Shared by every call. incrementAndGet hands out 1, 2, 3 and so on, and post uses each value
     * both as the notification id and as the request code of its two PendingIntents. A new
     * notification therefore neither replaces an earlier one nor overwrites the message in its
     * intents.
     */
    private static final AtomicInteger NOTIFICATION_ID = new AtomicInteger(0);

    /**
     * A tap broadcasts ACTION_PREFIX + "NOTIFICATION_CLICK" and a removal ACTION_PREFIX +
     * "NOTIFICATION_REMOVE", each with the message as "extra_data".
     */
    public static void showNotification(Context context, String channelId, String title, String summary,
                                        int icon, CPushMessage message) {
        NotificationSender.post(context, channelId, title, summary, icon,
                NOTIFICATION_ID.incrementAndGet(), message, ACTION_PREFIX);
    }

    public static void reportOpened(CPushMessage message) {
        PushServiceFactory.getCloudPushService().clickMessage(message);
    }

    public static void reportRemoved(CPushMessage message) {
        PushServiceFactory.getCloudPushService().dismissMessage(message);
    }
}
