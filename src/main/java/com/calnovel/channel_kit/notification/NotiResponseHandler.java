/*
 * Enum singleton that forwards notification extras to Flutter over a MethodChannel, or keeps them
 * in a buffer field while no channel is set. PushReceiver sends through sendOrBuffer, while
 * PopupPushActivity writes the buffer directly. setChannel must be called before onReceiveMessage
 * is called directly.
 */
package com.calnovel.channel_kit.notification;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public enum NotiResponseHandler {
    INSTANCE;

    String TAG = "MPS-NotiResponseHandler";
    private MethodChannel channel;
    /**
     * Holds a single map, so each buffering call replaces the previous extras, and nothing in this
     * class clears it.
     */
    private Map<String, String> bufferNoticeExt;

    void assertChannelNotNull() {
        if (this.channel == null) {
            Log.e(TAG, "assertChannelNotNull", new NullPointerException("channel must not be null"));
            throw new IllegalStateException("channel is null");
        }
    }

    public Map<String, String> getBufferNoticeExt() {
        return bufferNoticeExt;
    }

    void onReceiveMessage(Map<String, String> message) {
        Log.i(TAG, "onReceiveMessage: " + message);
        // Throws IllegalStateException when no channel is set, so callers must check first, as
        // sendOrBuffer does.
        assertChannelNotNull();

        Map<String, Object> method = new HashMap<>();
        method.put("code", 1);
        method.put("platform", "Android");
        method.put("message", message);
        channel.invokeMethod("onReceiveMessage", method);
    }

    /**
     * Sends the extras as onReceiveMessage does, or buffers them while no channel is set.
     */
    void sendOrBuffer(Map<String, String> message) {
        if (channel == null) {
            setBufferNoticeExt(message);
        } else {
            onReceiveMessage(message);
        }
    }

    public void setBufferNoticeExt(Map<String, String> bufferNoticeExt) {
        this.bufferNoticeExt = bufferNoticeExt;
    }

    public void setChannel(MethodChannel channel) {
        this.channel = channel;
    }
}
