/*
 * Drives ServerConfigManager through one sequence against the backend: the fetch at app start, a
 * restart from cache, a region-only change, a new version, a refused signature and a direct
 * update. Each step compares the in-memory config, serialised with GsonUtil, with the JSON kept in
 * the SdkServerConfig preferences. Because the test registers itself on EventBus, every finished
 * request, whatever its outcome, increments completed. request waits for that count before
 * checking which answer the backend logged.
 */
package com.ixriza.sdk.core.serverconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.service.eventbus.ServerConfigEvent;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigManagerTest extends BackendTest {

    private static JsonObject stored() {
        String json = RuntimeEnvironment.getApplication().getSharedPreferences("SdkServerConfig", Context.MODE_PRIVATE)
                .getString("ServerConfig", "");
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static JsonObject inMemory() {
        // Round-trips the manager's object through GsonUtil so it can be compared field by field
        // with the stored JSON.
        return JsonParser.parseString(GsonUtil.toJsonStr(ServerConfigManager.getInstance().getServerConfig())).getAsJsonObject();
    }

    /**
     * Counts the ServerConfigEvent posts this instance has received since it registered; request
     * waits for this count to grow.
     */
    private int completed;

    @Subscribe
    public void onServerConfig(ServerConfigEvent event) {
        completed++;
    }

    /** One more request through the manager, answered by the backend with the given code. */
    private void request(String rtnCode) {
        // Both counts are taken before the call, so the wait and the check see only this request.
        // For example, if two answers are already logged, answered is 2 and the check reads the
        // entry at index 2, the one this request adds.
        int before = completed;
        int answered = backend.answered.size();
        ServerConfigManager.getInstance().requestServerConfig();
        Await.until(() -> completed > before);
        // Each logged entry is the path, a space, then the result code.
        assertEquals("/sdk/config " + rtnCode, backend.answered.get(answered));
    }

    @Test
    public void startFetchesAndCachesTheConfigThenKeepsPatchesReplacesOrRefuses() throws Exception {
        // the app's start asked for the config
        EventBus.getDefault().register(this);
        Await.until(() -> completed == 1);
        long served = backend.serverConfig.getUpdateTime();
        assertEquals(served, ServerConfigManager.getInstance().getServerConfig().getUpdateTime());
        // Exactly one answer so far, from the start's request, with nothing earlier or retried.
        assertEquals(List.of("/sdk/config SUCCESS"), backend.answered);
        assertEquals(served, stored().get("updateTime").getAsLong());
        assertEquals("SA", stored().get("currentRegionCode").getAsString());

        // a second start reads the cache and sends its updateTime: the backend answers "no change"
        Field instance = ServerConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static singleton field makes the next getInstance build a fresh manager,
        // which loads from the cache as a new process would.
        instance.set(null, null);
        // Compared as text, so the stored config must come back exactly as it was, including field
        // order.
        String cached = stored().toString();
        request("SUCCESS");
        assertEquals(cached, stored().toString());
        assertEquals(served, ServerConfigManager.getInstance().getServerConfig().getUpdateTime());

        // only the region moved: it is patched in memory and in the cache, the version stays
        backend.serverConfig.setRegion("EG");
        request("SUCCESS");
        assertEquals("EG", inMemory().get("currentRegionCode").getAsString());
        assertEquals("EG", stored().get("currentRegionCode").getAsString());
        assertEquals(served, stored().get("updateTime").getAsLong());

        // a new version replaces the whole config
        backend.serverConfig.publish(true, false);
        request("SUCCESS");
        assertEquals(backend.serverConfig.getUpdateTime(), stored().get("updateTime").getAsLong());
        assertFalse(stored().getAsJsonObject("sdkLogger").get("infoEnable").getAsBoolean());

        // a request signed with another key is refused, changes nothing and is reported as fatal
        JsonObject current = stored();
        // The app id stays the same but the key changes, so the request's signature no longer
        // matches what the backend checks.
        IxriZaCore.setGameAppToken(IxriZaCore.getGameAppId(), "not-the-app-key");
        request("SIGN_ERROR");
        // Equal objects here mean neither the cache nor memory took any part of the refused
        // answer.
        assertEquals(current, stored());
        assertEquals(current, inMemory());
        // The refusal reaches the log host as a getCommonConfigError report whose detail carries
        // the backend's message.
        Await.until(() -> backend.logs.stream().anyMatch(report -> report.get("name").getAsString().equals("getCommonConfigError")
                && report.get("detail").getAsString().contains("sign check failed")));

        // a config handed to the manager is the one it gives out and the one it keeps
        ServerConfig updated = GsonUtil.fromJsonStr(current.toString(), ServerConfig.class);
        updated.setCurrentRegionCode("AE");
        // updateConfig both replaces the in-memory object and writes the cache, without sending
        // any request.
        ServerConfigManager.getInstance().updateConfig(updated);
        assertEquals("AE", inMemory().get("currentRegionCode").getAsString());
        assertEquals("AE", stored().get("currentRegionCode").getAsString());
    }
}
