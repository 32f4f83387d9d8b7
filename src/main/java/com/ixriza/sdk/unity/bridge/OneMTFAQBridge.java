/*
 * Opens customer-service and FAQ screens from the bridge's activity and relays the unread-message
 * count to Unity. Each show method reads string keys from the top level of the request. If a key
 * is missing, the method logs the error and opens nothing. Every method returns null, and the
 * unread count is the only result Unity receives, sent through nativeCallbackUnity under code 400.
 */
package com.ixriza.sdk.unity.bridge;

import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.entry.OneMTFAQ;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OneMTFAQBridge {

    /**
     * Has no try block, so an exception from showFAQ reaches the caller.
     */
    Object u3d_showFAQ() {
        OneMTFAQ.showFAQ(OneMTSDKUnityBridge.activity);
        return null;
    }

    Object u3d_showMyIssues(JSONObject args) {
        try {
            String entry = args.getString("entry");
            OneMTFAQ.showMyIssues(OneMTSDKUnityBridge.activity, entry);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }

        return null;
    }

    Object u3d_showFAQSection(JSONObject args) {
        try {
            String sectionCode = args.getString("sectionCode");
            OneMTFAQ.showFAQSection(OneMTSDKUnityBridge.activity, sectionCode);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }

        return null;
    }

    Object u3d_showSingleFAQ(JSONObject args) {

        try {
            String code = args.getString("code");
            OneMTFAQ.showSingleFAQ(OneMTSDKUnityBridge.activity, code);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }

        return null;
    }

    Object u3d_setUnreadMessageBlock(){

        // Each count received is sent under code 400 with isSuccess set to true, because this
        // listener has no failure path.
        OneMTFAQ.setUnreadMessageListener(new OnFAQUnreadMessageCountListener() {
            @Override
            public void onUnreadMessageCountReceived(int unreadCount) {
                Map<String, Object> map = new HashMap<>(2);
                map.put("isSuccess", true);
                map.put("unreadCount", unreadCount);
                OneMTSDKUnityBridge.nativeCallbackUnity(400, map);
            }
        });
        return null;
    }


    Object u3d_showAccountLogout(JSONObject args){

        try {
            String entry = args.getString("entry");
            OneMTFAQ.showAccountLogout(OneMTSDKUnityBridge.activity, entry);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }

        return null;
    }

    Object u3d_showCustomerServiceSpecificView(final JSONObject args){

        try {
            String entry = args.getString("entry");
            String action = args.getString("action");
            // The FAQ call takes action before entry, the reverse of the order in which the keys
            // are read.
            OneMTFAQ.showCustomerServiceSpecificView(OneMTSDKUnityBridge.activity, action, entry);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }

        return null;
    }
}
