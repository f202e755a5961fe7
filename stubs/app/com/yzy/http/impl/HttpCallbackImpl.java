// Stand-in for the yzy HTTP client's callback; the reply is parsed into T (this subclass's type argument).
package com.yzy.http.impl;

public abstract class HttpCallbackImpl<T> {
    public abstract void onSuccess(T t);
    public abstract void onFailure(int code, String httpMsg, String msg);
}
