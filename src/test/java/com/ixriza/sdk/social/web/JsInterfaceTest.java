/*
 * Drives the FAQ page's JavaScript bridge under Robolectric. setUp launches the FAQ activity on a
 * local address and takes the object registered under JsInterface.NAME from its WebView. Tests
 * post JSON messages to that object as page script would, and answer() reads the reply from the
 * last script the WebView evaluated. Replies are held until onPageFinished fires through
 * finishLoading, so a test must finish loading before it expects an answer.
 */
package com.ixriza.sdk.social.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixriza.sdk.R;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.social.faq.FAQWebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {
    private WebView webView;
    private JsInterface page;

    @Before
    public void setUp() {
        FAQWebActivity activity = Robolectric.buildActivity(FAQWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FAQWebActivity.class).putExtra("url", "http://127.0.0.1:18471/faqh5/home"))
                .setup().get();
        webView = activity.findViewById(R.id.webView);
        // Robolectric's shadow keeps the object the activity passed to addJavascriptInterface
        // under that name, so tests call postMessage on it directly.
        page = (JsInterface) shadowOf(webView).getJavascriptInterface(JsInterface.NAME);
    }

    /** What the page's onNativeResponse got last, or null. */
    private JSONObject answer() throws Exception {
        // Idles the main looper first because reply scripts are evaluated there. The JSON is cut
        // from between the first '(' and the last ')' of the evaluated call, so brackets inside
        // the JSON survive.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        return script == null ? null : new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    private void finishLoading() {
        ShadowWebView web = shadowOf(webView);
        // Fires onPageFinished through the activity's own WebViewClient with the URL last loaded,
        // which releases the messages held while loading.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
    }

    @Test
    public void playerInfoIsAnsweredOnceThePageHasLoaded() throws Exception {
        IxriZaCore.setGamePlayerId("p9");
        page.postMessage("{\"method\":\"getGamePlayer\",\"callbackId\":\"7\",\"params\":{\"x\":1}}");
        // The request was posted before loading finished, so no script has been evaluated yet.
        assertNull(answer());

        finishLoading();
        JSONObject answer = answer();
        assertEquals("7", answer.getString("callbackId"));
        assertEquals("p9", answer.getJSONObject("rspData").getString("playerId"));
        // The reply keeps callbackId 7 and puts the player id in rspData, but it does not echo the
        // request's params.
        assertEquals(false, answer.has("params"));
    }

    @Test
    public void localStorageKeepsAnItemAndANameWithoutCodeIsRefused() throws Exception {
        finishLoading();
        page.postMessage("{\"method\":\"localStorageSetItem\",\"callbackId\":\"1\",\"params\":{\"key\":\"k\",\"value\":\"v\"}}");
        // answer() reads only the newest evaluated script, so each storage reply is checked before
        // the next post.
        assertEquals(true, answer().getJSONObject("rspData").getBoolean("result"));
        page.postMessage("{\"method\":\"localStorageGetItem\",\"callbackId\":\"2\",\"params\":{\"key\":\"k\"}}");
        assertEquals("v", answer().getJSONObject("rspData").getString("value"));

        // A request with no params at all is answered with result false and an error naming the
        // method, rather than left unanswered.
        page.postMessage("{\"method\":\"openGameMall\",\"callbackId\":\"3\"}");
        JSONObject refused = answer().getJSONObject("rspData");
        assertEquals(false, refused.getBoolean("result"));
        assertEquals("the SDK has no code for openGameMall", refused.getString("error"));
    }
}
