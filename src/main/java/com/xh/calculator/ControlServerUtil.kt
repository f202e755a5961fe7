/*
 * Decides whether the user may enter the app. checkedEnterToApp requires a platform login,
 * refreshes the micro-service list, and for students then checks the subscription and usage
 * control in turn. Results go out through OnControlCallback: onControlWithSure to proceed,
 * onControlWithExit to leave, or showControlTipsDialog for a subscription problem. The last
 * subscription state fetched from the server is cached per user in XHSPUtil and used whenever a
 * network call fails.
 */
package com.xh.calculator

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.xh.calculator.manager.UserManager
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.XHMicroServer
import com.xh.xhcore.common.http.XHRequestCallBack
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.util.XHSPUtil
import com.xuehai.service.control.ControlDialog
import com.xuehai.service.control.ControlRealTimeManager
import com.xuehai.service.control.ControlReq

class ControlServerUtil {
    companion object {
        private const val KEY_SUBSCRIPTION = "subscription"

        @JvmStatic
        fun isStudentLogin(): Boolean {
            val user = UserManager.instance.getUser()
            return (user != null && user.getUserType() == 1)
        }

        /**
         * 检测进入应用
         *
         */
        @JvmStatic
        fun checkedEnterToApp(
            context: Context,
            callback: OnControlCallback
        ): Boolean {
            // Returns false only when not logged in. True means the checks were started
            // asynchronously, and the outcome arrives later through callback.
            // The positive button and cancelling by back press both lead to onControlWithExit.
            if (!UserManager.instance.isLogin()) {
                // 非法启动，未登录到平台
                AlertDialog.Builder(context)
                    .setTitle("请从智通平台登陆")
                    .setPositiveButton("确定") { _, _ ->
                        callback.onControlWithExit()
                    }
                    .setOnCancelListener { _ ->
                        callback.onControlWithExit()
                    }.show()
                return false
            } else {
                // 调用微服务及订阅管控的操作
                XhBaseApplication.mMainHandler
                    ?.postDelayed({
                        startMicroService(object :
                            XHRequestCallBack.HttpCallBack<String>() {
                            // If the service list cannot be fetched, the decision falls back to
                            // the subscription state cached for this user.
                            override fun failed(code: Int, msg: String?) {
                                LogUtils.e("微服务更新失败：code：$code，msg：$msg")
                                // 微服务失败，检测订阅结果
                                val subStates =
                                    XHSPUtil.getInt(getSubscriptionKey())
                                checkSubscribeState(context, subStates, callback)
                            }

                            override fun success(t: String?) {
                                // Non-students skip the subscription check and go straight to the
                                // control check.
                                if (isStudentLogin()) {
                                    LogUtils.d("微服务调用成功，当前是学生登录，需要检测订阅和管控")
                                    // 微服务成功，检测订阅结果
                                    startCheckSubscribe(context, callback)
                                } else {
                                    LogUtils.d("微服务调用成功，当前不是学生登录，启动管控服务")
                                    // 启动管控服务
                                    checkControlAndShow(context, callback)
                                }
                            }
                        })
                    }, 100)
            }
            return true
        }

        /**
         * For example, user id 42 gives the key "subscription_42", so each user on the device
         * keeps a separate cached state.
         */
        private fun getSubscriptionKey(): String {
            return KEY_SUBSCRIPTION + "_" + XhBaseApplication.getXHUserId()
        }

        /**
         * 检测订阅信息，成功则缓存订阅状态并据此判断订阅结果
         * 若失败，就使用缓存的订阅状态来判断相对应的订阅结果
         */
        @JvmStatic
        private fun startCheckSubscribe(
            context: Context,
            callback: OnControlCallback
        ) {
            // 调用订阅查询接口
            MainModel.getConfig(object : XHRequestCallBack.HttpCallBack<Int>() {

                // The server could not be reached, so the last cached state decides the outcome
                // instead.
                override fun failed(code: Int, msg: String?) {
                    // 使用缓存的数据
                    val subState =
                        XHSPUtil.getInt(getSubscriptionKey())
                    checkSubscribeState(context, subState, callback)
                }

                override fun success(t: Int) {
                    // 缓存订阅状态并检测
                    XHSPUtil.put(getSubscriptionKey(), t)
                    checkSubscribeState(context, t, callback)
                }
            })
        }

        /**
         * 检测订阅状态
         */
        private fun checkSubscribeState(
            context: Context,
            subState: Int,
            callback: OnControlCallback
        ) {
            // The student check is repeated here because the fallback path in checkedEnterToApp
            // reaches this method without checking first.
            if (!isStudentLogin()) {
                checkControlAndShow(context, callback)
            } else {
                // For example, 1 means subscribed and goes on to the control check, and 2 shows
                // the expired tips. 0 and every other value show the not-subscribed tips. Tips end
                // the chain without calling onControlWithSure or onControlWithExit.
                when (subState) {
                    0 -> {
                        // 未订阅
                        val title = context.getString(
                            R.string
                                .subscription_no
                        )
                        val message = context.getString(
                            R.string
                                .subscription_no_content
                        )
                        callback.showControlTipsDialog(title, message)
                    }
                    1 -> {
                        checkControlAndShow(context, callback)
                    }
                    2 -> {
                        // 订阅过期
                        val title = context.getString(
                            R.string
                                .subscription_expired
                        )
                        val message = context.getString(
                            R.string
                                .subscription_expired_content
                        )
                        callback.showControlTipsDialog(title, message)
                    }
                    else -> {
                        // 未订阅
                        val title = context.getString(
                            R.string
                                .subscription_no
                        )
                        val message = context.getString(
                            R.string
                                .subscription_no_content
                        )
                        callback.showControlTipsDialog(title, message)
                    }
                }
            }
        }

        /**
         * 检测管控
         */
        @JvmStatic
        fun checkControlAndShow(
            context: Context,
            callback: OnControlCallback
        ) {
            // When checkControl returns true, the control dialog takes over and its onSure and
            // onExit are passed on to the callback. When it returns false, the current time is not
            // in a controlled period, so entry continues at once.
            if (isStudentLogin()) {
                LogUtils.d("当前是学生登录，需要检测是否管控")
                // 检测时长控制
                if (ControlRealTimeManager.get()
                        .checkControl(
                            ControlReq(
                                context,
                                XhBaseApplication.sPackageName
                            ),
                            5, object : ControlDialog.ControlCallBack {
                                override fun onSure() {
                                    callback.onControlWithSure()
                                }

                                override fun onExit() {
                                    callback.onControlWithExit()
                                }
                            }
                        )
                ) {
                    // 不做处理
                } else {
                    // 不在管控时间内
                    callback.onControlWithSure()
                }
            } else {
                // Only students are controlled, so anyone else goes on into the app.
                LogUtils.d("当前不是学生登录，不需要检测是否管控")
                callback.onControlWithSure()
            }
        }

        /**
         * Fetches the micro-service IP list. The string result is not read; success only triggers
         * the next step.
         */
        @JvmStatic
        private fun startMicroService(callback: XHRequestCallBack.HttpCallBack<String>) {
            // RESTFul 风格接口
            XHMicroServer.getInstance()
                .getMicroServiceIPListWithRESTFul(callback)
        }
    }

    /**
     * Implemented by the caller, which decides what proceeding, exiting or showing subscription
     * tips means on screen.
     */
    interface OnControlCallback {
        fun onControlWithSure()
        fun onControlWithExit()
        fun showControlTipsDialog(title: String, message: String)
    }
}
