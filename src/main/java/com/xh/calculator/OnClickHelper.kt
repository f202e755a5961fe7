package com.xh.calculator

import android.os.SystemClock

object OnClickHelper {
    private const val MIN_INTERVAL = 500L

    // Starts one interval back, so the first click is never dropped.
    private var lastClickTime = -MIN_INTERVAL

    /**
     * True when this click comes within MIN_INTERVAL ms after the last one that was let through.
     */
    fun isFastDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime in 0 until MIN_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }
}
