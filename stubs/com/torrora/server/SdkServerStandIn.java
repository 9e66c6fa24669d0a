// Stand-in for the SDK server (a game's server, not rebuilt): a plain HTTP server on 127.0.0.1
// that answers the paths ApiEndpoints posts to and the backup server-list GET. It decrypts `data`
// with the product key, checks `sign`, and answers from what it received. Purchase verification
// is a billing check and answers unpaid; CD keys are never issued here, so every one is refused.
package com.torrora.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SdkServerStandIn {

    private static final Map<String, String[]> REQUIRED_FIELDS = Map.of(
            "loginByName", new String[] {"userName", "password"},
            "registerUser", new String[] {"userName", "password"},
            "createOrder", new String[] {"uid", "goodsId"},
            "postGooglePlayVerify", new String[] {"purchaseData", "signature"},
            "postOnestoreVerify", new String[] {"purchaseId"},
            "actCdKey", new String[] {"cdKey"});

    private final String key;
    private final HttpServer server;
    private final AtomicInteger orderCount = new AtomicInteger();

    public SdkServerStandIn(String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The billing check behind purchase verification: nothing is paid here. */
    protected boolean isPaid(JSONObject request) {
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/serverlist")) {
                String host = exchange.getRequestURI().getRawQuery().replaceFirst("^host=", "");
                answer = success(new JSONObject()
                        .put("host", new String(Base64.getMimeDecoder().decode(host), StandardCharsets.UTF_8))
                        .put("backup", getUrl()));
            } else {
                answer = answer(path.substring(path.lastIndexOf('/') + 1),
                        readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            answer = error("500", "bad request: " + e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String call, Map<String, String> form) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        JSONObject request = new JSONObject(new String(
                cipher.doFinal(Base64.getDecoder().decode(form.get("data"))), StandardCharsets.UTF_8));
        if (!sign(request).equals(form.get("sign"))) {
            return error("1001", "sign does not match");
        }
        for (String field : REQUIRED_FIELDS.getOrDefault(call, new String[0])) {
            if (request.optString(field).isEmpty()) {
                return error("1002", field + " is empty");
            }
        }
        if (request.optString("productCode").isEmpty()) {
            return error("1002", "productCode is empty");
        }
        switch (call) {
            case "loginByName":
            case "registerUser":
            case "registerVisitor":
            case "autoLogin":
            case "userLoginByOtherSdk":
                String name = request.optString("userName", request.optString("deviceId"));
                return success(new JSONObject()
                        .put("uid", String.valueOf(Math.abs((request.optString("productCode") + name).hashCode())))
                        .put("userName", name)
                        .put("authToken", UUID.randomUUID().toString()));
            case "createOrder":
                return success(new JSONObject()
                        .put("orderNo", request.getString("time") + "-" + orderCount.incrementAndGet())
                        .put("goodsId", request.getString("goodsId")));
            case "postGooglePlayVerify":
            case "postOnestoreVerify":
                return isPaid(request) ? success(new JSONObject().put("paid", true))
                        : error("2001", "the purchase is not paid");
            case "actCdKey":
                return error("3001", "CD key " + request.getString("cdKey") + " was never issued");
            default:
                return success(new JSONObject().put("call", call).put("request", request));
        }
    }

    private String sign(JSONObject request) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String name = keys.next();
            sorted.put(name, request.getString(name));
        }
        StringBuilder text = new StringBuilder();
        sorted.forEach((name, value) -> {
            if (!value.isEmpty()) {
                text.append(name).append('=').append(value).append('&');
            }
        });
        text.append("key=").append(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> readForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JSONObject success(JSONObject data) throws Exception {
        return new JSONObject().put("result", true).put("data", data);
    }

    private static JSONObject error(String id, String message) {
        try {
            return new JSONObject().put("result", false)
                    .put("error", new JSONObject().put("id", id).put("message", message));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
