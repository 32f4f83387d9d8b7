/*
 * Watches long-connection status changes from ChatManager and reacts to each code. On a connect it
 * runs first-connection setup, requests the group list when flagged, and reports the event; on
 * disconnects it resets the connect counter and reports. On codes -5 and -6 it clears cached IM
 * auth data, disconnects and re-requests auth on the work handler, then reconnects with the
 * returned uid and token. The single instance keeps state across callbacks: a connect counter, a
 * retry count, the last connected user id, a start time for reports, and flags deciding what to
 * request or report next.
 */
package com.ixriza.im.chat.connect;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.TopicManager;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.ApiConstants;
import com.ixriza.im.chat.net.api.GetGdprUserListApi;
import com.ixriza.im.chat.net.api.ImAuthCache;
import com.ixriza.im.chat.net.api.RequestMapFactory;
import com.ixriza.im.chat.net.api.result.GdprUserListResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.ImAuthResult;
import com.ixriza.im.chat.push.PushImManager;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.user.SwitchAccountInstance;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnConnectionStatusChangeListener;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.util.CommonUtil;

import java.net.URLDecoder;

public class ConnectDector implements OnConnectionStatusChangeListener {
    /**
     * Connect counter, where -1 means no connect since the last reset. Status 1 pre-increments it,
     * so the first connect sees 0 and later ones see 1 or more; statuses -2 and -7 put it back to
     * -1.
     */
    private int connected = -1;
    /**
     * Set after a connect so that only the first status -1 that follows is reported; later -1
     * callbacks are dropped until the next connect.
     */
    private boolean isSupportReportUnConnect = false;
    /**
     * Starts true so the first connect requests the group list; cleared after that request and set
     * again by statuses -4, -7 and -2.
     */
    private boolean needRequestGroups = true;
    /**
     * Value given to start(); reportConnect uses it as the send time when non-zero, otherwise the
     * current time. Cleared after each connect and before each reconnect from auth.
     */
    private long sendtime = 0;
    /**
     * Chooses the source in reportDisConnected: true reports 0, false reports 1. Set to false
     * before each disconnect this class starts itself.
     */
    private boolean disconnectFromCommunity = true;

    /**
     * Registers the listener once, when the holder class creates the instance.
     */
    private ConnectDector() {
        addConnectListener();
    }

    public void start(long sendtime) {
        this.sendtime = sendtime;
    }

    /**
     * 当前的断连是否来自社区
     * @param isFromCommunity
     */
    public void setDisConnect(boolean isFromCommunity) {
        disconnectFromCommunity = isFromCommunity;
    }

    /**
     * The instance, and with it the listener registration, is created by class initialization on
     * the first getInstance call.
     */
    private static final class SingletonHolder {
        private static final ConnectDector INSTANCE = new ConnectDector();
    }

    public static ConnectDector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addConnectListener() {
        ChatManager.Instance().addConnectionChangeListener(this);
    }

    /**
     * Resets retry state; with the cache set to null, the next handle or auth success builds a new
     * ImAuthCache.
     */
    public void remove() {
        retryCount = 0;
        imAuthCache = null;
    }

    @Override
    public void onConnectionStatusChange(int status) {
        IMLogUtil.xlogD("onConnectionStatusChange:" + status);
        switch (status) {
            //链接成功 链接成功时调用多次,需区分第一次和后几次
            case 1:
                retryCount = 0;
                // Pre-increment: the first connect after a reset goes from -1 to 0 and runs the
                // user info update, GDPR list handling and push content handling; repeated status
                // 1 callbacks skip them.
                if (++connected <= 0) {
                    UserInfoConfig.getInstance().updateUserInfo();//第一次连接成功后，更新用户信息
                    handGdprUserList();
                    PushImManager.getInstance().handlePushContent();//处理推送消息
                }
                // An account switch always re-requests groups and ends the switch state; otherwise
                // groups are requested only when needRequestGroups is set.
                if (SwitchAccountInstance.getInstance().isSwitching()) {
                    TopicManager.getInstance().getRequestGroupList();
                    SwitchAccountInstance.getInstance().notifySwitchConnected();
                    SwitchAccountInstance.getInstance().setSwitchAccount(false);
                } else {
                    if (needRequestGroups) {
                        TopicManager.getInstance().getRequestGroupList();
                        needRequestGroups = false;
                    }

                }
                // Remembered so a later status -2 report carries the id of the last connected
                // user.
                userId = ChatManager.Instance().getUserId();
                // Runs after the increment, so the first connect reports source 0 and later
                // connects report 1.
                reportConnect(status, ChatManager.Instance().getUserId());
                isSupportReportUnConnect = true;
                sendtime = 0;
                break;

            //未连接
            case -1:
                if (isSupportReportUnConnect) reportConnect(status, ChatManager.Instance().getUserId());
                isSupportReportUnConnect = false;
                break;

            //服务器宕机
            case -4:
                reportConnect(status, ChatManager.Instance().getUserId());
                needRequestGroups = true;
                break;

            //连接被拒绝
            case -3:
                break;

            case -7:
                // Forces a full disconnect marked as not from the community; resetting the counter
                // makes the next connect run first-connect setup again.
                connected = -1;
                getInstance().setDisConnect(false);
                ChatManager.Instance().disconnect(true);
                needRequestGroups = true;
                break;

            //断开连接
            case -2:
                connected = -1;
                // Uses the stored userId from the last connect, not the current ChatManager id;
                // the reset counter makes the next connect count as first.
                reportDisConnected(status, userId);
                needRequestGroups = true;
                break;
            //token 过期重新登陆，或者key不匹配
            case -6:
            case -5:
                reportConnect(status, ChatManager.Instance().getUserId());
                // Re-auth runs on ChatManager's work handler instead of inside this callback.
                ChatManager.Instance().getWorkHandler().post(() -> {
                    handle();
                });
                break;
            default:
                break;
        }
    }

