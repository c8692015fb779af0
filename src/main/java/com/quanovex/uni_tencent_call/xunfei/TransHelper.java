/*
 * translate Base64-encodes the text into a JSON request and signs it afresh on each call. The
 * signature covers an HTTP date, a SHA-256 digest of the body, and an HMAC-SHA256 over host, date,
 * request line and digest. It posts the request and returns data.result.trans_result.dst from the
 * answer. The calling thread blocks for up to the 10 s connect timeout plus the 10 s read timeout.
 */
package com.quanovex.uni_tencent_call.xunfei;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the machine translation service: translates one text from FROM to TO. The app fills
 * in APPID, API_KEY and API_SECRET.
 */
public class TransHelper {

    // 源语种
    public static String FROM = "cn";
    // 目标语种
    public static String TO = "en";
    // 服务地址
    public static String HOST_URL = "https://itrans.xfyun.cn/v2/its";
    /**
     * Empty until the app sets them. translate reads them on every call.
     */
    public static String APPID = "";
    public static String API_KEY = "";
    public static String API_SECRET = "";

    static String base64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The Authorization header's signature: Base64(HmacSHA256(key = API secret, data = the host,
     * date, request line and digest lines)).
     */
    public static String signature(String apiSecret, String host, String date, String path, String digest) throws Exception {
        // The lines follow exactly the order named in the Authorization header's headers field
        // (host, date, request-line, digest). They are joined by \n with no trailing newline, and
        // the request line uses the URL path only.
        String data = "host: " + host + "\ndate: " + date + "\nPOST " + path + " HTTP/1.1\ndigest: " + digest;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String digest(byte[] body) throws Exception {
        // A digest of the exact bytes that are written. The body must not change after this is
        // computed, or the Digest header and the signature no longer match it.
        return "SHA-256=" + base64(MessageDigest.getInstance("SHA-256").digest(body));
    }

    /**
     * Returns the translation, or null when the service answers with a non-zero code.
     */
    public static String translate(String text) throws Exception {
        JSONObject common = new JSONObject();
        common.put("app_id", APPID);
        JSONObject business = new JSONObject();
        business.put("from", FROM);
        business.put("to", TO);
        JSONObject data = new JSONObject();
        // The text is sent as Base64 of its UTF-8 bytes.
        data.put("text", base64(text.getBytes(StandardCharsets.UTF_8)));
        JSONObject request = new JSONObject();
        request.put("common", common);
        request.put("business", business);
        request.put("data", data);
        byte[] body = request.toJSONString().getBytes(StandardCharsets.UTF_8);

        URL url = new URL(HOST_URL);
        // An HTTP-style date in GMT with an English locale for day and month names. The same
        // string goes into the Date header and the signature.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        String digest = digest(body);
        String authorization = "api_key=\"" + API_KEY + "\", algorithm=\"hmac-sha256\", "
                + "headers=\"host date request-line digest\", signature=\""
                + signature(API_SECRET, url.getHost(), date, url.getPath(), digest) + "\"";

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json,version=1.0");
        conn.setRequestProperty("Date", date);
        conn.setRequestProperty("Digest", digest);
        conn.setRequestProperty("Authorization", authorization);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        // Codes of 400 and above are read from the error stream so the service's JSON error body
        // still parses. A null stream leaves the answer empty.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            answer.write(buffer, 0, n);
        }
        conn.disconnect();
        JSONObject result = JSON.parseObject(answer.toString("UTF-8"));
        // A missing code counts as failure, the same as any non-zero code.
        if (result == null || !result.containsKey("code") || result.getIntValue("code") != 0) {
            return null;
        }
        // A success body missing any of these levels makes translate throw NullPointerException to
        // its caller.
        return result.getJSONObject("data").getJSONObject("result").getJSONObject("trans_result").getString("dst");
    }
}
