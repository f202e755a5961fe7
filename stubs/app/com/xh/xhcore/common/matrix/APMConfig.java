// Stand-in for xhcore's APM settings (APM is the host's service).
package com.xh.xhcore.common.matrix;

public class APMConfig {
    private boolean enable;

    public APMConfig setEnable(boolean v) { enable = v; return this; }

    @Override
    public String toString() { return "APMConfig{enable=" + enable + "}"; }
}
