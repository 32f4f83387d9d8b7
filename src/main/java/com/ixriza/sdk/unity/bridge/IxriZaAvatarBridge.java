/*
 * Bridges Unity avatar calls to the avatar SDK. Each method reads its parameters from the top
 * level of the request, starts an SDK call and returns at once. Asynchronous results go back
 * through nativeCallbackUnity under a fixed code instead of being paired with the request, so
 * replies can be told apart only by code. Capture and pick share one handler that always sends the
 * same six keys and fills placeholders on error. Only the avatar URL lookup returns a usable value
 * synchronously.
 */
package com.ixriza.sdk.unity.bridge;

import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.portrait.IxriZaAvatar;
import com.ixriza.sdk.portrait.callback.GetLatestAvatarInfoCallback;
import com.ixriza.sdk.portrait.callback.OnReportAvatarCallback;
import com.ixriza.sdk.portrait.callback.OnSubmitAvatarCallback;
import com.ixriza.sdk.portrait.entity.GetLatestAvatarInfoResp;
import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Forwards Unity avatar calls to IxriZaAvatar. Results arrive asynchronously through
 * nativeCallbackUnity with fixed codes: 1400 for capture and pick, 1401 for report, 1402 for
 * latest info, and 1403 and 1404 for upload success and error.
 */
public class IxriZaAvatarBridge {

    Object u3d_initAvatar(final JSONObject args) {
        try {
            // cropSize is read from the top level of the request, not from a nested args object.
            // If the key is missing, init is skipped and the error is only logged.
            int cropSize = args.getInt("cropSize");
            IxriZaAvatar.init(cropSize);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_captureAvatar() {
        // Capture starts from the bridge's activity. The uploading notice is ignored, so Unity
        // hears only the final success or error.
        IxriZaAvatar.captureAvatar(OneMTSDKUnityBridge.activity, new OnSubmitAvatarCallback() {
            @Override
            public void onSuccess(SubmitAvatarResp resp) {
                handleSubmitAvatarCallback(resp, 0);
            }

            @Override
            public void onError(int errorCode) {
                handleSubmitAvatarCallback(new SubmitAvatarResp(), errorCode);
            }

            @Override
            public void onUploading() {

            }
        });
        return null;
    }


    Object u3d_pickAvatar() {
        // Follows the same flow as capture, but the image comes from a pick. Both report under
        // code 1400, so a reply does not show which call produced it.
        IxriZaAvatar.pickAvatar(OneMTSDKUnityBridge.activity, new OnSubmitAvatarCallback() {
            @Override
            public void onSuccess(SubmitAvatarResp resp) {
                handleSubmitAvatarCallback(resp, 0);
            }

            @Override
            public void onError(int errorCode) {
                handleSubmitAvatarCallback(new SubmitAvatarResp(), errorCode);
            }

            @Override
            public void onUploading() {

            }
        });
        return null;
    }

    /**
     * On success, resCode 0 is sent with the response fields. On error the response is not read,
     * and empty or zero placeholders keep the same six keys so both cases parse alike.
     */
    private void handleSubmitAvatarCallback(SubmitAvatarResp resp, int resCode) {
        Map<String, Object> map = new HashMap<>(5);
        map.put("resCode", resCode);
        if (resCode == 0) {
            map.put("avatarUrl", resp.getAvatarUrl());
            map.put("avatarOriginalUrl", resp.getAvatarOriginalUrl());
            map.put("status", resp.getStatus());
            map.put("uploadTime", resp.getUploadTime());
            map.put("frozenTimes", resp.getFrozenTimes());
        } else {
            map.put("avatarUrl", "");
            map.put("avatarOriginalUrl", "");
            map.put("status", 0);
            map.put("uploadTime", 0);
            map.put("frozenTimes", 0);
        }

        OneMTSDKUnityBridge.nativeCallbackUnity(1400, map);
    }

    Object u3d_reportAvatarWithURL(final JSONObject args){
        try {
            String urlPath = args.getString("url");
            // Success reports resCode 0 and failure reports the SDK's error code, both under 1401
            // with no other keys.
            IxriZaAvatar.reportAvatar(urlPath, new OnReportAvatarCallback() {
                @Override
                public void onSuccess() {
                    Map<String, Object> map = new HashMap<>(1);
                    map.put("resCode", 0);
                    OneMTSDKUnityBridge.nativeCallbackUnity(1401, map);
                }

                @Override
                public void onError(int errorCode) {
                    Map<String, Object> map = new HashMap<>(1);
                    map.put("resCode", errorCode);
                    OneMTSDKUnityBridge.nativeCallbackUnity(1401, map);
                }
            });
        } catch (Throwable e) {
            // Failures here are logged at error level with the full stack trace, unlike the
            // message-only logging of the other bridges.
            LogUtil.e(Log.getStackTraceString(e));
        }

        return null;
    }

    Object u3d_getLastestAvatarInfo(){

        IxriZaAvatar.getLatestAvatarInfo(new GetLatestAvatarInfoCallback() {
            @Override
            public void onSuccess(GetLatestAvatarInfoResp resp) {
                Map<String, Object> map = new HashMap<>(3);
                map.put("resCode", 0);
                map.put("status", resp.getStatus());
                map.put("uploadTime", resp.getUploadTime());
                OneMTSDKUnityBridge.nativeCallbackUnity(1402, map);

            }

            @Override
            public void onError(int errorCode) {
                // On error, status and uploadTime are sent as 0, so the reply keeps the same three
                // keys as a success.
                Map<String, Object> map = new HashMap<>(3);
                map.put("resCode", errorCode);
                map.put("status", 0);
                map.put("uploadTime", 0);
                OneMTSDKUnityBridge.nativeCallbackUnity(1402, map);
            }
        });

        return null;
    }


    /**
     * Returns the URL synchronously. A missing url key or any throwable yields an empty string
     * instead.
     */
    Object u3d_getAvatarURLWithPath(final JSONObject args){

        String urlPath = "";
        try {
            urlPath = args.getString("url");
            return IxriZaAvatar.getAvatarUrl(urlPath);

        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return "";
    }


    Object u3d_upload(final JSONObject args){
        try {
            String sandboxPath = args.getString("sandboxPath");
            // An empty sandboxPath returns without uploading, so neither 1403 nor 1404 is sent.
            if (sandboxPath.isEmpty()) {
                return null;
            }
            IxriZaAvatar.uploadAvatar(OneMTSDKUnityBridge.activity, sandboxPath, new OnSubmitAvatarCallback() {
                @Override
                public void onSuccess(SubmitAvatarResp resp) {
                    // Success forwards the whole response as converted by GsonUtil, not the fixed
                    // key set used by capture and pick.
                    OneMTSDKUnityBridge.nativeCallbackUnity(1403, GsonUtil.parseToMap(resp));
                }

                @Override
                public void onError(int errorCode) {
                    Map<String, Object> map = new HashMap<>(1);
                    // The error code goes under the key errorCoe exactly as written, with no other
                    // keys.
                    map.put("errorCoe", errorCode);
                    OneMTSDKUnityBridge.nativeCallbackUnity(1404, map);
                }

                @Override
                public void onUploading() {

                }
            });
        } catch (Throwable throwable) {
            LogUtil.e(Log.getStackTraceString(throwable));
        }

        return null;
    }

}
