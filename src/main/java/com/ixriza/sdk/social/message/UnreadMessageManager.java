/*
 * Polls the FAQ server for the unread message count and passes each result to one listener. All
 * scheduling goes through a main-looper Handler and a single Runnable. refresh drops any pending
 * run and, if a listener is set, posts one. Each run schedules the next run POLL_INTERVAL later
 * and then sends the request. So setting a listener starts polling, a null listener stops it, and
 * every refresh restarts the interval.
 */
package com.ixriza.sdk.social.message;

import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the player's count of unread customer-service messages from the FAQ server and hands
 * each count read to the listener: at once when the listener is set, then every POLL_INTERVAL
 * while one is set, and when an SDK page closes. A failed read hands nothing.
 */
public class UnreadMessageManager {
    /**
     * 60 000 ms between reads.
     */
    static final long POLL_INTERVAL = 60 * 1000;

    private static final UnreadMessageManager INSTANCE = new UnreadMessageManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Always the same Runnable, so removeCallbacks can cancel the pending run.
     */
    private final Runnable poll = this::requestUnreadCount;
    /**
     * Volatile because the result callback may read it on a thread other than the one that set it.
     */
    private volatile OnFAQUnreadMessageCountListener listener;

    public static UnreadMessageManager getInstance() {
        return INSTANCE;
    }

    /** A null listener stops the reading. */
    public void setOnFAQUnreadMessageCountListener(OnFAQUnreadMessageCountListener listener) {
        this.listener = listener;
        refresh();
    }

    /** Reads the count now (and again after POLL_INTERVAL) when a listener is set. */
    public void refresh() {
        // Removing first keeps a single pending run, however often refresh is called.
        handler.removeCallbacks(poll);
        if (listener != null) {
            // Posted rather than run directly, so the request always starts from the main thread.
            handler.post(poll);
        }
    }

    private void requestUnreadCount() {
        // Schedules the next read before sending, so a failed request does not stop polling.
        // Example: a listener set at 0 s reads at 0, 60 and 120 s; a refresh at 90 s moves the
        // reads to 90 and 150 s.
        handler.postDelayed(poll, POLL_INTERVAL);
        IxriZaHttp.execute(() -> {
            // The ids are read when the request is sent, so a player or server switch shows in the
            // next poll.
            Map<String, Object> reqdata = new HashMap<>();
            reqdata.put("userId", AccountProvider.getUserId());
            reqdata.put("playerId", IxriZaCore.getGamePlayerId());
            reqdata.put("serverId", IxriZaCore.getGameServerId());
            return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.FAQ), FAQApiService.class)
                    .getUnreadCount(SdkRequestBodyFactory.createRequestBody(reqdata));
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String data) throws Exception {
                // Reads the field once, so a listener cleared after the null check is not called
                // through a null reference.
                OnFAQUnreadMessageCountListener current = listener;
                if (current != null) {
                    // A missing or non-integer unreadCount makes getInt throw out of onSuccess,
                    // and no count is passed on.
                    current.onUnreadMessageCountReceived(new JSONObject(data).getInt("unreadCount"));
                }
            }
        });
    }
}
