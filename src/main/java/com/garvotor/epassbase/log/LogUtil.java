/*
 * Shared logger that writes info and debug lines to Android's Log under the one tag EpassSDK.
 */
package com.garvotor.epassbase.log;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "EpassSDK";

    public static final LogUtil instance = new LogUtil();

    public static LogUtil getInstance() {
        return instance;
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }
}
