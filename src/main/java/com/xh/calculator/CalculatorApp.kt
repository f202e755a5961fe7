/*
 * Application class that stores itself as a static instance in attachBaseContext, then in onCreate
 * registers for platform broadcasts and sets up real-time usage control. Data-clear,
 * launcher-logout and control-exit events all lead to exitApp. exitApp unregisters the broadcast
 * receiver and then closes the app through AppManager.
 */
package com.xh.calculator

import android.app.Activity
import android.content.Context
import androidx.multidex.MultiDex
import com.xh.calculator.config.AppConfigUtil
import com.xh.calculator.manager.AppManager
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.config.BaseXHAppConfig
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xuehai.provider.core.CPVDManager
import com.xuehai.provider.core.CPVDReceiver
import com.xuehai.service.control.ControlRealTimeManager
import com.xuehai.service.control.TimeControl

class CalculatorApp : XhBaseApplication() {

    companion object {
        private const val TAG = "CalculatorApp"
        /**
         * Assigned in attachBaseContext, which runs before onCreate, so getApplication fails if it
         * is called before the base context is attached.
         */
        private lateinit var appContext: CalculatorApp

        @JvmStatic
        fun getApplication(): CalculatorApp {
            return appContext
        }

    }

    override fun onCreate() {
        super.onCreate()
        registerCPVD()
        initRealTimeControl()
    }

    /**
     * The onExit callback ignores its activity and timeControl arguments and closes the whole app,
     * not only the current screen.
     */
    private fun initRealTimeControl() {
        ControlRealTimeManager.get()
            .init(this)
            .setControlCallBack(object : ControlRealTimeManager.ControlRealTimeCallBack {

                override fun onExit(activity: Activity, timeControl: TimeControl) {
                    exitApp()
                }

            })
    }

    @Deprecated("Deprecated in Java", ReplaceWith("\"\""))
    override fun getC() = ""
    @Deprecated("Deprecated in Java", ReplaceWith("\"\""))
    override fun getS() = ""
    @Deprecated("Deprecated in Java", ReplaceWith("\"\""))
    override fun getM() = ""

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // Set here instead of in onCreate so that code running during startup can already reach
        // the application through getApplication.
        appContext = this
        MultiDex.install(newBase)
    }


    /**
     * Public so other classes can close the app too. The platform receiver is unregistered before
     * AppManager tears down the app.
     */
    fun exitApp() {
        LogUtils.i(TAG, "退出应用，调用取消平台广播注册")
        unRegisterCPVD()
        // 清楚app
        AppManager.exitApp()
    }

    private fun registerCPVD() {
        CPVDManager.init(this, "com.xh.calculator")
        CPVDManager.setCallback(object : CPVDReceiver.BroadcastCallback() {
            override fun onAppDataCleared() {
                super.onAppDataCleared()
                LogUtils.i("CPVDManager onAppDataCleared 应用数据被清理退出应用")

                exitApp()
            }

            override fun onLauncherLogout() {
                super.onLauncherLogout()
                LogUtils.i("CPVDManager onLauncherLogout 退出应用")
                // 平台登出
                exitApp()
            }
        })
    }

    /**
     * 注销平台应用联动注册
     */
    private fun unRegisterCPVD() {
        // The null check makes a second call do nothing. If unregistering throws, only the
        // callback is removed, and the receiver reference is cleared in both cases.
        if (CPVDManager.cpvdReceiver != null) {
            try {
                CPVDManager.unRegisterCPVD(this)
            } catch (e: Exception) {
                CPVDReceiver.removeCallback()
            }

            CPVDManager.cpvdReceiver = null
        }
    }

    /**
     * Built by AppConfigUtil from this application context.
     */
    override fun getAppConfig(): BaseXHAppConfig {
        return AppConfigUtil.getXhConfig(this)
    }

    @Deprecated("Deprecated in Java")
    override fun initRootUrlMap() {
    }

}
