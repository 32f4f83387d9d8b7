/*
 * Holds one answer of the IM server's HTTP API, as the BasicHttpService and ChangeLanguageService
 * calls return it, or one made locally by failure. isSuccess checks the code, and convert turns
 * the URL-encoded rspData into a JSONObject or a Gson bean.
 */
package com.ixriza.im.chat.net.api.result;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * The IM server's answer: rtnCode ("SUCCESS" when it went well), rtnMsg, and rspData, the result
 * as URL-encoded JSON.
 */
public class HttpResult {
    public static final String SUCCESS = "SUCCESS";
    private static final Gson GSON = new Gson();

    private String rtnCode;
    private String rtnMsg;
    private String rspData;

    /** A result made here for a request that did not get the server's answer. */
    public static HttpResult failure(String rtnCode, String rtnMsg) {
        // rspData stays null here, so convert on such a result reads "{}".
        HttpResult result = new HttpResult();
        result.rtnCode = rtnCode;
        result.rtnMsg = rtnMsg;
        return result;
    }

    public String getRtnCode() {
        return rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    public String getRspData() {
        return rspData;
    }

    public boolean isSuccess() {
        // The comparison is exact and case-sensitive, so a null rtnCode or one with other casing
        // is not success.
        return SUCCESS.equals(rtnCode);
    }

    /** rspData decoded and read as the class (a JSONObject, or a Gson bean). */
    @SuppressWarnings("unchecked")
    public <T> T convert(Class<T> cls) {
        try {
            // A null or empty rspData becomes "{}", so the caller gets an empty JSONObject or a
            // bean with default fields instead of an error. URLDecoder also turns each '+' into a
            // space.
            String json = rspData == null || rspData.isEmpty() ? "{}" : URLDecoder.decode(rspData, "UTF-8");
            if (cls == JSONObject.class) {
                // The unchecked cast holds because cls is JSONObject on this branch.
                return (T) new JSONObject(json);
            }
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            // Any decode or parse failure, including an unsupported encoding, surfaces as an
            // IllegalStateException that carries the raw rspData.
            throw new IllegalStateException("rspData is not a " + cls.getSimpleName() + ": " + rspData, e);
        }
    }

    @Override
    public String toString() {
        return "HttpResult{rtnCode=" + rtnCode + ", rtnMsg=" + rtnMsg + ", rspData=" + rspData + "}";
    }
}
