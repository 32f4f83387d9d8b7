/*
 * Reports a voice message's download percent, its playback and any error code, keyed by a long id.
 */
package com.ixriza.im.entry;

public interface IMAudioMessageListener {
    void onDownload(long id, int percent);

    void onPlaying(long id, float samplingRate, long duration);

    void onError(long id, int errorCode);
}
