/*
 * Runs the client side of the chat. RemoteClient, the binder that onBind hands out, turns each
 * IRemoteClient call into either a read or a change in the in-memory ClientStore, or a JSON
 * request through ProtoLogic. Replies arrive in callbacks that update the store and answer the
 * caller's callback. ProtoLogic's pushes go to handlePush, which feeds new messages into the store
 * and forwards every other kind to the listeners the caller registered. connect sets userId and
 * the store's owner, and received messages are passed that userId.
 */
package com.ixriza.im.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.im.client.message.CustomMessageContent;
import com.ixriza.im.client.message.MediaMessageContent;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.StickerMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UnreadCount;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.entry.IMMessage;
import com.tencent.mars.proto.ProtoLogic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The IM client: the long link to the chat server (through the proto layer) and the local store.
 * Bound by the SDK's ConnectionService in the app's process; onBind hands out the IRemoteClient.
 */
public class ClientService extends Service {
    private static final String TAG = "OneMTIM_client";
    private static final Gson GSON = new Gson();

    /**
     * This single store is read and written by every RemoteClient method, every reply and every
     * push.
     */
    private final ClientStore store = new ClientStore();
    private volatile String userId;
    /**
     * True until setForeground says otherwise.
     */
    private volatile boolean foreground = true;
    private volatile IOnReceiveMessageListener receiveListener;
    private volatile IOnConnectionStatusChangeListener statusListener;
    private volatile IOnUserInfoUpdateListener userInfoListener;
    private volatile IOnGroupInfoUpdateListener groupInfoListener;
    private volatile IOnSettingUpdateListener settingListener;
    private volatile IOnChannelInfoUpdateListener channelListener;
    private volatile IOMTIMUserSwitchListener userSwitchListener;
    private volatile IOMTIMInfoUpdateListener infoUpdateListener;

    /**
     * One binder serves every binding, so all clients share the same listeners and the same store.
     */
    private final IRemoteClient.Stub binder = new RemoteClient();

