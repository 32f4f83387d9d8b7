/*
 * Keeps the conversation list, unread state, the saved last conversation and the forbid state in
 * step with user and group change callbacks from ChatManager. One lazily created instance
 * registers itself as ChatManager's info update listener through setAddChatManagerListener. Join,
 * quit and group list sync run on ChatManager's work handler. Each searches the in-memory
 * conversation list for a group conversation by target, then inserts a pinned group conversation
 * or removes the matching one, and announces the result on EventBus. Send failure and banned
 * status callbacks switch to the main handler to show toasts or update ForbidInstance.
 */
package com.ixriza.im.chat;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.chat.core.R;
import com.ixriza.im.chat.cache.SharedPrefRepository;
import com.ixriza.im.chat.event.ConversationAddedEvent;
import com.ixriza.im.chat.event.ConversationRemovedEvent;
import com.ixriza.im.chat.event.GroupListUpdateEvent;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GeneralCallback2;
import com.ixriza.im.client.remote.OnReceiveInfoUpdateListener;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.util.UIUtils;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class TopicManager implements OnReceiveInfoUpdateListener {

    /**
     * create runs only on the first get; the constructor is private, so getInstance is the only
     * way to reach the shared instance.
     */
    private static final Singleton<TopicManager> ITopicManagerSingleton = new Singleton<TopicManager>() {
        @Override
        protected TopicManager create() {
            return new TopicManager();
        }
    };

    private TopicManager() {

    }

    /**
     * The constructor does not register the instance, so none of the callbacks below fire until
     * this has been called on the instance from getInstance.
     */
    public void setAddChatManagerListener(){
        ChatManager.Instance().addOnReceiveInfoUpdateListenerListener(this);
    }

    public static TopicManager getInstance() {
        return ITopicManagerSingleton.get();
    }


    @Override
    public void onReceiveInfoUpdate(int type, String target) {//更新用户信息或群信息
        Log.e("OneMTIM", "变更信息的topic：type="+type + "|target="+target);
        // Type 0 refreshes the current user's info. Type 1 with a non-empty target fetches that
        // group with the flag true. Any other type, or type 1 with an empty target, is ignored.
        if (type == 0){
            UserInfoConfig.getInstance().updateUserInfo();
        }else {
            if (1 == type && !TextUtils.isEmpty(target)){
               ChatManager.Instance().getGroupInfo(target, true);
            }
        }
    }

    @Override
    public void onReceiveJoinGroup(String target) {
        Log.e("OneMTIM", "onReceiveJoinGroup:groupid=" + target);
        if (TextUtils.isEmpty(target)) return;
        // The search and insert run later on the work handler thread, after this callback has
        // returned.
        ChatManager.Instance().getWorkHandler().post(() -> {
            ConversationInfo conversationInfo = null;
            List<ConversationInfo> conversationInfos = ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem();
            for (ConversationInfo info : conversationInfos) {
                String conversationTarget = "";
                if (info.conversation != null) {
                    conversationTarget = info.conversation.target;
                }
                // Entries with no conversation or an empty target are skipped. A match is a group
                // conversation with this target.
                if (!TextUtils.isEmpty(conversationTarget)){
                    if (TextUtils.equals(conversationTarget, target) && info.conversation.type == Conversation.ConversationType.Group) {
                        conversationInfo = info;
                        break;
                    }
                }
            }

            // A group already in the list is not inserted again. The added event is posted either
            // way: it carries the existing entry, or null when a new conversation was just
            // inserted.
            if (conversationInfo == null){
                insertNewConversation(target);
            }
            EventBus.getDefault().post(new ConversationAddedEvent(conversationInfo));
        });
    }

    /**
     * 处理一些特殊错误码，提示UI，更新状态
     */
    @Override
    public void onShareMessageSendFailure(int errorcode, String targetId, int type) {
        Log.e("OneMTIM", "onShareMessageSendFailure:errorcode=" + errorcode + "&targetId=" + targetId + "&type=" + type);
        // All branches run on the main handler. Any throwable inside, including one from resource
        // lookup or conversation removal, is printed and dropped so it does not escape the
        // handler.
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                // Codes 102 and 105 have empty branches, and any code not listed here is ignored
                // as well.
                if (errorcode == 102){
                }else if (errorcode == 103 || errorcode == 107){
                    String groupName = "";
                    GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(targetId, false);
                    if (groupInfo != null && !TextUtils.isEmpty(groupInfo.name)){
                        groupName = groupInfo.name;
                    }
                    // The group name replaces the literal placeholder ${1}. When getGroupInfo
                    // returns null or the name is empty, an empty string goes in. Here
                    // getGroupInfo is called with false, while the join and sync paths pass true.
                    String text = UIUtils.getString(R.string.sdk_im_not_group_exit_info).replace("${1}", groupName);
                    ToastUtil.showToastShort(ChatManager.getgContext(), text);
                    //发送失败处理
                    Conversation conversation = new Conversation(Conversation.ConversationType.type(type), targetId, Config.getLine());
                    ChatManager.Instance().clearUnreadStatus(conversation);//清除未读
                    //删会话
                    ChatManager.Instance().removeConversation(conversation,true);
                }else if (errorcode == 100){ //服务器繁忙
                    ToastUtil.showToastShort(ChatManager.getgContext(), UIUtils.getString(R.string.sdk_im_server_busy));
                }else if (errorcode == 101){//禁言
                    UIUtils.postTaskSafely(() -> ForbidInstance.getInstance().setForbid(1));
                }else if (errorcode == 104){
                    // Codes 104 and 106 show the same low-level message.
                    String text = UIUtils.getString(R.string.sdk_im_low_level_info);
                    ToastUtil.showToastShort(ChatManager.getgContext(), text);
                }else if (errorcode == 106){//消息等级
                    String text = UIUtils.getString(R.string.sdk_im_low_level_info);
                    ToastUtil.showToastShort(ChatManager.getgContext(), text);
                }else if (errorcode == 105){
                }else if (errorcode == 246){ //在对方黑名单中
                    ToastUtil.showToastShort(ChatManager.getgContext(), UIUtils.getString(R.string.sdk_im_black_self_tooltip));
                }else if (errorcode == 9){//不是群成员
                    ToastUtil.showToastShort(ChatManager.getgContext(), UIUtils.getString(R.string.sdk_im_not_in_group_info));
                    // Same cleanup as the 103/107 branch, with a different message and no group
                    // name lookup.
                    Conversation conversation = new Conversation(Conversation.ConversationType.type(type), targetId, Config.getLine());
                    ChatManager.Instance().clearUnreadStatus(conversation);
                    ChatManager.Instance().removeConversation(conversation,true);
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onReceiveQuitGroup(String target) {
        Log.e("OneMTIM", "onReceiverQutiGroup:groupid=" + target);
        if (TextUtils.isEmpty(target)) return;
        // Quitting uses the same removal path that other callers can invoke directly.
        hanldeRemoveGroupid(target);
    }

    @Override
    public void onReceivePullGroupMember(String target) {
        Log.e("OneMTIM", "onReceivePullGroupMember:"+ target);
        if (TextUtils.isEmpty(target)) return;
        // Passes the member list fetched with the false flag to ChatManager's member update
        // handling. It then requests the current user's info inside this group with the flag true.
        ChatManager.Instance().onGroupMembersUpdate(target, ChatManager.Instance().getGroupMembers(target, false));
        ChatManager.Instance().getUserInfo(ChatManager.Instance().getUserId(), target, true);//刷新自己在群里的用户信息
    }

    private AtomicBoolean isLanChannel = new AtomicBoolean(false);

    @Override
    public void onBannedStatus(String status) {
        Log.e("OneMTIM", "onBannedStatus:"+status);
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                // A null or empty status maps to forbid value 0. A non-numeric status throws
                // NumberFormatException, which is caught below and leaves the forbid state
                // unchanged.
                int forbid = !TextUtils.isEmpty(status) ? Integer.valueOf(status) : 0;
                ForbidInstance.getInstance().setForbid(forbid);
            }catch (Throwable e){
                e.printStackTrace();
            }
        });

    }

    /**
     * Runs asynchronously on the work handler, so the conversation is still present when this
     * method returns.
     */
    public void hanldeRemoveGroupid(final String groupId) {//移除该群的会话
        ChatManager.Instance().getWorkHandler().post(() -> {
            try {
                ConversationInfo conversationInfo = null;
                List<ConversationInfo> conversationInfos = ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem();
                for (ConversationInfo info : conversationInfos) {
                    String conversationTarget = "";
                    if (info.conversation != null) {
                        conversationTarget = info.conversation.target;
                    }
                    if (!TextUtils.isEmpty(conversationTarget)){
                        if (TextUtils.equals(conversationTarget, groupId)) {
                            // This path checks isGroup(), while the join path compares the type to
                            // Group directly.
                            boolean group = info.conversation.isGroup();
                            if (group) {
                                conversationInfo = info;
                                break;
                            }
                        }
                    }
                }

                // When a match is found, the saved last conversation is cleared only if it points
                // at this group. Unread state is then cleared without notification, and the
                // conversation is removed. The removed event is posted even when nothing matched,
                // carrying null.
                if (conversationInfo != null){
                    Conversation conversation = conversationInfo.conversation;
                    SharedPrefRepository.clearConversation(conversation);
                    ChatManager.Instance().clearUnreadStatusNoNotify(conversation, true);//清除未读
                    ChatManager.Instance().removeConversation(conversation, true);
                }

                EventBus.getDefault().post(new ConversationRemovedEvent(conversationInfo));
            }catch (Throwable e){
                e.printStackTrace();
            }

        });
    }

    /**
     * On success the group targets are collected on the callback thread, and reconciliation runs
     * afterwards on the work handler. A failure is only logged, and the conversation list stays as
     * it was.
     */
    public void getRequestGroupList() {
        GeneralCallback2 generalCallback2 = new GeneralCallback2() {
            @Override
            public void onSuccess(final List<GroupInfo> result) {
                // A null result leaves this list empty. handleGroupList then treats every
                // in-memory group conversation as gone and removes it. The update event is posted
                // only for a non-null result.
                List<String> list = new ArrayList<>();
                IMLogUtil.xlogD("OneMTIM_groups:result=" + result);
                if (result != null){
                    for (GroupInfo info : result) {
                        list.add(info.target);
                    }
                }
                ChatManager.Instance().getWorkHandler().post(() -> {
                    handleGroupList(list);
                    if (result != null) {
                        notifyGroupInfoUpdate(result);
                    }
                });
            }

            @Override
            public void onFail(final int errorCode) {
                IMLogUtil.xlogD("OneMTIM_groups: faile " + errorCode);
            }
        };
        ChatManager.Instance().getRequestGroupList(generalCallback2);
    }

    private void notifyGroupInfoUpdate(List<GroupInfo> result) {
        EventBus.getDefault().post(new GroupListUpdateEvent(result));
    }

    /**
     * Compares the server's groups with the memory list. Example: server [g1, g3] and memory
     * groups g1 and g2. g1 matches and goes to toUpdate, g2 goes to toRemove, and the leftover
     * [g3] goes to toAdd. Then g1 is refetched, g3 is inserted, and g2 is cleared and removed. The
     * argument list is consumed by remove(), so callers must pass a list they do not reuse.
     * Non-group conversations and empty targets are never touched.
     */
    private void handleGroupList(final List<String> groupsFromServer) {
        try {
            List<ConversationInfo> conversationList = ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem();
            for (String str : groupsFromServer) {
                IMLogUtil.xlogD("handleGroupList:" + str);
            }

            List<String> toAdd = new ArrayList<>();
            List<ConversationInfo> toUpdate = new ArrayList<>();
            List<ConversationInfo> toRemove = new ArrayList<>();

            // A null or empty memory list makes every server group an addition.
            if (conversationList != null && conversationList.size() > 0) {
                for (ConversationInfo conversationInfo : conversationList) {
                    String targetId = "";
                    if (conversationInfo.conversation != null){
                        targetId = conversationInfo.conversation.target;
                    }
                    if (conversationInfo.conversation != null && conversationInfo.conversation.isGroup() && !TextUtils.isEmpty(targetId)) {
                        if (groupsFromServer.contains(targetId)) {
                            // remove(Object) drops only one occurrence, so a target the server
                            // lists twice is also left in the list and ends up in toAdd.
                            groupsFromServer.remove(targetId);
                            toUpdate.add(conversationInfo);
                        } else {
                            toRemove.add(conversationInfo);
                        }
                    }
                }
            }
            toAdd.addAll(groupsFromServer);
            for (String str : toAdd) {
                IMLogUtil.xlogD("handleGroupList toAdd:" + str);
            }
            for (ConversationInfo conversationInfo : toRemove) {
                IMLogUtil.xlogD("handleGroupList toRemove:" + conversationInfo.conversation.target);

            }
            for (ConversationInfo conversationInfo : toUpdate) {
                IMLogUtil.xlogD("OneMTIM updateConversation " + conversationInfo.conversation.target);
                ChatManager.Instance().getGroupInfo(conversationInfo.conversation.target, true);//拉群信息
            }

            for (String str : toAdd) {
                IMLogUtil.xlogD("OneMTIM insertNewConversation " + str);
                insertNewConversation(str);
            }

            for (ConversationInfo conversationInfo : toRemove) {
                if (conversationInfo.conversation != null) {
                    ChatManager.Instance().clearUnreadStatusNoNotify(conversationInfo.conversation, true);//清除未读
                    IMLogUtil.xlogD("OneMTIM removeConversation " + conversationInfo.conversation.target);
                    ChatManager.Instance().removeConversation(conversationInfo.conversation, true);
                    // This clears the saved last conversation only when it is the removed group.
                    SharedPrefRepository.clearConversation(conversationInfo.conversation);
                }
            }
        }catch (Exception e){
            // An exception stops the remaining steps, and changes already made stay applied.
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 插入一个群到会话列表
     */
    private void insertNewConversation(String groupID) {
        // Creates the group conversation at the current line, with the local clock time rather
        // than the server-adjusted time. It then fetches the group info, pins the conversation and
        // notifies the add-conversation listeners, in that order.
        int conversationType = Conversation.ConversationType.Group.getValue();
        int line = Config.getLine();
        long timestrap = System.currentTimeMillis();
        ChatManager.Instance().insertConversationToConverationList(conversationType, groupID, line, timestrap);
        Conversation conversation = new Conversation(Conversation.ConversationType.Group, groupID, line);
        ChatManager.Instance().getGroupInfo(groupID,true);//必须调用， 重置会话群信息
        ChatManager.Instance().setConversationTop(conversation, true);//置顶会话
        ChatManager.Instance().notifyAddConversationListener(conversation);
    }
}
