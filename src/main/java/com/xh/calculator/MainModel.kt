/*
 * Fetches the current user's subscription status for the calculator service and hands the caller
 * one integer. getConfig POSTs a one-element list of request objects to a path built from the user
 * id. It then reports the status of the response entry whose service id matches, and forwards
 * failures as code and msg.
 */
package com.xh.calculator

import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.XHRequestCallBack
import com.yzy.http.HttpRequestMethod
import com.yzy.http.impl.HttpCallbackImpl

object MainModel : LibBaseRequestModel() {
    /**
     * %s is filled with XhBaseApplication.getXHUserId() when the request is built.
     */
    private const val CONFIG = "/api/v1/pri/subscriptions/users/%s/specify"

    @JvmStatic
    fun getConfig(callback: XHRequestCallBack.HttpCallBack<Int>) {
        val list = mutableListOf(UserSpecifySubscriptionRequest())

        getRequest(HttpRequestMethod.POST, String.format(CONFIG, XhBaseApplication.getXHUserId())).setParams(
            list
        ).call(object : HttpCallbackImpl<List<UserSpecifySubscriptionResponse>>() {
            override fun onFailure(code: Int, httpMsg: String?, msg: String?) {
                callback.failed(code, msg)
            }

            override fun onSuccess(t: List<UserSpecifySubscriptionResponse>?) {
                // A null list and a list with no matching entry both yield 0.
                callback.success(t?.find { it.subscriptionServiceId == "com.xh.calculator" }?.status ?: 0)
            }
        })
    }

    private class UserSpecifySubscriptionRequest {
        var series = 1
        var serviceIds = mutableListOf("com.xh.calculator")
    }
}
