/*
 * Builds log text prefixed with the caller's stack position. Only logError has an effect outside
 * the method: it prints the throwable's stack trace.
 */
package com.tools.frp.util;

import androidx.annotation.Nullable;

public class Logger {

    // the messages are built with the caller's position but not written anywhere

    public static void logError(@Nullable String msg, @Nullable Throwable throwable) {
        msg = getCallerTag() + ": " + (msg == null ? "" : msg);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static void logDebug(String msg) {
        msg = getCallerTag() + ": " + msg;
    }

    public static void logInfo(String msg) {
        msg = getCallerTag() + ": " + msg;
    }

    private static String getCallerTag() {
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        // Index 0 is this method and 1 is the log method, so 2 is the code that called the logger.
        // A shorter trace gives an empty tag.
        return stackTrace.length > 2 ? stackTrace[2].toString() : "";
    }
}
