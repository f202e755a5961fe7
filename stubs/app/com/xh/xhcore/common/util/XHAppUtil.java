// Stand-in for xhcore's app utility: ends the app's processes through android.os.Process (never System.exit).
package com.xh.xhcore.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import com.xh.xhcore.common.base.XhBaseApplication;
import java.util.List;

public final class XHAppUtil {
    public static void killAllProcess() {
        ActivityManager am = (ActivityManager) XhBaseApplication.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo p : list) {
                if (p.uid == Process.myUid() && p.pid != Process.myPid()) Process.killProcess(p.pid);
            }
        }
        Process.killProcess(Process.myPid());
    }
}
