package com.ixriza.sdk.core.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONObject;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJsonStr(Object object) {
        return GSON.toJson(object);
    }

    /** An object's fields, or a JSONObject's members, as a map (numbers come back as Double). */
    public static Map<String, Object> parseToMap(Object object) {
        String json = object instanceof JSONObject ? object.toString() : GSON.toJson(object);
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
