/*
 * Gives the listener the new channel as a string through one callback, with an abstract Binder
 * base the listener extends.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The chat server moved the user to another language channel.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IOnChannelInfoUpdateListener extends IInterface {
    void onChannelInfoUpdate(String channel) throws RemoteException;

    abstract class Stub extends Binder implements IOnChannelInfoUpdateListener {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IOnChannelInfoUpdateListener";

        public Stub() {
            // With the descriptor attached, queryLocalInterface returns this instance unchanged.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
