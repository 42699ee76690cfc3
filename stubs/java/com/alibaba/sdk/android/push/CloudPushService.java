// Stand-in for the cloud push SDK (not served by any registry here): see the README.
package com.alibaba.sdk.android.push;

import android.content.Context;

import com.alibaba.sdk.android.push.notification.CPushMessage;

/**
 * The push service's calls that the app makes.
 */
public interface CloudPushService {
    void setNotificationSmallIcon(int icon);

    void register(Context context, CommonCallback callback);

    void addAlias(String alias, CommonCallback callback);

    /**
     * A null alias removes every alias.
     */
    void removeAlias(String alias, CommonCallback callback);

    void clickMessage(CPushMessage message);

    void dismissMessage(CPushMessage message);
}
