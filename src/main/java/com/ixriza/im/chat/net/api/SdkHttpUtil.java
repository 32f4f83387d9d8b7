/*
 * encode and sign build the parts of the signed request map. createBody wraps
 * RequestMapFactory.genMap's output, made with the application context, as a JSON body for the
 * Retrofit services. mapToJsonStr turns a field map into a flat JSON object whose values are all
 * strings.
 */
package com.ixriza.im.chat.net.api;

import com.google.gson.Gson;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The IM server's request encoding: business parameters as URL-encoded JSON (reqdata) and an MD5
 * sign over the top-level fields sorted by name ("k=v&...&key=<app key>", null values and sign
 * itself left out).
 */
public class SdkHttpUtil {
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static String encode(Map<String, Object> params) {
        try {
            // A null map encodes as "{}"; URLEncoder uses form encoding, so spaces become "+"
            // rather than "%20".
            return URLEncoder.encode(GSON.toJson(params == null ? new HashMap<>() : params), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String sign(Map<String, Object> fields) throws Exception {
        StringBuilder content = new StringBuilder();
        // TreeMap orders keys by case-sensitive String order, so "Zone" sorts before "app"; {b=2,
        // a=1, sign=x} gives "a=1&b=2&key=<app key>" before MD5.
        for (Map.Entry<String, Object> entry : new TreeMap<>(fields).entrySet()) {
            if (!"sign".equals(entry.getKey()) && entry.getValue() != null) {
                content.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        content.append("key=").append(IxriZaCore.getGameAppKey());
        return EncryptUtil.md5(content.toString());
    }

    /** The fields as a JSON object of strings; null values are left out. */
    public static String mapToJsonStr(Map<String, Object> fields) {
        Map<String, String> body = new HashMap<>();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (entry.getValue() != null) {
                body.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return GSON.toJson(body);
    }

    /** A signed request body with the parameters in reqdata, for the Retrofit services. */
    public static RequestBody createBody(Map<String, ?> params) {
        // The copy into a HashMap<String, Object> only changes the type genMap accepts.
        return RequestBody.create(JSON, RequestMapFactory.genMap(IxriZaCore.getApplicationContext(),
                params == null ? null : new HashMap<String, Object>(params)));
    }
}