    @Override
    public void onCreate() {
        super.onCreate();
        // The callback is set in onCreate, before onBind can hand out the binder, so status
        // changes and pushes are handled from the start.
        ProtoLogic.setCallback(new ProtoLogic.ICallback() {
            @Override
            public void onConnectionStatus(int status) {
                // The field is read once into a local, so a concurrent set to null cannot clear it
                // between the check and the call.
                IOnConnectionStatusChangeListener listener = statusListener;
                try {
                    if (listener != null) {
                        listener.onConnectionStatusChange(status);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "status listener", e);
                }
            }

            @Override
            public void onPush(JSONObject push) {
                try {
                    handlePush(push);
                } catch (JSONException | RemoteException e) {
                    Log.e(TAG, "push " + push, e);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void handlePush(JSONObject push) throws JSONException, RemoteException {
        switch (push.getString("op")) {
            case "messages":
                // Only messages that store.receive accepts (it returns true) are passed on, so a
                // push that repeats stored messages notifies no one. If one entry fails to parse,
                // the entries before it stay stored but the listener hears of none of them.
                List<Message> received = new ArrayList<>();
                JSONArray list = push.getJSONArray("messages");
                for (int i = 0; i < list.length(); i++) {
                    Message message = fromWire(list.getJSONObject(i));
                    if (store.receive(message, userId, true)) {
                        received.add(message);
                    }
                }
                IOnReceiveMessageListener listener = receiveListener;
                if (!received.isEmpty() && listener != null) {
                    // hasMore is false when the push omits it.
                    listener.onReceive(received, push.optBoolean("hasMore"));
                }
                break;
            case "info":
                if (infoUpdateListener != null) {
                    infoUpdateListener.onInfoUpdate(push.getInt("type"), push.getString("target"));
                }
                break;
            case "setting":
                if (settingListener != null) {
                    settingListener.onSettingUpdate();
                }
                break;
            case "channel":
                if (channelListener != null) {
                    channelListener.onChannelInfoUpdate(push.getString("channel"));
                }
                break;
            case "userSwitch":
                if (userSwitchListener != null) {
                    userSwitchListener.onUserSwitch(push.getLong("value"));
                }
                break;
            default:
                // An unknown op is logged and otherwise ignored.
                Log.w(TAG, "unknown push " + push);
        }
    }

    /** Sends a stored message and reports the server's answer to the callback. */
    private void sendStored(Message message, ISendMessageCallback callback) throws RemoteException {
        boolean sent = false;
        try {
            // sent is true only when ProtoLogic took the request. A JSONException while building
            // the request leaves it false.
            sent = ProtoLogic.request(new JSONObject().put("op", "send").put("message", toWire(message)), reply -> {
                try {
                    if (reply.has("error")) {
                        // An error reply marks the message failed and passes the server's code on,
                        // and the message stays in the store.
                        message.status = MessageStatus.Send_Failure;
                        callback.onFailure(reply.getInt("error"));
                    } else {
                        // The reply's uid and time go to store.sent. The callback then reads
                        // messageUid and serverTime back from the message itself.
                        store.sent(message, reply.getLong("uid"), reply.getLong("time"));
                        callback.onSuccess(message.messageUid, message.serverTime);
                    }
                } catch (JSONException | RemoteException e) {
                    Log.e(TAG, "send reply " + reply, e);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "send", e);
        }
        // When no request went out, the failure is reported at once with ERROR_NOT_CONNECTED,
        // whether the link was down or the JSON could not be built.
        if (!sent) {
            message.status = MessageStatus.Send_Failure;
            callback.onFailure(ProtoLogic.ERROR_NOT_CONNECTED);
        }
    }

    private static JSONObject toWire(Message message) throws JSONException {
        MessageContent content = message.content;
        // The checks below are separate ifs rather than one chain, because a content that is both
        // a MediaMessageContent and a SoundMessageContent must carry both url and duration.
        JSONObject body = new JSONObject().put("type", content.type()).put("extra", content.extra);
        if (content instanceof TextMessageContent) {
            body.put("text", ((TextMessageContent) content).content);
        } else if (content instanceof CustomMessageContent) {
            body.put("text", ((CustomMessageContent) content).content);
            body.put("pushContent", ((CustomMessageContent) content).pushContent);
        }
        if (content instanceof MediaMessageContent) {
            body.put("url", ((MediaMessageContent) content).remoteUrl);
        }
        if (content instanceof SoundMessageContent) {
            body.put("duration", ((SoundMessageContent) content).duration);
        }
        // Only the conversation's type and target are sent, not its line. The message's id, status
        // and time are not sent either.
        return new JSONObject()
                .put("conv", new JSONObject().put("type", message.conversation.type.getValue())
                        .put("target", message.conversation.target))
                .put("sender", message.sender)
                .put("content", body);
    }

    /** A message as the chat server sends it; its conversation is as this user sees it. */
    private static Message fromWire(JSONObject wire) throws JSONException {
        // Any type other than sound, sticker and custom, plain text included, becomes a
        // TextMessageContent. optString with a null default leaves absent fields null rather than
        // empty.
        JSONObject body = wire.getJSONObject("content");
        MessageContent content;
        switch (body.getInt("type")) {
            case MessageContent.TYPE_SOUND:
                SoundMessageContent sound = new SoundMessageContent(null);
                sound.remoteUrl = body.optString("url", null);
                sound.duration = body.optInt("duration");
                content = sound;
                break;
            case MessageContent.TYPE_STICKER:
                StickerMessageContent sticker = new StickerMessageContent();
                sticker.remoteUrl = body.optString("url", null);
                content = sticker;
                break;
            case MessageContent.TYPE_CUSTOM:
                CustomMessageContent custom = new CustomMessageContent(body.optString("text", null));
                custom.pushContent = body.optString("pushContent", null);
                content = custom;
                break;
            default:
                content = new TextMessageContent(body.optString("text", null));
        }
        content.extra = body.optString("extra", null);
        JSONObject conv = wire.getJSONObject("conv");
        Message message = new Message();
        // line falls back to 0 when the wire has none. The message id, direction and status are
        // not set here.
        message.conversation = new Conversation(Conversation.ConversationType.type(conv.getInt("type")),
                conv.getString("target"), conv.optInt("line"));
        message.messageUid = wire.getLong("uid");
        message.serverTime = wire.getLong("time");
        message.sender = wire.getString("sender");
        message.content = content;
        return message;
    }

    private static Conversation conversation(int type, String target, int line) {
        return new Conversation(Conversation.ConversationType.type(type), target, line);
    }

    /** Sends a request and waits up to five seconds for its reply; null without one. */
    private static JSONObject ask(JSONObject request) {
        // The array lets the reply callback hand its value to the waiting thread, and the latch's
        // countDown makes that write visible after await.
        JSONObject[] reply = new JSONObject[1];
        CountDownLatch done = new CountDownLatch(1);
        // If ProtoLogic does not take the request, null comes back at once with no wait.
        if (!ProtoLogic.request(request, r -> {
            reply[0] = r;
            done.countDown();
        })) {
            return null;
        }
        try {
            // This blocks the calling thread for up to five seconds; after that the caller goes on
            // without the reply.
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and whatever reply has arrived so far
            // is returned.
            Thread.currentThread().interrupt();
        }
        // An error reply is folded into null, so callers cannot tell a server error from a timeout
        // or a down link.
        return reply[0] == null || reply[0].has("error") ? null : reply[0];
    }

    private class RemoteClient extends IRemoteClient.Stub {
        @Override
        public void setServerAddress(String host, int port) {
            ProtoLogic.setServerAddress(host, port);
        }

        @Override
        public void startLog() {
            IMLogUtil.openXlog(getApplication());
        }

        @Override
        public void setForeground(int value) {
            // Only the value 1 means foreground; every other value means background.
            foreground = value == 1;
            IMLogUtil.xlogD("foreground " + foreground);
        }

        @Override
        public boolean connect(String userId, String token, String serverId) {
            // userId is set before connecting, so messages pushed as soon as the link is up are
            // received with this user's id. store.newestTime goes to ProtoLogic along with the
            // credentials.
            ClientService.this.userId = userId;
            store.own(userId);
            ProtoLogic.connect(userId, token, serverId, store.newestTime());
            // The result is always true; connection progress arrives only through the status
            // listener.
            return true;
        }

        @Override
        public void disconnect(boolean clean) {
            ProtoLogic.disconnect(clean);
        }

        @Override
        public void setOnReceiveMessageListener(IOnReceiveMessageListener listener) {
            // Each setter replaces the single listener of its kind. Passing null stops those
            // calls, since every use checks for null.
            receiveListener = listener;
        }

        @Override
        public void setOnConnectionStatusChangeListener(IOnConnectionStatusChangeListener listener) {
            statusListener = listener;
        }

        @Override
        public void setOnUserInfoUpdateListener(IOnUserInfoUpdateListener listener) {
            userInfoListener = listener;
        }

        @Override
        public void setOnGroupInfoUpdateListener(IOnGroupInfoUpdateListener listener) {
            groupInfoListener = listener;
        }

        @Override
        public void setOnGroupMembersUpdateListener(IOnGroupMembersUpdateListener listener) {
            // the chat server reports no member changes
        }

        @Override
        public void setOnFriendUpdateListener(IOnFriendUpdateListener listener) {
            // the chat server keeps no friends
        }

        @Override
        public void setOnSettingUpdateListener(IOnSettingUpdateListener listener) {
            settingListener = listener;
        }

        @Override
        public void setOnChannelInfoUpdateListener(IOnChannelInfoUpdateListener listener) {
            channelListener = listener;
        }

        @Override
        public void setOMTIMSetUserSwitchListener(IOMTIMUserSwitchListener listener) {
            userSwitchListener = listener;
        }

        @Override
        public void setOMTIMSetInfoUpdateListener(IOMTIMInfoUpdateListener listener) {
            infoUpdateListener = listener;
        }

        @Override
        public boolean getRequestGroupList(IGetGroupListCallback callback) throws RemoteException {
            try {
                // The return value only says whether the request went out; the groups arrive later
                // through the callback. Each group is put into the store before the list is passed
                // on.
                return ProtoLogic.request(new JSONObject().put("op", "groups"), reply -> {
                    try {
                        if (reply.has("error")) {
                            callback.onFailure(reply.getInt("error"));
                            return;
                        }
                        List<GroupInfo> groups = new ArrayList<>();
                        JSONArray list = reply.getJSONArray("groups");
                        for (int i = 0; i < list.length(); i++) {
                            GroupInfo group = GSON.fromJson(list.getString(i), GroupInfo.class);
                            store.putGroup(group);
                            groups.add(group);
                        }
                        callback.onSuccess(groups);
                    } catch (JSONException | RemoteException e) {
                        Log.e(TAG, "groups reply " + reply, e);
                    }
                });
            } catch (JSONException e) {
                // When the request cannot be built, false is returned and the callback is never
                // called.
                return false;
            }
        }

        @Override
        public List<ConversationInfo> getConversationList(int[] types, int[] lines) {
            return store.conversations(types, lines);
        }

        @Override
        public ConversationInfo getConversation(int type, String target, int line) {
            return store.getConversation(conversation(type, target, line));
        }

        @Override
        public void insertSystemGroupToConverationList(int type, String target, int line, long timestamp) {
            // store.conversation is given this timestamp; setConversationDraft uses the same call
            // with the current time.
            store.conversation(conversation(type, target, line), timestamp);
        }

        @Override
        public void setConversationTop(int type, String target, int line, boolean top) {
            // Setting top on a conversation that is not stored does nothing.
            ConversationInfo info = store.getConversation(conversation(type, target, line));
            if (info != null) {
                info.isTop = top;
            }
        }

        @Override
        public void setConversationDraft(int type, String target, int line, String draft) {
            // The draft goes on the entry that store.conversation returns, with the current time
            // as its timestamp.
            store.conversation(conversation(type, target, line), System.currentTimeMillis()).draft = draft;
        }

        @Override
        public void clearUnreadStatus(int type, String target, int line) {
            store.clearUnread(conversation(type, target, line));
        }

        @Override
        public UnreadCount getUnreadCount(int type, String target, int line) {
            return store.unread(conversation(type, target, line));
        }

        @Override
        public void removeConversation(int type, String target, int line, boolean clearMsg) {
            store.removeConversation(conversation(type, target, line), clearMsg);
        }

        @Override
        public List<Message> getMessages(Conversation conversation, long fromId, boolean before, int count,
                                         String withUser) {
            return store.page(conversation, fromId, before, count, withUser);
        }

        @Override
        public List<Message> getMessagesByUid(Conversation conversation, long fromUid, boolean before, int count,
                                              String withUser) {
            return store.pageByUid(conversation, fromUid, before, count, withUser);
        }

        @Override
        public Message getMessage(long messageId) {
            return store.get(messageId);
        }

        @Override
        public Message getMessageByUid(long messageUid) {
            return store.getByUid(messageUid);
        }

        @Override
        public void send(Message message, ISendMessageCallback callback, int expire) throws RemoteException {
            // The message is stored as Sending, with the local clock as its time, before anything
            // reaches the server. On success the reply's time is handed to store.sent.
            message.direction = MessageDirection.Send;
            message.status = MessageStatus.Sending;
            message.serverTime = System.currentTimeMillis();
            store.insert(message, true);
            // onPrepared reports the message's id after the insert, before the outcome of sending
            // is known.
            callback.onPrepared(message.messageId, message.serverTime);
            sendStored(message, callback);
        }

        @Override
        public void sendAudio(Message message, ISendMessageCallback callback, int expire) throws RemoteException {
            // An audio message may already be stored as this same object; in that case it is not
            // inserted a second time. Unlike send, its time is kept and onPrepared is not called.
            if (store.get(message.messageId) != message) {
                message.direction = MessageDirection.Send;
                store.insert(message, true);
            }
            message.status = MessageStatus.Sending;
            sendStored(message, callback);
        }

        @Override
        public Message insertMessage(Message message, boolean notify) {
            return store.insert(message, notify);
        }

        @Override
        public void updateMessageStatusSendFailuer(long messageId, boolean notify) {
            Message message = store.get(messageId);
            if (message != null) {
                message.status = MessageStatus.Send_Failure;
            }
        }

        @Override
        public boolean updateMessageFromJson(String imMessageJson) {
            // The JSON is read as an IMMessage, and only status, extra and, for media, localPath
            // are copied onto the stored message with that messageId. The result is false when the
            // JSON yields null or no message has that id.
            IMMessage update = GSON.fromJson(imMessageJson, IMMessage.class);
            Message message = update == null ? null : store.get(update.messageId);
            if (message == null) {
                return false;
            }
            // The incoming status is used as an index into MessageStatus.values().
            message.status = MessageStatus.values()[update.status];
            message.content.extra = update.extra;
            if (message.content instanceof MediaMessageContent) {
                ((MediaMessageContent) message.content).localPath = update.localPath;
            }
            return true;
        }

        @Override
        public void setMediaMessagePlayed(long messageId) {
            Message message = store.get(messageId);
            if (message != null) {
                message.status = MessageStatus.Played;
            }
        }

        @Override
        public void getRemoteMessages(Conversation conversation, long beforeUid, int count,
                                      IGetRemoteMessageCallback callback) throws RemoteException {
            boolean asked = false;
            try {
                // asked works like sent in sendStored: false leads straight to onFailure with
                // ERROR_NOT_CONNECTED.
                asked = ProtoLogic.request(new JSONObject().put("op", "history")
                        .put("conv", new JSONObject().put("type", conversation.type.getValue())
                                .put("target", conversation.target))
                        .put("beforeUid", beforeUid).put("count", count), reply -> {
                    try {
                        if (reply.has("error")) {
                            callback.onFailure(reply.getInt("error"));
                            return;
                        }
                        List<Message> page = new ArrayList<>();
                        JSONArray list = reply.getJSONArray("messages");
                        for (int i = 0; i < list.length(); i++) {
                            Message message = fromWire(list.getJSONObject(i));
                            // The requested conversation replaces the one on the wire, so the
                            // history is filed under the caller's conversation whatever line the
                            // server gave.
                            message.conversation = conversation;
                            store.receive(message, userId, false);
                            // The page holds what the store has under each uid after receive, so a
                            // message that was already stored comes back as the stored object
                            // rather than the parsed copy.
                            page.add(store.getByUid(message.messageUid));
                        }
                        callback.onSuccess(page);
                    } catch (JSONException | RemoteException e) {
                        Log.e(TAG, "history reply " + reply, e);
                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, "history", e);
            }
            if (!asked) {
                callback.onFailure(ProtoLogic.ERROR_NOT_CONNECTED);
            }
        }

        @Override
        public GroupInfo getGroupInfo(String groupId, boolean refresh, IGetGroupInfoCallback callback)
                throws RemoteException {
            // With refresh false, only the store is read and the callback is not called.
            GroupInfo stored = store.getGroup(groupId);
            if (!refresh) {
                return stored;
            }
            JSONObject reply = null;
            try {
                // This blocks the calling thread for up to five seconds inside ask.
                reply = ask(new JSONObject().put("op", "groupInfo").put("groupId", groupId));
            } catch (JSONException e) {
                Log.e(TAG, "groupInfo", e);
            }
            if (reply == null || reply.isNull("group")) {
                if (callback != null) {
                    // No usable reply gives ERROR_NOT_CONNECTED; that covers a down link, a
                    // timeout and an error reply, which ask folds into null. A reply without a
                    // group gives 0. In both cases the stored group, possibly null, is returned.
                    callback.onFailure(reply == null ? ProtoLogic.ERROR_NOT_CONNECTED : 0);
                }
                return stored;
            }
            GroupInfo group = GSON.fromJson(reply.optString("group"), GroupInfo.class);
            // The fresh group is stored first. The callback and then the group listener are both
            // given the same one-element list.
            store.putGroup(group);
            List<GroupInfo> groups = Collections.singletonList(group);
            if (callback != null) {
                callback.onSuccess(groups);
            }
            if (groupInfoListener != null) {
                groupInfoListener.onGroupInfoUpdated(groups);
            }
            return group;
        }

        @Override
        public UserInfo getUserInfo(String userId, String groupId, boolean refresh) throws RemoteException {
            // A failed refresh is silent: no listener is called, and the stored user, possibly
            // null, is returned.
            if (refresh) {
                try {
                    JSONObject reply = ask(new JSONObject().put("op", "userInfo").put("uid", userId)
                            .put("groupId", groupId));
                    if (reply != null && !reply.isNull("user")) {
                        UserInfo user = GSON.fromJson(reply.optString("user"), UserInfo.class);
                        // The user is stored under groupId, and the read below uses the same uid
                        // and groupId pair.
                        store.putUser(groupId, user);
                        if (userInfoListener != null) {
                            userInfoListener.onUserInfoUpdated(Collections.singletonList(user));
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "userInfo", e);
                }
            }
            // The result always comes from the store, so a refresh changes it only when the
            // refresh succeeded.
            return store.getUser(userId, groupId);
        }

        @Override
        public void clearDbMessage(String target, long keepTimeMs) {
            // keepTimeMs and keepCount go to the store unchanged; how messages are trimmed is up
            // to the store.
            store.trimByTime(target, keepTimeMs);
        }

        @Override
        public void clearDbGroupMessage(String target, int keepCount) {
            store.trimByCount(target, keepCount);
        }
    }
}
