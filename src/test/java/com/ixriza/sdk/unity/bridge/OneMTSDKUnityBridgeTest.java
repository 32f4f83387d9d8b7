/*
 * Pins down the reply codes of the Unity bridge. UnityNativeMethod takes method_class, method_name
 * and optional method_params. It replies with code 1 and a result on success, and code 2 when no
 * method matches the name and parameter list. It replies with code 0 for an unknown class, a
 * method that throws, or input that is not JSON. Unity2SDK instead hands the whole request object
 * to the RPC bridge class. The class name Probe reaches the test classes ProbeBridge and
 * ProbeRPCBridge.
 */
package com.ixriza.sdk.unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneMTSDKUnityBridgeTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own bridge.
     */
    private final OneMTSDKUnityBridge bridge = new OneMTSDKUnityBridge();

    /**
     * The bridge answers with a JSON string; parsing it lets the tests read code and result.
     */
    private JSONObject nativeCall(String json) throws Exception {
        return new JSONObject(bridge.UnityNativeMethod(json));
    }

    @Test
    public void nativeMethodRepliesSuccessWithTheResult() throws Exception {
        JSONObject withParams = nativeCall("{\"method_class\":\"Probe\",\"method_name\":\"u3d_echo\",\"method_params\":{\"value\":\"hi\"}}");
        assertEquals(1, withParams.getInt("code"));
        assertEquals("hi", withParams.getString("result"));

        // With no method_params, the parameterless u3d_ping is the one that gets called.
        JSONObject noParams = nativeCall("{\"method_class\":\"Probe\",\"method_name\":\"u3d_ping\"}");
        assertEquals(1, noParams.getInt("code"));
        assertEquals("pong", noParams.getString("result"));
    }

    @Test
    public void nativeMethodRepliesMethodNotFoundForAMissingMethodOrSignature() throws Exception {
        assertEquals(2, nativeCall("{\"method_class\":\"OneMTSDKUnity\",\"method_name\":\"u3d_none\"}").getInt("code"));
        // u3d_ping takes no parameters, so a call with method_params finds no method
        assertEquals(2, nativeCall("{\"method_class\":\"Probe\",\"method_name\":\"u3d_ping\",\"method_params\":{}}").getInt("code"));
    }

    @Test
    public void nativeMethodRepliesFailForAMissingClassAThrowingMethodOrBadJson() throws Exception {
        JSONObject missing = nativeCall("{\"method_class\":\"NoSuch\",\"method_name\":\"u3d_x\"}");
        assertEquals(0, missing.getInt("code"));
        // A failed call's reply has no result key at all.
        assertFalse(missing.has("result"));
        // u3d_fail is found but throws, which gives code 0 rather than 2.
        assertEquals(0, nativeCall("{\"method_class\":\"Probe\",\"method_name\":\"u3d_fail\",\"method_params\":{}}").getInt("code"));
        // Even input that cannot be parsed still gets a JSON reply.
        assertEquals(0, nativeCall("not json").getInt("code"));
    }

    @Test
    public void unity2SdkPassesTheWholeRequestToTheRpcBridge() throws Exception {
        // value sits at the top level of the request, not under args, and the echo still finds it.
        JSONObject reply = new JSONObject(bridge.Unity2SDK(
                "{\"className\":\"Probe\",\"methodName\":\"u3d_echo\",\"session\":\"s1\",\"value\":\"whole\"}"));
        assertEquals(1, reply.getInt("code"));
        assertEquals("whole", reply.getString("result"));
        // A known class without that method gives code 2, as on the native path.
        assertEquals(2, new JSONObject(bridge.Unity2SDK("{\"className\":\"Probe\",\"methodName\":\"u3d_none\"}")).getInt("code"));
        // An unknown class gives code 0.
        assertEquals(0, new JSONObject(bridge.Unity2SDK("{\"className\":\"NoSuch\",\"methodName\":\"u3d_echo\"}")).getInt("code"));
    }
}
