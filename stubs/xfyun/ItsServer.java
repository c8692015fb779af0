/*
 * Stand-in for the machine translation cloud server, which can't be had here: a small HTTP server
 * on a loopback port speaking the service's protocol. It checks the request's digest and its
 * HMAC-SHA256 signature with its API key and secret, and answers a translation, or a non-zero
 * code. No translation engine is served here, so the "translation" is computed from the text and
 * the target language: the text marked with the language it was asked for.
 */
package xfyun;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ItsServer {

    private static final String PATH = "/v2/its";

    private final String mAppId;
    private final String mApiKey;
    private final String mApiSecret;
    private HttpServer mServer;

    public ItsServer(String appId, String apiKey, String apiSecret) {
        mAppId = appId;
        mApiKey = apiKey;
        mApiSecret = apiSecret;
    }

    /** Starts the server and returns the address the client's setting points at. */
    public String startOnLoopback() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(PATH, this::handle);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + PATH;
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            String why = refuse(exchange, body.toByteArray());
            if (why != null) {
                status = 401;
                answer.put("code", 401);
                answer.put("message", why);
            } else {
                JSONObject request = JSONObject.parseObject(body.toString("UTF-8"));
                String to = request.getJSONObject("business").getString("to");
                String text = new String(Base64.getDecoder().decode(request.getJSONObject("data").getString("text")),
                        StandardCharsets.UTF_8);
                if (!mAppId.equals(request.getJSONObject("common").getString("app_id"))) {
                    answer.put("code", 10105);
                    answer.put("message", "illegal app_id");
                } else if (text.isEmpty()) {
                    answer.put("code", 10163);
                    answer.put("message", "empty text");
                } else {
                    JSONObject trans = new JSONObject();
                    trans.put("src", text);
                    // The dst is only the source text tagged with the target language, so "hello"
                    // with to "fr" gives "[fr] hello", whereas the real service answers with an
                    // actual translation.
                    trans.put("dst", "[" + to + "] " + text);
                    JSONObject result = new JSONObject();
                    result.put("from", request.getJSONObject("business").getString("from"));
                    result.put("to", to);
                    result.put("trans_result", trans);
                    JSONObject data = new JSONObject();
                    data.put("result", result);
                    answer.put("code", 0);
                    answer.put("message", "success");
                    answer.put("data", data);
                }
            }
        } catch (Exception e) {
            answer.put("code", 10160);
            answer.put("message", "bad request: " + e);
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Null when the digest and the signature hold, else why the request is refused. */
    private String refuse(HttpExchange exchange, byte[] body) throws Exception {
        String digest = "SHA-256=" + base64(MessageDigest.getInstance("SHA-256").digest(body));
        if (!digest.equals(exchange.getRequestHeaders().getFirst("Digest"))) {
            return "Digest does not match the body";
        }
        Map<String, String> auth = new HashMap<>();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
        while (m.find()) {
            auth.put(m.group(1), m.group(2));
        }
        if (!mApiKey.equals(auth.get("api_key")) || !"hmac-sha256".equals(auth.get("algorithm"))
                || !"host date request-line digest".equals(auth.get("headers"))) {
            return "invalid api_key, algorithm or headers";
        }
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        // The Date header goes into the signed text, but its age is not checked here, while the
        // service refuses requests dated too far from its own clock.
        String signed = "host: " + host + "\ndate: " + exchange.getRequestHeaders().getFirst("Date")
                + "\nPOST " + exchange.getRequestURI().getPath() + " HTTP/1.1\ndigest: " + digest;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mApiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        if (!base64(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))).equals(auth.get("signature"))) {
            return "HMAC signature does not match";
        }
        return null;
    }
}
