/*
 * Callback of a picture pick or capture, reporting the cropped result or an error.
 */
package com.ixriza.sdk.media.callback;

import android.net.Uri;

public interface OnPictureSelectCallback extends BaseCallback {

    /**
     * @param uri the cropped picture
     */
    void OnCropSuccess(Uri uri);
}
