/*
 * Holds the fixed version of the fingerprint's fields, returned unchanged on every call.
 */
package com.ixriza.ctk.e;

public class VersionUtils {
    private static final String CONSTANT_VERSION = "1";

    /**
     * The version of the device fingerprint's fields, sent as "cv" beside them.
     */
    public static String getConstantVersion() {
        return CONSTANT_VERSION;
    }
}
