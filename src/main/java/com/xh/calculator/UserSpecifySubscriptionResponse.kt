/*
 * Holds one subscription entry from the server; MainModel reads subscriptionServiceId and status.
 */
package com.xh.calculator

class UserSpecifySubscriptionResponse {
    /**
     * 是否是老用户
     */
    var old: Boolean? = null

    var status = 0

    var subscriptionServiceId: String? = null

    var series: Int? = null
    var period: Long? = null
}
