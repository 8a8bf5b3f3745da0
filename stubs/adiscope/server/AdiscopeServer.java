/*
 * Stand-in for the Adiscope ad server (a server: not rebuilt). An HTTP server on a free loopback
 * port that answers ApiClient's requests from a JSON data file and records what it is sent.
 *
 * The data file: {"media": {"id": ..., "secret": ...}, "<path>": <answer>, ...}. A request whose
 * basic authorization is not that media id and secret gets 401. A GET to <path> gets the answer
 * under "<path>"; when it names a unit ("unitId"), the section maps unit ids to answers. A missing
 * section or unit gets 404. An answer holding "httpStatus" is sent with that status (a server
 * error, or 204 with no body). A POST is recorded, logged, and answered with {}. A GET's query is
 * recorded too.
 */
package adiscope.server;

import android.util.Base64;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdiscopeServer {
    private final JSONObject data;
    private final HttpServer http;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private AdiscopeServer(JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server answering from the given data (the data file's text). */
    public static AdiscopeServer start(String json) throws Exception {
        return new AdiscopeServer(new JSONObject(json));
    }

    public static AdiscopeServer startFile(String path) throws Exception {
        return start(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /** The base URL to point the setting "adiscope_server_url" at. */
    public String getUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    /** Each POST received, as "<path> <JSON body>", and each GET, as "<path> <query>". */
    public List<String> getReceived() {
        return new ArrayList<>(received);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            JSONObject media = data.getJSONObject("media");
            String expected = "Basic " + Base64.encodeToString((media.getString("id") + ":" + media.getString("secret")).getBytes(), Base64.NO_WRAP);
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "{\"error\":\"unknown media or wrong secret\"}");
                return;
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = read(exchange.getRequestBody());
                received.add(path + " " + body);
                Log.i("StandIn", "adiscope server: " + path + " " + body);
                send(exchange, 200, "{}");
                return;
            }
            received.add(path + " " + exchange.getRequestURI().getRawQuery());
            JSONObject answer = data.optJSONObject(path);
            String unitId = queryParam(exchange.getRequestURI().getRawQuery(), "unitId");
            if (answer != null && unitId != null) {
                answer = answer.optJSONObject(unitId);
            }
            if (answer == null) {
                send(exchange, 404, "{\"error\":\"nothing at " + path + (unitId != null ? " for unit " + unitId : "") + "\"}");
                return;
            }
            int status = answer.optInt("httpStatus", 200);
            send(exchange, status, status == 204 ? "" : answer.toString());
        } catch (Exception e) {
            send(exchange, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private static String queryParam(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
