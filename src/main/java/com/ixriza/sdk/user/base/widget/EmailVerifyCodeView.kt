/*
 * A verification-code input row with a countdown button. Init sets the countdown length, shows the
 * remaining seconds while it runs and the resend label when it finishes. Clicking the button only
 * calls the callback set through setSendVerifyAction. start and stop hand off to the button.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.EditTextUtil

class EmailVerifyCodeView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyle: Int = 0): LinearLayout(context, attrs, defStyle) {

    private val countDownTextColor = "#FF6633"

    private val resendText:String

    /**
     * The setter passes each new value on to the button. The initializer does not run the setter,
     * so init pushes the default 60 itself.
     */
    var countDownSec = 60
    set(value) {
        field = value
        findViewById<CountDownButton>(R.id.btnCountDown)?.setCountDownSecs(value)
    }

    private var sendVerifyCode: (() -> Unit)? = null

    init {
        inflate(context,R.layout.uc_common_input_code,this)
        resendText =  resources.getString(R.string.sdk_resend_linkbutton)

          findViewById<CountDownButton>(R.id.btnCountDown)?.setCountDownSecs(countDownSec)

        findViewById<CountDownButton>(R.id.btnCountDown)?.setAction(object : CountDownButton.Action{
            override fun onFinish() {
                findViewById<CountDownButton>(R.id.btnCountDown)?.setText(resendText);
            }

            override fun format(millisUntilFinished: Long): CharSequence? {
                // Integer division truncates, so 59500 ms shows "59s".
                return  (millisUntilFinished / 1000).toString() + "s"
            }

        })

        findViewById<CountDownButton>(R.id.btnCountDown)?.setOnClickListener {
            // The click does not start the countdown, and it does nothing until a callback is set.
            if (sendVerifyCode != null){
                sendVerifyCode?.invoke()
            }
        }

        findViewById<EditText>(R.id.etVerifyCode)?.hint = resources.getString(R.string.sdk_uc_emailCode_inputbox)

        EditTextUtil.setAutoFill(findViewById<EditText>(R.id.etVerifyCode),View.IMPORTANT_FOR_AUTOFILL_NO)
    }

    fun setSendVerifyAction(sendVerifyCode: (() -> Unit)?) {
        this.sendVerifyCode = sendVerifyCode
    }

    fun getVerifyCode(): String {
        // Returns "" rather than null when the field is missing.
        return findViewById<EditText>(R.id.etVerifyCode)?.text?.toString() ?: ""
    }

    fun start() {
        findViewById<CountDownButton>(R.id.btnCountDown)?.start()
    }

    fun stop() {
        findViewById<CountDownButton>(R.id.btnCountDown)?.stop()
    }


    fun getEditText() :EditText? {
      return  findViewById<EditText>(R.id.etVerifyCode)
    }

    fun setSendText(str:String?) {
        findViewById<CountDownButton>(R.id.btnCountDown)?.text = str
    }
}
