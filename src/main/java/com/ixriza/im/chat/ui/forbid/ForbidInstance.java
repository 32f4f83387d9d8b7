/*
 * Holds a shared forbid status and notifies registered listeners whenever it is set. updateForbid
 * asks the server through GetForbidApi and, on success, posts setForbid through
 * UIUtils.postTaskSafely, which stores the value and calls every listener. Failures leave the
 * status as it was. getOnlyOnceForbid limits the request to one per resetForbid cycle.
 */
package com.ixriza.im.chat.ui.forbid;

import android.util.Log;

import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.GetForbidApi;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ForbidInstance {

    /**
     * Zero means not forbidden, and any other value makes isForbid true; it is 0 until a response
     * arrives.
     */
    private int status;
    private List<IForbidListener> mForbidListeners = new ArrayList<>();
    private boolean isOnlyOnceForbid = false;

    private ForbidInstance() {
    }

    public void addForbidListener(IForbidListener listener) {
        mForbidListeners.add(listener);
    }

    public void removeForbidListener(IForbidListener listener) {
        mForbidListeners.remove(listener);
    }

    private void notif() {
        // Listeners run in registration order, and one added twice is called twice.
        for (IForbidListener listener : mForbidListeners) {
            listener.updateForbidUI();
        }
    }

    public void updateForbid() {
        GetForbidApi.getForbid(ChatManager.getgContext(), new Callback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                UIUtils.postTaskSafely(() -> setForbid(status));
            }

            @Override
            public void onFailure(String errCode, String errMsg) {

            }

            @Override
            public void onServerFailure(String errorCode, String msg) {

            }
        });
        if (IMLogUtil.DEBUG) {
            Log.e("OneMTIM", "status=" + status);
        }
    }

    public static ForbidInstance getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setForbid(int status) {
        this.status = status;
        notif();
    }

    public boolean isForbid() {
        return status != 0;
    }

    public void resetForbid() {
        isOnlyOnceForbid = false;
    }

    public void getOnlyOnceForbid() {
        // The flag is set as soon as the request is issued, not on success, so a failed request is
        // not retried until resetForbid clears it.
        if (!isOnlyOnceForbid) {
            getInstance().updateForbid();
            isOnlyOnceForbid = true;
        }
    }

    private static final class SingletonHolder {
        private static final ForbidInstance INSTANCE = new ForbidInstance();
    }


    public interface IForbidListener {
        void updateForbidUI();
    }
}
