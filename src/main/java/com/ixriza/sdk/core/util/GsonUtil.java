/*
 * Keeps two Gson instances: a plain one for object conversion and one for maps. With
 * LONG_OR_DOUBLE, a JSON 3 reads as Long 3 while 3.5 stays Double 3.5. parseToMap first serializes
 * its argument to JSON, so only the fields Gson would write survive, then reads that text back as
 * a map.
 */
package com.ixriza.sdk.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.Map;

public class GsonUtil {
    private static final Gson GSON = new Gson();
    /** Whole numbers stay Long instead of becoming Double. */
    private static final Gson MAP_GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** The JSON read as the class; null for null or malformed JSON. */
    public static <T> T fromJsonStr(String json, Class<T> cls) {
        // Gson reports bad JSON with JsonSyntaxException, a RuntimeException, which the catch
        // turns into null. An empty string also yields null without throwing.
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJsonStr(Object object) {
        return GSON.toJson(object);
    }

    /**
     * An object's fields (by their Gson names) or a JSONObject's keys as a map; null gives null.
     */
    public static Map<String, Object> parseToMap(Object object) {
        // A JSONObject is turned into text with its own toString, because Gson would serialize its
        // internal fields instead of its keys.
        String json = object instanceof JSONObject ? object.toString() : GSON.toJson(object);
        // Nested objects become maps as well, and the anonymous TypeToken subclass carries the
        // generic map type to Gson.
        return MAP_GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
    }
}
