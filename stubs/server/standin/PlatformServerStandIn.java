// Stand-in for the platform's servers (micro-service registry and subscription service) for local runs and tests.
// The subscription service is billing: status() answers unpaid (0); only test code may override it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServerStandIn {
    private static final Pattern SPECIFY = Pattern.compile("/api/v1/pri/subscriptions/users/([^/]+)/specify");
    private final int port;
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private final AtomicInteger subscriptionQueries = new AtomicInteger();

    public PlatformServerStandIn() { this(0); }

    public PlatformServerStandIn(int port) { this.port = port; }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() { server.stop(0); }

    public String getRootUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public int getRequestCount() { return requests.get(); }

    public int getSubscriptionQueryCount() { return subscriptionQueries.get(); }

    /** Subscription status of serviceId for userId: 0 unpaid, 1 paid, 2 expired. */
    protected int status(String userId, String serviceId) { return 0; }

    private void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        Matcher m = SPECIFY.matcher(path);
        int code = 200;
        String body;
        try {
            if ("GET".equals(method) && "/api/v1/micro-services".equals(path)) {
                JsonObject services = new JsonObject();
                services.addProperty("CA203002", getRootUrl());
                body = services.toString();
            } else if ("POST".equals(method) && m.matches()) {
                subscriptionQueries.incrementAndGet();
                String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonArray out = new JsonArray();
                for (JsonElement e : JsonParser.parseString(req).getAsJsonArray()) {
                    JsonObject q = e.getAsJsonObject();
                    for (JsonElement id : q.getAsJsonArray("serviceIds")) {
                        JsonObject r = new JsonObject();
                        r.addProperty("subscriptionServiceId", id.getAsString());
                        r.add("series", q.get("series"));
                        r.addProperty("status", status(m.group(1), id.getAsString()));
                        out.add(r);
                    }
                }
                body = out.toString();
            } else {
                code = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (RuntimeException e) {
            code = 400;
            body = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
