/*
 * All levels share one tag, and print writes to standard output instead of the Android log.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * Logs its arguments joined by spaces; a Throwable is logged with its stack trace.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void print(Object... msg) {
        System.out.println(join(msg));
    }

    public static void i(Object... msg) {
        Log.i(TAG, join(msg));
    }

    public static void d(Object... msg) {
        Log.d(TAG, join(msg));
    }

    public static void e(Object... msg) {
        Log.e(TAG, join(msg));
    }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            // Spaces go only between items, a null becomes "null", and no arguments give an empty
            // message.
            if (sb.length() > 0) sb.append(' ');
            sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}
