/*
 * Carries the result of a group-info fetch back as a list or an error code, through an abstract
 * Binder base the caller extends.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

/**
 * Group info fetched from the chat server, or an error code.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IGetGroupInfoCallback extends IInterface {
    void onSuccess(List<GroupInfo> groupInfos) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IGetGroupInfoCallback {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IGetGroupInfoCallback";

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface with that string return
            // this very instance, with no proxy between.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
