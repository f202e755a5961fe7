// Stand-in for xhcore's hot-patch settings (the patching itself is the host's service).
package com.xh.xhcore.common.config;

public class TinkerConfig {
    private boolean enable, restartOnScreenOff, rollbackOnScreenOff;

    public TinkerConfig setTinkerEnable(boolean v) { enable = v; return this; }
    public TinkerConfig setPatchRestartOnScreenOff(boolean v) { restartOnScreenOff = v; return this; }
    public TinkerConfig setPatchRollbackOnScreenOff(boolean v) { rollbackOnScreenOff = v; return this; }

    @Override
    public String toString() {
        return "TinkerConfig{enable=" + enable + ", restartOnScreenOff=" + restartOnScreenOff
                + ", rollbackOnScreenOff=" + rollbackOnScreenOff + "}";
    }
}
