/*
 * Gives the clock in whole seconds; integer division drops the milliseconds rather than rounding.
 */
package com.ixriza.sdk.component.util;

public class DateTimeUtil {

    /** The current time in whole seconds since the epoch. */
    public static long getCurrentTimeBySecond() {
        return System.currentTimeMillis() / 1000;
    }
}
