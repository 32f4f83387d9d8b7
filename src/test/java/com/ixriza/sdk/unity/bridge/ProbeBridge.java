/*
 * Target for UnityNativeMethod calls: the JSONObject variant is chosen when method_params is
 * given, the parameterless one when it is absent.
 */
package com.ixriza.sdk.unity.bridge;

import org.json.JSONObject;

/** A bridge class for the tests: echoes its parameters back, or fails. */
public class ProbeBridge {

    Object u3d_echo(JSONObject args) throws Exception {
        return args.getString("value");
    }

    Object u3d_ping() {
        return "pong";
    }

    Object u3d_fail(JSONObject args) {
        throw new IllegalStateException("fail");
    }
}
