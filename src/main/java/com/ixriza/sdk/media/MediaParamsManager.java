/*
 * One shared instance carries the camera's output Uri from CaptureHelper, which sets it before
 * starting the camera, to CropHelper, which clears it once that photo goes to the crop screen. The
 * video limits are fixed constants read through getters.
 */
package com.ixriza.sdk.media;

import android.net.Uri;

/**
 * State shared by the media helpers: the camera's output Uri of the latest capture and the limits
 * of a picked video.
 */
public class MediaParamsManager {
    /** Longest video, in seconds. */
    private static final int VIDEO_TIME = 60;
    /** Largest video, in units of 10 MB. */
    private static final int VIDEO_SIZE = 5;

    private static final MediaParamsManager INSTANCE = new MediaParamsManager();

    /**
     * null means no capture is waiting to be cropped. volatile, so a value set on one thread is
     * seen on another.
     */
    private volatile Uri uriSource;

    public static MediaParamsManager getInstance() {
        return INSTANCE;
    }

    public Uri getUriSource() {
        return uriSource;
    }

    public void setUriSource(Uri uriSource) {
        this.uriSource = uriSource;
    }

    public int getVideoTime() {
        return VIDEO_TIME;
    }

    public int getVideoSize() {
        return VIDEO_SIZE;
    }
}
