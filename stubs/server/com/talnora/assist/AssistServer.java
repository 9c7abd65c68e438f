/*
 * Serves action keys and checks saves on loopback; keys live only in this instance's memory, so a
 * save passes only with a key fetched here first.
 */
package com.talnora.assist;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the assist server, on loopback at a free port. GET actionkey issues a new key and
 * remembers it; POST save keeps the body and answers {"code":"1000"} when its action key was issued
 * here and no param value is "", else {"code":"1001"} with a message naming each fault.
 */
public class AssistServer {
    /**
     * Every save body received, oldest first.
     */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final Set<String> issuedKeys = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public AssistServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/actionkey", exchange -> {
            String key = UUID.randomUUID().toString().substring(0, 8);
            issuedKeys.add(key);
            reply(exchange, key);
        });
        server.createContext("/save", exchange -> {
            try {
                reply(exchange, save(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
            } catch (JSONException e) {
                // A body that is not JSON gets 400 with no response body and is not recorded.
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * The base URL to put in Constant.ASSIST_URL.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private String save(JSONObject body) throws JSONException {
        received.add(body);
        List<String> faults = new ArrayList<>();
        if (!issuedKeys.contains(body.optString("actionKey")))
            faults.add("action_key无效：" + body.optString("actionKey"));
        JSONArray params = body.optJSONArray("params");
        for (int i = 0; params != null && i < params.length(); i++) {
            JSONObject param = params.optJSONObject(i);
            for (Iterator<String> keys = param.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Only an exact empty string counts as a fault; whitespace or non-string values
                // pass.
                if ("".equals(param.get(key)))
                    faults.add(key + "：值为空");
            }
        }
        return new JSONObject()
                .put("code", faults.isEmpty() ? "1000" : "1001")
                .put("message", faults.isEmpty() ? "验证通过" : String.join("\n", faults))
                .toString();
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
