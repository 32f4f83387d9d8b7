/*
 * Wraps two blacklist endpoints: one fetches the current list and one changes a single user's
 * block status. Each method builds its business parameters and lets RequestMapFactory.genMap add
 * the shared signed fields. It then hands the JSON string to OKHttpHelper.post. The inner callback
 * turns the raw HttpResult into a call on the caller's callback, using the local code "-3" when
 * the response cannot be read. Transport failures and server failures from the helper both reach
 * the caller through onFailure.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.GetBlackResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BlackApi {

    /**
     * Sends no business parameters, so the request carries only the common fields that genMap
     * adds. The response body is URL-decoded, then parsed with Gson into GetBlackResult.
     */
    public static void getBlackList(Context context, Callback<GetBlackResult> callback) {
        String url = ApiConstants.API_BLACKLIST;
        Map<String, Object> parameters = new HashMap<>();
        String paraString = RequestMapFactory.genMap(context, parameters);
        OKHttpHelper.post(url, paraString, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                if(IMLogUtil.DEBUG) Log.e("OneMTIM", "thread:"+ Thread.currentThread().getName());
                // A null result ends here without any call to the caller's callback.
                if (httpResult != null) {
                    try {
                        String rspData = httpResult.getRspData();
                        String decode;
                        // An empty body becomes "", which Gson parses to null, so it ends on the
                        // "-3" branch below rather than throwing.
                        if (TextUtils.isEmpty(rspData)) {
                            decode = "";
                        } else {
                            // Decodes percent escapes and turns '+' into a space, e.g.
                            // "%7B%22a%22%3A1%7D" becomes {"a":1}.
                            decode = URLDecoder.decode(rspData, "UTF-8");
                        }
                        if(IMLogUtil.DEBUG) Log.e("OneMTIM", "OneMTIM:rspData=" + decode);
                        Gson gson = new Gson();
                        GetBlackResult getBlackResult = gson.fromJson(decode, GetBlackResult.class);
                        if (getBlackResult != null && callback != null) {
                            callback.onSuccess(getBlackResult);
                        } else {
                            if (callback != null) {
                                callback.onServerFailure("-3", "server back GetBlackResult string exception");
                            }
                        }
                    } catch (Exception e) {
                        // Bad encoding or malformed JSON is reported the same way as an empty
                        // parse.
                        e.printStackTrace();
                        if (callback != null)
                            callback.onServerFailure("-3", "server back GetBlackResult string exception");
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }

            @Override
            public void onServerFailure(String code, String message) {
                // Server failures are passed on as onFailure, so callers see one failure path for
                // both kinds.
                if (callback != null) callback.onFailure(code, message);
            }
        });
    }

    /**
     * Sends the blocked uid, the status taken from type, and the related message id. The callback
     * is raw and success passes null, so callers must not read the success argument.
     */
    public static void setBlack(Context context, String blackUid, int type, long messageUid, final Callback callback) {
        String url = ApiConstants.API_BALCKUSER;
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("blockedUid", blackUid);
        parameters.put("status", type);
        parameters.put("messageId", messageUid);
        String paraString = RequestMapFactory.genMap(context, parameters);

        OKHttpHelper.post(url, paraString, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                if(IMLogUtil.DEBUG) Log.e("OneMTIM", "thread:"+ Thread.currentThread().getName());
                if (httpResult != null) {
                    try {
                        String rtnCode = httpResult.getRtnCode();

                        // Success is decided by the return code alone, and rspData is not read.
                        // TextUtils.equals treats a null rtnCode as a mismatch, which gives the
                        // "-3" failure.
                        if (TextUtils.equals("SUCCESS", rtnCode)) {
                            if (callback != null) callback.onSuccess(null);
                        } else {
                            if (callback != null)
                                callback.onServerFailure("-3","server back blacklistUser string exception");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.onServerFailure("-3","server back blacklistUser string exception");
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }

            @Override
            public void onServerFailure(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }
        });

    }

}
