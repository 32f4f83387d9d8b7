/*
 * createRequestBody gathers the standard fields, overlays the caller's header fields, adds the
 * encoded parameters, drops nulls and turns every value into a string. It signs only after that,
 * so the sign covers exactly the strings sent.
 */
package com.ixriza.sdk.core.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the signed JSON body of an SDK server request: the standard fields and the header
 * fields at the top level, the business parameters URL-encoded as JSON in reqdata, and an MD5
 * sign over all of them keyed by the game's app key.
 */
public class SdkRequestBodyFactory {
    private static final String API_VERSION = "1.6";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    public static RequestBody createRequestBody(Map<String, Object> params) {
        return createRequestBody(null, params);
    }

    /**
     * Top-level values are sent as strings; null ones are left out. Call it off the main thread
     * (as IxriZaHttp.execute's generators run): it waits for the sdid while that is being made.
     */
    public static RequestBody createRequestBody(Map<String, Object> headerParams, Map<String, Object> params) {
        // Null before IxriZaCore.setApplication, so the package-name line below needs the
        // application set first.
        Context context = IxriZaCore.getApplicationContext();
        Map<String, Object> fields = new HashMap<>();
        fields.put("platform", "android");
        fields.put("version", API_VERSION);
        fields.put("appid", IxriZaCore.getGameAppId());
        fields.put("timestamp", System.currentTimeMillis() / 1000);
        // nextInt(999999) gives 0 to 999998, varying the signed content between requests made in
        // the same second.
        fields.put("nonce", new SecureRandom().nextInt(999999));
        fields.put("packagename", context.getPackageName());
        String lang = IxriZaCore.getGameLanguageStr();
        // Without a game language the device locale's code is sent, e.g. "en" on an English
        // device.
        fields.put("lang", TextUtils.isEmpty(lang) ? LanguageUtil.getDeviceLocale(context).getLanguage() : lang);
        fields.put("sdid", IxriZaIdentifier.getInstance(context).getSdId());
        if (headerParams != null) {
            // Applied after the standard fields, so a header entry with the same name, such as
            // "lang", replaces it. reqdata and securemode are set afterwards and cannot be
            // replaced.
            fields.putAll(headerParams);
        }
        fields.put("reqdata", encode(params));
        fields.put("securemode", "MD5");
        Map<String, String> body = new HashMap<>();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (entry.getValue() != null) {
                // Values become strings here, so the Long timestamp and Integer nonce go out as
                // decimal text.
                body.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Signed after the null filter and string conversion, and added last so it is not part of
        // its own input.
        body.put("sign", sign(body, IxriZaCore.getGameAppKey()));
        return RequestBody.create(JSON, GSON.toJson(body));
    }

    /**
     * The parameters as URL-encoded JSON; null gives an empty object.
     */
    public static String encode(Map<String, Object> params) {
        try {
            // The JSON is URL-encoded: {"a":1} becomes %7B%22a%22%3A1%7D, and spaces become '+'.
            return URLEncoder.encode(GSON.toJson(params == null ? new HashMap<>() : params), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 (lowercase hex) of "k1=v1&k2=v2&...&key=appKey" over the fields sorted by name, without
     * "sign" itself and without null values.
     */
    public static String sign(Map<String, String> fields, String appKey) {
        StringBuilder content = new StringBuilder();
        // TreeMap sorts names in String order, uppercase before lowercase. Example: {version=1.6,
        // appid=x} with key K hashes "appid=x&version=1.6&key=K".
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            if (!"sign".equals(entry.getKey()) && entry.getValue() != null) {
                content.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        content.append("key=").append(appKey);
        return EncryptUtil.md5(content.toString());
    }
}
