// Stand-in for xhcore's micro-service registry client: fetches {serviceId: rootUrl} from the platform's
// registry (root: system property "xh.microservice.root", else the config's "SB103015" entry).
package com.xh.xhcore.common.http;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.config.BaseXHAppConfig;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class XHMicroServer {
    private static final String REGISTRY_SERVICE_ID = "SB103015";
    private static final XHMicroServer INSTANCE = new XHMicroServer();
    private static final Map<String, String> SERVICE_ROOTS = new ConcurrentHashMap<>();

    public static XHMicroServer getInstance() { return INSTANCE; }

    /** Roots from the last micro-service list; requests prefer these over the config's default map. */
    public static Map<String, String> getServiceRootMap() { return SERVICE_ROOTS; }

    public void getMicroServiceIPListWithRESTFul(XHRequestCallBack.HttpCallBack<String> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        String root = System.getProperty("xh.microservice.root");
        if (root == null) {
            BaseXHAppConfig config = XhBaseApplication.getXhAppConfig();
            root = config == null ? null : config.getMicroServerDefaultMap().get(REGISTRY_SERVICE_ID);
        }
        String url = root == null || root.isEmpty() ? null : root + "/api/v1/micro-services";
        Thread t = new Thread(() -> {
            int code = -1;
            try {
                if (url == null) throw new IllegalStateException("no registry root url");
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                code = conn.getResponseCode();
                if (code < 200 || code > 299) throw new IllegalStateException("HTTP " + code + " " + conn.getResponseMessage());
                String body;
                try (InputStream in = conn.getInputStream()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    SERVICE_ROOTS.put(e.getKey(), e.getValue().getAsString());
                }
                main.post(() -> callback.success(body));
            } catch (Exception e) {
                int c = code;
                main.post(() -> callback.failed(c, String.valueOf(e)));
            }
        }, "xh-micro-server");
        t.setDaemon(true);
        t.start();
    }
}
