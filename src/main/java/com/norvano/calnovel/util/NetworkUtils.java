/*
 * Reports whether the device has a usable network and whether a failed request is worth retrying.
 */
package com.norvano.calnovel.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norvano.calnovel.App;

import java.net.UnknownHostException;

public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        boolean available;
        ConnectivityManager connectivityManager = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // True only when the system service exists and the active network is present and
            // reports available; any exception counts as offline.
            available = connectivityManager != null && (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable());
        } catch (Exception e) {
            available = false;
        }
        return available;
    }

    public static boolean isRetriable(Context context, Throwable e) {
        try {
            boolean isAvailable = isNetworkAvailable();
            if(isAvailable&&e!=null){
                // With the network up, a SocketTimeoutException gives true, but an
                // UnknownHostException gives false.
                if(e instanceof UnknownHostException){
                    isAvailable = false;
                }
            }
            return isAvailable;
        } catch (Exception ignored) {
            return false;
        }
    }
}
