/*
 * Builds flat key/value maps for IM analytics events and forwards each one to ReportProvider under
 * the topic sdk_im with an event name. Each public report method creates a fresh HashMap, turns
 * numeric or boolean inputs into report strings or ints, and sends it. Every method catches
 * exceptions, and the sensitive-word method catches any Throwable, so a failed report is printed
 * and dropped and never reaches the caller. Only the send-message report is gated by the
 * message-report switch from SwitchManager, and the send-message and sensitive-word reports look
 * up group info through ChatManager.
 */
package com.ixriza.im.chat.datareport;

import android.text.TextUtils;

import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Static-only helper with no instance state.
 */
public class DataReportUtil {
    /**
     * Topic for every event sent through reportDataKafka.
     */
    public static final String TOPIC = "sdk_im";
    /**
     * Event names, passed as the second argument with each report.
     */
    public static final String EVENT_NAME_LONGCONNECTION = "longconnection";
    public static final String EVENT_NAME_USERAUTHENTICATION = "userauthentication";
    public static final String EVENT_NAME_SENDMESSAGE = "sendmessage";
    public static final String EVENT_NAME_TRANSLATECLICK = "translateclick";
    public static final String EVENT_NAME_SENSITIVEWORD = "sensitiveword";
    public static final String EVENT_NAME_ADDBLACKLISTCLICK = "addblacklistclick";
    public static final String EVENT_NAME_REMOVEDBOTTONCLICK = "removedbottonclick";
    public static final String EVENT_NAME_REMOVEDBLACKLIST = "removedblacklist";
    public static final String EVENT_NAME_COMFIRMBLACKLISTED = "confirmblacklisted";
    public static final String EVENT_NAME_CANCLEBLACKLISTED = "cancleblacklisted";
    public static final String EVENT_NAME_REPORTCLICK = "reportclick";
    public static final String EVENT_NAME_CONFIRMREPORT = "confirmreport";
    public static final String EVENT_NAME_CANCLEREPORT = "cancelreport";
    public static final String EVENT_NAME_SHARECLICK = "shareclick";
    public static final String EVENT_NAME_USERSETTINGCLICK = "usersettingclick";

    /**
     * Map keys shared across several events; other keys are written inline in each method.
     */
    public static final String KEY_TYPES = "types";
    public static final String KEY_RESULT = "result";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_RESENDMESSAGEID = "resendmessageid";
    public static final String KEY_REPORTEDUID = "reporteduid";
    public static final String KEY_REPORTUID = "reportuid";
    public static final String KEY_ISRESEND = "isresend";

    public static final String VALUE_ISRESEND_1 = "1";
    public static final String VALUE_ISRESEND_0 = "0";
    public static final String VALUE_TYPES_PRIVATECHAT = "privatechat";
    public static final String VALUE_TYPES_FIXEDGROUPCHAT = "fixedgroupchat";
    public static final String VALUE_RESULT_SUCCESS = "success";
    public static final String VALUE_RESULT_FAIL = "fail";
    public static final String VALUE_RESULT_SENDTIMEOUT = "sendtimeout";
    public static final String VALUE_RESULT_BANNED = "banned";
    public static final String VALUE_RESULT_OTHER = "other";
    public static final String VALUE_SOURCE_KEYBOARDBOTTON = "keyboardbotton";
    public static final String VALUE_SOURCE_SENDBOTTON = "sendbotton";

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_SENDTIMEOUT = 1;
    public static final int RESULT_BANNED = 2;
    public static final int RESULT_OHTER = 3;
    public static final int TYPES_PRIVATECHAT = 0;
    public static final int TYPES_FIXEDGROUPCHAT = 1;

    //来源 （0：会话列表，1：社区聊天界面）
    public static final int SOURCE_CONVERSATIONLIST = 0;
    public static final int SOURCE_COMMUNITYCHAT = 1;

    //翻译源头 （0：翻译快捷入口，1：长按按钮）
    public static final int SOURCE_TRANSLATIONSHORTCUT = 0;
    public static final int SOURCE_LONGPRESSBUTTON = 1;


