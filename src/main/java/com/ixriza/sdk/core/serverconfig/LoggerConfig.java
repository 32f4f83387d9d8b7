/*
 * Both switches are primitive booleans with no initializer, so each is false when the server
 * leaves it out.
 */
package com.ixriza.sdk.core.serverconfig;

/**
 * The server's switches for the SDK logger's error and info reports.
 */
public class LoggerConfig {
    private boolean errorEnable;
    private boolean infoEnable;

    public boolean isErrorEnable() {
        return errorEnable;
    }

    public boolean isInfoEnable() {
        return infoEnable;
    }
}
