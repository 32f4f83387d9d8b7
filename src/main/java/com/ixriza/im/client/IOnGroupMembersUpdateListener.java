/*
 * Passes a group id together with that group's freshly fetched members through one callback, with
 * an abstract Binder base to extend.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.model.GroupMember;

import java.util.List;

/**
 * The members of a group, fetched anew.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IOnGroupMembersUpdateListener extends IInterface {
    void onGroupMembersUpdated(String groupId, List<GroupMember> members) throws RemoteException;

    abstract class Stub extends Binder implements IOnGroupMembersUpdateListener {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IOnGroupMembersUpdateListener";

        public Stub() {
            // attachInterface records this object for the descriptor, so a lookup by that string
            // returns the same instance.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
