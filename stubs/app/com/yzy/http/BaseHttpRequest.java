// Stand-in for the yzy HTTP client: JSON requests over HttpURLConnection and Gson. The URL is the root for the
// server type (micro-service list first, else the app config's default map) plus the API path.
package com.yzy.http;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.xh.xhcore.common.http.XHMicroServer;
import com.yzy.http.callback.IHttpApiRequest;
import com.yzy.http.impl.HttpCallbackImpl;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public abstract class BaseHttpRequest {
    private static final Gson GSON = new Gson();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "yzy-http");
        t.setDaemon(true);
        return t;
    });

    public IHttpApiRequest getApiRequest() { return new ApiRequest(); }

    private static final class ApiRequest implements IHttpApiRequest {
        private boolean gzip;
        private String serverType, apiPath = "";
        private HttpRequestMethod method = HttpRequestMethod.GET;
        private Object params;

        @Override public IHttpApiRequest useGzipRequest(boolean v) { gzip = v; return this; }
        @Override public IHttpApiRequest setServerType(String v) { serverType = v; return this; }
        @Override public IHttpApiRequest setRequestMethod(HttpRequestMethod v) { method = v; return this; }
        @Override public IHttpApiRequest setApiPath(String v) { apiPath = v; return this; }
        @Override public IHttpApiRequest setParams(Object v) { params = v; return this; }

        @Override
        public <T> void call(HttpCallbackImpl<T> callback) {
            Handler main = new Handler(Looper.getMainLooper());
            String root = XHMicroServer.getServiceRootMap().get(serverType);
            BaseXHAppConfig config = XhBaseApplication.getXhAppConfig();
            if (root == null && config != null) root = config.getMicroServerDefaultMap().get(serverType);
            if (root == null || root.isEmpty()) {
                main.post(() -> callback.onFailure(-1, "no root url", "no root url for server type " + serverType));
                return;
            }
            String url = root + apiPath;
            Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            EXECUTOR.execute(() -> {
                int code = -1;
                String httpMsg = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod(method.name());
                    conn.setRequestProperty("Accept", "application/json");
                    if (method != HttpRequestMethod.GET && params != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        if (gzip) conn.setRequestProperty("Content-Encoding", "gzip");
                        try (OutputStream out = gzip ? new GZIPOutputStream(conn.getOutputStream()) : conn.getOutputStream()) {
                            out.write(GSON.toJson(params).getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = conn.getResponseCode();
                    httpMsg = conn.getResponseMessage();
                    if (code < 200 || code > 299) throw new IllegalStateException("HTTP " + code + " " + httpMsg);
                    String body;
                    try (InputStream in = conn.getInputStream()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                    T result = GSON.fromJson(body, type);
                    main.post(() -> callback.onSuccess(result));
                } catch (Exception e) {
                    int c = code;
                    String h = httpMsg;
                    main.post(() -> callback.onFailure(c, h, String.valueOf(e)));
                }
            });
        }
    }
}