    /**
     * Re-auth attempts since the last reset; reset by status 1, by a successful auth and by over()
     * through remove().
     */
    int retryCount = 0;
    private String userId="";

    /**
     * 断开链接后，会重新请求IMAuth接口重新连接
     */
    private void handle() {
        try {
            // Example: calls in a row starting at retryCount 0 request auth while it is 0 to 3,
            // ending at 1 to 4; the fifth call sees 4, clears the cache and disconnects without
            // requesting auth.
            if (retryCount > 3) {
                if (imAuthCache == null) {
                    imAuthCache = new ImAuthCache();
                }
                imAuthCache.clean(CommonUtil.getApplication().getApplicationContext(),
                        IMParameter.getInstance().getSessionId(),
                        IMParameter.getInstance().getGameUid());
                setDisConnect(false);
                ChatManager.Instance().disconnect(true);
                return;
            }

            retryCount++;

            if (imAuthCache == null) {
                imAuthCache = new ImAuthCache();
            }
            imAuthCache.clean(CommonUtil.getApplication().getApplicationContext(),
                    IMParameter.getInstance().getSessionId(),
                    IMParameter.getInstance().getGameUid());
            // Drops the current connection, marked as not from the community, before asking for
            // new credentials.
            setDisConnect(false);
            ChatManager.Instance().disconnect(true);
            //request ImAuth
            requestIMAuth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on demand wherever it is needed; remove() sets it back to null.
     */
    ImAuthCache imAuthCache;

    /**
     * 重新请求IMAuth接口重新连接
     */
    private void requestIMAuth() {
        OKHttpHelper.post(ApiConstants.API_IMAUTH, RequestMapFactory.genMap(CommonUtil.getApplication().getApplicationContext(), null), new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {

                if (result != null && result.isSuccess()) {
                    try {
                        String rspData = result.getRspData();
                        // Empty rspData becomes an empty string, which Gson parses to null, so it
                        // ends in the error branch.
                        String json = !TextUtils.isEmpty(rspData) ? URLDecoder.decode(rspData, "UTF-8") : "";
                        ImAuthResult imAuthResult = new Gson().fromJson(json, ImAuthResult.class);
                        //获取im_token
                        if (imAuthResult != null) {
                            Config.setLine(imAuthResult.getLine());
                            String token = imAuthResult.getToken();
                            String uid = imAuthResult.getUid();
                            String connectServerId = IMParameter.getInstance().getConnectServerId();
                            sendtime = 0;
                            // Connects with the new credentials first, then caches uid, token and
                            // line keyed by session id and game uid, and resets retryCount.
                            ChatManager.Instance().connect(uid, token, connectServerId);
                            if (imAuthCache == null) {
                                imAuthCache = new ImAuthCache();
                            }
                            imAuthCache.putString(CommonUtil.getApplication().getApplicationContext(),
                                    IMParameter.getInstance().getSessionId(),
                                    IMParameter.getInstance().getGameUid(), uid, token, imAuthResult.getLine());
                            retryCount = 0;
                        } else {
                            // -3 is a local code for a missing or unparsable result.
                            over("-3", "server back ImAuthResult exception");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        over("-3", "server back ImAuthResult exception");
                    }
                } else {
                    if(result != null) {
                        over(result.getRtnCode(), result.getRtnMsg());
                    } else {
                        over("-3", "server back ImAuthResult exception");
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                over(code, message);
            }

            @Override
            public void onServerFailure(String serverErrorCode, String message) {
                over(serverErrorCode, message);
            }
        });
    }

    /**
     * Does not use the code or message; it only resets retry state through remove().
     */
    private void over(String code, String message) {
        remove();
    }

    private void reportConnect(int status, String userid) {
        // Source is 0 while connected is at most 0 and 1 after later connects; the time is
        // sendtime if set, otherwise now.
        DataReportUtil.reportLongconnection((connected <= 0 ? 0 : 1), status, sendtime != 0 ? sendtime : System.currentTimeMillis(), userid);
    }

    private void reportDisConnected(int status, String userid) {
        DataReportUtil.reportLongconnection((!disconnectFromCommunity ? 1 : 0), status, System.currentTimeMillis(), userid);
    }

    private void handGdprUserList() {
        // A non-empty uid list is passed to the conversation dispatcher, and errors it throws are
        // logged; empty results and failures are dropped.
        GetGdprUserListApi.getGdprUserList(CommonUtil.getApplication().getApplicationContext(), new Callback<GdprUserListResult>() {
            @Override
            public void onSuccess(final GdprUserListResult gdprUserListResult) {
                if (gdprUserListResult != null && gdprUserListResult.uidList != null && !gdprUserListResult.uidList.isEmpty()) {
                    try {
                        ConversationHandlerDispatcher.INSTANCE.handleGdpr(gdprUserListResult.uidList);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Log.e("OneMTIM", "gdpr user Throwable");
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {

            }

            @Override
            public void onServerFailure(String serverErrorCode, String message) {

            }
        });
    }
}
