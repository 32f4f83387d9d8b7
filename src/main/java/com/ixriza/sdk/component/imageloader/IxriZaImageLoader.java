/*
 * Holds a single lazily created instance and the application context it was first built with.
 */
package com.ixriza.sdk.component.imageloader;

import android.content.Context;

/**
 * The SDK's image loader, created once per process with the application context.
 */
public class IxriZaImageLoader {
    private static volatile IxriZaImageLoader instance;

    private final Context context;

    private IxriZaImageLoader(Context context) {
        // Only the application context is kept, so the static instance never holds an activity;
        // contexts passed on later calls are ignored.
        this.context = context.getApplicationContext();
    }

    public static IxriZaImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (IxriZaImageLoader.class) {
                if (instance == null) {
                    instance = new IxriZaImageLoader(context);
                }
            }
        }
        return instance;
    }
}
