// Stand-in for the cloud push SDK (not served by any registry here): see the README.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns the push service's deliveries into the callbacks that a receiver overrides. A delivery is
 * an intent with one of the ACTION_ names; a message travels in EXTRA_MESSAGE, a notice in
 * EXTRA_TITLE, EXTRA_SUMMARY and EXTRA_EXT (a JSON object).
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.action.MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.action.NOTIFICATION";
    public static final String ACTION_OPENED = "com.alibaba.sdk.android.push.action.OPENED";
    public static final String ACTION_NO_ACTION = "com.alibaba.sdk.android.push.action.NO_ACTION";
    public static final String ACTION_IN_APP = "com.alibaba.sdk.android.push.action.IN_APP";
    public static final String ACTION_REMOVED = "com.alibaba.sdk.android.push.action.REMOVED";

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXT = "ext";
    public static final String EXTRA_OPEN_TYPE = "open_type";
    public static final String EXTRA_OPEN_ACTIVITY = "open_activity";
    public static final String EXTRA_OPEN_URL = "open_url";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String ext = intent.getStringExtra(EXTRA_EXT);
        switch (String.valueOf(intent.getAction())) {
            case ACTION_MESSAGE:
                onMessage(context, (CPushMessage) intent.getParcelableExtra(EXTRA_MESSAGE));
                break;
            case ACTION_NOTIFICATION:
                onNotification(context, title, summary, toMap(ext));
                break;
            case ACTION_OPENED:
                onNotificationOpened(context, title, summary, ext);
                break;
            case ACTION_NO_ACTION:
                onNotificationClickedWithNoAction(context, title, summary, ext);
                break;
            case ACTION_IN_APP:
                onNotificationReceivedInApp(context, title, summary, toMap(ext),
                        intent.getIntExtra(EXTRA_OPEN_TYPE, 0), intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                        intent.getStringExtra(EXTRA_OPEN_URL));
                break;
            case ACTION_REMOVED:
                onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
                break;
            default:
        }
    }

    /**
     * A JSON object's members as strings; no or broken JSON gives an empty map.
     */
    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType,
                                               String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
