package com.baidu.platformsdk.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "platformsdk";

    /**
     * Writes one error line that names the class, method and line of the caller.
     */
    public static void logError() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.e(TAG, "error at " + caller);
    }
}
