// Stand-in for the yzy HTTP client's request builder interface.
package com.yzy.http.callback;

import com.yzy.http.HttpRequestMethod;
import com.yzy.http.impl.HttpCallbackImpl;

public interface IHttpApiRequest {
    IHttpApiRequest useGzipRequest(boolean gzip);
    IHttpApiRequest setServerType(String serverType);
    IHttpApiRequest setRequestMethod(HttpRequestMethod method);
    IHttpApiRequest setApiPath(String apiPath);
    IHttpApiRequest setParams(Object params);
    <T> void call(HttpCallbackImpl<T> callback);
}
