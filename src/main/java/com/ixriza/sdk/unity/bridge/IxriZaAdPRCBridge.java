/*
 * Turns each Unity ad request into an advert SDK call and sends asynchronous results back through
 * SDK2Unity, paired with the request that started them. Initialization and preload reply on the
 * request they came in on. Show returns its summary directly and hands playback events to
 * whichever requests the four register methods stored last. Those stored requests live in static
 * fields, so every bridge instance shares them, and an event reaches Unity only if its kind was
 * registered. Registration may come before or after show, because each event reads its field only
 * when it fires.
 */
package com.ixriza.sdk.unity.bridge;

import com.google.gson.Gson;
import com.ixriza.sdk.component.advert.IxriZaAdvert;
import com.ixriza.sdk.component.advert.base.exception.AdvertError;
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback;
import com.ixriza.sdk.component.advert.base.listener.OnInitCompleteCallback;
import com.ixriza.sdk.component.advert.base.listener.OnShowRewardAdCallback;
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd;
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo;
import com.ixriza.sdk.component.advert.base.model.AdPreloadResult;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Forwards Unity ad requests to IxriZaAdvert. Parameters are read from the nested "args" object of
 * each request. Exceptions are logged and not rethrown, so a malformed request gets no reply.
 */
public class IxriZaAdPRCBridge {

    /**
     * Requests saved by the register methods and used as reply targets for rewarded-ad events.
     * Each is null until registered, and a newer registration replaces the older one.
     */
    private static JSONObject earnRewardRequestArgs;
    private static JSONObject failToPresentRequestArgs;
    private static JSONObject didPresentRequestArgs;
    private static JSONObject didDismissRequestArgs;

    /**
     * Both nested objects must be present. A missing mediationInfo or configuration throws before
     * init is called, and the request then never gets a reply.
     */
    Object u3d_initialize(final JSONObject args) {
        try {
            JSONObject argsObj = args.getJSONObject("args");
            JSONObject mediationInfo = argsObj.getJSONObject("mediationInfo");
            JSONObject configuration = argsObj.getJSONObject("configuration");
            IxriZaAdvert.init(GsonUtil.parseToMap(mediationInfo),
                    GsonUtil.parseToMap(configuration), new OnInitCompleteCallback() {

                        @Override
                        public void onInitComplete(boolean isSuccess, Map<String, Integer> initStatus) {
                            // The reply carries the overall success flag and the per-entry status
                            // map exactly as the SDK reported them.
                            Map<String, Object> map = new HashMap<>();
                            map.put("success", isSuccess);
                            map.put("status", initStatus);
                            OneMTSDKUnityBridge.SDK2Unity(args, map);
                        }
                    });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }

        return null;
    }

