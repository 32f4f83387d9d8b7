/*
 * Keeps one process-wide server configuration. It is loaded from shared preferences when the
 * singleton is built and refreshed by requestServerConfig from the common endpoint. The in-memory
 * serverConfig field and the JSON stored under serverConfigKey are the shared state: a full
 * response replaces both, while a response holding only currentRegionCode patches both through
 * updateRegionCodeOnly. Every failure path in loading or requesting puts an empty ServerConfig in
 * place, so readers of getServerConfig get an object. On completion of a request, a
 * ServerConfigEvent is posted on the default EventBus and the logger switches are applied from
 * whatever config is then held.
 */
package com.ixriza.sdk.core.serverconfig;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.NetworkUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.service.eventbus.ServerConfigEvent;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ServerConfigManager {

    /**
     * Name of the preferences file and the key under which the raw config JSON is stored.
     */
    private static String sharedPrefName = "SdkServerConfig";
    private static String serverConfigKey = "ServerConfig";
    /**
     * Volatile so the double-checked locking in getInstance sees a fully constructed manager.
     */
    private static volatile ServerConfigManager instance;

    private ServerConfig serverConfig;
    private SharedPrefUtil sharedPrefUtil;

    private ServerConfigManager(){
        // The preferences wrapper must exist before loadServerConfig runs, because loading reads
        // the stored JSON through it.
        this.sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(),sharedPrefName);
        loadServerConfig();
    }

    public static ServerConfigManager getInstance() {
        // The unlocked test skips synchronization once the instance exists; the locked re-test
        // stops two racing threads from both constructing a manager.
        if(instance == null) {
            synchronized (ServerConfigManager.class) {
                if(instance == null) {
                    instance = new ServerConfigManager();
                }
            }
        }
        return instance;
    }


    /**
     * Only the stored JSON is blanked; the config already in memory stays in use until something
     * replaces it.
     */
    public void cleanServerConfigCache(){
        sharedPrefUtil.putString(serverConfigKey, "");
    }

    public void cleanServerConfigJsonStr(){
        sharedPrefUtil.putString(serverConfigKey,"");
    }

    public ServerConfig getServerConfig() {
        // Reloads from storage only when the field is null; otherwise the in-memory copy is
        // returned, even if storage has since been blanked.
        if(serverConfig == null) {
            loadServerConfig();
        }
        return serverConfig;
    }

    /**
     * Returns "" when nothing has been stored yet.
     */
    public String getServerConfigJsonStr() {
        return sharedPrefUtil.getString(serverConfigKey,"");
    }

    public void requestServerConfig(){
        // Captured once, before the asynchronous request, from the config currently held (loading
        // it first if the field is null), so the server can compare against it.
        final long updateTime = getServerConfig().getUpdateTime();
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                ServerConfigApiService apiService = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.SDK_COMMON),ServerConfigApiService.class);
                Map<String,Object> headerParam = new HashMap<>();
                headerParam.put("clientversion", IxriZaCore.getSdkVersion());
                headerParam.put("gameversion", IxriZaCore.getAppVersion());
                Map<String,Object> param = new HashMap<>();
                param.put("appId", IxriZaCore.getGameAppId());
                // A negative stored time is clamped, e.g. -1 is sent as 0, while 1500 is sent
                // unchanged.
                param.put("updateTime",updateTime < 0 ? 0 : updateTime);
                String carrierName = getCarrierName();
                // The carrier is sent only when the lookup returned text; getCarrierName yields ""
                // on any error, which leaves the key out.
                if(!TextUtils.isEmpty(carrierName))param.put("carrier",carrierName);
                return apiService.getServerConfig(SdkRequestBodyFactory.createRequestBody(headerParam, param));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                // Posted from doOnComplete whether or not onSuccess replaced the config, so
                // subscribers should re-read getServerConfig rather than assume new data arrived.
                EventBus.getDefault().post(new ServerConfigEvent());
                if(serverConfig != null) {
                    applyLoggerConfig(serverConfig.getSdkLogger());
                }
            }

            @Override
            protected void onFailed(Throwable e) {
                super.onFailed(e);

                // A failed request keeps any config already held; only a null field is replaced
                // with an empty ServerConfig.
                if(serverConfig == null)serverConfig = new ServerConfig();

                Map<String, Object> tags = new HashMap<>();
                tags.put("where", "ServerConfigManager|requestServerConfig|onFailed");
                IxriZaLogger.logFatal(e, tags, "getCommonConfigError", Log.getStackTraceString(e));
            }

            @Override
            protected void onSuccess(String data) throws Exception {
                try {
                    // An empty body or "{}" means no change, so stored and in-memory config are
                    // both left as they are.
                    if(TextUtils.isEmpty(data) || "{}".equals(data)) {
                        return;
                    }

                    Gson gson = new Gson();
                    // A payload whose only key is currentRegionCode is handled as a patch and
                    // stops here, never reaching the full parse below.
                    if(updateRegionCodeOnly(data)) {
                        return;
                    }

                    ServerConfig newConfig = gson.fromJson(data, ServerConfig.class);
                    // Responses with updateTime of 0 or less are discarded; e.g. updateTime 0
                    // keeps the old config and the old stored JSON.
                    if(newConfig.getUpdateTime() <= 0)return;

                    serverConfig = newConfig;
                    // The raw response text is stored rather than a re-serialization, so the next
                    // loadServerConfig parses exactly what the server sent.
                    sharedPrefUtil.putString(serverConfigKey, data);
                } catch (Exception e) {
                    // Any exception while handling the body keeps the previous config (or an empty
                    // one if none) and logs the body with its stack trace at info level.
                    if(serverConfig == null)serverConfig = new ServerConfig();

                    Map<String, String> logMap = new HashMap<>();
                    logMap.put("where","ServerConfigManager|requestServerConfig|onSuccess");
                    logMap.put("what",data);
                    logMap.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("sdkServerConig",logMap);
                }
            }
        });
    }

    /**
     * The in-memory config and the stored JSON change together.
     */
    public void updateConfig(ServerConfig serverConfig) {
        // A null argument is ignored, leaving both copies unchanged.
        if(serverConfig != null) {
            this.serverConfig = serverConfig;
            // Unlike onSuccess, which stores the raw response, this path stores the object
            // re-serialized through GsonUtil.
            String jsonStr = GsonUtil.toJsonStr(serverConfig);
            sharedPrefUtil.putString(serverConfigKey, jsonStr);
        }
    }

    private String getCarrierName() {
        try {
            // Any Throwable from the carrier lookup is logged and turned into "", so a failing
            // lookup never stops the request.
            return NetworkUtil.getCarrier(IxriZaCore.getApplicationContext());
        } catch (Throwable throwable) {
            LogUtil.e(Log.getStackTraceString(throwable));
        }
        return "";
    }

    private void loadServerConfig() {
        try {
            String configStr = getServerConfigJsonStr();
            // Nothing stored (first run or after a clean) yields a default ServerConfig instead of
            // parsing.
            if(StringUtil.isEmpty(configStr)) {
                serverConfig = new ServerConfig();
                return;
            }
            Gson gson = new Gson();
            serverConfig  = gson.fromJson(configStr,ServerConfig.class);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            // A stored string that fails to parse is replaced by the default config and blanked in
            // storage, so the next load starts from empty instead of failing the same way again.
            serverConfig = new ServerConfig();
            sharedPrefUtil.putString(serverConfigKey,"");

            Map<String,String> logMap = new HashMap<>();
            logMap.put("where","ServerConfigManager|loadServerConfig");
            logMap.put("exception",Log.getStackTraceString(e));
            IxriZaLogger.logInfo("sdkServerConig",logMap);
        }
    }

    private void applyLoggerConfig(LoggerConfig loggerConfig) {
        // A config without a logger section leaves the current logger settings untouched.
        if(loggerConfig != null) {
            LogConfig logConfig = new LogConfig.Builder()
                    .errorEnable(loggerConfig.isErrorEnable())
                    .infoEnable(loggerConfig.isInfoEnable()).create();
            IxriZaLogger.updateLogConfig(logConfig);
        }
    }

    private boolean updateRegionCodeOnly(final String data) {
        Gson gson = new Gson();
        // Parsed as a generic map so the keys can be inspected and counted before deciding between
        // a patch and a full parse.
        Map<String, Object> fields = gson.fromJson(data,new TypeToken<Map<String, Object>>(){}.getType());
        if(fields != null && fields.containsKey("currentRegionCode")) {
            String regionCode = (String) fields.get("currentRegionCode");
            fields.remove("currentRegionCode");
            // Only a payload whose sole key is currentRegionCode counts: {"currentRegionCode":"X"}
            // leaves zero fields and returns true, while {"currentRegionCode":"X","updateTime":5}
            // leaves one field and returns false for a full parse.
            if(fields.size() == 0) {
                if(serverConfig != null) {
                    serverConfig.setCurrentRegionCode(regionCode);
                }
                // The stored JSON is patched separately so the new region survives a restart;
                // nothing is written when no config has been stored yet.
                String storedJson = getServerConfigJsonStr();
                if(!StringUtil.isEmpty(storedJson)) {
                    ServerConfig storedConfig  = gson.fromJson(storedJson,ServerConfig.class);
                    storedConfig.setCurrentRegionCode(regionCode);
                    sharedPrefUtil.putString(serverConfigKey, gson.toJson(storedConfig));
                }
                // Returns true even when there was nothing in memory or storage to patch, so the
                // caller still stops.
                return true;
            }
        }
        return false;
    }
}
