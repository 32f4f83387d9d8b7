/*
 * Turns each page request into SDK work and an answer. dispatch switches on the method name. Data
 * requests read SDK, game, device or server-config state and answer with a map as rspData. Action
 * requests do their work and answer through responseBooleanResult. Requests that involve the user
 * (image pick, upload, share, permissions) hold the request and answer later from their callbacks.
 * Parameters are read loosely through string and tags, so a missing key reads as null. Everything
 * here runs on the main thread, since JsInterface posts each request there.
 */
package com.ixriza.sdk.social.web;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ixriza.im.entry.OneMTIMInner;
import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.component.logger.InfoProvider;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.IxriZaShare;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.media.MediaManager;
import com.ixriza.sdk.media.callback.OnPictureSelectCallback;
import com.ixriza.sdk.portrait.IxriZaAvatar;
import com.ixriza.sdk.portrait.callback.OnSubmitAvatarCallback;
import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;
import com.ixriza.sdk.social.faq.FAQWebActivity;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;
import com.ixriza.sdk.user.base.util.StringUtilsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each request of an H5 page (a name of JsRequestMethodConstants) to the SDK code that does
 * that work and answers it through JsResponseHandler: data as the answer's rspData, an action as
 * {result[, error]}. A name the SDK has no code for is answered {result:false, error}.
 */
class JsRequestDispatcher {
    /**
     * Name of the preference file behind the page's storage requests; its values stay after the
     * page closes.
     */
    static final String WEB_STORAGE = "SdkWebStorage";
    /**
     * Asked together for all three storage-style permission requests.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The page's activity, used to start activities, read preferences and finish on close.
     */
    private final Activity activity;
    private final JsResponseHandler handler;

