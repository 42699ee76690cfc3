// Stand-in for Flutter's MethodChannel (the Flutter engine, channel_kit's host, is not rebuilt
// here): see the README.
package io.flutter.plugin.common;

import android.util.Log;

/**
 * A named channel to the host; invokeMethod hands the call on to the log.
 */
public class MethodChannel {
    private final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    /**
     * Only logs here, unlike Flutter, where the call goes on to the Dart side.
     */
    public void invokeMethod(String method, Object arguments) {
        Log.i("MethodChannel", name + " " + method + " " + arguments);
    }
}
