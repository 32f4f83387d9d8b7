/*
 * Checks that Robolectric launched the app as IxriZaApplication. It also checks that the app's
 * start passed IxriZaCore the app id and key from the appInfo block of the bundled asset, along
 * with the SDK version.
 */
package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.core.IxriZaCore;

import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxriZaApplicationTest {

    @Test
    public void startHandsTheConfiguredAppTokenToCore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject appInfo = JsonParser.parseReader(new InputStreamReader(
                app.getAssets().open("onemt-sdk-config.json"))).getAsJsonObject().getAsJsonObject("appInfo");

        // assertSame on the class means a subclass of IxriZaApplication would fail as well.
        assertSame(IxriZaApplication.class, app.getClass());
        assertSame(app, IxriZaCore.getApplication());
        // Rules out both sides being empty, which would let the next equality pass with no id
        // configured at all.
        assertFalse(appInfo.get("appId").getAsString().isEmpty());
        assertEquals(appInfo.get("appId").getAsString(), IxriZaCore.getGameAppId());
        assertEquals(appInfo.get("appKey").getAsString(), IxriZaCore.getGameAppKey());
        assertEquals("3.18.7", IxriZaCore.getSdkVersion());
    }
}
