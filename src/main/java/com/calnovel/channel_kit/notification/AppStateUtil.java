/*
 * Answers two questions about the app from ActivityManager: whether one of its processes is in the
 * foreground, and whether a running task was started from one of its activities. Both scan the
 * lists the system returns and stop at the first match.
 */
package com.calnovel.channel_kit.notification;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The app's state, read from ActivityManager.
 */
public class AppStateUtil {

    /**
     * True when one of the app's processes runs in the foreground.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The system may return no list at all, and that is reported as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process name must equal the package name exactly, so a process whose name adds a
            // colon suffix is never counted.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a running task has one of the app's activities at its base.
     */
    public static boolean hasRunningTask(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(Integer.MAX_VALUE)) {
            if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
