// Stand-in for xhcore's request callback types.
package com.xh.xhcore.common.http;

public class XHRequestCallBack {
    public static abstract class HttpCallBack<T> {
        public abstract void success(T t);
        public abstract void failed(int code, String msg);
    }
}
