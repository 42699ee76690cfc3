// Stand-in for the cloud push SDK (not served by any registry here): see the README.
package com.alibaba.sdk.android.push;

/**
 * The answer to a push service call.
 */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
