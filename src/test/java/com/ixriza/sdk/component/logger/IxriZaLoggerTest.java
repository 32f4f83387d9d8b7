/*
 * Checks that IxriZaLogger sends errors to the backend's log list. Each report carries a common
 * block of app and device info and an event block that matches IxriZaCore. Once a newly fetched
 * server config turns errors off, later errors are dropped while info reports still go out.
 */
package com.ixriza.sdk.component.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxriZaLoggerTest extends BackendTest {

    /**
     * Both the wait and the lookup match on the name field, so the result is the earliest report
     * with that name even when several have arrived.
     */
    private static JsonObject awaitReport(String name) {
        Await.until(() -> backend.logs.stream().anyMatch(report -> report.get("name").getAsString().equals(name)));
        return backend.logs.stream().filter(report -> report.get("name").getAsString().equals(name)).findFirst().get();
    }

    @Test
    public void errorsReachTheLogHostWithTheCommonBodyUnlessServerConfigSwitchesThemOff() {
        // Waits for the single config answer from app start to be applied, so the logger has its
        // switches before the first error is logged.
        Await.until(() -> backend.answered.size() == 1 && ServerConfigManager.getInstance().getServerConfig().getUpdateTime() > 0);

        IxriZaLogger.logError(new IllegalStateException("x"));
        JsonObject report = awaitReport(IllegalStateException.class.getName());
        assertEquals("error", report.get("level").getAsString());
        // The detail begins with the throwable's toString, which is the class name, a colon and
        // the message.
        assertTrue(report.get("detail").getAsString().startsWith("java.lang.IllegalStateException: x"));
        JsonObject common = report.getAsJsonObject("common");
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                common.getAsJsonObject("appInfo").get("packageName").getAsString());
        assertFalse(common.getAsJsonObject("deviceInfo").get("osVersion").getAsString().isEmpty());
        JsonObject event = report.getAsJsonObject("event");
        assertEquals(IxriZaCore.getGameAppId(), event.get("appId").getAsString());
        assertEquals(IxriZaCore.getSdkVersion(), event.get("sdkVersion").getAsString());

        // the server turns errors off: the next error is not sent, an info still is (in order)
        backend.serverConfig.publish(false, true);
        ServerConfigManager.getInstance().requestServerConfig();
        // requestServerConfig returns before the answer is applied, so the test waits until the
        // logger's own config shows errors off before logging again.
        Await.until(() -> !IxriZaLogger.getLogConfig().isErrorEnable());
        IxriZaLogger.logError(new UnsupportedOperationException("y"));
        IxriZaLogger.logInfo("afterSwitch", Collections.singletonMap("where", "IxriZaLoggerTest"));
        // The info is logged after the error. If the error had been sent it would already be in
        // the list, so its absence can be checked straight away without a timeout.
        awaitReport("afterSwitch");
        assertTrue(backend.logs.stream().noneMatch(r -> r.get("name").getAsString().equals(UnsupportedOperationException.class.getName())));
    }
}
