package com.zennotia.trtcliveroom.common.util;

import com.alibaba.fastjson.JSONObject;

/**
 * Reads config values from script, falling back to a default when the object or the key is
 * missing.
 */
public class JsonUtil {

    public static boolean getBooleanValue(JSONObject json, String key, boolean defaultValue) {
        // Only an absent key gives the default; a key present with a null value gives false here
        // and null from getString.
        if (json == null || !json.containsKey(key)) {
            return defaultValue;
        }
        return json.getBooleanValue(key);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null || !json.containsKey(key)) {
            return defaultValue;
        }
        return json.getString(key);
    }
}
