/*
 * Turns Unity share requests into IxriZaShare calls and reports each outcome back to Unity.
 * OneMTSDKUnityBridge.UnityNativeMethod reaches u3d_shareLink or u3d_sharePhoto by reflection and
 * passes in the method_params object. Each method reads its keys, hands the static
 * OneMTSDKUnityBridge.activity to IxriZaShare, and answers through ShareCallback with
 * nativeCallbackUnity(600, {"result": code}). Both methods return null, so the synchronous reply
 * carries only the bridge code and the share result arrives only through the 600 callback. Failure
 * codes from IxriZaShare are translated by reBackUnityFail into this class's own 0 to 7 result
 * codes.
 */
package com.ixriza.sdk.unity.bridge;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.entry.IxriZaShare;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * newInstance creates a new instance for every request, so the class needs its implicit no-arg
 * constructor and keeps nothing between calls.
 */
public class IxriZaShareBridge {

    /**
     * UnityNativeMethod finds this method with getDeclaredMethod by its name and a single
     * JSONObject parameter. Renaming it or changing that parameter type makes UnityNativeMethod
     * reply with MethodNameNoFound.
     */
    Object u3d_shareLink(JSONObject json) {

        try{
            // platform, url, title, content and imageUrl are required. A missing key throws here,
            // the error is logged, Unity gets result 5 (parameter missing) and null is returned.
            // The bridge still reports Success, because no exception reaches it.
            int platform = json.getInt("platform");
            String link = json.getString("url");
            String title = json.getString("title");
            String content = json.getString("content");

            String imageUrl = json.getString("imageUrl");

            String shareName = null;
            // The has check is needed because getString throws on a missing key, which would turn
            // an absent optional shareName into result 5. When the key is absent, null is passed
            // on.
            if (json.has("shareName")){
                shareName = json.getString("shareName");
            }
            IxriZaShare.share(platform, OneMTSDKUnityBridge.activity,link,title,content,imageUrl, shareName, new ShareCallback() {
                @Override
                public void onShareSuccess() {
                    HashMap<String,Object> unityData = new HashMap<String,Object>(1);
                    unityData.put("result",SHARE_RESULT_CODE_SUCCESS);
                    // Both share methods and all three outcomes use callback id 600, so Unity can
                    // tell them apart only by the result value.
                    OneMTSDKUnityBridge.nativeCallbackUnity(600,unityData);
                }

                @Override
                public void onShareFailed(int errorCode, String details) {
                    HashMap<String,Object> unityData = new HashMap<String,Object>(1);
                    // For example, an errorCode equal to IxriZaShare.ERROR_NOT_INSTALLED reaches
                    // Unity as result 3.
                    unityData.put("result",reBackUnityFail(errorCode,details));
                    OneMTSDKUnityBridge.nativeCallbackUnity(600,unityData);
                }

                @Override
                public void onShareCancel() {
                    HashMap<String,Object> unityData = new HashMap<String,Object>(1);
                    unityData.put("result",SHARE_RESULT_CODE_CANCEL);
                    OneMTSDKUnityBridge.nativeCallbackUnity(600,unityData);
                }
            });


        }catch (Exception e){
            // Any exception thrown by IxriZaShare.share itself is also caught here and is likewise
            // reported as result 5.
            LogUtil.d(e.getMessage());
            HashMap<String,Object> unityData = new HashMap<String,Object>(1);
            unityData.put("result",SHARE_RESULT_CODE_INCOMPLETE_PARAMETER);
            OneMTSDKUnityBridge.nativeCallbackUnity(600,unityData);
        }
        return  null;
    }
    /**
     * Only platform and imageLocalPath are required. shareName and shareContent stay null when
     * absent, and the fourth argument to sharePhoto is always null here.
     */
    Object u3d_sharePhoto(JSONObject json) {
        try{
            int platform = json.getInt("platform");
            String image = json.getString("imageLocalPath");

            String shareName = null;

            if (json.has("shareName")){
                shareName = json.getString("shareName");
            }
            String shareContent = null;
            if (json.has("shareContent")){
                shareContent = json.getString("shareContent");
            }

            // A missing imageLocalPath or platform throws before this call; the catch answers
            // Unity with result 5 (parameter missing).
            IxriZaShare.sharePhoto(platform, OneMTSDKUnityBridge.activity,image,null, shareContent, shareName, new ShareCallback() {
                @Override
                public void onShareSuccess() {
                    HashMap<String,Object> unityData = new HashMap<String,Object>(1);
                    unityData.put("result",SHARE_RESULT_CODE_SUCCESS);
                    OneMTSDKUnityBridge.nativeCallbackUnity(600,unityData);
                }

                @Override
                public void onShareFailed(int errorCode, String details) {
                    HashMap<String,Object> unityData = new HashMap<String,Object>(1);
                    unityData.put("result",reBackUnityFail(errorCode,details));
                    OneMTSDKUnityBridge.nativeCallbackUnity(600,unityData);
                }

                @Override
                public void onShareCancel() {
                    HashMap<String,Object> unityData = new HashMap<String,Object>(1);
                    unityData.put("result",SHARE_RESULT_CODE_CANCEL);
                    OneMTSDKUnityBridge.nativeCallbackUnity(600,unityData);
                }
            });


        }catch (Exception e){
            LogUtil.d(e.getMessage());
            HashMap<String,Object> unityData = new HashMap<String,Object>(1);
            unityData.put("result",SHARE_RESULT_CODE_INCOMPLETE_PARAMETER);
            OneMTSDKUnityBridge.nativeCallbackUnity(600,unityData);
        }
        return  null;
    }

    //code对应关系

    /**
     * 分享成功
     */
    public static final int SHARE_RESULT_CODE_SUCCESS = 0;
    /**
     * 分享失败
     */
    public static final int SHARE_RESULT_CODE_FAIL = 1;
    /**
     * 取消分享
     */
    public static final int SHARE_RESULT_CODE_CANCEL = 2;
    /**
     * 分享APP未安装
     */
    public static final int SHARE_RESULT_CODE_UNINSTALLED = 3;
    /**
     * 分享版本低级设备
     */
    public static final int SHARE_RESULT_CODE_IS_LOWER_DEVICE = 4;
    /**
     * 参数缺少
     */
    public static final int SHARE_RESULT_CODE_INCOMPLETE_PARAMETER = 5;
    /**
     * 不支持该功能
     */
    public static final int SHARE_RESULT_CODE_NOT_SUPPORT = 6;
    /**
     * 未取得平台授权
     */
    public static final int SHARE_RESULT_CODE_NOT_PLATFORM = 7;

    /**
     * 分享失败类型重新定义
     * @param errorCode
     * @param errorMsg
     */
    private static int reBackUnityFail(int errorCode,String errorMsg) {
        // Raw codes matched by a constant or a literal get a specific result, and every other code
        // becomes SHARE_RESULT_CODE_FAIL. For example, raw 6 gives 5, raw 5 gives 7 and any
        // unlisted value gives 1.
        switch (errorCode) {
            case IxriZaShare.ERROR_NOT_INSTALLED:
                return SHARE_RESULT_CODE_UNINSTALLED;
            case IxriZaShare.ERROR_INCOMPLETE_PARAMETER:
            case 6:
                return SHARE_RESULT_CODE_INCOMPLETE_PARAMETER;
            case IxriZaShare.ERROR_NOT_SUPPORT:
                return SHARE_RESULT_CODE_NOT_SUPPORT;
            case 5:
                return SHARE_RESULT_CODE_NOT_PLATFORM;
            default:
                return SHARE_RESULT_CODE_FAIL;
        }
    }

}
