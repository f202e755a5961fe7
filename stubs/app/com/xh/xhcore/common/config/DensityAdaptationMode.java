// Stand-in for xhcore's density adaptation modes.
package com.xh.xhcore.common.config;

public enum DensityAdaptationMode { ADAPTATION_MODE_WIDTH }
