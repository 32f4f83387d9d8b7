/*
 * A single callback with no arguments signals a settings change, and the listener has to read the
 * settings itself.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The chat server changed the IM settings of the app.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IOnSettingUpdateListener extends IInterface {
    void onSettingUpdate() throws RemoteException;

    abstract class Stub extends Binder implements IOnSettingUpdateListener {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IOnSettingUpdateListener";

        public Stub() {
            // The descriptor registration makes a local lookup return this very object.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
