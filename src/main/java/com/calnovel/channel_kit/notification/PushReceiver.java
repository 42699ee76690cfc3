/*
 * Broadcast receiver for the push SDK. onMessage parses the message content into a PushEntity and
 * posts a notification through PushReporter, passing the original CPushMessage along. onReceive
 * handles broadcasts with the two custom click and remove actions: it reads a CPushMessage from
 * the "extra_data" extra and reports it through PushReporter, and on click it also dispatches by
 * entity type. Every other action goes to MessageReceiver, and several of the SDK callbacks only
 * log.
 */
package com.calnovel.channel_kit.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.calnovel.channel_kit.notification.model.PushEntity;
import com.calnovel.channel_kit.notification.model.PushSettings;

import base.data.json.util.JsonMapUtil;

import java.util.Map;
import java.util.Objects;

/**
 * 自定义接收器
 * <p>
 * 通过广播接收到阿里云推送通知
 */
public class PushReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    private static String TAG = "MPS PushReceiver";

    /**
     * 通知到达事件
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Arrival is only logged, and nothing is buffered or forwarded here.
        Log.i(TAG, "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e(TAG, "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e(TAG, "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e(TAG, "onNotificationRemoved");
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.e(TAG, "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        // extraMap arrives as a JSON string and is converted to a map before forwarding. While no
        // channel is set, it is buffered instead.
        NotiResponseHandler.INSTANCE.sendOrBuffer(JsonMapUtil.toMap(extraMap));
    }

    /**
     * 消息接收事件
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.i(TAG, "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        PushEntity pushEntity = PushEntity.fromMessage(cPushMessage);
        // The entity is null when the content is not valid JSON for PushEntity, and no
        // notification is shown then.
        if (pushEntity == null) {
            Log.e(TAG, "pushEntity is null , please check cPushMessage.content");
            return;
        }
        // The notification text is payload b rather than the raw message content.
        PushReporter.showNotification(context, "app_notice", cPushMessage.getTitle(),
                pushEntity.b, PushSettings.getInstance().getNotificationIcon(), cPushMessage);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(TAG, "onReceive, action: " + intent.getAction());
        // requireNonNull makes an intent with no action throw NullPointerException before it
        // reaches the switch.
        switch (Objects.requireNonNull(intent.getAction())) {
            case "com.calnovel.channel_kit.actionPREFIX.NOTIFICATION_CLICK":
                handleOpenedIntent(context, intent);
                break;
            case "com.calnovel.channel_kit.actionPREFIX.NOTIFICATION_REMOVE":
                handleRemovedIntent(intent);
                break;
            default:
                // Every other action is left to MessageReceiver's own handling.
                super.onReceive(context, intent);
                break;
        }
    }

    /**
     * 处理通知栏点击事件
     */
    private void handleOpenedIntent(Context context, Intent
            intent) {
        // The same "extra_data" key is read for removals, and both expect a parcelable
        // CPushMessage.
        CPushMessage pushMessage = intent.getParcelableExtra("extra_data");
        PushEntity pushEntity = PushEntity.fromMessage(pushMessage);
        String title = pushMessage.getTitle();
        // The summary falls back to an empty string when the content does not parse, and the null
        // entity is still passed on.
        String summary = pushEntity == null ? "" : pushEntity.b;
        Log.i(TAG, "onNotificationOpened, title: " + title + ", summary: " + summary + ", pushData: " + pushEntity);
        // The open is reported before dispatch, so it is reported even when the entity is null and
        // dispatch does nothing.
        PushReporter.reportOpened(pushMessage);
        dispatchEntity(context, pushEntity); // 分发点击跳转
    }

    /**
     * 处理通知栏划掉
     */
    private void handleRemovedIntent(Intent intent) {
        CPushMessage pushMessage = intent.getParcelableExtra("extra_data");
        Log.i(TAG, "onNotificationRemoved");
        // A removal is only reported, and nothing is forwarded to Flutter.
        PushReporter.reportRemoved(pushMessage);
    }

    private void dispatchEntity(Context context, PushEntity pushEntity) {
        if (pushEntity == null) {
            return;
        }
        // Type 0 starts the app only when it is in the background and has no running task. Type 1
        // parses payload b as JSON and forwards it to Flutter, or buffers it. getType returns
        // nothing else.
        switch (pushEntity.getType()) {
            // Reached only when a is 0. Any non-zero a, such as 3, lands in case 1 through
            // getType.
            case 0:
                if (AppStateUtil.isAppInForeground(context)) {
                    Log.i(TAG, "app is in front, skip");
                    return;
                }
                // Example: with a=0, the app in the background and a task still running, nothing
                // is started and the existing task is left as it is.
                if (!AppStateUtil.hasRunningTask(context)) {
                    Log.i(TAG, "do not find running task, start app with launch activity");
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    context.startActivity(launchIntent);
                }
                break;
            case 1:
                NotiResponseHandler.INSTANCE.sendOrBuffer(JsonMapUtil.toMap(pushEntity.b));
                break;
            default:
        }
    }
}
