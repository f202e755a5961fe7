// Stand-in for xhcore's logger, over android.util.Log.
package com.xh.xhcore.common.http.strategy;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "XHLog";

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }
}
