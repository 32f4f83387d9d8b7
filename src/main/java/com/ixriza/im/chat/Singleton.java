/*
 * Double-checked locking: concurrent first calls serialize on this object's monitor, so create()
 * runs once, and the volatile read serves later calls without locking. A create() that returns
 * null is run again on the next get().
 */
package com.ixriza.im.chat;

/**
 * A lazily created instance: create() runs once, on the first get().
 */
public abstract class Singleton<T> {
    private volatile T instance;

    protected abstract T create();

    public T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }
}
