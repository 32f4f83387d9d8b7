/*
 * One callback reports which info changed, as a kind code plus a target string, through an
 * abstract Binder base the listener extends.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The info of the user (type 0) or of a group (type 1, target its id) changed on the chat server.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IOMTIMInfoUpdateListener extends IInterface {
    void onInfoUpdate(int type, String target) throws RemoteException;

    abstract class Stub extends Binder implements IOMTIMInfoUpdateListener {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IOMTIMInfoUpdateListener";

        public Stub() {
            // Registered under its descriptor, so a local lookup by that string yields this
            // object.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
