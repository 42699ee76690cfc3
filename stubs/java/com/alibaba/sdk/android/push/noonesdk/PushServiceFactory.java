// Stand-in for the cloud push SDK (not served by any registry here): see the README.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands out the push service. This stand-in keeps the registration and the aliases in memory; the
 * calls that would reach the push server fail without a network or, for aliases, before
 * registration. Clicks and dismissals are recorded as reports. Each call is written to the log.
 */
public class PushServiceFactory {
    private static LocalPushService service;

    public static void init(Context context) {
        service = new LocalPushService(context.getApplicationContext());
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    public static class LocalPushService implements CloudPushService {
        private static final String TAG = "CloudPushService";
        private final Context context;
        private boolean registered;
        /** The bound aliases. */
        public final Set<String> aliases = new LinkedHashSet<>();
        /** "click:" or "dismiss:" and the message id, in the order they were reported. */
        public final List<String> reports = new ArrayList<>();

        LocalPushService(Context context) {
            this.context = context;
        }

        @Override
        public void setNotificationSmallIcon(int icon) {
            Log.i(TAG, "setNotificationSmallIcon " + icon);
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            Log.i(TAG, "register");
            if (answerOffline(callback)) {
                return;
            }
            registered = true;
            callback.onSuccess("registered");
        }

        @Override
        public void addAlias(String alias, CommonCallback callback) {
            Log.i(TAG, "addAlias " + alias);
            if (answerOffline(callback) || answerUnregistered(callback)) {
                return;
            }
            aliases.add(alias);
            callback.onSuccess(alias);
        }

        @Override
        public void removeAlias(String alias, CommonCallback callback) {
            Log.i(TAG, "removeAlias " + alias);
            if (answerOffline(callback) || answerUnregistered(callback)) {
                return;
            }
            if (alias == null) {
                aliases.clear();
            } else {
                aliases.remove(alias);
            }
            callback.onSuccess(alias);
        }

        @Override
        public void clickMessage(CPushMessage message) {
            Log.i(TAG, "clickMessage " + message.getMessageId());
            reports.add("click:" + message.getMessageId());
        }

        @Override
        public void dismissMessage(CPushMessage message) {
            Log.i(TAG, "dismissMessage " + message.getMessageId());
            reports.add("dismiss:" + message.getMessageId());
        }

        private boolean answerOffline(CommonCallback callback) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                return false;
            }
            Log.w(TAG, "no network");
            callback.onFailed("network", "no network");
            return true;
        }

        private boolean answerUnregistered(CommonCallback callback) {
            if (registered) {
                return false;
            }
            Log.w(TAG, "not registered");
            callback.onFailed("unregistered", "not registered");
            return true;
        }
    }
}
