/*
 * Asks the server for its time once and passes the value to ServerTimeManager, whose getTimeStamp
 * supplies the timestamp of signed requests. The call takes no callback. A non-success result, a
 * transport or server failure, and a parse error are all dropped without a report.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

public class GetServerTimeApi {


    public static void getServerTimeApi(Context context) {
        String url = ApiConstants.API_GET_TIME;
        // Passing null makes genMap sign an empty business map.
        String paraString = RequestMapFactory.genMap(context, null);
        OKHttpHelper.post(url, paraString, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                if (httpResult != null && httpResult.isSuccess()) {
                    try {
                        String rspData = httpResult.getRspData();
                        String decode;
                        if (TextUtils.isEmpty(rspData)) {
                            decode = "";
                        } else {
                            decode = URLDecoder.decode(rspData, "UTF-8");
                        }
                        if(IMLogUtil.DEBUG) Log.e("OneMTIM", "OneMTIM:rspData=" + decode);

                        // An empty body makes new JSONObject("") throw, and a body without
                        // serverTime makes getLong throw; both end in the catch. For example, the
                        // body {"serverTime":12345} passes 12345.
                        JSONObject jsonObject = new JSONObject(decode);
                        long serverTime = jsonObject.getLong("serverTime");
                        ServerTimeManager.getInstance().setDiffServerTime(serverTime);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are ignored, and no retry is made here.
            @Override
            public void onFailure(String code, String message) {

            }

            @Override
            public void onServerFailure(String code, String message) {

            }
        });
    }


}
