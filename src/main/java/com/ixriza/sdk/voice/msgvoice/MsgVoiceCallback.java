/*
 * Groups the listener interfaces the voice message code calls back: one for recorder failures by
 * code, one for an upload's outcome, which IxriZaMsgVoice.upload fills in.
 */
package com.ixriza.sdk.voice.msgvoice;

/**
 * Callbacks of the voice message recorder and upload.
 */
public interface MsgVoiceCallback {

    interface OnCaptureListener {
        /**
         * @param code 2 when the recorder was in a wrong state, -1 for any other failure
         */
        void onFailed(int code);
    }

    interface OnUploadListener {
        /**
         * @param status  whether the file was stored
         * @param message the failure's message, null on success
         * @param url     where the stored file is served, null on failure
         */
        void onResult(boolean status, String message, String url);
    }
}
