/*
 * Sends each new connection status as an int through one callback, with an abstract Binder base
 * the listener extends.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The long link's status (the values of IMConnectionListener).
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IOnConnectionStatusChangeListener extends IInterface {
    void onConnectionStatusChange(int status) throws RemoteException;

    abstract class Stub extends Binder implements IOnConnectionStatusChangeListener {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IOnConnectionStatusChangeListener";

        public Stub() {
            // Registers this object under the descriptor so a local lookup returns it directly
            // instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
