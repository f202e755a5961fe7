// Stand-in for xhcore's app config base: the settings an app hands to the framework.
package com.xh.xhcore.common.config;

import com.xh.xhcore.common.matrix.APMConfig;
import java.util.Map;

public abstract class BaseXHAppConfig {
    public abstract TinkerConfig getTinkerConfig();
    public abstract APMConfig getAPMConfig();
    public abstract WholeLinkEnvironment getWholeLinkEnvironment();
    /** Service id -> root URL, used by requests until the micro-service list replaces an entry. */
    public abstract Map<String, String> getMicroServerDefaultMap();
    public abstract boolean enableExtendDNS();
    public abstract boolean isAppBuildTypeDebug();
    public abstract DensityConfigBuilder getDensityConfigBuilder();
    public abstract String getAppId();
    public abstract String getBuildTimeMillisFormatted();
}
