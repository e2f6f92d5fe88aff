/*
 * Stand-in for Firebase Cloud Messaging's legacy send endpoint (POST /fcm/send), which can't be
 * had here. It answers as that endpoint does and delivers nothing: 401 without an
 * "Authorization: key=..." header, else success 1 when "to" holds a token, failure 1 when not.
 * A run or test starts it on 127.0.0.1 and points Constance.fcmSendUrl at it.
 */
package fcm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FcmSendServer implements HttpHandler {

    private long nextMessageId = 1;

    /** Starts the endpoint on 127.0.0.1 (port 0: any free port) and gives its send address. */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fcm/send", new FcmSendServer());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "Method not allowed");
        } else if (key == null || !key.startsWith("key=") || key.length() == 4) {
            reply(exchange, 401, "Unauthorized");
        } else {
            try {
                JSONObject request = new JSONObject(body(exchange.getRequestBody()));
                JSONObject result = new JSONObject();
                boolean sent = !request.optString("to").isEmpty();
                if (sent) {
                    // Both ids come from one shared counter, so the first send gives message_id
                    // "0:1" and multicast_id 2, while the real service issues its own opaque ids.
                    result.put("message_id", "0:" + nextMessageId());
                } else {
                    result.put("error", "MissingRegistration");
                }
                JSONObject response = new JSONObject();
                response.put("multicast_id", nextMessageId());
                response.put("success", sent ? 1 : 0);
                response.put("failure", sent ? 0 : 1);
                response.put("results", new JSONArray().put(result));
                reply(exchange, 200, response.toString());
            } catch (JSONException e) {
                reply(exchange, 400, "JSON_PARSING_ERROR: " + e.getMessage());
            }
        }
    }

    private synchronized long nextMessageId() {
        return nextMessageId++;
    }

    private static String body(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
