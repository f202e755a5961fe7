// Stand-in for xhcore's screen-density adaptation settings (the adaptation is the host's service).
package com.xh.xhcore.common.config;

public class DensityConfigBuilder {
    private DensityAdaptationMode mode;
    private boolean forbidFontSizeChange;
    private float customDensity;

    public DensityConfigBuilder setDensityAdaptationMode(DensityAdaptationMode v) { mode = v; return this; }
    public DensityConfigBuilder setIsForbidFontSizeChangeBySystem(boolean v) { forbidFontSizeChange = v; return this; }
    public DensityConfigBuilder setCustomDensity(float v) { customDensity = v; return this; }

    @Override
    public String toString() {
        return "DensityConfig{mode=" + mode + ", forbidFontSizeChange=" + forbidFontSizeChange
                + ", customDensity=" + customDensity + "}";
    }
}
