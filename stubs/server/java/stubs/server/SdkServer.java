// Stand-in for the SDK's game server, which is not available here (tests and the example only).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's game server, which is not available here: a loopback HTTP server that
 * answers the paths the library posts to, computing each answer from the request's form params
 * and its data file (server-data.json). Each part of the library registers its paths in the
 * constructor.
 */
public class SdkServer {

    /**
     * Computes the JSON answer of one path from the request's params.
     */
    public interface Route {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private volatile RequestCrypto crypto;

    /**
     * @param port the port to listen on; 0 picks a free one
     */
    public SdkServer(int port) throws Exception {
        data = new JSONObject(read(SdkServer.class.getResourceAsStream("/server-data.json")));
        route("gameButton/buttonList", this::buttonList);
        route("gameButton/clickCallback", this::buttonLink);
        StageRoutes.register(this);
        SocialRoutes.register(this);
        PurchaseRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Opens requests that come encrypted (apiSecretVersion) with the library's key and sign salt,
     * and answers them encrypted.
     */
    public void setEncryption(String key, String salt) {
        crypto = new RequestCrypto(key, salt);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public JSONObject data() {
        return data;
    }

    /**
     * The base URL the library's RiverSDK.ServerUrl setting points at.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * The params of each request this server got on a path, oldest first.
     */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parseForm(read(exchange.getRequestBody()));
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
        Route route = routes.get(path);
        RequestCrypto sealed = params.containsKey("apiSecretVersion") ? crypto : null;
        int status = 200;
        String body;
        try {
            Map<String, String> fields = sealed == null ? params : sealed.open(params);
            body = route == null ? error(0, "unknown path " + path) : String.valueOf(route.answer(fields));
            body = sealed == null ? body : sealed.seal(body);
        } catch (Exception e) {
            status = 500;
            body = error(0, e.toString());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String error(int result, String msg) {
        return "{\"result\":" + result + ",\"msg\":" + JSONObject.quote(msg) + "}";
    }

    /**
     * The game's buttons: those of the requested gameId.
     */
    private JSONObject buttonList(Map<String, String> params) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray buttons = data.getJSONArray("gameButtons");
        for (int i = 0; i < buttons.length(); i++) {
            JSONObject button = buttons.getJSONObject(i);
            if (button.getString("gameId").equals(params.get("gameId"))) {
                list.put(button);
            }
        }
        return new JSONObject().put("result", list.length() > 0 ? 1 : 0)
                .put("data", new JSONObject().put("list", list));
    }

    /**
     * The link of the button with the requested id and gameId.
     */
    private JSONObject buttonLink(Map<String, String> params) throws Exception {
        JSONArray buttons = data.getJSONArray("gameButtons");
        for (int i = 0; i < buttons.length(); i++) {
            JSONObject button = buttons.getJSONObject(i);
            if (button.getString("gameId").equals(params.get("gameId")) && button.getString("id").equals(params.get("id"))) {
                return new JSONObject().put("result", 1).put("data", new JSONObject().put("url", button.getString("url")));
            }
        }
        return new JSONObject(error(0, "no button " + params.get("id")));
    }

    public static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (body.isEmpty()) {
            return params;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
