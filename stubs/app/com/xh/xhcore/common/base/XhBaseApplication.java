// Stand-in for the maker's base Application (xhcore): keeps the app context, main-thread handler,
// package name and app config; hot patching, APM, density and tracing are the host's services, so only their settings are logged.
package com.xh.xhcore.common.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xuehai.provider.core.db.CPVDUserData;
import com.xuehai.provider.core.dto.CPVDUser;

public abstract class XhBaseApplication extends Application {
    public static Context mContext;
    public static Handler mMainHandler;
    public static String sPackageName;
    private static BaseXHAppConfig sAppConfig;

    /** The config kept by onCreate (null before it); read by the HTTP stand-in for default roots. */
    public static BaseXHAppConfig getXhAppConfig() { return sAppConfig; }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mMainHandler = new Handler(Looper.getMainLooper());
        sPackageName = getPackageName();
        BaseXHAppConfig c = sAppConfig = getAppConfig();
        LogUtils.i("XhBaseApplication", "appId=" + c.getAppId() + " buildTime=" + c.getBuildTimeMillisFormatted()
                + " debug=" + c.isAppBuildTypeDebug() + " tinker=" + c.getTinkerConfig() + " apm=" + c.getAPMConfig()
                + " density=" + c.getDensityConfigBuilder() + " wholeLink=" + c.getWholeLinkEnvironment()
                + " extendDNS=" + c.enableExtendDNS());
    }

    public static long getXHUserId() {
        CPVDUser user = CPVDUserData.getUser(mContext);
        return user == null ? 0L : user.getUserId();
    }

    @Deprecated public abstract String getC();
    @Deprecated public abstract String getS();
    @Deprecated public abstract String getM();
    public abstract BaseXHAppConfig getAppConfig();
    @Deprecated public abstract void initRootUrlMap();
}
