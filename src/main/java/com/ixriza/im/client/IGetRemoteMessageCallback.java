/*
 * Hands a fetched page of messages, or an error code, back to the caller through an abstract
 * Binder base it extends.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.message.Message;

import java.util.List;

/**
 * A page of history from the chat server, or an error code.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IGetRemoteMessageCallback extends IInterface {
    void onSuccess(List<Message> messages) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IGetRemoteMessageCallback {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IGetRemoteMessageCallback";

        public Stub() {
            // The descriptor registration lets queryLocalInterface return this instance as the
            // interface itself.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
