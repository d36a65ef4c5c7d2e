package com.galdano.sdk.utils;

import android.util.Log;

/** Log wrapper that takes a null message (exceptions' getMessage() often is). */
public class CLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
