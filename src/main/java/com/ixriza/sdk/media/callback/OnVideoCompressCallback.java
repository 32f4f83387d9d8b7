/*
 * Callback of a video pick: the accepted video's Uri, or an error code through onError.
 */
package com.ixriza.sdk.media.callback;

import android.net.Uri;

public interface OnVideoCompressCallback extends BaseCallback {

    /**
     * @param videoUri the picked video, an mp4 within the time and size limits
     */
    void onVideoSelected(Uri videoUri);
}
