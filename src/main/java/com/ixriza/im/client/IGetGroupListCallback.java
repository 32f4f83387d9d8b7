/*
 * Reports the user's group list, or an error code, to a caller that extends the abstract Stub and
 * passes it in.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

/**
 * The groups the chat server lists for the user, or an error code.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IGetGroupListCallback extends IInterface {
    void onSuccess(List<GroupInfo> groups) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IGetGroupListCallback {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IGetGroupListCallback";

        public Stub() {
            // attachInterface binds this object to the descriptor, so a lookup by that string
            // returns the object itself.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
