package com.baidu.platformsdk.utils;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * Returns the value under the key as a string, numbers included, or null when the key is
     * absent or holds JSON null.
     */
    public static String getString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }
}