    JsRequestDispatcher(Activity activity, JsResponseHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    void dispatch(final JsRequestDataWrapper request) {
        // String.valueOf turns a null method into "null", which the switch routes to the default
        // answer instead of throwing.
        final String method = String.valueOf(request.getMethod());
        Map<String, Object> params = request.getParams();
        switch (method) {
            case JsRequestMethodConstants.GET_USER:
                // The user info object becomes a map, and its fields go into rspData as they are.
                answer(request, GsonUtil.parseToMap(IxriZaAccount.getUserInfo()));
                break;
            case JsRequestMethodConstants.GET_GAME_PLAYER:
                // The pairs are read fresh from IxriZaCore on each request.
                answer(request, "playerId", IxriZaCore.getGamePlayerId(), "playerName", IxriZaCore.getGamePlayerName(),
                        "serverId", IxriZaCore.getGameServerId(), "vipLevel", IxriZaCore.getGamePlayerVipLevel());
                break;
            case JsRequestMethodConstants.GET_GAME_INFOS:
                answer(request, "appId", IxriZaCore.getGameAppId(), "gameVersion", IxriZaCore.getGameVersion(),
                        "lang", IxriZaCore.getGameLanguageStr(), "reviewing", IxriZaCore.isGameReviewing());
                break;
            case JsRequestMethodConstants.GET_CONFIG:
                // environment is the name of the enum constant.
                answer(request, "appId", IxriZaCore.getGameAppId(), "sdkVersion", IxriZaCore.getSdkVersion(),
                        "environment", IxriZaCore.getHttpEnvironment().name(), "lang", IxriZaCore.getGameLanguageStr(),
                        "rtl", IxriZaCore.isRTL());
                break;
            case JsRequestMethodConstants.GET_SERVER_CONFIG:
                Map<String, Object> serverConfig = GsonUtil.parseToMap(ServerConfigManager.getInstance().getServerConfig());
                // A null map becomes an empty one, so the page always gets an object.
                answer(request, serverConfig == null ? new HashMap<String, Object>() : serverConfig);
                break;
            case JsRequestMethodConstants.GET_DEVICE:
                IxriZaIdentifier identifier = IxriZaIdentifier.getInstance(activity);
                answer(request, "sdid", identifier.getSdIdSync(), "deviceId", identifier.getDeviceIdSync(),
                        "os", "android", "osVersion", Build.VERSION.RELEASE, "deviceModel", Build.MODEL,
                        "network", InfoProvider.getNetworkType().getNetType(), "carrier", InfoProvider.getNetworkOperatorName(),
                        "screenWidth", InfoProvider.getScreenWidth(), "screenHeight", InfoProvider.getScreenHeight());
                break;
            case JsRequestMethodConstants.GET_NATIVE_INFO:
                answer(request, "packageName", activity.getPackageName(), "appVersion", IxriZaCore.getAppVersion(),
                        "appVersionCode", InfoProvider.getAppVersionCode(), "sdkVersion", IxriZaCore.getSdkVersion(),
                        "platform", "android");
                break;
            case JsRequestMethodConstants.LOG:
                String level = string(params, "level");
                String message = "H5 " + string(params, "msg");
                // Any level other than error or warn, including none, is logged as debug, and the
                // page's text gets an "H5 " prefix.
                if ("error".equals(level)) {
                    LogUtil.e(message);
                } else if ("warn".equals(level)) {
                    LogUtil.w(message);
                } else {
                    LogUtil.d(message);
                }
                // Logging is answered true without waiting on anything.
                handler.responseBooleanResult(request, true);
                break;
            case JsRequestMethodConstants.REPORT_ERROR:
                // The page's error is logged as an Exception with the message "name: message", for
                // example "TypeError: x is undefined"; a missing part prints as null.
                IxriZaLogger.logError(new Exception(string(params, "name") + ": " + string(params, "message")), tags(params));
                handler.responseBooleanResult(request, true);
                break;
            case JsRequestMethodConstants.REPORT_INFO:
                // The name is the logged info, and the tags go along with it.
                IxriZaLogger.logInfo(string(params, "name"), tags(params));
                handler.responseBooleanResult(request, true);
                break;
            case JsRequestMethodConstants.LOCAL_STORAGE_SET_ITEM:
                // Each call opens the preference file by name; a non-string value is stored
                // through String.valueOf.
                new SharedPrefUtil(activity, WEB_STORAGE).putString(string(params, "key"), string(params, "value"));
                handler.responseBooleanResult(request, true);
                break;
            case JsRequestMethodConstants.LOCAL_STORAGE_GET_ITEM:
                // The stored value is answered under the key value.
                handler.response(request, "value", new SharedPrefUtil(activity, WEB_STORAGE).getString(string(params, "key")));
                break;
            case JsRequestMethodConstants.LOCAL_STORAGE_REMOVE_ITEM:
                new SharedPrefUtil(activity, WEB_STORAGE).remove(string(params, "key"));
                handler.responseBooleanResult(request, true);
                break;
            case JsRequestMethodConstants.AES_ENCRYPT:
                try {
                    // The encrypted text is answered under value; any exception becomes a false
                    // result with its message, or "null" when it has none.
                    handler.response(request, "value", StringUtilsKt.encrypt(string(params, "text")));
                } catch (Exception e) {
                    handler.responseBooleanResult(request, false, String.valueOf(e.getMessage()));
                }
                break;
            case JsRequestMethodConstants.CLOSE_PAGE:
                // The answer is sent first; finish then closes the page, whose onDestroy unbinds
                // the bridge.
                handler.responseBooleanResult(request, true);
                activity.finish();
                break;
            case JsRequestMethodConstants.OPEN_LINK:
                // Opens another SDK page on top; this page stays open and is answered true at
                // once.
                FAQWebActivity.open(activity, string(params, "url"));
                handler.responseBooleanResult(request, true);
                break;
            case JsRequestMethodConstants.OPEN_EXT_LINK:
            // Both hand the URL to whatever app can view it; if no such app exists, the page gets
            // false.
            case JsRequestMethodConstants.OPEN_GOOGLE_PLAY_LINK:
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(string(params, "url"))));
                    handler.responseBooleanResult(request, true);
                } catch (ActivityNotFoundException e) {
                    handler.responseBooleanResult(request, false, "no app opens " + string(params, "url"));
                }
                break;
            case JsRequestMethodConstants.SHARE:
                share(request, params);
                break;
            case JsRequestMethodConstants.CHOOSE_IMAGE:
                // Answered only when the picker finishes, with the cropped picture's path, or with
                // false and the error code.
                MediaManager.pickAvatar(activity, new OnPictureSelectCallback() {
                    @Override
                    public void OnCropSuccess(Uri uri) {
                        handler.response(request, "path", uri.getPath());
                    }

                    @Override
                    public void onError(int errorCode) {
                        handler.responseBooleanResult(request, false, "error " + errorCode);
                    }
                });
                break;
            case JsRequestMethodConstants.UPLOAD_IMAGE:
                // onUploading is ignored; the page gets one answer, either the server's upload
                // result as a map or false with the error code.
                IxriZaAvatar.uploadAvatar(activity, string(params, "path"), new OnSubmitAvatarCallback() {
                    @Override
                    public void onSuccess(SubmitAvatarResp resp) {
                        answer(request, GsonUtil.parseToMap(resp));
                    }

                    @Override
                    public void onUploading() {
                    }

                    @Override
                    public void onError(int errorCode) {
                        handler.responseBooleanResult(request, false, "error " + errorCode);
                    }
                });
                break;
            case JsRequestMethodConstants.REQUEST_PERMISSION:
                Object asked = params.get("permissions");
                // A list under permissions is asked as given; otherwise the single permission
                // value is wrapped in an array. Example: {permissions:[A,B]} asks for A and B, and
                // {permission:A} asks for A.
                requestPermissions(request, asked instanceof List ? ((List<?>) asked).toArray(new String[0])
                        : new String[]{string(params, "permission")});
                break;
            case JsRequestMethodConstants.REQUEST_SD_CARD_PERMISSION:
            case JsRequestMethodConstants.REQUEST_SEND_PHOTO_PERMISSION:
            case JsRequestMethodConstants.REQUEST_SHARE_PHOTO_PERMISSION:
                // These three requests all map to the same storage pair.
                requestPermissions(request, STORAGE);
                break;
            case JsRequestMethodConstants.START_IM:
                // Answered true once login() returns; its outcome is not awaited here.
                OneMTIMInner.login();
                handler.responseBooleanResult(request, true);
                break;
            case JsRequestMethodConstants.CLOSE_IM:
                OneMTIMInner.logout(false);
                handler.responseBooleanResult(request, true);
                break;
            default:
                // Unknown methods still get an answer, so a page waiting on the request is not
                // left hanging.
                handler.responseBooleanResult(request, false, "the SDK has no code for " + method);
        }
    }

    /** Answers the request with the map as its rspData. */
    private void answer(JsRequestDataWrapper request, Map<String, Object> rspData) {
        // The map becomes the rspData of the same request object, which is then sent back whole.
        request.setRspData(rspData);
        handler.response(request);
    }

    private void answer(JsRequestDataWrapper request, Object... keysAndValues) {
        Map<String, Object> rspData = new HashMap<>();
        // Keys must be Strings, and a trailing key with no value is dropped. Example: ("a", 1,
        // "b") gives {a=1}. Null values are kept as null entries.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            rspData.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        answer(request, rspData);
    }

    /** {platform, url, title, content, imageUrl, shareName}, or a photo: {platform, imagePath, content, shareName}. */
    private void share(final JsRequestDataWrapper request, Map<String, Object> params) {
        // Any Number is accepted and truncated, so 2.0 gives 2; a missing or non-numeric platform
        // becomes 0.
        int platform = params.get("platform") instanceof Number ? ((Number) params.get("platform")).intValue() : 0;
        // Each share outcome becomes one boolean answer, and cancelling counts as false.
        ShareCallback callback = new ShareCallback() {
            @Override
            public void onShareSuccess() {
                handler.responseBooleanResult(request, true);
            }

            @Override
            public void onShareFailed(int errorCode, String details) {
                handler.responseBooleanResult(request, false, errorCode + " " + details);
            }

            @Override
            public void onShareCancel() {
                handler.responseBooleanResult(request, false, "cancelled");
            }
        };
        // The presence of imagePath selects a photo share, even when its value is null.
        if (params.containsKey("imagePath")) {
            // null fills the argument for which the page sends no key.
            IxriZaShare.sharePhoto(platform, activity, string(params, "imagePath"), null, string(params, "content"),
                    string(params, "shareName"), callback);
        } else {
            IxriZaShare.share(platform, activity, string(params, "url"), string(params, "title"), string(params, "content"),
                    string(params, "imageUrl"), string(params, "shareName"), callback);
        }
    }

    /**
     * Answers true on onGranted, or false listing the denied permissions on onDenied.
     */
    private void requestPermissions(final JsRequestDataWrapper request, String[] permissions) {
        PermissionManager.getInstance(activity).request(permissions, new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                handler.responseBooleanResult(request, true);
            }

            @Override
            public void onDenied(List<String> denied) {
                // The denied list is appended in List.toString form, for example "denied
                // [android.permission.CAMERA]".
                handler.responseBooleanResult(request, false, "denied " + denied);
            }
        });
    }

    /** The page's tags ({name: value}) as the logger's tags. */
    private static Map<String, Object> tags(Map<String, Object> params) {
        Object tags = params.get("tags");
        Map<String, Object> result = new HashMap<>();
        // Anything other than a map, including no tags at all, gives empty tags.
        if (tags instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) tags).entrySet()) {
                // Keys are turned into strings, and values are kept as they are.
                result.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return result;
    }

    private static String string(Map<String, Object> params, String key) {
        Object value = params.get(key);
        // Null stays null; other values go through String.valueOf, so the number 3.0 reads as
        // "3.0".
        return value == null ? null : String.valueOf(value);
    }
}
