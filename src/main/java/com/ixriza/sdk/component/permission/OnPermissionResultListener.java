/*
 * Gets exactly one of the two calls for each PermissionManager.request, on the main thread.
 */
package com.ixriza.sdk.component.permission;

import java.util.List;

public interface OnPermissionResultListener {

    void onGranted();

    /**
     * @param denied the permissions that were refused, at least one
     */
    void onDenied(List<String> denied);
}
