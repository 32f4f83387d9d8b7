/*
 * Results arrive as a JSON array.
 */
package com.ixriza.im.entry;

import org.json.JSONArray;

public interface IMTranslationCallback {
    void onTranslated(JSONArray result);

    /** The repository's name for delivering a translation. */
    default void notifyTranslation(JSONArray result) {
        onTranslated(result);
    }
}
