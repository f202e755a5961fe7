// Stand-in for xhcore's permission check helper.
package com.xh.xhcore.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class XhPermissionUtil {
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
