/*
 * Sends replies back into a page by running script functions through a JsInterface. Each public
 * path checks that the interface exists and is bound, builds a JSON payload, then subscribes to
 * ShareReadySignal and runs the matching response function in its success callback, ignoring any
 * error. The key/value overloads put a map into a JsRequestDataWrapper and pass it to
 * response(wrapper). responseIM and responseWithFunc send a bare map to separate function names.
 */
package com.ixriza.sdk.social.web;

import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.signal.ShareReadySignal;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class JsResponseHandler {

    private JsInterface jsInterface;

    public JsResponseHandler(JsInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    public JsInterface getJsInterface() {
        return jsInterface;
    }

    /**
     * A null wrapper still produces a reply, the literal "{}", whereas the overloads below return
     * without replying when given null.
     */
    public void response(final JsRequestDataWrapper jsRequestDataWrapper) {
        if (jsInterface == null || !jsInterface.hasBind()) {
            return;
        }
        final String response;
        if (jsRequestDataWrapper == null) {
            response = "{}";
        }else {
            // Clears params on the caller's own wrapper before serializing, so the passed object
            // is altered and its params read as null afterwards.
            jsRequestDataWrapper.setParams(null);
            response = jsRequestDataWrapper.toJson();
        }

        // The script runs only inside the signal's callback, once ShareReadySignal emits, while
        // the JSON string is already fixed here.
        ShareReadySignal.getSignal().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (jsInterface != null) {
                    jsInterface.runJs(JsInterface.RESPONSE_JS_FUNCTION, response);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // 忽略失败
            }
        });
    }

    public void responseBooleanResult(final JsRequestDataWrapper jsRequestDataWrapper, boolean result) {
        response(jsRequestDataWrapper, "result", result);
    }

    public void responseBooleanResult(final JsRequestDataWrapper jsRequestDataWrapper, boolean result, String error) {
        if (jsRequestDataWrapper == null) {
            return;
        }

        // Both keys are always stored, so "error" is put into the map even when it is null.
        Map<String, Object> respondMap = new HashMap<>();
        respondMap.put("result", result);
        respondMap.put("error", error);
        jsRequestDataWrapper.setRspData(respondMap);
        response(jsRequestDataWrapper);
    }

    /**
     * Example: response(w, "result", true) sets w's response data to the one-entry map
     * {result=true} and sends it. responseBooleanResult(w, r) is exactly this call.
     */
    public void response(final JsRequestDataWrapper jsRequestDataWrapper, String key, Object val) {
        if (jsRequestDataWrapper == null) {
            return;
        }

        Map<String, Object> respondMap = new HashMap<>();
        respondMap.put(key, val);
        jsRequestDataWrapper.setRspData(respondMap);
        response(jsRequestDataWrapper);
    }

    public void responseIM(final Map<String, Object> respondMap){
        if (jsInterface == null || !jsInterface.hasBind()) {
            return;
        }
        final String imInfoJson;
        if (respondMap == null){
            imInfoJson = "{}";
        }else{
            imInfoJson = GsonUtil.toJsonStr(respondMap);
        }
        ShareReadySignal.getSignal().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (jsInterface != null) {
                    jsInterface.runJs(JsInterface.RESPONSE_IM_FUNCTION, imInfoJson);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // 忽略失败
            }
        });
    }

    /**
     * The function name is RESPONSE_COMMON_FUNCTION with funcName appended. The map is serialized
     * inside the callback, so changes made to it before the signal emits are sent. A null map goes
     * to GsonUtil.toJsonStr without a "{}" fallback.
     */
    public  void responseWithFunc(final String funcName,final Map<String, Object> respondMap){
        if (jsInterface == null || !jsInterface.hasBind()) {
            return;
        }
        ShareReadySignal.getSignal().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (jsInterface != null) {
                    jsInterface.runJs(JsInterface.RESPONSE_COMMON_FUNCTION+funcName, GsonUtil.toJsonStr(respondMap));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // 忽略失败
            }
        });
    }
}
