/*
 * Passes the user's new switch value as one long through a single callback, with an abstract
 * Binder base to extend.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The chat server changed the user's switch (Config.USER_SWITCH_0 or _1).
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IOMTIMUserSwitchListener extends IInterface {
    void onUserSwitch(long userSwitch) throws RemoteException;

    abstract class Stub extends Binder implements IOMTIMUserSwitchListener {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IOMTIMUserSwitchListener";

        public Stub() {
            // attachInterface ties the object to its descriptor, and asBinder hands back the
            // object itself.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
