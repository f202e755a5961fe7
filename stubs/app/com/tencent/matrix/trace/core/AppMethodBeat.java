// Stand-in for Tencent Matrix's method tracer (not available here): logs each traced method's elapsed time.
package com.tencent.matrix.trace.core;

import android.os.SystemClock;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public final class AppMethodBeat {
    private static final Map<Integer, Long> ENTRY = new HashMap<>();

    private AppMethodBeat() {}

    public static synchronized void i(int methodId) {
        ENTRY.put(methodId, SystemClock.uptimeMillis());
    }

    public static synchronized void o(int methodId) {
        Long start = ENTRY.remove(methodId);
        if (start != null) Log.v("AppMethodBeat", "method " + methodId + ": " + (SystemClock.uptimeMillis() - start) + " ms");
    }
}
