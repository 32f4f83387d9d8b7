package com.ixriza.sdk.core.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJsonStr(Object object) {
        return GSON.toJson(object);
    }

    /** The object's fields (or a JSONObject's entries) as a map, through its JSON form. */
    public static java.util.Map<String, Object> parseToMap(Object object) {
        String json = object instanceof org.json.JSONObject ? object.toString() : GSON.toJson(object);
        return GSON.fromJson(json, new com.google.gson.reflect.TypeToken<java.util.Map<String, Object>>() {}.getType());
    }
}
