/*
 * Builds one reqdata map per report and passes it to send. send queues the request through
 * IxriZaHttp with a SimpleSdkHttpResultObserver that only logs failures, so callers get no result
 * back. reportLogin, reportRegister and reportBusinessData all end in reportEvent, while the topic
 * path adds a topic instead of platforms. The urlName given to send picks both the base URL and
 * which of the two service methods is called.
 */
package com.ixriza.sdk.core.provider;

import android.content.Context;
import android.os.Build;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Sends the SDK's and the game's event reports: an event goes to the data report server, a topic
 * event to the Kafka report server, each as a signed request whose reqdata holds the event's name,
 * its values as they are when it is reported (a copy: the caller may reuse its map) and the common
 * fields (app, device, player, server) read when it is sent.
 */
public class ReportProvider {
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_REGISTER = "register";

    public static void reportLogin() {
        reportBusinessData(EVENT_LOGIN, new HashMap<String, Object>());
    }

    public static void reportRegister() {
        reportBusinessData(EVENT_REGISTER, new HashMap<String, Object>());
    }

    public static void reportBusinessData(String eventName, Map<String, Object> data) {
        reportEvent(eventName, data, null);
    }

    /**
     * An event for the data report server; platforms, when given, names the report platforms it
     * is meant for.
     */
    public static void reportEvent(String eventName, Map<String, Object> data, List<String> platforms) {
        Map<String, Object> reqdata = new HashMap<>();
        reqdata.put("event", eventName);
        // A null map becomes an empty one, so the request always carries a values object. The
        // HashMap copy is shallow: nested maps or lists inside the values are still shared with
        // the caller.
        reqdata.put("values", data == null ? new HashMap<String, Object>() : new HashMap<>(data));
        // A null list leaves the key out altogether, while an empty list is still sent as an empty
        // list.
        if (platforms != null) {
            reqdata.put("platforms", platforms);
        }
        send(SdkHttpUrlManager.DATA_REPORT, reqdata);
    }

    public static void reportBusinessDataToKafka(String topic, String eventName, Map<String, Object> data) {
        Map<String, Object> reqdata = new HashMap<>();
        reqdata.put("topic", topic);
        reqdata.put("event", eventName);
        reqdata.put("values", data == null ? new HashMap<String, Object>() : new HashMap<>(data));
        send(SdkHttpUrlManager.KAFKA_REPORT, reqdata);
    }

    /**
     * The common fields are put into reqdata only when the generator is asked for its Observable,
     * which is why reqdata must be final. Each call owns its reqdata map, so no caller's map is
     * changed here.
     */
    private static void send(final String urlName, final Map<String, Object> reqdata) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                reqdata.put("common", getCommonFields());
                ReportApiService service = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(urlName), ReportApiService.class);
                // Any urlName other than DATA_REPORT goes to the topic endpoint. With only the two
                // names used above, that means KAFKA_REPORT.
                return SdkHttpUrlManager.DATA_REPORT.equals(urlName)
                        ? service.reportData(SdkRequestBodyFactory.createRequestBody(reqdata))
                        : service.reportKafka(SdkRequestBodyFactory.createRequestBody(reqdata));
            }
        }, new SimpleSdkHttpResultObserver(false));
    }

    /**
     * Reads app, device and game state from IxriZaCore and IxriZaIdentifier on every call. A
     * report sent before the player or server is set carries whatever those getters return at that
     * moment.
     */
    private static Map<String, Object> getCommonFields() {
        Context context = IxriZaCore.getApplicationContext();
        IxriZaIdentifier identifier = IxriZaIdentifier.getInstance(context);
        Map<String, Object> common = new HashMap<>();
        common.put("appId", IxriZaCore.getGameAppId());
        common.put("sdkVersion", IxriZaCore.getSdkVersion());
        common.put("packageName", context.getPackageName());
        common.put("appVersion", IxriZaCore.getAppVersion());
        common.put("gameVersion", IxriZaCore.getGameVersion());
        common.put("sdid", identifier.getSdId());
        common.put("deviceId", identifier.getDeviceId());
        common.put("os", "android");
        common.put("osVersion", Build.VERSION.RELEASE);
        common.put("deviceModel", Build.MODEL);
        common.put("lang", IxriZaCore.getGameLanguageStr());
        common.put("playerId", IxriZaCore.getGamePlayerId());
        common.put("serverId", IxriZaCore.getGameServerId());
        return common;
    }
}
