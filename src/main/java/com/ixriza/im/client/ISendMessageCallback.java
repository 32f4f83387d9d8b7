/*
 * Reports one send's steps back from the client service: the local id once stored, upload progress
 * and the uploaded file's URL for media, then the server uid with its time or an error code. Its
 * methods take the same parameters as SendMessageCallback's.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The outcome of one send, as the client service reports it.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface ISendMessageCallback extends IInterface {
    void onSuccess(long messageUid, long timestamp) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    void onPrepared(long messageId, long savedTime) throws RemoteException;

    void onProgress(long uploaded, long total) throws RemoteException;

    void onMediaUploaded(String remoteUrl) throws RemoteException;

    /**
     * The service calls these methods directly on the object, since the Stub is only attached
     * locally and never marshalled.
     */
    abstract class Stub extends Binder implements ISendMessageCallback {
        private static final String DESCRIPTOR = "com.ixriza.im.client.ISendMessageCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
