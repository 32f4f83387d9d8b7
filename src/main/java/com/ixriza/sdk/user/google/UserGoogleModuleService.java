/*
 * Sets up the Google account module. initModule first checks that the config has a google node
 * with a Play client id, and logs a fatal event and throws if it does not. It then stores the id
 * in GoogleManager, registers that manager as a user instance and wraps the Google API manager's
 * handler. The wrapper, HandlerProxy, forwards each message to the original handler and reports
 * any Exception it throws instead of letting it escape. init does nothing; all setup happens in
 * initModule.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * description:设置google账号系统
 */

public class UserGoogleModuleService implements IModuleService{
    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        SDKConfig.GoogleConfig googleConfig = sdkConfig.google;
        // A missing google node and an empty client id are handled the same way. The fatal log has
        // its own try, so a logging error cannot replace the IllegalArgumentException thrown
        // below.
        if(googleConfig == null || TextUtils.isEmpty(googleConfig.googlePlayClientId)) {

            try {
                Map<String, Object> attrs = new HashMap<>();
                attrs.put("where", "UserGoogleModuleService|initModule");
                attrs.put("what", "配置文件内容异常，google节点错误");
                IxriZaLogger.logFatal(null, attrs, "GoogleConfigError", "");
            } catch (Throwable e) {
                LogUtil.e(Log.getStackTraceString(e));
            }

            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的google内容是否正确！");
        }

        GoogleManager googleManager = GoogleManager.getInstance();
        googleManager.setGooglePlayClientId(googleConfig.googlePlayClientId);
        UserInstanceManager.getInstance().registerUserInstance(googleManager);
        hook(activity);
    }

    // Wraps the GoogleApiManager handler so that exceptions thrown while dispatching are caught and reported
    private void hook(Activity activity) {
        try{
            // Reads the private handler field by reflection and puts the proxy in its place. Any
            // failure along the way, such as the field not existing, is logged, and initModule
            // still completes without the proxy.
            GoogleApiManager googleApiManager = GoogleApiManager.zab(activity.getApplicationContext());
            Field handlerField = GoogleApiManager.class.getDeclaredField("handler");
            handlerField.setAccessible(true);
            Handler origin = (Handler) handlerField.get(googleApiManager);
            HandlerProxy proxy = new HandlerProxy();
            proxy.setDelegate(origin);
            handlerField.set(googleApiManager, proxy);
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
            IxriZaLogger.logError(e);
        }
    }

    private static class HandlerProxy extends Handler {

        /**
         * The original GoogleApiManager handler; hook sets it before installing the proxy, so
         * dispatchMessage always has a target once the proxy is in use.
         */
        private Handler delegate;
        void setDelegate(Handler delegate) {
            this.delegate = delegate;
        }

        /**
         * Only Exception is caught: the message is dropped and reported instead of crashing the
         * dispatching thread, while an Error still propagates.
         */
        @Override
        public void dispatchMessage(Message msg) {
            try {
                LogUtil.e("Google--->dispatchMessage by proxy");
                delegate.dispatchMessage(msg);
            } catch (Exception e) {
                reportDispatchError(e);
                LogUtil.e(Log.getStackTraceString(e));
            }
        }

        private void reportDispatchError(Exception e) {
            try {
                Map attrs = new HashMap<>();
                attrs.put("where", "GoogleApi|HandlerProxy, version:" + GoogleSdkVersion.VERSION);
                attrs.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logError(e, attrs);
            } catch (Throwable e1) {
                LogUtil.e(Log.getStackTraceString(e1));
            }
        }
    }

}
