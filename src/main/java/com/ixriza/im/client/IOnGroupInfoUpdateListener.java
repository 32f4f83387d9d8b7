/*
 * Delivers the list of groups whose info was fetched again through one callback, with an abstract
 * Binder base to extend.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

/**
 * Groups whose info the client service fetched anew.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IOnGroupInfoUpdateListener extends IInterface {
    void onGroupInfoUpdated(List<GroupInfo> groupInfos) throws RemoteException;

    abstract class Stub extends Binder implements IOnGroupInfoUpdateListener {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IOnGroupInfoUpdateListener";

        public Stub() {
            // The object registers itself under its descriptor, so a local query returns it, and
            // asBinder returns it as well.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
