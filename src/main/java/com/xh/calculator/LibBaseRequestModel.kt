package com.xh.calculator

import com.yzy.http.BaseHttpRequest
import com.yzy.http.HttpRequestMethod
import com.yzy.http.callback.IHttpApiRequest

open class LibBaseRequestModel : BaseHttpRequest() {

    /**
     * Every request is sent uncompressed with server type "CA203002" and the given method. The url
     * becomes the API path of the returned request.
     */
    open fun getRequest(requestMethod: HttpRequestMethod, url: String): IHttpApiRequest {
        val request = apiRequest.useGzipRequest(false)
            .setServerType("CA203002")
            .setRequestMethod(requestMethod)
        request.setApiPath(url)
        return request
    }
}
