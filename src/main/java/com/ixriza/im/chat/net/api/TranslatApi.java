/*
 * Requests translations for a batch of messages in one conversation and returns the parsed
 * TranslationResult to the caller. The target and business type are chosen from the conversation.
 * The parameters are signed by RequestMapFactory.genMap and posted through OKHttpHelper. The
 * URL-decoded response is then parsed with Gson.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.TranslationResult;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslatApi {

    public static void translate(Context context, String targetId, Conversation conversation, List<Long> messageIds, final Callback<TranslationResult> callback) {
        String url = ApiConstants.API_TRANSLATE;
        Map<String, Object> parameters = new HashMap<>();
        // The ids are sent as List.toString text, e.g. [101, 102]; messageIds must not be null.
        parameters.put("messageIds", messageIds.toString());
        String bizType;
        // Starts from the passed targetId, which a group conversation replaces with its own
        // target.
        String targetUserId = targetId;
        // A null conversation, or any conversation that is not a group, is sent as "private" with
        // the passed targetId.
        if (conversation != null && conversation.type == Conversation.ConversationType.Group) {
            targetUserId = conversation.target;
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(conversation.target, false);
            // A group without a text/voice level extra sends an empty bizType.
            if (groupInfo.groupTextVoiceLevelExtra != null) {
                bizType = groupInfo.groupTextVoiceLevelExtra.bizType;
            } else {
                bizType = "";
            }
        } else {
            bizType = "private";
        }
        parameters.put("bizType", bizType);
        parameters.put("targetId", targetUserId);
        String paraString = RequestMapFactory.genMap(context, parameters);
        if(IMLogUtil.DEBUG) Log.e("OneMTIM", "messageUids=" + messageIds);
        if(IMLogUtil.DEBUG) Log.e("OneMTIM", "paraString=" + paraString);

        OKHttpHelper.post(url, paraString, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                if(IMLogUtil.DEBUG) Log.e("OneMTIM", "thread:"+ Thread.currentThread().getName());
                if (httpResult != null) {
                    try {
                        String rspData = httpResult.getRspData();
                        String decode;
                        // An empty body becomes "", which Gson parses to null, and it is reported
                        // as server failure "-3".
                        if (TextUtils.isEmpty(rspData)) {
                            decode = "";
                        } else {
                            decode = URLDecoder.decode(rspData, "UTF-8");
                        }
                        if(IMLogUtil.DEBUG) Log.e("OneMTIM", "OneMTIM:rspData=" + decode);
                        Gson gson = new Gson();
                        TranslationResult result = gson.fromJson(decode, TranslationResult.class);
                        if (result != null) {
                            if (callback != null) callback.onSuccess(result);
                        } else {
                            if (callback != null) {
                                callback.onServerFailure("-3", "server back TranslationResult string exception");
                            }
                        }
                    } catch (Exception e) {
                        // Bad encoding or malformed JSON gives the same "-3" server failure as an
                        // empty parse.
                        e.printStackTrace();
                        if (callback != null)
                            callback.onServerFailure("-3", "server back TranslationResult string exception");
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) callback.onFailure(code, message);
            }

            @Override
            public void onServerFailure(String code, String message) {
                // Server failures stay as onServerFailure here rather than being folded into
                // onFailure.
                if (callback != null) callback.onServerFailure(code, message);
            }
        });
    }


}
