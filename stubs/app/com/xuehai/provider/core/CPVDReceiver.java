// Stand-in for the tablet platform's sign-in provider (not available here): receives the launcher's
// logout / data-cleared broadcasts for one package and passes them to the registered callback.
package com.xuehai.provider.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CPVDReceiver extends BroadcastReceiver {
    public static final String ACTION_LAUNCHER_LOGOUT = "com.xuehai.provider.action.LAUNCHER_LOGOUT";
    public static final String ACTION_APP_DATA_CLEARED = "com.xuehai.provider.action.APP_DATA_CLEARED";

    public static abstract class BroadcastCallback {
        public void onLauncherLogout() {}
        public void onAppDataCleared() {}
    }

    private static BroadcastCallback callback;
    private final String packageName;

    public CPVDReceiver(String packageName) { this.packageName = packageName; }

    static void setCallback(BroadcastCallback cb) { callback = cb; }

    public static void removeCallback() { callback = null; }

    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastCallback cb = callback;
        if (cb == null || !packageName.equals(intent.getStringExtra("packageName"))) return;
        if (ACTION_LAUNCHER_LOGOUT.equals(intent.getAction())) cb.onLauncherLogout();
        else if (ACTION_APP_DATA_CLEARED.equals(intent.getAction())) cb.onAppDataCleared();
    }
}
