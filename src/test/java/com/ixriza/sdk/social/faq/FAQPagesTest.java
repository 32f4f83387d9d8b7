/*
 * Sends the Unity bridge a JSON command to show an FAQ section. It checks that the FAQWebActivity
 * started from the game loads a section URL. That URL must carry the section code and the player
 * id, server id and language set on IxriZaCore beforehand.
 */
package com.ixriza.sdk.social.faq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ixriza.sdk.R;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FAQPagesTest {

    @Test
    public void sectionPageLoadsTheSectionOfThePlayer() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The started intent is read from game, so the bridge has to hold it as its activity
        // first.
        OneMTSDKUnityBridge.activity = game;
        IxriZaCore.setGamePlayerId("p7");
        IxriZaCore.setGameServerId("s3");
        IxriZaCore.setGameLanguage(new Locale("ar"));

        new OneMTSDKUnityBridge().UnityNativeMethod(
                "{\"method_class\":\"OneMTFAQ\",\"method_name\":\"u3d_showFAQSection\",\"method_params\":{\"sectionCode\":\"payment\"}}");

        Intent started = shadowOf(game).getNextStartedActivity();
        FAQWebActivity page = Robolectric.buildActivity(FAQWebActivity.class, started).setup().get();
        Uri url = Uri.parse(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // With the query stripped, scheme, host, port and path are compared on their own, and each
        // parameter is then checked by name, so their order does not matter.
        assertEquals("http://127.0.0.1:18471/faqh5/section", url.buildUpon().clearQuery().build().toString());
        assertEquals("payment", url.getQueryParameter("sectionCode"));
        assertEquals("game", url.getQueryParameter("source"));
        assertEquals("p7", url.getQueryParameter("playerId"));
        assertEquals("s3", url.getQueryParameter("serverId"));
        assertEquals("ar", url.getQueryParameter("lang"));
        assertEquals("20001", url.getQueryParameter("appId"));
    }
}
