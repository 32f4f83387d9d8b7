/*
 * Queues raw push payload strings and later acts only on the most recent one. handlePushContent
 * parses the last queued string as JSON into a PushContent, branches on its page value, then
 * empties the queue so older payloads are dropped. One shared instance holds the list, so
 * addPushContent must run before handlePushContent for anything to happen.
 */
package com.ixriza.im.chat.push;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.im.client.remote.ChatManager;

import java.util.ArrayList;
import java.util.List;

public class PushImManager {

    /**
     * Payloads in arrival order; only the last element is ever read, and the rest are discarded by
     * clear.
     */
    private List<String> mPushContents = new ArrayList<>();

    private PushImManager() {
    }

    public static PushImManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void addPushContent(String pushContent) {
        Log.e("OneMTIM_PUSH", "pushContent=" + pushContent);
        mPushContents.add(pushContent);
    }

    public void handlePushContent() {
        try {
            if (!mPushContents.isEmpty()) {
                // Takes the newest payload; for example, with three queued strings the one at
                // index 2 is parsed.
                String pushContent = mPushContents.get(mPushContents.size() - 1);
                Gson gson = new Gson();
                PushContent pushContentBean = gson.fromJson(pushContent, PushContent.class);
                // Gson yields null for empty input; returning here skips clear, so the queue is
                // kept.
                if (pushContentBean == null) {
                    Log.e("OneMTIM_PUSH", "pushContent=" + pushContentBean);
                    return;
                }
                switch (pushContentBean.page) {
                    case 0:
                        break;
                    case 1:
                        Bundle bundle = new Bundle();
                        bundle.putString("target", "");
                        bundle.putString("chatUIType", "");
                        ChatManager.Instance().getMainHandler().post(() -> {
                        });
                        break;
                    case 2:
                        Bundle targetBundle = new Bundle();
                        // Page 2 carries the conversation target from the payload, with chatUIType
                        // fixed at "-1".
                        targetBundle.putString("target", pushContentBean.targetId);
                        targetBundle.putString("chatUIType", String.valueOf(-1));
                        ChatManager.Instance().getMainHandler().post(() -> {
                        });
                        break;
                    default:
                        break;
                }
                // Runs only after a non-null parse, because a parsing exception jumps to the catch
                // outside this block and leaves the queue untouched.
                clear();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void clear() {
        mPushContents.clear();
    }

    private static final class SingletonHolder {
        private static final PushImManager INSTANCE = new PushImManager();
    }
}
