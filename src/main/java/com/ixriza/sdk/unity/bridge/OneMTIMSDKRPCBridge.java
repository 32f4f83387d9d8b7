/*
 * Connects the chat client OneMTIMInner to a caller that sends JSON requests, with one u3d_ method
 * for each operation. Each method reads its parameters from the request's nested "args" object and
 * usually turns the "conversation" JSON string into an IMConversation built from its "type" and
 * "target". It then calls OneMTIMInner. Replies and events go back as maps through
 * OneMTSDKUnityBridge.SDK2Unity, paired with a request object so each reply reaches the right
 * caller; u3d_getMessageListSync is the only method that hands data back as a return value, and
 * every other method returns null. The connection, message and conversation listeners are
 * registered only by u3d_init, which also stores its request in the shared static initArgs used
 * for all of those events. Parse errors are caught and logged, so a malformed request gets no
 * reply at all.
 */
package com.ixriza.sdk.unity.bridge;

import com.ixriza.im.client.model.UnreadCount;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.entry.IMAudioMessageListener;
import com.ixriza.im.entry.IMBasicCallback;
import com.ixriza.im.entry.IMConnectionListener;
import com.ixriza.im.entry.IMConversation;
import com.ixriza.im.entry.IMConversationListener;
import com.ixriza.im.entry.IMGroupInfo;
import com.ixriza.im.entry.IMGroupInfoListener;
import com.ixriza.im.entry.IMHistoryMessagesCallback;
import com.ixriza.im.entry.IMLanguageChannelCallback;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.entry.IMMessage;
import com.ixriza.im.entry.IMMessageReceiver;
import com.ixriza.im.entry.IMSendMessageCallback;
import com.ixriza.im.entry.IMTranslationCallback;
import com.ixriza.im.entry.IMUserInfoListener;
import com.ixriza.im.entry.OneMTIMInner;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneMTIMSDKRPCBridge {
    /**
     * Holds the request object from the most recent u3d_init call. The init listeners read this
     * field when an event fires, not when they were created. A second u3d_init call therefore
     * redirects events from listeners that were registered earlier too.
     */
    private static JSONObject initArgs;

    /**
     * Registers one connection listener, one message receiver and one conversation listener with
     * OneMTIMInner. Each event becomes a map tagged with "delegateType" so a single receiver on
     * the other side can tell the kinds apart: "0" is a connection status change, "1" received
     * messages, "2" updated messages, and "3", "4" and "5" are changed, added and removed
     * conversations. List payloads are serialized to one JSON string with GsonUtil, so every value
     * in these maps is a string.
     */
    Object u3d_init(JSONObject args) {
        initArgs = args;
        OneMTIMInner.init(new IMConnectionListener() {
                              // Sends the status int as a decimal string, so status 3 arrives as
                              // "3", next to the message text unchanged.
                              @Override
                              public void onConnectionStatusChanged(final int status, final String message) {
                                  Map map = new HashMap(3);
                                  map.put("status", String.valueOf(status));
                                  map.put("message", message);
                                  map.put("delegateType", "0");
                                  // Catches any failure in delivery and only prints it, so an
                                  // exception thrown by SDK2Unity never propagates back into
                                  // OneMTIMInner's listener call. Every listener and callback
                                  // below follows the same pattern except the history callback in
                                  // u3d_getMessageList.
                                  try {
                                      OneMTSDKUnityBridge.SDK2Unity(initArgs, map);
                                  } catch (Throwable e) {
                                      e.printStackTrace();
                                  }
                              }
                          }, new IMMessageReceiver() {
                              // Sends the whole batch in one call as a JSON array string under
                              // "messages", rather than one call per message.
                              @Override
                              public void onReceivedMessage(final List<IMMessage> list) {
                                  IMLogUtil.xlogD("获取到消息："+list.size());
                                  Map map = new HashMap(2);
                                  // GsonUtil serializes the full IMMessage objects, so every field
                                  // Gson can see on IMMessage reaches the receiver.
                                  map.put("messages", GsonUtil.toJsonStr(list));
                                  map.put("delegateType", "1");
                                  IMLogUtil.xlogD("获取到消息：json转换完成");
                                  try {
                                      OneMTSDKUnityBridge.SDK2Unity(initArgs, map);
                                  } catch (Throwable e) {
                                      e.printStackTrace();
                                  }

                              }

                              // Uses the same "messages" payload as received messages. Only
                              // delegateType "2" tells the receiver that these are updates to
                              // messages it already has.
                              @Override
                              public void onMessageUpdated(List<IMMessage> list) {
                                  Map map = new HashMap(2);
                                  map.put("messages", GsonUtil.toJsonStr(list));
                                  map.put("delegateType", "2");
                                  try {
                                      OneMTSDKUnityBridge.SDK2Unity(initArgs, map);
                                  } catch (Throwable e) {
                                      e.printStackTrace();
                                  }
                              }
                          }, new IMConversationListener() {
                              // The three conversation callbacks share the "conversations" key and
                              // differ only in delegateType, so a receiver must branch on that tag
                              // and not on the keys present.
                              @Override
                              public void onConversationChanged(List<IMConversation> list) {
                                  Map map = new HashMap(2);
                                  map.put("conversations", GsonUtil.toJsonStr(list));
                                  map.put("delegateType", "3");
                                  try {
                                      OneMTSDKUnityBridge.SDK2Unity(initArgs, map);
                                  } catch (Throwable e) {
                                      e.printStackTrace();
                                  }
                              }

                              // Added conversations are tagged "4".
                              @Override
                              public void onConversationAdded(List<IMConversation> list) {
                                  Map map = new HashMap(2);
                                  map.put("conversations", GsonUtil.toJsonStr(list));
                                  map.put("delegateType", "4");
                                  try {
                                      OneMTSDKUnityBridge.SDK2Unity(initArgs, map);
                                  } catch (Throwable e) {
                                      e.printStackTrace();
                                  }
                              }

                              // Removed conversations are tagged "5".
                              @Override
                              public void onConversationRemoved(List<IMConversation> list) {
                                  Map map = new HashMap(2);
                                  map.put("conversations", GsonUtil.toJsonStr(list));
                                  map.put("delegateType", "5");
                                  try {
                                      OneMTSDKUnityBridge.SDK2Unity(initArgs, map);
                                  } catch (Throwable e) {
                                      e.printStackTrace();
                                  }
                              }
                          }
        );
        return null;
    }

    /**
     * Ignores the request object and sends no reply from here. Any effect of login can reach the
     * caller only through the listeners registered in u3d_init.
     */
    Object u3d_login(JSONObject args) {
        OneMTIMInner.login();
        return null;
    }

    /**
     * Sets the default conversation. This method catches Throwable, where the others catch
     * Exception, so errors as well as exceptions are logged through LogUtil.d and nothing is sent
     * back.
     */
    Object u3d_setDefaultConversation(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            String conversationJson = jsonObject.getString("conversation");
            // Parses "conversation" a second time because it is itself a JSON string inside
            // "args". For example, "args": {"conversation": "{\"type\":1,\"target\":\"g42\"}"}
            // yields IMConversation(1, "g42"). A missing "type" or "target" throws and skips the
            // call below.
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            OneMTIMInner.setDefaultConversation(conversation);
        } catch (Throwable t) {
            LogUtil.d(t.getMessage());
        }
        return null;
    }

    /**
     * Logs out using the required "cleanSession" flag. If the flag is missing, or is neither a
     * boolean nor the string "true" or "false", org.json throws before logout is reached and the
     * session stays as it was.
     */
    Object u3d_logout(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            Boolean cleanSession = jsonObject.getBoolean("cleanSession");
            OneMTIMInner.logout(cleanSession);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Only starts the fetch: nothing is sent back from this method and the request object is not
     * read.
     */
    Object u3d_getRecentConversationList(JSONObject args) {
        OneMTIMInner.getRecentConversationList();
        return null;
    }

    /**
     * Fetches history asynchronously. It reads conversation, startIndex, count and queryOlder from
     * "args", but reads "callback" and "startMessageId" from the top-level request. It replies
     * once with the messages, a hasMore flag and the conversation string.
     */
    Object u3d_getMessageList(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            final String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            long startIndex = jsonObject.getLong("startIndex");
            int pullCnt = jsonObject.getInt("count");
            // A "callback" value of 0 or less passes a null IMHistoryMessagesCallback, so the
            // fetch still runs but no reply is sent. A missing "callback" key throws and aborts
            // the whole request.
            int requestCallback = args.getInt("callback");
            boolean queryOlder = jsonObject.getBoolean("queryOlder");
            IMHistoryMessagesCallback callback = requestCallback > 0 ? new IMHistoryMessagesCallback() {
                @Override
                public void onMessagesLoaded(List<IMMessage> list) {
                    IMLogUtil.xlogD("onMessagesLoaded："+list.size());
                    Map map = new HashMap(3);
                    map.put("messages", GsonUtil.toJsonStr(list));
                    // Sets hasMore to true whenever the batch is non-empty, so 20 loaded messages
                    // give true and 0 give false; it is never compared against the requested
                    // count.
                    map.put("hasMore", list.size() > 0);
                    // Echoes the original conversation string so the receiver can match this batch
                    // to the conversation it asked about.
                    map.put("conversation", conversationJson);
                    IMLogUtil.xlogD("onMessagesLoaded：json转换完成");
                    OneMTSDKUnityBridge.SDK2Unity(args, map);
                }
            } : null;
              // Defaults to -1 when the top-level request has no "startMessageId". In that case
              // startIndex, count and queryOlder alone describe the range.
              long msgId = -1;
            if (args.has("startMessageId")){
                msgId = args.getLong("startMessageId");
            }
            OneMTIMInner.getMessageList(conversation, msgId, startIndex, queryOlder, pullCnt, callback);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Runs the blocking form of u3d_getMessageList with the same parameters except "callback". The
     * messages come back as a JSON array string return value instead of through SDK2Unity.
     */
    Object u3d_getMessageListSync(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            long startIndex = jsonObject.getLong("startIndex");
            int pullCnt = jsonObject.getInt("count");
            boolean queryOlder = jsonObject.getBoolean("queryOlder");
              long msgId = -1;
            if (args.has("startMessageId")){
                msgId = args.getLong("startMessageId");
            }
            List<IMMessage> messages = OneMTIMInner.getMessageListSync(conversation, msgId, startIndex, queryOlder, pullCnt);
            // Turns both a null and an empty result into "[]", so a successful call always yields
            // a JSON array. Null is returned only when parsing or the fetch throws, which lets the
            // caller tell a failure apart from an empty history.
            if(messages != null && messages.size() > 0){
                return GsonUtil.toJsonStr(messages);
            }else {
                return "[]";
            }
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
            return null;
        }
    }

    /**
     * Clears the unread state of the conversation given in "args". Nothing is sent back, so the
     * caller learns of the change only through other events.
     */
    Object u3d_clearUnreadStatus(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            OneMTIMInner.clearUnreadStatus(conversation);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Reads the unread count synchronously but still delivers it through SDK2Unity, under
     * "unreadInfo" as a JSON string together with the echoed conversation string, and returns
     * null.
     */
    Object u3d_getUnreadCount(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            UnreadCount unreadCount = OneMTIMInner.getUnreadCount(conversation);
            Map m = new HashMap(3);
            m.put("unreadInfo", GsonUtil.toJsonStr(unreadCount));
            m.put("conversation", conversationJson);
            OneMTSDKUnityBridge.SDK2Unity(args, m);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Removes the conversation. The required "clearMsg" boolean is passed straight through, and a
     * missing flag throws before anything is removed.
     */
    Object u3d_removeConversation(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            OneMTIMInner.removeConversation(conversation, jsonObject.getBoolean("clearMsg"));
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Inserts the conversation parsed from "args". No reply is sent.
     */
    Object u3d_insertConversation(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            OneMTIMInner.insertConversation(conversation);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Exports logs without reading the request. Only an exception from OneMTIMInner is logged, and
     * nothing is sent back.
     */
    Object u3d_exportLogs(JSONObject args) {
        try {
            OneMTIMInner.exportLogs();
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Sends a sticker. "localPath", "remoteUrl" and "extra" must all be present, because getString
     * throws on a missing key and the send is then skipped without any reply. The outcome is
     * "result" 1 on success, or 0 with "errorCode" on failure; both values are numbers, not
     * strings.
     */
    Object u3d_sendStickerMessage(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");

            String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));

            String localPath = jsonObject.getString("localPath");
            String remoteUrl = jsonObject.getString("remoteUrl");
            String extra = jsonObject.getString("extra");
            // The callback captures this request object, so the outcome is routed back to the
            // request that started the send even when several sends overlap.
            OneMTIMInner.sendStickerMessage(conversation, localPath, remoteUrl, extra, new IMSendMessageCallback() {
                @Override
                public void onSuccess() {
                    Map m = new HashMap(1);
                    m.put("result", 1);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int code) {
                    Map m = new HashMap(2);
                    m.put("errorCode", code);
                    m.put("result", 0);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Sends text from "content", with "extra" also required. The reply has the same shape as for
     * stickers: "result" 1, or 0 plus "errorCode".
     */
    Object u3d_sendTextMessage(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");

            String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            String extra = jsonObject.getString("extra");
            OneMTIMInner.sendTextMessage(conversation, jsonObject.getString("content"), extra, new IMSendMessageCallback() {
                @Override
                public void onSuccess() {
                    Map m = new HashMap(1);
                    m.put("result", 1);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int code) {
                    Map m = new HashMap(1);
                    m.put("errorCode", code);
                    m.put("result", 0);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Sends audio from the "localUrl" path with an integer "duration". A non-numeric duration
     * throws during parsing, and then nothing is sent. The reply has the same result shape as the
     * other send methods.
     */
    Object u3d_sendAudioMessage(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");

            String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            String extra = jsonObject.getString("extra");
            OneMTIMInner.sendAudioMessage(conversation, jsonObject.getString("localUrl"), jsonObject.getInt("duration"), extra, new IMSendMessageCallback() {
                @Override
                public void onSuccess() {
                    Map m = new HashMap(1);
                    m.put("result", 1);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int code) {
                    Map m = new HashMap(2);
                    m.put("errorCode", code);
                    m.put("result", 0);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Sends a custom message. "content", "pushContent" and "extra" are all required strings, and
     * the reply has the same result shape as the other sends.
     */
    Object u3d_sendCustomMessage(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");

            String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            String extra = jsonObject.getString("extra");
            OneMTIMInner.sendCustomMessage(conversation, jsonObject.getString("content"), jsonObject.getString("pushContent"), extra, new IMSendMessageCallback() {
                @Override
                public void onSuccess() {
                    Map m = new HashMap(1);
                    m.put("result", 1);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int code) {
                    Map m = new HashMap(1);
                    m.put("errorCode", code);
                    m.put("result", 0);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Fetches group info for "groupId" and sends it back under "groupInfo" as a JSON string
     * produced by GsonUtil.
     */
    Object u3d_getGroupInfo(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            String groupId = jsonObject.getString("groupId");
            OneMTIMInner.getGroupInfo(groupId, new IMGroupInfoListener() {
                @Override
                public void onGroupInfoFetched(IMGroupInfo groupInfo) {
                    Map m = new HashMap(1);
                    m.put("groupInfo", GsonUtil.toJsonStr(groupInfo));
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Fetches user info. Both "userId" and "groupId" are required, so a request without a group
     * fails at parsing and gets no reply. The result is sent as a JSON string under "userInfo".
     */
    Object u3d_getUserInfo(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            String userId = jsonObject.getString("userId");
            String groupId = jsonObject.getString("groupId");
            OneMTIMInner.getUserInfo(userId, groupId, new IMUserInfoListener() {
                @Override
                public void onUserInfoFetched(UserInfo info) {
                    Map m = new HashMap(1);
                    m.put("userInfo", GsonUtil.toJsonStr(info));
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }


        return null;
    }

    /**
     * Plays an audio message. The message is rebuilt with Gson from the JSON string in "message",
     * so its fields must match IMMessage's. Progress events are tagged with "type": "0" for
     * download progress, "1" while playing and "2" on error. Every value, including messageId, is
     * sent as a string.
     */
    Object u3d_playAudio(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            String messageJson = jsonObject.getString("message");
            IMMessage message = GsonUtil.fromJsonStr(messageJson, IMMessage.class);
            OneMTIMInner.playAudio(message, new IMAudioMessageListener() {

                // Sends byPercent under "status" as a decimal string, so 45 arrives as "45".
                @Override
                public void onDownload(long id, int byPercent) {
                    Map m = new HashMap(4);
                    m.put("messageId", String.valueOf(id));
                    m.put("status", String.valueOf(byPercent));
                    m.put("type", "0");

                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // Sends samplingRate under "volume" and duration under "playedTime", both as
                // decimal strings. For example, 0.5f becomes "0.5" and 1200 becomes "1200".
                @Override
                public void onPlaying(long id, float samplingRate, long duration) {
                    Map m = new HashMap(6);
                    m.put("messageId", String.valueOf(id));
                    m.put("volume", String.valueOf(samplingRate));
                    m.put("playedTime", String.valueOf(duration));
                    m.put("type", "1");

                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // Sends errorCode as a string here, whereas the send methods put it in the map as
                // an int.
                @Override
                public void onError(long id, int errorCode) {
                    Map m = new HashMap(4);
                    m.put("messageId", String.valueOf(id));
                    m.put("errorCode", String.valueOf(errorCode));
                    m.put("type", "2");

                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }


        return null;
    }

    /**
     * Stops playback without reading the request and sends no reply.
     */
    Object u3d_stopAudio(JSONObject args) {
        try {
            OneMTIMInner.stopAudio();
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Translates messages. It reads "bizType", a JSON array of message ids under "messageUids" and
     * the conversation, and returns the translation array as a string under "translationResult".
     */
    Object u3d_translate(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");

            String messageType = jsonObject.getString("bizType");
            // Reads each entry with getString and keeps the array's order, so ["a1","b2"] becomes
            // the list [a1, b2]. An empty array passes an empty list.
            JSONArray datas = jsonObject.getJSONArray("messageUids");
            List<String> messageUids = new ArrayList<>(datas.length());
            for (int i = 0; i < datas.length(); i++) {
                messageUids.add(datas.getString(i));
            }

            String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            OneMTIMInner.translate(conversation, messageType, messageUids, new IMTranslationCallback() {
                @Override
                public void onTranslated(JSONArray result) {
                    Map m = new HashMap(2);
                    m.put("translationResult", result.toString());
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Reports a message. The target and the conversation type come from separate "target" and
     * "conversationType" fields, not from a conversation JSON string. The reply's "result" is the
     * string "true" or "false".
     */
    Object u3d_report(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");

            String target = jsonObject.getString("target");
            int targetType = jsonObject.getInt("conversationType");
            // messageId (the message's uid on the chat server) is a long, as the ids elsewhere.
            long messageId = jsonObject.getLong("messageId");
            OneMTIMInner.report(target, targetType, messageId, new IMBasicCallback() {
                @Override
                public void onSuccess() {
                    Map m = new HashMap(2);
                    m.put("result", "true");
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    Map m = new HashMap(2);
                    m.put("result", "false");
                    // Concatenating with "" turns a null errorMsg into the text "null", so
                    // "errorMsg" is never a null value.
                    m.put("errorMsg", "" + errorMsg);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Fetches language channel groups without reading "args". On success the reply carries the raw
     * JSON from OneMTIMInner under "rspData" with "result" "true"; on failure it carries
     * "errorMsg" with "result" "false".
     */
    Object u3d_fetchLanguageChannelGroups(JSONObject args) {
        try {
            OneMTIMInner.fetchLanguageChannelGroups(new IMLanguageChannelCallback() {
                @Override
                public void onFailure(String errorMsg) {
                    Map m = new HashMap(2);
                    m.put("result", "false");
                    m.put("errorMsg", "" + errorMsg);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String langChannelsJson) {
                    Map m = new HashMap(2);
                    m.put("result", "true");
                    m.put("rspData", "" + langChannelsJson);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Fetches the language channels for the integer "index". The reply has the same shape as
     * u3d_fetchLanguageChannelGroups.
     */
    Object u3d_fetchLanguageChannels(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            int index = jsonObject.getInt("index");
            OneMTIMInner.fetchLanguageChannels(index, new IMLanguageChannelCallback() {
                @Override
                public void onFailure(String errorMsg) {
                    Map m = new HashMap(2);
                    m.put("result", "false");
                    m.put("errorMsg", "" + errorMsg);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String langChannelsJson) {
                    Map m = new HashMap(2);
                    m.put("result", "true");
                    m.put("rspData", "" + langChannelsJson);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Switches to the language channel named by "channel". The reply has the same "result",
     * "rspData" and "errorMsg" shape as the other language channel methods.
     */
    Object u3d_changeLanguageChannel(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            String channel = jsonObject.getString("channel");
            OneMTIMInner.changeLanguageChannel(channel, new IMLanguageChannelCallback() {
                @Override
                public void onFailure(String errorMsg) {
                    Map m = new HashMap(2);
                    m.put("result", "false");
                    m.put("errorMsg", "" + errorMsg);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String langChannelsJson) {
                    Map m = new HashMap(2);
                    m.put("result", "true");
                    m.put("rspData", "" + langChannelsJson);
                    try {
                        OneMTSDKUnityBridge.SDK2Unity(args, m);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    /**
     * Saves the "draft" text for the conversation in "args". Both keys are required, and nothing
     * is sent back.
     */
    Object u3d_saveDraft(JSONObject args) {
        try {
            JSONObject jsonObject = args.getJSONObject("args");
            String draft = jsonObject.getString("draft");
            String conversationJson = jsonObject.getString("conversation");
            JSONObject conversationObject = new JSONObject(conversationJson);
            IMConversation conversation = new IMConversation(conversationObject.getInt("type"), conversationObject.getString("target"));
            OneMTIMInner.saveDraft(conversation, draft);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }



}
