/*
 * Checks that event reports sent through the Unity bridge reach the report server. Each call goes
 * in through UnityNativeMethod with method_class IxriZaEventReport, must be accepted at once with
 * code 1, and then waits until backend.reports holds an entry for the expected topic and event
 * name. The tests then read that entry's values, common fields and platforms.
 */
package com.ixriza.sdk.unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IxriZaEventReportBridgeTest extends BackendTest {
    private final OneMTSDKUnityBridge bridge = new OneMTSDKUnityBridge();

    private Map<String, Object> call(String method, String params, String topic, String event) throws Exception {
        JSONObject request = new JSONObject().put("method_class", "IxriZaEventReport").put("method_name", method);
        if (params != null) {
            request.put("method_params", new JSONObject(params));
        }
        // Code 1 means only that the bridge accepted the call. The report itself arrives later,
        // hence the wait on the backend.
        assertEquals(1, new JSONObject(bridge.UnityNativeMethod(request.toString())).getInt("code"));
        Await.until(() -> backend.reports.find(topic, event) != null);
        return backend.reports.find(topic, event);
    }

    @Test
    public void aMilestoneReachesTheReportServerWithItsValueAndTheCommonFields() throws Exception {
        IxriZaCore.setGamePlayerId("p1");
        IxriZaCore.setGameServerId("s7");
        Map<String, Object> levelUp = call("u3d_reportLevel", "{\"level\":12}", "data", "level_up");
        // The numeric level is reported as the string "12".
        assertEquals("12", ((Map<?, ?>) levelUp.get("values")).get("level"));
        Map<?, ?> common = (Map<?, ?>) levelUp.get("common");
        assertEquals(IxriZaCore.getGameAppId(), common.get("appId"));
        assertEquals("p1", common.get("playerId"));
        assertEquals("s7", common.get("serverId"));
        // The common fields carry the core's app, player and server ids and a non-empty sdid.
        assertFalse(((String) common.get("sdid")).isEmpty());

        // A milestone without params is reported with an empty values map.
        assertEquals(((Map<?, ?>) call("u3d_reportFinishGuide", null, "data", "finish_guide").get("values")).size(), 0);
    }

    @Test
    public void theGamesOwnEventsCarryTheirParametersAndPlatforms() throws Exception {
        Map<String, Object> custom = call("u3d_reportCustomEvent",
                "{\"eventName\":\"boss_killed\",\"parameters\":\"{\\\"turns\\\":3}\",\"platforms\":[\"appsflyer\",\"firebase\"]}",
                "data", "boss_killed");
        assertEquals(3.0, ((Map<?, ?>) custom.get("values")).get("turns"));
        assertEquals(Arrays.asList("appsflyer", "firebase"), custom.get("platforms"));

        // Errors go to the game_error topic, with the eventName as the event and errorMsg among
        // the values.
        Map<String, Object> error = call("u3d_OMTReportError", "{\"eventName\":\"load\",\"errorMsg\":\"missing\"}",
                "game_error", "load");
        assertEquals("missing", ((Map<?, ?>) error.get("values")).get("errorMsg"));
    }
}
