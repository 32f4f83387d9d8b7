/*
 * Robolectric test that DeviceModel's map reports the shadowed build model, the OS release, the
 * screen size in pixels, the time zone and the identifier's sdid.
 */
package com.ixriza.ctk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Build;

import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceModelTest {

    @Test
    @Config(qualifiers = "w400dp-h800dp-xxhdpi")
    public void mapCarriesTheDevicesValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setModel("Pixel 8");
        IxriZaIdentifier identifier = IxriZaIdentifier.getInstance(app);
        // Waits up to 500 × 10 ms = 5 s for getSdIdSync to become non-empty, so init reads an sdid
        // that is ready.
        for (int i = 0; i < 500 && identifier.getSdIdSync().isEmpty(); i++) {
            Thread.sleep(10);
        }

        // init runs only after the model is shadowed and the sdid is present.
        DeviceModel.getInstance().init(app);
        Map<String, Object> map = DeviceModel.getInstance().getDeviceModelMap();

        assertEquals("Pixel 8", map.get("model"));
        assertEquals(Build.VERSION.RELEASE, map.get("os"));
        assertEquals(1200, map.get("wdt"));
        assertEquals(2400, map.get("hgt"));
        assertEquals(TimeZone.getDefault().getID(), map.get("tz"));
        assertFalse(identifier.getSdIdSync().isEmpty());
        // The map must hold the same sdid the identifier gives, not merely a non-empty one.
        assertEquals(identifier.getSdIdSync(), map.get("sdid"));
    }
}
