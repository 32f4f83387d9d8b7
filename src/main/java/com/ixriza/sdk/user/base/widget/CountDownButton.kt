/*
 * A button that runs a CountDownTimer of countDownSecs seconds with one-second ticks and stays
 * disabled while it runs. Action.format supplies the text on each tick. When the run ends, by
 * timeout or by stop, the button is enabled again and Action.onFinish is called.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A button that, once started, is disabled and shows the time left (Action.format) every second,
 * then calls Action.onFinish and can be pressed again.
 */
class CountDownButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.buttonStyle) :
    AppCompatButton(context, attrs, defStyle) {
    /**
     * Only start reads this, so a change during a run takes effect on the next run; 60 gives a
     * 60000 ms timer.
     */
    private var countDownSecs = 60
    private var action: Action? = null
    private var timer: CountDownTimer? = null

    fun setCountDownSecs(secs: Int) {
        countDownSecs = secs
    }

    fun setAction(action: Action) {
        this.action = action
    }

    fun start() {
        // Cancels any run in progress, so two timers never write the text at the same time.
        timer?.cancel()
        isEnabled = false
        timer = object : CountDownTimer(countDownSecs * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // A null result from format leaves the text as it was.
                action?.format(millisUntilFinished)?.let { text = it }
            }

            override fun onFinish() {
                isEnabled = true
                action?.onFinish()
            }
        }.start()
    }

    fun stop() {
        timer?.cancel()
        timer = null
        isEnabled = true
        // Called even if no run was started, so the Action must cope with a finish that had no
        // countdown.
        action?.onFinish()
    }

    override fun onDetachedFromWindow() {
        // Cancelling here stops ticks from reaching a view that has left the window.
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    interface Action {
        fun onFinish()
        fun format(millisUntilFinished: Long): CharSequence?
    }
}
