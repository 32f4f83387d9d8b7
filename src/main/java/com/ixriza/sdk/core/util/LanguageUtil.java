/*
 * Picks the device locale through the configuration API that matches the running Android version.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LanguageUtil {

    /**
     * The first locale of the device's configuration, or the JVM default when there is none.
     */
    public static Locale getDeviceLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        // From API 24 the configuration holds a LocaleList, whose first entry is the user's top
        // choice; an empty list falls through to the default below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().isEmpty() ? null : configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        return locale == null ? Locale.getDefault() : locale;
    }
}
