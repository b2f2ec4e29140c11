package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the backend replacement, with the small helpers the area classes share:
 * the body as text or JSON, the query and form parameters, the app's encoded identity
 * fields, and the answer as JSON, text or bytes.
 */
public final class Call {
    final HttpExchange exchange;
    int status;
    private String text;

    Call(HttpExchange exchange) {
        this.exchange = exchange;
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** The request path without the query, e.g. /portal/api/EncryptAPIController/LoginAuthNew. */
    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** The last path segment, e.g. Reference_Guide_To_Sign_In.pdf. */
    public String lastSegment() {
        String p = path().replaceAll("/+$", "");
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** The body as UTF-8 text ("" when there is none). */
    public String text() throws IOException {
        if (text == null) {
            text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        return text;
    }

    /** The body as a JSON object ({} when the body is empty). */
    public JSONObject json() throws IOException {
        String t = text().trim();
        return t.isEmpty() ? new JSONObject() : new JSONObject(t);
    }

    /** The body as a JSON array. */
    public JSONArray jsonArray() throws IOException {
        return new JSONArray(text().trim());
    }

    /** Query parameters, then form fields of a url-encoded body; "" when absent. */
    public String param(String name) throws IOException {
        String v = parse(exchange.getRequestURI().getRawQuery()).get(name);
        if (v == null && exchange.getRequestHeaders().getFirst("Content-Type") != null
                && exchange.getRequestHeaders().getFirst("Content-Type").contains("x-www-form-urlencoded")) {
            v = parse(text()).get(name);
        }
        return v == null ? "" : v;
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Undoes the app's IOUtils.encodeString (Base64 of UTF-8); "" when the value is not Base64. */
    public static String dec(String encoded) {
        try {
            return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Encodes as the app's IOUtils.decodeString expects (Base64 of UTF-8). */
    public static String enc(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** The decoded value of an encoded field of the JSON body ("" when missing). */
    public String decField(JSONObject body, String key) {
        return dec(body.optString(key));
    }

    /** An answer object {"statusCode", "statusMessage"}. */
    public static JSONObject status(String code, String message) {
        return new JSONObject().put("statusCode", code).put("statusMessage", message);
    }

    /** Answers a JSON object or array with 200. */
    public void reply(Object json) throws IOException {
        reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Answers plain text with 200. */
    public void replyText(String body) throws IOException {
        reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public void reply(int code, String contentType, byte[] body) throws IOException {
        status = code;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
