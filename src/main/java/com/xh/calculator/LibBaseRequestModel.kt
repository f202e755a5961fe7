package com.xh.calculator

import com.xh.calculator.consts.MicroServerConst
import com.yzy.http.BaseHttpRequest
import com.yzy.http.HttpRequestMethod
import com.yzy.http.callback.IHttpApiRequest

open class LibBaseRequestModel : BaseHttpRequest() {

    /**
     * Every request is sent uncompressed with server type MICRO_SERVER_APP_ID and the given method.
     * The url becomes the API path of the returned request.
     */
    open fun getRequest(requestMethod: HttpRequestMethod, url: String): IHttpApiRequest {
        val request = apiRequest.useGzipRequest(false)
            .setServerType(MicroServerConst.MICRO_SERVER_APP_ID)
            .setRequestMethod(requestMethod)
        request.setApiPath(url)
        return request
    }
}
