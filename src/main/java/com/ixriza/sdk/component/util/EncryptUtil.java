/*
 * Gives the hex MD5 that request signing and the storage check rely on.
 */
package com.ixriza.sdk.component.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class EncryptUtil {

    /**
     * The MD5 of the string's bytes as 32 lowercase hex chars, or "" if hashing fails.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
            // Signum 1 reads the digest as positive, and %032x pads leading zeros to keep 32
            // chars.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
