/*
 * Two callbacks: one carries the friend list as strings, the other is a bare signal about requests
 * with no data attached.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The friend list and friend requests.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IOnFriendUpdateListener extends IInterface {
    void onFriendListUpdated(List<String> friendList) throws RemoteException;

    void onFriendRequestUpdated() throws RemoteException;

    abstract class Stub extends Binder implements IOnFriendUpdateListener {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IOnFriendUpdateListener";

        public Stub() {
            // Attaching the descriptor makes a lookup by that string return this object, and
            // asBinder returns the same object.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