    /**
     * Single exit for all events; adds the fixed topic to every call.
     */
    private static void reportDataKafka(String event, Map<String, Object> map) {
        ReportProvider.reportBusinessDataToKafka(TOPIC, event, map);
    }

    /**
     * Read on every call, so a switch change applies to the next send-message report.
     */
    public static boolean isMsgCanReport() {
        return SwitchManager.getInstance().getMsgReport();
    }


    /**
     * 埋点长连接
     *
     * @param source
     * @param status
     * @param sendtime (第一次起连的时间)
     * @param uid
     */
    public static void reportLongconnection(int source, int status, long sendtime, String uid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Maps connection status codes to names; any code not listed, such as -7 or 0, becomes
            // connectfail. Example: -4 gives severdown and -5 gives tokenincorrect.
            String statusName = status == 1 ? "connected" :
                    (status == -2 ? "disconnect" :
                                    (status == -1 ? "unconnected" :
                                            (status == -3 ? "rejected" :
                                                    (status == -5 ? "tokenincorrect" :
                                                            (status == -6 ? "secretkeymismaych" :
                                                                    (status == -4 ? "severdown" : "connectfail"))))));

            map.put("status", statusName);
            // sendtime is whatever the caller passes, and receivtime is the moment of this call,
            // so the two differ when the caller passes an earlier start time.
            map.put("sendtime", sendtime);
            map.put("receivtime", System.currentTimeMillis());
            map.put("uid", uid);
            DataReportUtil.reportDataKafka(EVENT_NAME_LONGCONNECTION, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 用户身份验证
     *
     * @param result
     * @param uid
     */
    public static void reportUserAuthentication(boolean result, String uid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // true is sent as success and false as fail.
            map.put(KEY_RESULT, result ? VALUE_RESULT_SUCCESS : VALUE_RESULT_FAIL);
            map.put("uid", uid);
            DataReportUtil.reportDataKafka(EVENT_NAME_USERAUTHENTICATION, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息发送埋点
     *
     * @param isResend    是否为重新发送
     * @param types       聊天类型
     * @param messageid   消息ID
     * @param sendTime
     * @param receiveTime （收到回调时间）
     * @param result
     * @param targetUid
     * @param uid
     * @param contentType
     * @param content
     */
    public static void reportSendmessage(boolean isResend, Conversation.ConversationType types, long messageid,
                                         long sendTime, long receiveTime, int result, String targetUid, String uid, int contentType, String content) {
        // Returns before any work when the message-report switch is off.
        if (!isMsgCanReport()) {
            return;
        }
        try {
            Map<String, Object> map = new HashMap<>();
            map.put(KEY_SOURCE, VALUE_SOURCE_SENDBOTTON);
            // The resend flag goes in as int 1 or 0.
            map.put(KEY_ISRESEND, isResend ? 1 : 0);
            String groupChatType = "";
            // Only Single counts as privatechat; every other conversation type is reported as
            // groupchat.
            map.put(KEY_TYPES, types == Conversation.ConversationType.Single ? VALUE_TYPES_PRIVATECHAT : "groupchat");
            // The same message id is written under both resendmessageid and messageid.
            map.put(KEY_RESENDMESSAGEID, messageid);
            map.put("messageid", messageid);
            map.put("sendtime", sendTime);
            map.put("receivtime", receiveTime);
            // The int result is stored as passed, not turned into a string.
            map.put(KEY_RESULT, result);
            map.put("targetuid", targetUid);
            map.put("uid", uid);
            String contentName = "";
            // Content types 1, 2 and 1003 map to text, voice and share; any other type sends an
            // empty string.
            if (contentType == 1) {
                contentName = "text";
            } else if (contentType == 2) {
                contentName = "voice";
            } else if (contentType == 1003) {
                contentName = "share";
            }
            map.put("contenttype", contentName);
            // For groups the chat type is the bizType of the group's text/voice level extra, or
            // empty when that extra is null; other conversation types send privatechat. Any
            // exception here, including one from the group lookup, goes to the catch and the event
            // is not sent.
            if (types == Conversation.ConversationType.Group) {
                GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(targetUid, false);
                groupChatType = groupInfo.groupTextVoiceLevelExtra != null ? groupInfo.groupTextVoiceLevelExtra.bizType : "";
            } else {
                groupChatType = VALUE_TYPES_PRIVATECHAT;
            }
            map.put("groupchattype", groupChatType);
            // contentname is always sent empty for this event.
            map.put("contentname", "");
            map.put("content", content);
            DataReportUtil.reportDataKafka(EVENT_NAME_SENDMESSAGE, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 翻译埋点
     *
     * @param translateSelect (翻译源头 （0：翻译快捷入口，其他：长按按钮）)
     * @param messageid
     * @param uid
     */
    public static void reportTranslateclick(int translateSelect, long messageid, String uid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Only 0 counts as the shortcut; any other value reports longpressbutton.
            map.put(KEY_SOURCE, translateSelect == SOURCE_TRANSLATIONSHORTCUT ? "translationshortcut" : "longpressbutton");
            map.put("messageid", messageid);
            map.put("uid", uid);
            DataReportUtil.reportDataKafka(EVENT_NAME_TRANSLATECLICK, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送消息加入黑名单埋点按钮
     *
     * @param blackenedUid
     * @param addBlackuid
     */
    public static void reportAddblacklistclick(String blackenedUid, String addBlackuid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Both uids go in as passed; HashMap keeps null values, so a null uid is sent as null.
            map.put("blackeneduid", blackenedUid);
            map.put("addblackuid", addBlackuid);
            DataReportUtil.reportDataKafka(EVENT_NAME_ADDBLACKLISTCLICK, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认加入黑名单
     *
     * @param confirmresult
     * @param blackenedUid
     * @param addBlackuid
     */
    public static void reportConfirmblacklisted(boolean confirmresult, String blackenedUid, String addBlackuid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // The boolean becomes success or fail.
            map.put("confirmresult", confirmresult ? VALUE_RESULT_SUCCESS : VALUE_RESULT_FAIL);
            map.put("blackeneduid", blackenedUid);
            map.put("addblackuid", addBlackuid);
            DataReportUtil.reportDataKafka(EVENT_NAME_COMFIRMBLACKLISTED, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击取消加入黑名单
     *
     * @param blackenedUid
     * @param addBlackuid
     */
    public static void reportCancleblackListed(String blackenedUid, String addBlackuid) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("blackeneduid", blackenedUid);
            map.put("addblackuid", addBlackuid);
            DataReportUtil.reportDataKafka(EVENT_NAME_CANCLEBLACKLISTED, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除黑名单
     *
     * @param addBlackuid
     */
    public static void reportRemovedblackList(String addBlackuid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Only the uid of the user who blacklisted is sent for this event.
            map.put("addblackuid", addBlackuid);
            DataReportUtil.reportDataKafka(EVENT_NAME_REMOVEDBLACKLIST, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除黑名单按钮点击
     *
     * @param removedUid
     * @param addBlackuid
     */
    public static void reportRemovedbottonClick(String removedUid, String addBlackuid) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("removeduid", removedUid);
            map.put("addblackuid", addBlackuid);
            DataReportUtil.reportDataKafka(EVENT_NAME_REMOVEDBOTTONCLICK, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 举报点击
     *
     * @param reportedUid
     * @param reportUid
     * @param messageid
     */
    public static void reportReportClick(String reportedUid, String reportUid, long messageid) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Uses the same KEY_REPORTEDUID and KEY_REPORTUID keys as the confirm and cancel
            // report events.
            map.put(KEY_REPORTEDUID, reportedUid);
            map.put(KEY_REPORTUID, reportUid);
            map.put("messageid", messageid);
            DataReportUtil.reportDataKafka(EVENT_NAME_REPORTCLICK, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 确认举报
     *
     * @param reportedUid
     * @param reportUid
     * @param confirmResult
     * @param messageid
     */
    public static void reportConfirmReport(String reportedUid, String reportUid, boolean confirmResult, long messageid) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put(KEY_REPORTEDUID, reportedUid);
            map.put(KEY_REPORTUID, reportUid);
            map.put("messageid", messageid);
            // Unlike the click and cancel events, this one adds confirmresult.
            map.put("confirmresult", confirmResult ? VALUE_RESULT_SUCCESS : VALUE_RESULT_FAIL);
            DataReportUtil.reportDataKafka(EVENT_NAME_CONFIRMREPORT, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消举报
     *
     * @param reportedUid
     * @param reportUid
     * @param messageid
     */
    public static void reportCancelReport(String reportedUid, String reportUid, long messageid) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put(KEY_REPORTEDUID, reportedUid);
            map.put(KEY_REPORTUID, reportUid);
            map.put("messageid", messageid);
            DataReportUtil.reportDataKafka(EVENT_NAME_CANCLEREPORT, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享点击
     *
     * @param uid
     * @param messageid
     * @param contentname (分享内容)
     */
    public static void reportShareClick(String uid, long messageid, String contentname) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("uid", uid);
            map.put("messageid", messageid);
            // Null or empty names are sent as an empty string.
            map.put("contentname", TextUtils.isEmpty(contentname) ? "" : contentname);
            DataReportUtil.reportDataKafka(EVENT_NAME_SHARECLICK, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户设置点击
     *
     * @param uid
     * @param type（1.自动翻译，2.自动播放音频，3.推送消息，4.vip等级，5.身份头像，6.会话气泡）
     * @param switchs (1/0)
     */
    public static void reportUserSettingClick(String uid, int type, int switchs) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("uid", uid);
            String typeValue = "";
            // Types 1 to 6 map to fixed names; any other type sends an empty string. Example: type
            // 4 sends viplevel.
            if (type == 1) {//自动翻译
                typeValue = "autotranslation";
            } else if (type == 2) {//自动播放声音
                typeValue = "autoplayvoice";
            } else if (type == 3) {//推送消息
                typeValue = "push";
            } else if (type == 4) {//vip等级
                typeValue = "viplevel";
            } else if (type == 5) {//身份头像
                typeValue = "vipavatar";
            } else if (type == 6) {//会话气泡
                typeValue = "vipchatter";
            }
            map.put("type", typeValue);
            // The switch value is stored as the int passed, 1 or 0 per the parameter doc.
            map.put("switch", switchs);
            DataReportUtil.reportDataKafka(EVENT_NAME_USERSETTINGCLICK, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param uid
     * @param messageid
     * @param word（敏感词）
     * @param type
     * @param receiveruid（接收方的uid）
     * @param content      敏感词所在消息
     */
    public static void reportSensitiveWord(String uid, long messageid, String word, Conversation.ConversationType type, String receiveruid, String content) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("uid", uid);
            map.put("messageid", messageid);
            map.put("word", word);
            // The content type is fixed to text for this event.
            map.put("contenttype", "text");
            String groupChatType = "";
            // Group gives groupchat, and every other type gives privatechat, not only Single; in
            // reportSendmessage, by contrast, only Single is privatechat.
            String chatType = type == Conversation.ConversationType.Group ? "groupchat" : "privatechat";
            if (type == Conversation.ConversationType.Group) {
                // The group chat type comes from the receiver's group info bizType, and is empty
                // when the extra is null.
                GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(receiveruid, false);
                groupChatType = groupInfo.groupTextVoiceLevelExtra != null ? groupInfo.groupTextVoiceLevelExtra.bizType : "";
            } else {
                groupChatType = "privatechat";
            }
            map.put(KEY_TYPES, chatType);
            map.put("groupchattype", groupChatType);
            map.put("receiveruid", receiveruid);
            map.put("content", content);
            DataReportUtil.reportDataKafka(EVENT_NAME_SENSITIVEWORD, map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
