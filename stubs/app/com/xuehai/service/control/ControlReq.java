// Stand-in for the school's time-control service (not available here): which app to check, and the context to show on.
package com.xuehai.service.control;

import android.content.Context;

public class ControlReq {
    private final Context context;
    private final String packageName;

    public ControlReq(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public Context getContext() { return context; }
    public String getPackageName() { return packageName; }
}
