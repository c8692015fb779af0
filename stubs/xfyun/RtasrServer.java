/*
 * Stand-in for the real-time speech-to-text cloud server, which can't be had here: a small
 * WebSocket server on a loopback port speaking the service's protocol. It checks the session's
 * signa with its API key, answers "started", an interim result ("1") for each audio frame and a
 * final result ("0") for each second of audio (16 kHz, 16-bit mono). No speech recognition is
 * served here, so the text is computed from the audio it got: its length and its level.
 */
package xfyun;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RtasrServer extends WebSocketServer {

    private static final int BYTES_PER_SECOND = 16000 * 2;

    private final String mAppId;
    private final String mApiKey;
    private final CountDownLatch mStarted = new CountDownLatch(1);
    private final AtomicInteger mEnded = new AtomicInteger();

    /** Audio of the current second of one session: its byte count and sum of squared samples. */
    private static class Second {
        int bytes;
        double squares;
        int segment;
    }

    public RtasrServer(String appId, String apiKey) {
        super(new InetSocketAddress("127.0.0.1", 0));
        mAppId = appId;
        mApiKey = apiKey;
        setReuseAddr(true);
    }

    /** Starts the server and returns the address the client's setting points at. */
    public String startOnLoopback() throws InterruptedException {
        start();
        mStarted.await();
        return "ws://127.0.0.1:" + getPort() + "/v1/ws";
    }

    /** How many sessions the client ended with {"end": true}. */
    public int endedSessions() {
        return mEnded.get();
    }

    static String expectedSigna(String appId, String ts, String apiKey) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((appId + ts).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(apiKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(hex.toString().getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> query = new HashMap<>();
        try {
            String raw = new URI(handshake.getResourceDescriptor()).getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String ts = query.get("ts");
            if (!mAppId.equals(query.get("appid")) || ts == null
                    || !expectedSigna(mAppId, ts, mApiKey).equals(query.get("signa"))) {
                send(conn, "error", "10105", "illegal access|illegal signa", null);
                conn.close(1000);
                return;
            }
        } catch (Exception e) {
            send(conn, "error", "10110", "bad request|" + e.getMessage(), null);
            conn.close(1000);
            return;
        }
        conn.setAttachment(new Second());
        // The "started" message carries no sid, unlike the service, whose messages carry a session
        // ID.
        send(conn, "started", "0", "success", "");
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer audio) {
        Second second = conn.getAttachment();
        ByteBuffer samples = audio.order(ByteOrder.LITTLE_ENDIAN);
        while (samples.remaining() >= 2) {
            short sample = samples.getShort();
            second.squares += (double) sample * sample;
            second.bytes += 2;
            if (second.bytes == BYTES_PER_SECOND) {
                result(conn, second, "0");
                second.bytes = 0;
                second.squares = 0;
                second.segment++;
            }
        }
        if (second.bytes > 0) {
            result(conn, second, "1");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Second second = conn.getAttachment();
        if (second != null && JSONObject.parseObject(message).getBooleanValue("end")) {
            mEnded.incrementAndGet();
            if (second.bytes > 0) {
                result(conn, second, "0");
            }
            conn.close(1000);
        }
    }

    /** The text for the audio of this second so far: "heard <ms> ms at level <0-100>". */
    private void result(WebSocket conn, Second second, String type) {
        int ms = second.bytes * 1000 / BYTES_PER_SECOND;
        int level = (int) Math.round(Math.sqrt(second.squares / (second.bytes / 2)) * 100 / 32768);
        JSONArray ws = new JSONArray();
        for (String word : new String[]{"heard ", ms + " ms ", "at level ", String.valueOf(level)}) {
            JSONObject cw = new JSONObject();
            cw.put("w", word);
            JSONObject w = new JSONObject();
            w.put("cw", new JSONArray(Collections.<Object>singletonList(cw)));
            ws.add(w);
        }
        JSONObject rt = new JSONObject();
        rt.put("ws", ws);
        JSONObject st = new JSONObject();
        st.put("type", type);
        st.put("rt", new JSONArray(Collections.<Object>singletonList(rt)));
        JSONObject cn = new JSONObject();
        cn.put("st", st);
        JSONObject data = new JSONObject();
        data.put("seg_id", second.segment);
        data.put("cn", cn);
        send(conn, "result", "0", "success", data.toJSONString());
    }

    private static void send(WebSocket conn, String action, String code, String desc, String data) {
        JSONObject msg = new JSONObject();
        msg.put("action", action);
        msg.put("code", code);
        msg.put("desc", desc);
        msg.put("data", data);
        conn.send(msg.toJSONString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        mStarted.countDown();
    }
}
