/*
 * Static entry point for the IM features, where each method forwards to the shared
 * IMClientManager.INSTANCE singleton, so all calls act on one client state. Conversation-based
 * calls unpack the conversation into its type and target before forwarding. Several methods guard
 * against a null conversation or message instead of passing it on. Results come back either
 * through the caller's listener or callback objects or, for the Sync and count methods, as return
 * values.
 */
package com.ixriza.im.entry;

import com.ixriza.im.chat.IMClientManager;
import com.ixriza.im.client.model.UnreadCount;

import java.util.List;

public class OneMTIMInner {

    public static void init(IMConnectionListener connectionListener,
                            IMMessageReceiver receiver,
                            IMConversationListener conversationListener) {
        // Hands the connection, message and conversation listeners to the manager in one call.
        IMClientManager.INSTANCE.init(connectionListener, receiver, conversationListener);
    }

    public static void setDefaultConversation(IMConversation conversation) {
        IMClientManager.INSTANCE.setDefaultConversation(conversation);
    }

    public static void login() {
        IMClientManager.INSTANCE.login();
    }

    public static void logout(boolean cleanSession) {
        // cleanSession is passed through unchanged to the manager's logOut.
        IMClientManager.INSTANCE.logOut(cleanSession);
    }

    public static void getRecentConversationList() {
        IMClientManager.INSTANCE.getRecentConversationList();
    }

    public static void getMessageList(IMConversation conversation,
                                      long startMessageId,
                                      long startMessageUid,
                                      boolean before,
                                      int limit,
                                      IMHistoryMessagesCallback callback) {
        // conversation must be non-null, since getType and getTarget are read directly. The null
        // in the seventh position is a fixed argument of the manager call, and results arrive
        // through callback.
        IMClientManager.INSTANCE.getMessageList(conversation.getType(),
                conversation.getTarget(),
                startMessageId,
                startMessageUid,
                before,
                limit,
                null,
                callback);
    }

    public static List<IMMessage> getMessageListSync(IMConversation conversation,
                                                     long startMessageId,
                                                     long startMessageUid,
                                                     boolean before,
                                                     int limit) {
        // Same query as getMessageList, but the manager's list is returned directly instead of
        // going through a callback.
        return IMClientManager.INSTANCE.getMessageListSync(conversation.getType(),
                conversation.getTarget(),
                startMessageId,
                startMessageUid,
                before,
                limit,
                null);
    }

    public static void sendTextMessage(IMConversation conversation, String msg, String extra, IMSendMessageCallback callback) {
        // Each send method splits conversation into type and target, so a null conversation throws
        // here. The outcome is reported through callback.
        IMClientManager.INSTANCE.sendTextMessage(conversation.getType(), conversation.getTarget(), msg, extra, callback);
    }

    public static void sendAudioMessage(IMConversation conversation, String localUrl, int duration, String extra, IMSendMessageCallback callback) {
        IMClientManager.INSTANCE.sendAudioMessage(conversation.getType(),
                conversation.getTarget(),
                localUrl,
                duration,
                extra,
                callback);
    }

    public static void sendStickerMessage(IMConversation conversation, String localPath, String url, String extra, IMSendMessageCallback callback) {
        IMClientManager.INSTANCE.sendStickerMessage(conversation.getType(),
                conversation.getTarget(),
                localPath,
                url,
                extra,
                callback);
    }

    public static void sendCustomMessage(IMConversation conversation,
                                         String messageInfo,
                                         String pushContent,
                                         String extra,
                                         IMSendMessageCallback callback) {
        IMClientManager.INSTANCE.sendCustomMessage(conversation.getType(),
                conversation.getTarget(),
                messageInfo,
                pushContent,
                extra,
                callback);
    }

    public static void clearUnreadStatus(IMConversation conversation) {
        // A null conversation is ignored silently rather than forwarded.
        if (conversation != null) {
            IMClientManager.INSTANCE.clearUnreadStatus(conversation);
        }
    }

    public static UnreadCount getUnreadCount(IMConversation conversation) {
        if (conversation != null) {
            return IMClientManager.INSTANCE.getUnreadCount(conversation);
        }
        // For a null conversation a fresh UnreadCount is returned, so this branch never yields
        // null.
        return new UnreadCount();
    }

    public static void removeConversation(IMConversation conversation, boolean clearMessage) {
        if (conversation != null) {
            IMClientManager.INSTANCE.removeConversation(conversation, clearMessage);
        }
    }

    public static void insertConversation(IMConversation conversation) {
        if (conversation != null) {
            IMClientManager.INSTANCE.insertConversation(conversation);
        }
    }

    /**
     * Group and user lookups report results through listeners rather than return values.
     */
    public static void getGroupInfo(String groupUid, IMGroupInfoListener listener) {
        IMClientManager.INSTANCE.getGroupInfo(groupUid, listener);
    }

    public static void getUserInfo(String targetUid, String groupUid, IMUserInfoListener listener) {
        IMClientManager.INSTANCE.getUserInfo(targetUid, groupUid, listener);
    }


    /**
     * Log export takes no arguments and hands nothing back to the caller.
     */
    public static void exportLogs() {
        IMClientManager.INSTANCE.exportLogs();
    }

    public static void playAudio(IMMessage message, IMAudioMessageListener listener) {
        if (message == null) {
            // With no message, listener gets the error at once with fixed values and the manager
            // is not called, so listener must be non-null here.
            listener.onError(-1L, -3);
        } else {
            IMClientManager.INSTANCE.playAudioMessage(message, listener);
        }
    }

    public static void stopAudio() {
        IMClientManager.INSTANCE.stopAudioMessage();
    }

    public static void translate(IMConversation conversation, String bizType, List<String> messageUids, IMTranslationCallback callback) {
        // Unlike the guarded conversation methods, translate, report and saveDraft pass their
        // arguments on without null checks.
        IMClientManager.INSTANCE.translate(conversation, bizType, messageUids, callback);
    }

    public static void report(String targetUid, int conversationType, long messageId, IMBasicCallback callback) {
        IMClientManager.INSTANCE.report(targetUid, conversationType, messageId, callback);
    }

    public static void saveDraft(IMConversation conversation, String text) {
        IMClientManager.INSTANCE.saveDraft(conversation, text);
    }

    public static void fetchLanguageChannels(int pageIndex, IMLanguageChannelCallback callback) {
        IMClientManager.INSTANCE.fetchLanguageChannels(pageIndex, callback);
    }

    public static void fetchLanguageChannelGroups(IMLanguageChannelCallback callback) {
        IMClientManager.INSTANCE.fetchLanguageChannelGroups(callback);
    }

    public static void changeLanguageChannel(String channel, IMLanguageChannelCallback callback) {
        // Channel fetch, group fetch and channel change all report through the same
        // IMLanguageChannelCallback type.
        IMClientManager.INSTANCE.changeLanguageChannel(channel, callback);
    }


}
