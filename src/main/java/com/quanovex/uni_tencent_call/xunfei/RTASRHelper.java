/*
 * The static fields feed sessionUrl, which signs a fresh timestamp through signa. open builds a
 * client on that URL and blocks the calling thread up to 10 s for the connection and 10 s more for
 * the service's started message. After that, result messages pass through parse to the listener.
 * Failures during setup reach the listener's onFailed, and open then returns null.
 */
package com.quanovex.uni_tencent_call.xunfei;

import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the real-time speech-to-text service: opens a session over a WebSocket and turns the
 * service's messages into results or a failure. The app fills in APPID and API_KEY.
 */
public class RTASRHelper {

    // 源语种
    public static String LANG = "cn";
    // 目标语种，为空时不翻译
    public static String TARGETLANG = "";
    // 领域，为空时不指定
    public static String FIELD = "";
    // 服务地址
    public static String HOST = "wss://rtasr.xfyun.cn/v1/ws";
    /**
     * Empty until the app sets them. sessionUrl reads them on every call, so a change applies to
     * the next session opened.
     */
    public static String APPID = "";
    public static String API_KEY = "";

    /**
     * signa = Base64(HmacSHA1(key = API key, data = lower-case hex MD5 of appid + ts)).
     */
    public static String signa(String appId, String ts, String apiKey) throws Exception {
        // b & 0xff widens each byte to 0..255 and %02x pads it, so byte -1 prints as ff and byte 5
        // as 05.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((appId + ts).getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b & 0xff));
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(apiKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // NO_WRAP keeps the result on one line. sessionUrl URL-encodes it because Base64 output
        // can contain +, / and =.
        return Base64.encodeToString(mac.doFinal(md5.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    static String sessionUrl() throws Exception {
        // Seconds, not milliseconds. The same ts goes into both the query and the signature, so
        // the service can recompute the signature.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String url = HOST + "?appid=" + APPID + "&ts=" + ts
                + "&signa=" + URLEncoder.encode(signa(APPID, ts, API_KEY), "UTF-8");
        // Each optional parameter is appended only when non-empty, so null and "" both leave it
        // out.
        if (LANG != null && !LANG.isEmpty()) {
            url += "&lang=" + LANG;
        }
        if (TARGETLANG != null && !TARGETLANG.isEmpty()) {
            url += "&targetLang=" + TARGETLANG;
        }
        if (FIELD != null && !FIELD.isEmpty()) {
            url += "&pd=" + FIELD;
        }
        return url;
    }

    /**
     * The text of a result's data, every "w" in order, with its type; null when the data holds no
     * sentence.
     */
    public static ReadResult parse(String data) {
        // Walks cn.st.rt[].ws[].cw[].w in order. A missing cn or st returns null, and missing
        // inner arrays are simply skipped. Example: one ws whose cw words are "a" and "b" gives
        // text "ab".
        JSONObject cn = JSON.parseObject(data).getJSONObject("cn");
        JSONObject st = cn == null ? null : cn.getJSONObject("st");
        if (st == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        JSONArray rt = st.getJSONArray("rt");
        for (int i = 0; rt != null && i < rt.size(); i++) {
            JSONArray ws = rt.getJSONObject(i).getJSONArray("ws");
            for (int j = 0; ws != null && j < ws.size(); j++) {
                JSONArray cw = ws.getJSONObject(j).getJSONArray("cw");
                for (int k = 0; cw != null && k < cw.size(); k++) {
                    text.append(cw.getJSONObject(k).getString("w"));
                }
            }
        }
        // The type is passed on as the service sent it, or null if absent.
        return new ReadResult(text.toString(), st.getString("type"));
    }

    /**
     * Opens a session and waits until the service has started it. Returns null, after telling the
     * listener why, when it could not be opened.
     */
    public static WebSocketClient open(final RTASRListener listener) {
        // Released either by the started message or by any close, so a closed connection ends the
        // wait early. isOpen below tells the two cases apart.
        final CountDownLatch started = new CountDownLatch(1);
        WebSocketClient client;
        try {
            client = new WebSocketClient(new URI(sessionUrl())) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                }

                @Override
                public void onMessage(String message) {
                    JSONObject msg = JSON.parseObject(message);
                    String action = msg.getString("action");
                    if ("started".equals(action)) {
                        started.countDown();
                    } else if ("result".equals(action)) {
                        ReadResult result = parse(msg.getString("data"));
                        try {
                            if (result != null) {
                                listener.onResult(result);
                            }
                        } catch (RuntimeException e) {
                            // The listener's own fault, not the service's: onError must not report it.
                            Log.w("RTASRHelper", "listener failed on a result", e);
                        }
                    } else if ("error".equals(action)) {
                        // Reports the service's description, then closes. onClose then releases
                        // the latch if open is still waiting.
                        listener.onFailed(msg.getString("desc"));
                        close();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    started.countDown();
                }

                @Override
                public void onError(Exception ex) {
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of passing null on.
                    listener.onFailed(String.valueOf(ex.getMessage()));
                }
            };
            // Blocks the calling thread up to 10 s for the connection and up to 10 s more for
            // started.
            if (client.connectBlocking(10, TimeUnit.SECONDS)) {
                if (!started.await(10, TimeUnit.SECONDS)) {
                    listener.onFailed("the service did not start the session in 10 s");
                } else if (client.isOpen()) {
                    return client;
                }
            }
            client.close();
        } catch (Exception e) {
            // Catches failures from building the URL, signing and interrupted waits, and reports
            // their message.
            listener.onFailed(String.valueOf(e.getMessage()));
        }
        return null;
    }
}
