// Stand-in for xhcore's whole-link tracing environments (tracing is the host's service).
package com.xh.xhcore.common.config;

public enum WholeLinkEnvironment { NONE, RELEASE, DEBUG }
