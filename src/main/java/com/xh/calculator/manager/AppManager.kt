/*
 * Ends all app processes through XHAppUtil, and any exception from that is printed, not rethrown.
 */
package com.xh.calculator.manager

import com.xh.xhcore.common.util.XHAppUtil
import kotlin.jvm.JvmStatic

class AppManager {

    companion object {
        @JvmStatic
        fun exitApp() {
            try {
                XHAppUtil.killAllProcess()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