    /**
     * An empty adUnitID returns without starting a preload, so no reply is sent for that request.
     */
    Object u3d_preload(final JSONObject args) {
        try {
            JSONObject argsObj = args.getJSONObject("args");
            String adUnitID = argsObj.getString("adUnitID");
            if (adUnitID.isEmpty()) {
                return null;
            }
            IxriZaAdvert.preloadWithInfo(new AdPreloadInfo(adUnitID), new OnAdPreloadResultCallback() {
                @Override
                public void onPreloadComplete(List<AdPreloadResult> result) {

                    // An empty result list produces no reply. Otherwise only the first entry is
                    // reported and any further entries are dropped.
                    if (result.isEmpty()){
                        return;
                    }

                    Map<String, Object> map = new HashMap<>();
                    // The result is nested as a JSON string under "result", so Unity has to parse
                    // it a second time.
                    map.put("result",new Gson().toJson(GsonUtil.parseToMap(result.get(0))));

                    OneMTSDKUnityBridge.SDK2Unity(args, map);
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }

        return null;
    }

    /**
     * Ignores its request and has no try block, so an exception from startPreload reaches the
     * caller.
     */
    Object u3d_startPreload(final JSONObject args) {
        IxriZaAdvert.startPreload();
        return null;
    }

    Object u3d_setTestDeviceIdentifiers(final JSONObject args) {
        try {
            JSONObject argsObj = args.getJSONObject("args");
            JSONArray testDeviceIdentifiers = argsObj.getJSONArray("testDeviceIdentifiers");

            // Identifiers are copied in array order, and an empty array passes an empty list.
            List<String> list = new ArrayList<>();
            for (int i = 0; i < testDeviceIdentifiers.length(); i++) {
                list.add(testDeviceIdentifiers.getString(i));
            }
            IxriZaAdvert.setTestDeviceIdentifiers(list);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }

        return null;
    }

    /**
     * The keys placemendID, uuid, adUnitID, prleoad and ext must all be present, because each
     * getter throws on a missing key and the method then returns an empty map.
     */
    Object u3d_show(final JSONObject args) {
        try {
            JSONObject argsObj = args.getJSONObject("args");
            String placementID = argsObj.getString("placemendID");
            String uuid = argsObj.getString("uuid");
            String adUnitID = argsObj.getString("adUnitID");
            boolean preload = argsObj.getBoolean("prleoad");
            JSONObject ext = argsObj.getJSONObject("ext");

            ADRewardedAd rewardedAd;
            // A non-empty uuid selects the three-argument lookup. An empty one falls back to the
            // lookup by ad unit and placement alone.
            if (uuid != null && !uuid.isEmpty()) {
                rewardedAd = IxriZaAdvert.isReady(adUnitID, placementID, uuid);
            } else {
                rewardedAd = IxriZaAdvert.isReady(adUnitID, placementID);
            }

            // Nothing is shown when no ad is ready, and the caller receives an empty map rather
            // than a JSON string.
            if (rewardedAd == null) {
                return new HashMap<>();
            }

            // Each event reads its static request field at the moment it fires and is dropped
            // while that field is null. Events of an unregistered kind therefore never reach
            // Unity.
            OnShowRewardAdCallback callback = new OnShowRewardAdCallback() {
                @Override
                public void rewardedAdUserDidEarnReward(ADRewardedAd rewardedAd) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adUnitID", rewardedAd.getAdUnitID());
                    if (earnRewardRequestArgs != null){
                        OneMTSDKUnityBridge.SDK2Unity(earnRewardRequestArgs, map);
                    }
                }

                @Override
                public void rewardedAd(ADRewardedAd rewardedAd, AdvertError error) {
                    // Failure replies add the error code and message next to the ad unit ID.
                    Map<String, Object> map = new HashMap<>();
                    map.put("adUnitID", rewardedAd.getAdUnitID());
                    map.put("code", error.getCode());
                    map.put("message", error.getMessage());
                    if (failToPresentRequestArgs != null){
                        OneMTSDKUnityBridge.SDK2Unity(failToPresentRequestArgs, map);
                    }
                }

                @Override
                public void rewardedAdDidPresent(ADRewardedAd rewardedAd) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adUnitID", rewardedAd.getAdUnitID());
                    if (didPresentRequestArgs != null){
                        OneMTSDKUnityBridge.SDK2Unity(didPresentRequestArgs, map);
                    }
                }

                @Override
                public void rewardedAdDidDismiss(ADRewardedAd rewardedAd) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adUnitID", rewardedAd.getAdUnitID());
                    if (didDismissRequestArgs != null){
                        OneMTSDKUnityBridge.SDK2Unity(didDismissRequestArgs, map);
                    }
                }
            };

            // runOnUiThread runs the show at once when the caller is already on the UI thread and
            // queues it otherwise. The summary below may therefore be returned before the ad
            // appears. Exceptions thrown inside run are not caught by this method.
            OneMTSDKUnityBridge.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When prleoad is true, showAndPreload is used; when it is false, plain show
                    // is used. Both receive the same ext map and callback.
                    if (preload){
                        rewardedAd.showAndPreload(GsonUtil.parseToMap(ext), callback);
                    }else {
                        rewardedAd.show(GsonUtil.parseToMap(ext), callback);
                    }
                }
            });
            // The summary describes the ad found by isReady, whether or not the show later
            // succeeds.
            Map<String, Object> map = new HashMap<>();
            map.put("adUnitID", rewardedAd.getAdUnitID());
            map.put("adNetworkClassName", rewardedAd.getAdNetworkClassName());
            map.put("adForm", rewardedAd.getAdForm());
            map.put("adPlatform", rewardedAd.getAdPlatform());
            map.put("type", rewardedAd.getType());
            map.put("amount", rewardedAd.getAmount());
            return new Gson().toJson(map);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
            return new HashMap<>();

        }
    }

    /**
     * Stores the whole request as the reply target for every later reward event, from any show
     * call.
     */
    Object u3d_registerUserDidEarnReward(final JSONObject args){
        earnRewardRequestArgs = args;
        return null;
    }

    Object u3d_registerDidFailToPresent(final JSONObject args){
        failToPresentRequestArgs = args;
        return null;
    }

    Object u3d_registerDidPresent(final JSONObject args){
        didPresentRequestArgs = args;
        return null;
    }

    Object u3d_registerDidDismiss(final JSONObject args){
        didDismissRequestArgs = args;
        return null;
    }


}
