/*
 * Unity2SDK hands u3d_echo the request itself, so value is read from its top level, beside
 * className.
 */
package com.ixriza.sdk.unity.bridge;

import org.json.JSONObject;

/** An RPC bridge class for the tests: gets the whole request object. */
public class ProbeRPCBridge {

    Object u3d_echo(JSONObject request) throws Exception {
        return request.getString("value");
    }
}
