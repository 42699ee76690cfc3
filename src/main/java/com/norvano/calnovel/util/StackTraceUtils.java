package com.norvano.calnovel.util;

public class StackTraceUtils {

    // Frame of the code that called the Logger method
    public static StackTraceElement getCallerStackTraceElement() {
        // Index 4 assumes exactly one Logger method sits between this call and the code being
        // tagged. Other call paths return a different frame.
        return Thread.currentThread().getStackTrace()[4];
    }
}
