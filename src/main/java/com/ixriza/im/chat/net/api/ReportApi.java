/*
 * Reports a message to the server. The report's target and business type come from either a raw
 * conversation type code or a Conversation object. Both overloads send the message id and the app
 * package name, sign the parameters through RequestMapFactory.genMap and post them with
 * OKHttpHelper. On a successful result, the local clock time is stored through
 * ServerTimeManager.setLastReportTime. Both failure kinds reach the caller as onFailure.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.util.Log;

import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class ReportApi {

    /**
     * Overload for callers that have only the conversation type code. The package name comes from
     * CommonUtil's application, not from a passed Context.
     */
    public static void report(String targetId, int conversationType, long messageUid, final Callback callback) {
        String url = ApiConstants.API_REPORT;
        Map<String, Object> parameters = new HashMap<>();
        String packagename = CommonUtil.getApplication().getPackageName();
        parameters.put("messageId", messageUid);
        parameters.put("packageName", packagename);
        String bizType;
        String targetUserId;
        // Only the Group type's value gives "group"; every other value is sent as "private". The
        // given targetId is sent in both cases.
        if (conversationType == Conversation.ConversationType.Group.getValue()) {
            bizType = "group";
            targetUserId = targetId;
        } else {
            bizType = "private";
            targetUserId = targetId;
        }
        parameters.put("bizType", bizType);
        parameters.put("targetId", targetUserId);
        String paraString = RequestMapFactory.genMap(CommonUtil.getApplication(), parameters);
        OKHttpHelper.post(url, paraString, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                if (IMLogUtil.DEBUG) Log.e("OneMTIM", "thread:" + Thread.currentThread().getName());
                if (httpResult != null) {
                    if (httpResult.isSuccess()) {
                        // Stored with the device clock, not the server-adjusted timestamp.
                        ServerTimeManager.getInstance().setLastReportTime(System.currentTimeMillis());
                        // A fresh Object is passed because the callback is raw and success carries
                        // no data.
                        if (callback != null)
                            callback.onSuccess(new Object());
                    } else {
                        if (callback != null)
                            callback.onFailure(httpResult.getRtnCode(), httpResult.getRtnMsg());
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

    /**
     * Overload that derives the target from a Conversation; conversation must not be null, because
     * its type is read directly.
     */
    public static void report(Context context, Conversation conversation, long messageUid, final Callback callback) {
        String url = ApiConstants.API_REPORT;
        Map<String, Object> parameters = new HashMap<>();
        String packagename = context.getApplicationContext().getPackageName();
        if(IMLogUtil.DEBUG) Log.e("OneMTIM", "packagename = " + packagename);
        String bizType;
        String targetUserId;
        parameters.put("messageId", messageUid);
        parameters.put("packageName", packagename);
        if (conversation.type == Conversation.ConversationType.Group) {
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(conversation.target, false);
            // The group's bizType comes from its text/voice level extra; a group without that
            // extra sends an empty bizType.
            if (groupInfo.groupTextVoiceLevelExtra != null) {
                bizType = groupInfo.groupTextVoiceLevelExtra.bizType;
            } else {
                bizType = "";
            }
            targetUserId = conversation.target;
        } else {
            bizType = "private";
            // For a non-group conversation, the current user's id is sent as targetId, not
            // conversation.target.
            targetUserId = ChatManager.Instance().getUserId();
        }
        parameters.put("bizType", bizType);
        parameters.put("targetId", targetUserId);
        String paraString = RequestMapFactory.genMap(context, parameters);
        if(IMLogUtil.DEBUG) Log.e("OneMTIM", "messageid=" + messageUid);
        if(IMLogUtil.DEBUG) Log.e("OneMTIM", "paraString=" + paraString);
        OKHttpHelper.post(url, paraString, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                if (IMLogUtil.DEBUG) Log.e("OneMTIM", "thread:" + Thread.currentThread().getName());
                if (httpResult != null) {
                    if (httpResult.isSuccess()) {
                        // Same success handling as the other overload, so both overloads update
                        // the last report time.
                        ServerTimeManager.getInstance().setLastReportTime(System.currentTimeMillis());
                        if (callback != null)
                            callback.onSuccess(new Object());
                    } else {
                        if (callback != null)
                            callback.onFailure(httpResult.getRtnCode(), httpResult.getRtnMsg());
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }

            @Override
            public void onServerFailure(String code, String message) {
                // Server failures are folded into onFailure.
                if (callback != null) callback.onFailure(code, message);
            }
        });
    }


}
