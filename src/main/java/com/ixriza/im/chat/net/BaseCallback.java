/*
 * Subclasses override only onSuccess, and can still override either failure method to react to
 * errors.
 */
package com.ixriza.im.chat.net;

/**
 * A Callback that only cares for success; failures are dropped.
 */
public abstract class BaseCallback<T> implements Callback<T> {
    @Override
    public void onFailure(String code, String message) {
    }

    @Override
    public void onServerFailure(String code, String message) {
    }
}
