/*
 * Receives the thread monitor's results: a limit report as tags, or a failed check.
 */
package com.ixriza.sdk.component.threadmonitor;

import java.util.Map;

public interface ThreadMonitorCallback {
    void onError(Throwable throwable);

    void onLimitTriggered(Map<String, String> tags);
}
