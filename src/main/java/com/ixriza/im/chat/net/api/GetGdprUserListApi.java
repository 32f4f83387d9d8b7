/*
 * Fetches GDPR user-list changes since a stored time and keeps that time up to date. The time
 * lives in SpManager under "gdpr": the request sends it, and a parsed response writes the result's
 * updateTime back. Each call therefore asks from where the last successful one ended. Responses
 * are URL-decoded and parsed with Gson into GdprUserListResult before the caller is told.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.im.chat.cache.SpManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.GdprUserListResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GetGdprUserListApi {

    public static void getGdprUserList(Context context, Callback<GdprUserListResult> callback) {
        Map<String, Object> parameters = new HashMap<>();
        String url = ApiConstants.API_GET_GDPR_USER_LIST;
        long gdprUpdateTime = SpManager.getInstance().getLongValue("gdpr");
        // When the stored time is not positive, the current clock is sent instead, e.g. a stored 0
        // becomes System.currentTimeMillis().
        if(gdprUpdateTime <= 0) {
            gdprUpdateTime = System.currentTimeMillis();
        }
        Log.e("OneMTIM", "updateTime="+gdprUpdateTime);
        parameters.put("updateTime", gdprUpdateTime);
        String paraString = RequestMapFactory.genMap(context, parameters);
        OKHttpHelper.post(url, paraString, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                if(IMLogUtil.DEBUG) Log.e("OneMTIM", "onSuccess:httpResult="+httpResult);
                // A result that is not isSuccess is not parsed; its server code and message go to
                // onFailure below.
                if (httpResult != null && httpResult.isSuccess()) {
                    try {
                        String rspData = httpResult.getRspData();
                        String decode;
                        if (TextUtils.isEmpty(rspData)) {
                            decode = "";
                        } else {
                            decode = URLDecoder.decode(rspData, "UTF-8");
                        }
                        if(IMLogUtil.DEBUG) IMLogUtil.e("OneMTIM", "OneMTIM:rspData=" + decode);
                        Gson gson = new Gson();
                        GdprUserListResult gdprUserListResult = gson.fromJson(decode, GdprUserListResult.class);
                        if (gdprUserListResult != null) {
                            // 解析成功的逻辑
                            SpManager.getInstance().putLongApply("gdpr", gdprUserListResult.updateTime);
                            if (callback != null) {
                                callback.onSuccess(gdprUserListResult);
                            }
                        } else {
                            // An empty body parses to null and ends here with code "-3".
                            if (callback != null) {
                                callback.onFailure("-3", "server back getGdprUserList exception");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.onFailure("-3", "server back getGdprUserList exception");
                    }
                } else {
                    // A null result and a failed result are told apart: a failed result passes on
                    // the server's own rtnCode and rtnMsg.
                    if (callback != null && httpResult != null) {
                        callback.onFailure(httpResult.getRtnCode(), httpResult.getRtnMsg());
                    } else {
                        if (callback != null)
                            callback.onFailure("-3", "server back getGdprUserList exception");
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if(IMLogUtil.DEBUG) Log.e("OneMTIM", "onFailure:code="+code+"&message="+message);
                if (callback != null) callback.onFailure(code, message);
            }

            @Override
            public void onServerFailure(String code, String message) {
                if(IMLogUtil.DEBUG) Log.e("OneMTIM", "onServerFailure:code="+code+"&message="+message);
                // Here server failures stay as onServerFailure, so callers of this method must
                // handle both failure methods.
                if (callback != null) callback.onServerFailure(code, message);
            }
        });
    }


}
