/*
 * Singleton that links an injected IPushInstance with the SDK server for push tokens and
 * notification opens. checkPushMessage saves a tapped notification's payload to shared
 * preferences. handlePendingMessage later parses it, applies its custom info, reports the open,
 * and clears the saved value. Token upload needs registerPushInstance and then markReady.
 * registerTokenToServer then sends the token with the logged-in user id, or refreshes an empty
 * token and registers from the refresh callback.
 */
package com.ixriza.sdk.push.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.push.base.http.PushApi;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.service.provider.ReportProviderService;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    private final static String PREF_NAME = "SdkPush";
    private final static String MESSAGE_INFO_KEY = "PushMessageInfo";

    private IPushInstance pushInstance;
    private PushCallback pushCallback;
    /**
     * Set only by markReady and checked only by registerTokenToServer, so other paths work before
     * it is set.
     */
    private boolean initialized = false;
    /**
     * Created lazily by whichever of handlePendingMessage or checkPushMessage runs first.
     */
    private SharedPrefUtil sharedPrefUtil;

    public static PushManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Handles the payload saved by checkPushMessage, if there is one.
     */
    void handlePendingMessage() {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig == null) {
            // With no fetched config, a default ServerConfig decides the clean and report flags.
            serverConfig = new ServerConfig();
        }

        final boolean needClean = serverConfig.isNotificationClearAll();
        final boolean needReport = serverConfig.isPushDataReport();

        if (pushInstance == null) {
            return;
        }
        if (sharedPrefUtil == null) {
            sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
        }
        final String pushToken = pushInstance.getToken();
        final String msgInfo = sharedPrefUtil.getString(MESSAGE_INFO_KEY);
        // If the token or the saved message is empty, the message stays saved for a later call.
        if (StringUtil.isEmpty(pushToken) || StringUtil.isEmpty(msgInfo)) {
            return;
        }
        handleMessage(msgInfo, pushToken, needReport);
        // Cleared after handling so the same tap is not reported again, even when parsing failed
        // inside handleMessage.
        sharedPrefUtil.putString(MESSAGE_INFO_KEY, "");

        if (needClean) {
            cancelAllNotifications();
        }
    }

    private void handleMessage(final String messageString, final String pushToken, final boolean needReport) {
        PushInfo pushInfo = null;
        // A parse failure is only logged, so pushInfo stays null and nothing else happens.
        try {
            pushInfo = new Gson().fromJson(messageString, PushInfo.class);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        if (pushInfo != null) {
            PushInfo.CustomInfo customInfo = pushInfo.getCustomInfo();
            if (customInfo != null) {
                PushInfoHandler.handleCustomInfo(customInfo);
            }

            final String msgInfo = pushInfo.getMsgInfo();
            // The server open report and the analytics report both need a non-empty msgInfo.
            if (!StringUtil.isEmpty(msgInfo)) {
                IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        // Params are built when the observable is generated, so the user id and
                        // device id are read at request time.
                        Map<String, Object> params = new HashMap<>();
                        String deviceId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId();
                        params.put("userid", AccountProvider.getUserId());
                        params.put("deviceid", deviceId);
                        params.put("devicetoken", pushToken);
                        params.put("msginfo", msgInfo);
                        return PushApi.getApi()
                                .messageOpen(SdkRequestBodyFactory.createRequestBody(params));
                    }
                }, new SimpleSdkHttpResultObserver(false));

                // Analytics is sent only when the server config turns on push data reporting.
                if (needReport) {
                    reportNoticeOpen(msgInfo);
                }
            }
        }
    }


    /**
     * Only stores the payload. The work waits for handlePendingMessage, which also needs a push
     * token. Any earlier unhandled payload is overwritten because there is a single key.
     */
    public void checkPushMessage(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        if (intent == null || !intent.hasExtra(PushNotificationManager.KEY_PUSH_INFO)) {
            return;
        }
        String msgInfo = intent.getStringExtra(PushNotificationManager.KEY_PUSH_INFO);
        if (StringUtil.isEmpty(msgInfo)) {
            return;
        }
        if (sharedPrefUtil == null) {
            sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
        }
        sharedPrefUtil.putString(MESSAGE_INFO_KEY, msgInfo);
    }

    void markReady() {
        initialized = true;
    }

    /**
     * Returns an empty string instead of null when no push instance is registered.
     */
    String getToken() {
        if (pushInstance == null) {
            return "";
        }
        return pushInstance.getToken();
    }

    void registerTokenToServer() {
        LogUtil.e("registerPushTokenToSdkServer: ");
        // Needs both a registered instance and a prior markReady call.
        if (pushInstance == null || !initialized) {
            return;
        }
        final String userId = AccountProvider.getUserId();
        // No logged-in user means nothing to bind the token to, so registration is skipped.
        if (StringUtil.isEmpty(userId)) {
            return;
        }

        final String token = pushInstance.getToken();
        if (TextUtils.isEmpty(token)) {
            // An empty token is refreshed with requestServerWhileSuccess true, so registerDevice
            // runs from the refresh callback.
            refreshToken("", true);
        } else {
            registerDevice(userId, token, pushInstance.getPushChannel());
        }
    }

    /**
     * Sends the token to the server. Failures are only logged and, outside release HTTP mode,
     * shown as a toast. There is no retry.
     */
    private void registerDevice(final String userId, final String token, final String channel) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                LogUtil.e("registerDevice:" + token);
                return PushApi.getApi().registerDevice(PushApi.createRegisterDeviceBody(userId, token, channel));
            }
        }, new SimpleSdkHttpResultObserver(false) {
            @Override
            protected void doOnError(Throwable e) {
                super.doOnError(e);
                // Errors while building or sending the log are caught, so they cannot stop the
                // toast below.
                try {
                    Map<String, String> tag = new HashMap<>();
                    tag.put("where", "PushManager|registerPushTokenToSdkServer");
                    tag.put("what", "Failed to register token to sdk server");
                    tag.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("pushToken", tag);
                } catch (Throwable t) {
                    LogUtil.e(Log.getStackTraceString(t));
                }

                if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                    ToastUtil.showToastLong(IxriZaCore.getApplicationContext(),
                            "向SDK服务端注册推送服务失败，请检查网络");
                }
            }
        });
    }

    /**
     * Keeps one callback; each call replaces the previous one.
     */
    public void registerDidReceiveMessageCallback(PushCallback callback) {
        pushCallback = callback;
    }

    public void registerPushInstance(IPushInstance instance) {
        if (instance == null) {
            return;
        }
        // A non-null instance replaces any earlier one. The refresh passes false, so it fetches a
        // token without contacting the server.
        pushInstance = instance;
        refreshToken("", false);

    }

    private void reportNoticeOpen(final String message) {
        if (StringUtil.isEmpty(message)) {
            return;
        }
        String taskId = null;
        try {
            JSONObject msgInfo = new JSONObject(message);
            // optString returns null when "taskid" is missing, and the check below then ends the
            // report.
            taskId = msgInfo.optString("taskid", null);
        } catch (JSONException e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        // -1 stands for "unknown" and is sent when the API level is below 23 or there is no
        // context. With three notifications still showing, 3 is sent.
        int unopenMsg = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = IxriZaCore.getApplicationContext();
            if (context != null) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // getActiveNotifications exists only from API 23, which is why the SDK_INT check
                // comes first.
                StatusBarNotification[] notifications = nm.getActiveNotifications();
                if (notifications != null) {
                    unopenMsg = notifications.length;
                }
            }
        }

        // The report service is looked up by ARouter path, and the report is skipped if nothing is
        // registered there.
        ReportProviderService reportService = (ReportProviderService) ARouter.getInstance().build("/omt_sdk_report_base/action").navigation();
        if (reportService != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("noticeid", taskId);
            params.put("unopenmessages", unopenMsg);
            reportService.reportBusinessDataToKafka("sdk_basic", "noticeopen", params);
        }
    }

    /**
     * Does nothing when no instance is registered. The token passed to registerDevice is the one
     * given to the callback, not pushToken.
     */
    public void refreshToken(final String pushToken, final boolean requestServerWhileSuccess) {
        if (pushInstance != null) {
            pushInstance.refreshToken(pushToken, new IPushInstance.OnTokenRefreshedListener() {
                @Override
                public void onTokenRefreshed(String token) {
                    // False means the caller wants the refreshed token only, with no server
                    // registration.
                    if (!requestServerWhileSuccess) {
                        return;
                    }
                    String userId = AccountProvider.getUserId();
                    if (StringUtil.isEmpty(userId)) {
                        return;
                    }
                    registerDevice(userId, token, pushInstance.getPushChannel());
                }
            });
        }
    }

    /**
     * Cancels every notification this app is showing, not only push ones.
     */
    private void cancelAllNotifications() {
        Context context = IxriZaCore.getApplicationContext();
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        nm.cancelAll();
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * guarantees a single instance.
     */
    private static class InstanceHolder {
        private static final PushManager INSTANCE = new PushManager();
    }

    private PushManager() {
    }

    public PushCallback getPushCallback() {
        return pushCallback;
    }
}
