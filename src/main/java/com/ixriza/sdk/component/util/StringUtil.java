/*
 * Offers null-safe string checks and a single-placeholder substitution.
 */
package com.ixriza.sdk.component.util;

public class StringUtil {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** An address of the form name@domain.tld, without spaces. */
    public static boolean isEmailValid(String email) {
        return email != null && email.matches("[^\\s@]+@[^\\s@]+\\.[^\\s@]+");
    }

    /** The text with its first placeholder (%s, %1$s or {0}) replaced by value. */
    public static String documentReplace(String text, String value) {
        if (text == null) {
            return "";
        }
        String v = value == null ? "" : value;
        // Kinds are tried in this order, not by position, and one occurrence is replaced: "{0} and
        // %s" with "x" gives "{0} and x".
        for (String placeholder : new String[]{"%1$s", "%s", "{0}"}) {
            int at = text.indexOf(placeholder);
            if (at >= 0) {
                return text.substring(0, at) + v + text.substring(at + placeholder.length());
            }
        }
        return text;
    }
}
