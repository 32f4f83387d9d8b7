/*
 * Bridges an H5 page and native code in both directions. bind stores the WebView and builds a
 * JsRequestDispatcher whose answers come back through a JsResponseHandler. It then adds this
 * object to the page. The page's postMessage calls are moved to the main thread and dispatched.
 * Answers go out through runJs, which also runs on the main thread and does nothing once unbind
 * has cleared the WebView. bind must come before any page call, since postMessage uses the
 * dispatcher that bind creates.
 */
package com.ixriza.sdk.social.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;

/**
 * The native side of an SDK H5 page, added to its WebView as window.IxriZaJsBridge. The page calls
 * postMessage with a request ({"method", "callbackId", "params"}); the request is handed to the
 * SDK on the main thread and answered by calling the page's function RESPONSE_JS_FUNCTION with the
 * request and its rspData.
 */
public class JsInterface {
    public static final String NAME = "IxriZaJsBridge";
    /** The page's function that takes the answer to a request. */
    public static final String RESPONSE_JS_FUNCTION = "onNativeResponse";
    /** The page's function that takes the IM module's messages. */
    public static final String RESPONSE_IM_FUNCTION = "onNativeIMResponse";
    /** Prefix of the page's functions named after an event, e.g. onNativeShareResult. */
    public static final String RESPONSE_COMMON_FUNCTION = "onNative";

    /**
     * Both directions go through this handler, because WebView calls must be made on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    /**
     * Created in bind; a message that arrives before bind fails inside the posted task and is only
     * logged.
     */
    private JsRequestDispatcher dispatcher;

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void bind(Activity activity, WebView webView) {
        this.webView = webView;
        this.dispatcher = new JsRequestDispatcher(activity, new JsResponseHandler(this));
        webView.addJavascriptInterface(this, NAME);
    }

    /** The page has closed: nothing more is sent to it. */
    public void unbind() {
        if (webView != null) {
            webView.removeJavascriptInterface(NAME);
        }
        // Cleared even when it was already null; hasBind then reports false.
        webView = null;
    }

    public boolean hasBind() {
        return webView != null;
    }

    /** Called by the page's script, on the WebView's JavaScript thread. */
    @JavascriptInterface
    public void postMessage(final String request) {
        // JavascriptInterface methods run on a WebView background thread, while the dispatcher
        // starts activities and touches views.
        mainHandler.post(() -> {
            try {
                dispatcher.dispatch(JsRequestDataWrapper.fromJson(request));
            } catch (RuntimeException e) {
                LogUtil.e("bad request from the page: " + request);
                IxriZaLogger.logError(e);
            }
        });
    }

    /** Calls the page's function with the JSON data, on the main thread. */
    public void runJs(final String function, final String data) {
        mainHandler.post(() -> {
            if (webView != null) {
                // The guard turns a missing page function into a no-op. Example: function
                // onNativeResponse with data {"a":1} runs window.onNativeResponse &&
                // window.onNativeResponse({"a":1}). The data is pasted in raw, so it must be a
                // valid JavaScript value.
                String script = "window." + function + " && window." + function + "(" + data + ")";
                LogUtil.d("runJs " + script);
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
