// Stand-in for xhcore's SharedPreferences helper (file: package name + "_preferences").
package com.xh.xhcore.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import com.xh.xhcore.common.base.XhBaseApplication;

public final class XHSPUtil {
    private static SharedPreferences prefs() {
        Context c = XhBaseApplication.mContext;
        return c.getSharedPreferences(c.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getInt(String key) { return prefs().getInt(key, 0); }

    public static void put(String key, int value) { prefs().edit().putInt(key, value).apply(); }
}
