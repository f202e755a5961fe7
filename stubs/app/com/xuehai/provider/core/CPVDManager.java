// Stand-in for the tablet platform's sign-in provider (not available here): registers the receiver
// for the launcher's broadcasts and holds the app's callback.
package com.xuehai.provider.core;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class CPVDManager {
    public static CPVDReceiver cpvdReceiver;

    private CPVDManager() {}

    public static void init(Context context, String packageName) {
        IntentFilter filter = new IntentFilter(CPVDReceiver.ACTION_LAUNCHER_LOGOUT);
        filter.addAction(CPVDReceiver.ACTION_APP_DATA_CLEARED);
        CPVDReceiver receiver = new CPVDReceiver(packageName);
        // The broadcasts come from the launcher, another app.
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else context.registerReceiver(receiver, filter);
        cpvdReceiver = receiver;
    }

    public static void setCallback(CPVDReceiver.BroadcastCallback callback) { CPVDReceiver.setCallback(callback); }

    public static void unRegisterCPVD(Context context) {
        CPVDReceiver.removeCallback();
        if (cpvdReceiver != null) context.unregisterReceiver(cpvdReceiver);
    }
}
