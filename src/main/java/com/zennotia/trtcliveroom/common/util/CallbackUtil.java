package com.zennotia.trtcliveroom.common.util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

/**
 * Builds the replies sent to script: one-off replies carry "code" and "msg", kept-alive event
 * replies carry "event" and "data". A null callback gets nothing.
 */
public class CallbackUtil {

    /**
     * Sends one reply; invoke does not keep the callback for further calls.
     */
    public static void onCallback(int code, Object msg, JSCallback jsCallback) {
        if (jsCallback != null) {
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("msg", msg);
            jsCallback.invoke(result);
        }
    }

    /**
     * invokeAndKeepAlive keeps the callback usable, so the same callback can carry later events.
     */
    public static void onKeepAliveCallback(String event, Object data, JSCallback jsCallback) {
        if (jsCallback != null) {
            JSONObject result = new JSONObject();
            result.put("event", event);
            result.put("data", data);
            jsCallback.invokeAndKeepAlive(result);
        }
    }
}
