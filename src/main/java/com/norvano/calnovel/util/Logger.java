/*
 * Routes messages through a switch for each level and tags each one with the calling class, method
 * and line. Output goes to a LogPrinter when one is set, or to android.util.Log otherwise. Every
 * level method checks its flag, builds the tag from the caller's stack frame, then picks the sink.
 */
package com.norvano.calnovel.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static String tagPrefix = "";

    public static boolean debugEnabled = true;
    public static boolean errorEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean warnEnabled = true;

    public static boolean traceEnabled = true;

    /**
     * When non-null, this receives every message instead of android.util.Log.
     */
    public static LogPrinter printer;

    private static boolean initialized = true;

    private static String buildTag(StackTraceElement element) {
        String className = element.getClassName();
        String baseTag = String.format("%s.%s(L:%d)", className.substring(className.lastIndexOf(".") + 1), element.getMethodName(), element.getLineNumber());
        return !TextUtils.isEmpty(tagPrefix) ? (tagPrefix + ":" + baseTag) : baseTag;
    }

    public static void debug(String msg) {
        if (!initialized || !debugEnabled)
            return;
        // Each level method makes this call directly because StackTraceUtils reads a fixed stack
        // depth, so moving it into a helper would shift the frame away from the real caller.
        String tag = buildTag(StackTraceUtils.getCallerStackTraceElement());
        if (printer != null) {
            printer.debug(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void error(String msg) {
        if (!initialized || !errorEnabled)
            return;
        String tag = buildTag(StackTraceUtils.getCallerStackTraceElement());
        // A null message is logged as the text "null".
        if (msg == null) {
            msg = "null";
        }
        if (printer != null) {
            printer.error(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    public static void errorWithThrowable(String msg, Throwable throwable) {
        if (!initialized || !errorEnabled)
            return;
        String tag = buildTag(StackTraceUtils.getCallerStackTraceElement());
        if (msg == null) {
            msg = "null";
        }
        if (printer != null) {
            printer.errorWithThrowable(tag, msg, throwable);
        } else {
            Log.e(tag, msg, throwable);
        }
    }

    public static void info(String msg) {
        if (!initialized || !infoEnabled)
            return;
        String tag = buildTag(StackTraceUtils.getCallerStackTraceElement());
        if (msg == null) {
            msg = "null";
        }
        if (printer != null) {
            printer.info(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void warn(String msg) {
        if (!initialized || !warnEnabled)
            return;
        String tag = buildTag(StackTraceUtils.getCallerStackTraceElement());
        if (msg == null) {
            msg = "null";
        }
        if (printer != null) {
            printer.warn(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    /**
     * Receives the already-built tag and the message, with one method for each level.
     */
    public interface LogPrinter {
        void error(String tag, String msg);

        void errorWithThrowable(String tag, String msg, Throwable throwable);

        void info(String tag, String msg);

        void debug(String tag, String msg);

        void warn(String tag, String msg);
    }
}
