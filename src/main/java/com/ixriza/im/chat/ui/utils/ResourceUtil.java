/*
 * Static helpers that read app resources and return a fallback instead of throwing: an empty
 * string for a missing string, and -1 for an unresolved identifier, dimension or float. getColor
 * has no fallback.
 */
package com.ixriza.im.chat.ui.utils;

import android.content.res.Resources;

import com.ixriza.im.util.UIUtils;
import com.ixriza.sdk.core.IxriZaCore;

public class ResourceUtil {
    public static String getString(int res) {
        String text;
        try {
            text = UIUtils.getString(res);
        } catch (Resources.NotFoundException e) {
            text = "";
        }
        return text;
    }


    public static int getColor(int colorRes) {
        return IxriZaCore.getApplicationContext().getResources().getColor(colorRes);
    }

    public static int getIdentifier(String name, String defType) {
        int id;
        try {
            id = IxriZaCore.getGameActivity().getResources().
                    getIdentifier(name, defType, IxriZaCore.getGameActivity().getPackageName());
        } catch (Exception e) {
            // Resources.getIdentifier itself returns 0 for an unknown name, so callers check id >
            // 0, as getFloat does.
            id = -1;
        }
        return id;
    }

    public static float getDimen(int resId) {
        float dimen;
        try {
            dimen = IxriZaCore.getGameActivity().getResources().getDimension(resId);
        } catch (Exception e) {
            dimen = -1;
        }
        return dimen;
    }

    /**
     * Reads a float stored as a string resource by name; a value of "1.5" gives 1.5f, while a
     * missing key or unparsable text gives -1.
     */
    public static float getFloat(String key) {
        float value = -1;
        try {
            int id = getIdentifier(key, "string");
            if (id > 0) {
                value = Float.parseFloat(IxriZaCore.getGameActivity().getResources().getString(id));
            }
        } catch (Exception ignored) {
        }
        return value;
    }
}
