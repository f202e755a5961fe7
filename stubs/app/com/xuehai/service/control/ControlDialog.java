// Stand-in for the school's time-control service (not available here): the dialog telling the user the app is under control.
package com.xuehai.service.control;

import android.app.AlertDialog;
import android.content.Context;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ControlDialog {
    public interface ControlCallBack {
        void onSure();
        void onExit();
    }

    private ControlDialog() {}

    static void show(Context context, TimeControl control, ControlCallBack cb) {
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(control.getEndTime()));
        new AlertDialog.Builder(context)
                .setTitle("管控提示")
                .setMessage("当前应用处于时间管控中，管控结束时间：" + end)
                .setCancelable(false)
                .setPositiveButton("确定", (d, w) -> cb.onSure())
                .setNegativeButton("退出", (d, w) -> cb.onExit())
                .show();
    }
}
