/*
 * Carries JSON messages between Unity and the Android SDK. Unity calls Unity2SDK or
 * UnityNativeMethod with a JSON string. Each loads a bridge class in this package by name, invokes
 * the named method by reflection and returns {"code": n}, plus any result, as a JSON string. In
 * the other direction, SDK2Unity and nativeCallbackUnity serialize a map with Gson and push it to
 * a Unity GameObject through UnityPlayer.UnitySendMessage, while the static activity is state the
 * bridge classes read.
 */
package com.ixriza.sdk.unity.bridge;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class OneMTSDKUnityBridge {
    /**
     * These key names serve both directions. method_name and method_class select the target in
     * UnityNativeMethod, method_name and method_params also shape nativeCallbackUnity messages,
     * and code and result shape every reply.
     */
    static final String OneMTSDKUnityBridgeParamTypeMethodNameKey = "method_name";
    static final String OneMTSDKUnityBridgeParamTypeMethodClassNameKey = "method_class";
    static final String OneMTSDKUnityBridgeParamTypeMethodParamKey = "method_params";
    static final String OneMTSDKUnityBridgeParamTypeMethodResultCodeKey = "code";
    static final String OneMTSDKUnityBridgeParamTypeMethodResultDataKey = "result";

    /**
     * Must be set before any share call, because IxriZaShareBridge passes it straight to
     * IxriZaShare.
     */
    public static Activity activity;

    /**
     * data must contain session and registerType strings. If either is missing, getString throws,
     * the error is only logged and nothing is sent to Unity.
     */
    public static void SDK2Unity(JSONObject data,Object args){
        try{
            HashMap<String,Object> unityData = new HashMap<String,Object>();
            unityData.put("session",data.getString("session"));
            unityData.put("registerType",data.getString("registerType"));
            unityData.put("args",args);
            UnityPlayer.UnitySendMessage("SDK2UnityManager", "SDK2Unity", new Gson().toJson(unityData));
        } catch (Exception e){
            LogUtil.d(e.getMessage());
        }
    }

    /**
     * Looks up the class com.ixriza.sdk.unity.bridge.<className>RPCBridge. It needs a no-arg
     * constructor and a declared method that takes a JSONObject, and it receives the whole request
     * object. The reply is {"code": ordinal}, plus "result" when the method returned non-null.
     */
    public String Unity2SDK(String json){
        // Only the catch blocks change code, so a call that completes without throwing reports
        // Success even when the target returned null.
        BridgeErrorCode code = BridgeErrorCode.Success;
        Object result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String methodName = jsonObject.getString("methodName");
            String className = jsonObject.getString("className");
            // For example, className Login loads com.ixriza.sdk.unity.bridge.LoginRPCBridge. An
            // unknown name throws ClassNotFoundException and ends as Fail.
            Class clazz = Class.forName("com.ixriza.sdk.unity.bridge." + className +"RPCBridge");
            Object bridge = clazz.newInstance();
            Method method = clazz.getDeclaredMethod(methodName, jsonObject.getClass());
            // The target classes share this package, so package-private methods pass the access
            // check of Method.invoke. An exception thrown inside the target arrives wrapped in
            // InvocationTargetException and becomes Fail.
            result = method.invoke(bridge,jsonObject);
        } catch (NoSuchMethodException e) {
            LogUtil.e(Log.getStackTraceString(e));
            code = BridgeErrorCode.MethodNameNoFound;
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            code = BridgeErrorCode.Fail;
        }
        JSONObject resultJson = new JSONObject();
        try {
            // Unity receives the enum ordinal: Fail is 0, Success is 1 and MethodNameNoFound is 2.
            resultJson.put(OneMTSDKUnityBridgeParamTypeMethodResultCodeKey,code.ordinal());
            if (result != null){
                resultJson.put(OneMTSDKUnityBridgeParamTypeMethodResultDataKey,result);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return resultJson.toString();
    }

    /**
     * method_name is the numeric callback id, and method_params is left out when null. For
     * example, IxriZaShareBridge's success call sends
     * {"method_name":600,"method_params":{"result":0}} to NativeCallbackManager.NativeCallback.
     */
    public static void nativeCallbackUnity(int method_name, Object method_params) {
        HashMap<String,Object> result = new HashMap<String,Object>();
        result.put(OneMTSDKUnityBridgeParamTypeMethodNameKey,method_name);
        if (method_params != null) {
            result.put(OneMTSDKUnityBridgeParamTypeMethodParamKey, method_params);
        }
        UnityPlayer.UnitySendMessage("NativeCallbackManager", "NativeCallback", new Gson().toJson(result));
    }

    /**
     * Same dispatch as Unity2SDK, but the class suffix is "Bridge", so className "IxriZaShare"
     * resolves to IxriZaShareBridge. When method_params is present it must be a JSON object and the
     * target must take a JSONObject. Otherwise a no-arg method is looked up.
     */
    public String UnityNativeMethod(String json) {
        Log.d("unity","参数====:"+json);
        BridgeErrorCode code = BridgeErrorCode.Success;
        Object result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String methodName = jsonObject.getString(OneMTSDKUnityBridgeParamTypeMethodNameKey);
            String className = jsonObject.getString(OneMTSDKUnityBridgeParamTypeMethodClassNameKey);
            // For example,
            // {"method_class":"IxriZaShare","method_name":"u3d_shareLink","method_params":{...}}
            // calls IxriZaShareBridge.u3d_shareLink. That method returns null, so the reply is
            // {"code":1} however the share later turns out.
            Class clazz = Class.forName("com.ixriza.sdk.unity.bridge." + className + "Bridge");
            Object bridge = clazz.newInstance();
            if (jsonObject.has(OneMTSDKUnityBridgeParamTypeMethodParamKey)) {
                JSONObject param = jsonObject.getJSONObject(OneMTSDKUnityBridgeParamTypeMethodParamKey);
                Method method = clazz.getDeclaredMethod(methodName, param.getClass());
                result = method.invoke(bridge, param);
            } else {
                // Without method_params only a declared method with no parameters matches, so
                // naming a JSONObject-taking method such as u3d_shareLink gives MethodNameNoFound.
                Method method = clazz.getDeclaredMethod(methodName, new Class[]{});
                result = method.invoke(bridge);
            }
        } catch (NoSuchMethodException e) {
            LogUtil.e(Log.getStackTraceString(e));
            code = BridgeErrorCode.MethodNameNoFound;
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            code = BridgeErrorCode.Fail;
        }
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(OneMTSDKUnityBridgeParamTypeMethodResultCodeKey,code.ordinal());
            if (result != null){
                resultJson.put(OneMTSDKUnityBridgeParamTypeMethodResultDataKey,result);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return resultJson.toString();
    }

    /**
     * Replies carry ordinal(), so reordering or inserting constants changes the numbers Unity
     * sees. Only Fail, Success and MethodNameNoFound are assigned in this class.
     */
    private enum BridgeErrorCode{
        Fail,
        Success,
        MethodNameNoFound,
        OriginalJsonNoMap,
        ResultNoJson,
        UnityError,
    }
}
