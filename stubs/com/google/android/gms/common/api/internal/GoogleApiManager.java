/*
 * Stand-in for Play services' API manager (com.google.android.gms.common.api.internal.GoogleApiManager
 * of play-services-base 17.1; the served versions that go with the project's basement 18 no longer
 * have zab(Context) nor the "handler" field, and Play services cannot run here). As there, the
 * calls of the Play services clients (the Play Games stand-in) run through its handler, one message
 * each, and complete their task with the call's result or exception.
 */
package com.google.android.gms.common.api.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public class GoogleApiManager implements Handler.Callback {
    private static GoogleApiManager instance;

    private final Handler handler;

    private GoogleApiManager() {
        // Calls run on the main looper here, where Google's manager runs them on its own handler
        // thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public static synchronized GoogleApiManager zab(Context context) {
        if (instance == null) {
            instance = new GoogleApiManager();
        }
        return instance;
    }

    /** Runs a client's call on the API handler; the task gets its result. */
    public <T> Task<T> run(Callable<T> call) {
        TaskCompletionSource<T> result = new TaskCompletionSource<>();
        handler.sendMessage(Message.obtain(handler, 0, new Object[]{call, result}));
        return result.getTask();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        Object[] work = (Object[]) msg.obj;
        TaskCompletionSource<Object> result = (TaskCompletionSource<Object>) work[1];
        try {
            result.setResult(((Callable<Object>) work[0]).call());
        } catch (Exception e) {
            result.setException(e);
        }
        return true;
    }
}
