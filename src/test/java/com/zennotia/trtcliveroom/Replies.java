package com.zennotia.trtcliveroom;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/** A script callback that records each reply, and whether it was kept alive. */
public class Replies implements JSCallback {
    public final List<JSONObject> once = new ArrayList<>();
    public final List<JSONObject> keptAlive = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        // A reply that is not a JSONObject throws ClassCastException here.
        once.add((JSONObject) data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        keptAlive.add((JSONObject) data);
    }

    /**
     * Throws when nothing has replied through invoke; kept-alive replies don't count.
     */
    public JSONObject last() {
        return once.get(once.size() - 1);
    }
}
