package com.bralevo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts between flat maps and JSON objects.
 */
public class JsonUtils {

    public static JSONObject mapToJson(Map<String, ?> map) {
        return new JSONObject(map);
    }

    /**
     * Top-level keys only: a nested object or array stays a JSONObject or JSONArray value.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
