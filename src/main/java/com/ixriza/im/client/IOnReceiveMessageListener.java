/*
 * onReceive passes delivered messages with a flag saying more remain; onRecall names a recalled
 * message by its messageId. Both come through an abstract Binder base.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.message.Message;

import java.util.List;

/**
 * Messages the chat server delivered, already in the local store.
 * Written by hand in aidl's form: the client service runs in the app's process, so a Stub is
 * handed over as it is.
 */
public interface IOnReceiveMessageListener extends IInterface {
    void onReceive(List<Message> messages, boolean hasMore) throws RemoteException;

    void onRecall(long messageId) throws RemoteException;

    abstract class Stub extends Binder implements IOnReceiveMessageListener {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IOnReceiveMessageListener";

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface return this instance, and
            // asBinder returns it too.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
