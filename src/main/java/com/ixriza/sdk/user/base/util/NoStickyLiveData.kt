/*
 * Wraps each observer so that it receives only values set after it subscribed. A counter, bumped
 * on every setValue, is recorded when an observer registers. The wrapper delivers a value only
 * once the counter has moved past that mark. A map from each original observer to its wrapper lets
 * removeObserver find the wrapper that LiveData actually holds.
 */
package com.ixriza.sdk.user.base.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData whose observers get only the values set after they started observing, never the one
 * it held before (a result meant for an earlier screen).
 */
class NoStickyLiveData<T> : MutableLiveData<T>() {
    private var version = 0
    private val wrappers = HashMap<Observer<in T>, Observer<T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, wrap(observer))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(wrap(observer))
    }

    override fun removeObserver(observer: Observer<in T>) {
        // An observer that was never wrapped is passed through unchanged.
        val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
        super.removeObserver(wrapper)
    }

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    private fun wrap(observer: Observer<in T>): Observer<T> {
        val start = version
        // Example: the counter is 3 when observe is called. LiveData replays the value it holds
        // while the counter is still 3, and the wrapper skips it. The next setValue makes the
        // counter 4, and that value is delivered.
        return Observer<T> { if (version > start) observer.onChanged(it) }.also { wrappers[observer] = it }
    }
}
