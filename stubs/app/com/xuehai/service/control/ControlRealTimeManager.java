// Stand-in for the school's time-control service (not available here): listens for the server's control-begin
// broadcast, tracks the resumed activity, and checks the stored control period.
package com.xuehai.service.control;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import com.google.gson.Gson;

public final class ControlRealTimeManager {
    public static final String ACTION_CONTROL_BEGIN = "com.xuehai.service.control.action.CONTROL_BEGIN";
    private static final String STORE = "control_platform";
    private static final ControlRealTimeManager INSTANCE = new ControlRealTimeManager();

    public interface ControlRealTimeCallBack {
        void onExit(Activity activity, TimeControl timeControl);
    }

    private Application application;
    private Activity current;
    private ControlRealTimeCallBack callBack;

    private ControlRealTimeManager() {}

    public static ControlRealTimeManager get() { return INSTANCE; }

    public ControlRealTimeManager init(Application app) {
        application = app;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String pkg = intent.getStringExtra("packageName");
                if (!application.getPackageName().equals(pkg)) return;
                TimeControl tc = new TimeControl(pkg, intent.getLongExtra("startTime", 0), intent.getLongExtra("endTime", 0));
                if (callBack != null && current != null) callBack.onExit(current, tc);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CONTROL_BEGIN);
        // Sent by the control service, another app.
        if (Build.VERSION.SDK_INT >= 33) app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else app.registerReceiver(receiver, filter);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity a) { current = a; }
            @Override public void onActivityPaused(Activity a) { if (current == a) current = null; }
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
        return this;
    }

    public void setControlCallBack(ControlRealTimeCallBack cb) { callBack = cb; }

    /** Shows the control dialog and returns true when a period (starting leadMinutes early) is in force. */
    public boolean checkControl(ControlReq req, int leadMinutes, ControlDialog.ControlCallBack cb) {
        String json = req.getContext().getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(req.getPackageName(), null);
        TimeControl tc = json == null ? null : new Gson().fromJson(json, TimeControl.class);
        if (tc == null) return false;
        long now = System.currentTimeMillis();
        if (now < tc.getStartTime() - leadMinutes * 60000L || now >= tc.getEndTime()) return false;
        ControlDialog.show(req.getContext(), tc, cb);
        return true;
    }
}
