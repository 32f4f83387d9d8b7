/*
 * Delivers to the app the users whose info the client service just refreshed. The Stub attaches
 * itself under its descriptor, so a queryLocalInterface lookup with that descriptor returns the
 * listener object itself.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.model.UserInfo;

import java.util.List;

/**
 * Users whose info the client service fetched anew.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IOnUserInfoUpdateListener extends IInterface {
    void onUserInfoUpdated(List<UserInfo> userInfos) throws RemoteException;

    abstract class Stub extends Binder implements IOnUserInfoUpdateListener {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IOnUserInfoUpdateListener";

        public Stub() {
            // Registers this object under DESCRIPTOR, so the binder resolves to it locally without
            // any parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
