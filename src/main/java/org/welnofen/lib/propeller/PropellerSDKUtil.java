/*
 * Writes SDK messages to the Android log under one tag, optionally followed by a stack trace.
 */
package org.welnofen.lib.propeller;

import android.util.Log;

/**
 * Propeller SDK utilities
 * 
 */
final class PropellerSDKUtil {

    enum LogLevel {
        WARN(Log.WARN);

        private LogLevel(int priority) {
            mPriority = priority;
        }

        private final int mPriority;
    }

    private static final String TAG = "PropellerSDK";

    public static void log(LogLevel level, String message) {
        // Log.println takes the priority directly, so a new level needs only a constant with its
        // Log priority.
        Log.println(level.mPriority, TAG, message);
    }

    public static void log(LogLevel level, Throwable throwable, String message) {
        // The stack trace follows the message on a new line.
        log(level, message + '\n' + Log.getStackTraceString(throwable));
    }

    // Prevents instantiation
    private PropellerSDKUtil() {
    }
}
