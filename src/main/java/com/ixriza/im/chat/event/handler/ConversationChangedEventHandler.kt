/*
 * Keeps an in-memory copy of the conversation list and tells the client listener what changed.
 * Incoming ConversationInfo values are converted to IMConversation, and the action code picks the
 * path. Action 5 replaces all group conversations, action 2 removes entries, action 4 clears the
 * copy, and any other action adds or updates entries. Matching relies on IMConversation equality
 * through indexOf and remove.
 */
package com.ixriza.im.chat.event.handler

import com.ixriza.im.chat.IMClientManager
import com.ixriza.im.chat.event.ConversationChangedEvent
import com.ixriza.im.chat.event.ImEvent
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.entry.IMConversation
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.sdk.core.util.GsonUtil

class ConversationChangedEventHandler private constructor() : ImEventHandler() {

    companion object {
        fun instance(): ConversationChangedEventHandler = ConversationChangedEventHandler()
    }

    /**
     * Changed only inside handle, which EventDispatcher runs on the main thread.
     */
    private val conversationList = mutableListOf<IMConversation>()

    override fun handle(event: ImEvent) {
        try {
            if (event is ConversationChangedEvent) {
                // An unchecked cast; a params value that is not a list throws, and the catch below
                // drops the event.
                val conversationInfos = event.params as List<ConversationInfo?>
                // A null info stays null here; most paths filter nulls out later.
                val conversations = conversationInfos.map { it?.toIMConversation() }
                if (event.action == 5) {
                    //更新整个会话列表
                    IMLogUtil.xlogD("syncGroup===start")
                    // Only group-type entries are dropped; other entries stay, and the incoming
                    // list is appended without an equality check.
                    val conversationsToRemove = conversationList.filter {
                        it.type == Conversation.ConversationType.Group.value
                    }
                    if (conversationsToRemove.isNotEmpty()) {
                        IMLogUtil.xlogD("conversationsToRemove===${GsonUtil.toJsonStr(conversationsToRemove)}")
                        conversationList.removeAll(conversationsToRemove)
                        IMClientManager.conversationListener.onConversationRemoved(conversationsToRemove)
                    }
                    val conversationsToAdd = conversations.filterNotNull()
                    if (conversationsToAdd.isNotEmpty()) {
                        IMLogUtil.xlogD("conversationsToAdd===${GsonUtil.toJsonStr(conversationsToAdd)}")
                        conversationList.addAll(conversationsToAdd)
                        IMClientManager.conversationListener.onConversationAdded(conversationsToAdd)
                    }

                    IMLogUtil.xlogD("syncGroup===end")
                } else {
                    if (event.action == 2) {
                        conversations.filterNotNull().forEach {
                            conversationList.remove(it)
                        }
                        IMLogUtil.xlogD("conversationsToRemove===${GsonUtil.toJsonStr(conversations)}")
                        // The listener gets the converted list as it came, nulls included, whether
                        // or not each entry was in the copy.
                        IMClientManager.conversationListener.onConversationRemoved(conversations)
                    } else if (event.action == 4) {
                        // Clears the copy without any listener callback, so listeners keep their
                        // own view.
                        conversationList.clear()
                    } else {
                        val conversationsToAdd = mutableListOf<IMConversation>()
                        val conversationsToUpdate = mutableListOf<IMConversation>()
                        conversations.filterNotNull().forEach {
                            // Example: the copy holds [A, B] and [B', C] arrives, where B' equals
                            // B. B is replaced at index 1 and reported as changed, and C is
                            // appended and reported as added.
                            val index = conversationList.indexOf(it)
                            if (index >= 0) {
                                conversationList[index] = it
                                conversationsToUpdate.add(it)
                            } else {
                                conversationList.add(it)
                                conversationsToAdd.add(it)
                            }
                        }
                        if (conversationsToAdd.isNotEmpty()) {
                            IMLogUtil.xlogD("conversationsToAdd===${GsonUtil.toJsonStr(conversationsToAdd)}")
                            IMClientManager.conversationListener.onConversationAdded(conversationsToAdd)
                        }
                        if (conversationsToUpdate.isNotEmpty()) {
                            IMLogUtil.xlogD("conversationsToUpdate===${GsonUtil.toJsonStr(conversationsToUpdate)}")
                            IMClientManager.conversationListener.onConversationChanged(conversationsToUpdate)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

}
