/*
 * Start-up contract: init gets only a context, so work that needs the activity or SDKConfig
 * belongs in initModule.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.config.SDKConfig;

/**
 * A module of the SDK that sets itself up at start: init with the application when the SDK is
 * installed, initModule with the game's first activity and the SDK's settings.
 */
public interface IModuleService {
    void init(Context context);

    void initModule(Activity activity, SDKConfig sdkConfig);
}
