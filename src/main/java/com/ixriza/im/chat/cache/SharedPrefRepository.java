/*
 * Static helpers that store the last opened conversation (target, type and bizType) and a review
 * flag under fixed SpManager keys. Group conversations are always saved; other types are saved
 * only while private chat preview is on. clearConversation resets the saved entry only when both
 * target and type match the given conversation.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;

import com.ixriza.im.client.model.Conversation;
import com.ixriza.sdk.core.IxriZaCore;

public class SharedPrefRepository {


    /**
     * 记录当前会话信息
     */
    public static void saveCurrentConversation(int type, String target, String bizType) {
        if (Conversation.ConversationType.Group == Conversation.ConversationType.type(type)) {
            SpManager.getInstance().putStringApply("converation_target", target);
            SpManager.getInstance().putIntApply("converation_type", type);
            SpManager.getInstance().putStringApply("converation_bizType", bizType);
        } else {
            if (SwitchManager.getInstance().getPrivateChatPreview()) {//私聊仅在开启预览时记录会话
                SpManager.getInstance().putStringApply("converation_target", target);
                SpManager.getInstance().putIntApply("converation_type", type);
                SpManager.getInstance().putStringApply("converation_bizType", bizType);
            }
        }
    }

    /**
     * 清空记录的会话信息
     */
    public static void clearLastConversation() {
        // The cleared state is empty strings and type 0, which clearConversation compares against
        // like any saved value.
        SpManager.getInstance().putStringApply("converation_target", "");
        SpManager.getInstance().putIntApply("converation_type", 0);
        SpManager.getInstance().putStringApply("converation_bizType", "");
    }

    public static void clearConversation(Conversation conversation) {
        if (conversation == null) return;
        String conversationTarget = conversation.target;
        // conversation.type must be non-null. Example: saved target "g1" with the group type value
        // stays in place when a private conversation with target "g1" is cleared.
        int conversationType = conversation.type.getValue();
         String cachedTarget = getLastConversationTarget();
         int cachedType = getLastConversationType();
        if (TextUtils.equals(conversationTarget, cachedTarget) && conversationType == cachedType){
            clearLastConversation();
        }
    }

    /**
     * 获取记录的会话target
     */
    public static String getLastConversationTarget() {
        return SpManager.getInstance().getValue("converation_target");
    }

    public static int getLastConversationType() {
        return SpManager.getInstance().getIntValue("converation_type");
    }

    public static String getLastConversationBizType() {
        return SpManager.getInstance().getValue("converation_bizType");
    }


    /**
     * 记录评审状态
     */
    public static void saveReviewStatus() {
        // Stores the value at the moment of the call, so getReviewStatus returns that snapshot and
        // not the live state.
        SpManager.getInstance().putBoolean("review_status", IxriZaCore.isGameReviewing());
    }

    /**
     * 获取评审状态
     */
    public static boolean getReviewStatus() {
        return SpManager.getInstance().getBoolean("review_status");
    }
}
