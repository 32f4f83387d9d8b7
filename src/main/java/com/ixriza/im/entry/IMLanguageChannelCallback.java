/*
 * Returns the result as a raw JSON string, or an error message.
 */
package com.ixriza.im.entry;

public interface IMLanguageChannelCallback {
    void onSuccess(String json);

    void onFailure(String errorMsg);
}
