/*
 * Sets out what the client service offers as plain Java calls. Conversations are addressed by a
 * type value, a target and a line, not by a Conversation object, except where messages are read.
 * Results arrive either as return values or through the callback objects passed in. Events reach
 * the app through the listener objects handed to the setter methods. Stub.asInterface turns the
 * service's binder back into this interface by a local lookup, so callers hold the service object
 * itself.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UnreadCount;
import com.ixriza.im.client.model.UserInfo;

import java.util.List;

/**
 * What ClientService offers: the long link to the chat server and the local store of
 * conversations, messages, unread counts, drafts, groups and users. Conversation types are given
 * as their values. Written by hand in aidl's form: the service runs in the app's process, so the
 * binder is the service's own Stub.
 */
public interface IRemoteClient extends IInterface {
    void setServerAddress(String host, int port) throws RemoteException;

    void startLog() throws RemoteException;

    /** 1 when the app is in the foreground, 0 in the background. */
    void setForeground(int foreground) throws RemoteException;

    boolean connect(String userId, String token, String serverId) throws RemoteException;

    /**
     * clean: the server forgets the session's first-pull conversation too. The local store stays
     * the user's: it is dropped when another user connects.
     */
    void disconnect(boolean clean) throws RemoteException;

    void setOnReceiveMessageListener(IOnReceiveMessageListener listener) throws RemoteException;

    void setOnConnectionStatusChangeListener(IOnConnectionStatusChangeListener listener) throws RemoteException;

    void setOnUserInfoUpdateListener(IOnUserInfoUpdateListener listener) throws RemoteException;

    void setOnGroupInfoUpdateListener(IOnGroupInfoUpdateListener listener) throws RemoteException;

    void setOnGroupMembersUpdateListener(IOnGroupMembersUpdateListener listener) throws RemoteException;

    void setOnFriendUpdateListener(IOnFriendUpdateListener listener) throws RemoteException;

    void setOnSettingUpdateListener(IOnSettingUpdateListener listener) throws RemoteException;

    void setOnChannelInfoUpdateListener(IOnChannelInfoUpdateListener listener) throws RemoteException;

    void setOMTIMSetUserSwitchListener(IOMTIMUserSwitchListener listener) throws RemoteException;

    void setOMTIMSetInfoUpdateListener(IOMTIMInfoUpdateListener listener) throws RemoteException;

    /** Asks the chat server for the user's groups; false when the link is down. */
    boolean getRequestGroupList(IGetGroupListCallback callback) throws RemoteException;

    /**
     * types hold ConversationType values as getValue gives them (0 Single, 1 Group), and lines the
     * chat server lines to include.
     */
    List<ConversationInfo> getConversationList(int[] types, int[] lines) throws RemoteException;

    /**
     * type is a ConversationType value, for example 1 for a group, and line picks one of the
     * target's conversations, since Conversation tells lines apart.
     */
    ConversationInfo getConversation(int type, String target, int line) throws RemoteException;

    void insertSystemGroupToConverationList(int type, String target, int line, long timestamp) throws RemoteException;

    void setConversationTop(int type, String target, int line, boolean top) throws RemoteException;

    void setConversationDraft(int type, String target, int line, String draft) throws RemoteException;

    void clearUnreadStatus(int type, String target, int line) throws RemoteException;

    UnreadCount getUnreadCount(int type, String target, int line) throws RemoteException;

    void removeConversation(int type, String target, int line, boolean clearMsg) throws RemoteException;

    /**
     * fromId is a local messageId, while getMessagesByUid takes a server messageUid instead; that
     * uid is 0 for a message the server has not stored, so only stored messages can serve as a uid
     * anchor.
     */
    List<Message> getMessages(Conversation conversation, long fromId, boolean before, int count, String withUser) throws RemoteException;

    List<Message> getMessagesByUid(Conversation conversation, long fromUid, boolean before, int count, String withUser) throws RemoteException;

    /**
     * Looks up by local id, while getMessageByUid looks up by the chat server's uid.
     */
    Message getMessage(long messageId) throws RemoteException;

    Message getMessageByUid(long messageUid) throws RemoteException;

    /** Stores the message as sent by this user and sends it; expire is unused (0). */
    void send(Message message, ISendMessageCallback callback, int expire) throws RemoteException;

    /** Sends a voice message already in the store, once its file is uploaded. */
    void sendAudio(Message message, ISendMessageCallback callback, int expire) throws RemoteException;

    /** Stores a message and gives it back with its local id; notify: tell the receive listener. */
    Message insertMessage(Message message, boolean notify) throws RemoteException;

    void updateMessageStatusSendFailuer(long messageId, boolean notify) throws RemoteException;

    boolean updateMessageFromJson(String imMessageJson) throws RemoteException;

    void setMediaMessagePlayed(long messageId) throws RemoteException;

    /**
     * beforeUid is a server uid, and the messages arrive through the callback rather than as a
     * return value.
     */
    void getRemoteMessages(Conversation conversation, long beforeUid, int count, IGetRemoteMessageCallback callback) throws RemoteException;

    /** The stored group; with refresh it is fetched anew and handed to the callback. */
    GroupInfo getGroupInfo(String groupId, boolean refresh, IGetGroupInfoCallback callback) throws RemoteException;

    /** The stored user; with refresh it is fetched from the chat server first (blocking). */
    UserInfo getUserInfo(String userId, String groupId, boolean refresh) throws RemoteException;

    /** Keeps the newest keepTimeMs of a single chat's messages. */
    void clearDbMessage(String target, long keepTimeMs) throws RemoteException;

    /** Keeps the newest keepCount messages of a group. */
    void clearDbGroupMessage(String target, int keepCount) throws RemoteException;

    /**
     * Base class of the service's binder. The constructor ties the object to DESCRIPTOR so that
     * asInterface can find it again.
     */
    abstract class Stub extends Binder implements IRemoteClient {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IRemoteClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteClient asInterface(IBinder binder) {
            // queryLocalInterface returns the object attached under DESCRIPTOR in this process; a
            // null binder, or one with nothing attached under it, yields null.
            return binder == null ? null : (IRemoteClient) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it hands back itself.
            return this;
        }
    }
}
