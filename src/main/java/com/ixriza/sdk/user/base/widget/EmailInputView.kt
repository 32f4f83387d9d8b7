/*
 * Builds an email field with a clear button and a drop-down arrow that opens a popup of cached
 * login users. Every method looks up the inflated etEmail, ivClose, ivArrow and llRoot views by
 * id. The text watcher and the focus listener together show the clear button only while the field
 * is focused and non-empty. The user list is read from the cache manager each time it is needed,
 * and the popup is built lazily and sized to this view's width.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.EditTextUtil

open class EmailInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
  
  /**
   * Read again on every access, so cache changes are seen. Never null: a missing manager or a null
   * cached list both give an empty list.
   */
  internal val emailList: List<UserListInfo>
    get() = if (emailCacheService != null && emailCacheService!!.cachedUserList != null) {
      emailCacheService!!.cachedUserList
    } else {
      listOf()
    }

  /**
   * Evaluated once, on the first read of emailList in init. A null result leaves the list empty
   * for the life of the view.
   */
  private val emailCacheService: UserLoginCacheManager? by lazy {
    emailCacheServiceProvider()
  }
  
  private val emailListPopupWindow: EmailListPopupWindow by lazy { createEmailListPopupWindow(this,context) }

  /**
   * While true, the next arrow click is swallowed: it only resets this flag and leaves the arrow's
   * selected state unchanged.
   */
  internal var isDismiss: Boolean = false

  private val textWatcher = object : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
      val email = s?.toString()
      // When etEmail is missing, hasFocus() == false is false, so only empty text hides the clear
      // button.
      if (TextUtils.isEmpty(email) || findViewById<EditText>(R.id.etEmail)?.hasFocus() == false) {
        findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
      } else {
        findViewById<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
      }
      // Called after the visibility update for every edit, including setText calls from this
      // class, with the untrimmed text.
      this@EmailInputView.afterTextChanged?.onAfterTextChanged(email)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
  }

  private val focusChangeListener = OnFocusChangeListener { v, hasFocus ->
    val closeBtn = findViewById<ImageView>(R.id.ivClose)
    if (closeBtn != null) {
      closeBtn.visibility =
          if (hasFocus && !TextUtils.isEmpty(findViewById<EditText>(R.id.etEmail)?.text?.toString()))
            View.VISIBLE
          else
            View.GONE
    }
  }

  init {
    inflate(context, R.layout.uc_common_input_email_view, this)
    val attrSet = context.obtainStyledAttributes(attrs, R.styleable.EmailInputView)
    var hint = ""
    try {
      hint = attrSet.getString(R.styleable.EmailInputView_textHint) ?: ""
    } finally {
      attrSet.recycle()
    }
    gravity = Gravity.CENTER_VERTICAL
    orientation = HORIZONTAL
    findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
      findViewById<EditText>(R.id.etEmail)?.setText("")
    }
    // Arrow visibility follows the cache only at construction; later changes go through
    // toggleExpand.
    if (emailList.isEmpty()) {
      findViewById<ImageView>(R.id.ivArrow)?.visibility = View.GONE
    } else {
      findViewById<ImageView>(R.id.ivArrow)?.visibility = View.VISIBLE
    }
    findViewById<ImageView>(R.id.ivArrow)?.setOnClickListener {
      if (isDismiss) {
        isDismiss = false
        return@setOnClickListener
      }
      // The selected state flips on every click that is not swallowed, and the popup opens only on
      // a click from unselected. For example, the first click opens the popup and selects the
      // arrow, and the second click deselects it without opening the popup again.
      if (!it.isSelected) {
        hideSoftKeyword()
        val location = IntArray(2)
        getLocationOnScreen(location)
        val offset = resources.getDimension(R.dimen.uc_login_dialog_account_popup_offset_y).toInt()
        emailListPopupWindow.showAsDropDown(this@EmailInputView, 0, offset)
      }
      it.isSelected = !it.isSelected
    }
    if (!TextUtils.isEmpty(hint)) {
      findViewById<EditText>(R.id.etEmail)?.hint = hint
    }
    // setCanEditable(true) attaches both listeners again. It removes the watcher first, so the
    // watcher is never registered twice.
    findViewById<EditText>(R.id.etEmail)?.addTextChangedListener(textWatcher)
    findViewById<EditText>(R.id.etEmail)?.onFocusChangeListener = focusChangeListener
    importantForAutofill()
  }

  internal var listener:EmailSelectedListener? = null
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Keeps the popup as wide as this view; this is usually also the first access, which creates
    // the popup.
    emailListPopupWindow.width = w
  }

  /**
   * Any exception from closing the keyboard is ignored, so the popup still opens.
   */
  private fun hideSoftKeyword() {
    if (findViewById<EditText>(R.id.etEmail) != null) {
      try {
        AppUtil.closeInputMethod(findViewById<EditText>(R.id.etEmail))
      } catch (e: Exception) {
      }
    }
  }

  fun importantForAutofill() {
    EditTextUtil.setAutoFill(findViewById<EditText>(R.id.etEmail), View.IMPORTANT_FOR_AUTOFILL_NO)
  }

  val email: String
    get() {
      // Gives the trimmed text, or an empty string when there is no etEmail, so callers never get
      // null.
      return if (findViewById<EditText>(R.id.etEmail)?.text != null) {
        findViewById<EditText>(R.id.etEmail)!!.text.toString().trim()
      } else {
        ""
      }
    }

  fun setEmail(email: String?) {
    findViewById<EditText>(R.id.etEmail)?.setText(email)
  }

  /**
   * Fills the field with the first cached entry. setText may show the clear button, and clearFocus
   * then hides it through the focus listener. With an empty list the field is left as it is and
   * null is returned.
   */
  fun selectedLastLoginUserInfo(): UserListInfo? {
    if (emailList.isNotEmpty()) {
      val emailListInfo = emailList.first()
      findViewById<EditText>(R.id.etEmail)?.setText(emailListInfo.name)
      findViewById<EditText>(R.id.etEmail)?.clearFocus()
      return emailListInfo
    }
    return null
  }

  fun setEmailSelectedListener(listener: EmailSelectedListener) {
    this.listener = listener
  }

  private var showExpand = true

  fun toggleExpand(show: Boolean) {
    showExpand = show
    if (show) {
      findViewById<ImageView>(R.id.ivArrow)?.visibility = View.VISIBLE
    } else {
      findViewById<ImageView>(R.id.ivArrow)?.visibility = View.GONE
    }
  }

  fun dismiss() {
    emailListPopupWindow.dismiss()
  }
  private var afterTextChanged: EditTextAfterTextChanged? = null

  fun setEditTextAfterTextChanged(onAfterTextChanged: EditTextAfterTextChanged) {
    this.afterTextChanged = onAfterTextChanged
  }

  fun getEditText():EditText? {
    return findViewById(R.id.etEmail)
  }

  interface EditTextAfterTextChanged {
    fun onAfterTextChanged(text: String?)
  }

  /**
   * Returns the first cached entry whose name equals userName. When mobile is given, encryptMobile
   * must match as well. For example, with entries (a, m1) and (a, m2), findUserInfo(a, m2) gives
   * the second and findUserInfo(a, null) gives the first. A null or empty userName always gives
   * null.
   */
  fun findUserInfo(userName: String?, mobile: String?): UserListInfo? {
    if (userName.isNullOrEmpty()) {
      return null
    }
    if (emailList.isNotEmpty()) {
      for (info in emailList) {
        if (mobile.isNullOrEmpty()) {
          if (TextUtils.equals(info.name, userName)) {
            return info
          }
        } else {
          if (TextUtils.equals(info.name, userName) && TextUtils.equals(info.encryptMobile, mobile)) {
            return info
          }
        }
      }
    }
    return null
  }

  fun setCanEditable(canEdit: Boolean) {
    findViewById<EditText>(R.id.etEmail)?.isEnabled = canEdit
    if (canEdit) {
      //可编辑的样式
      findViewById<ImageView>(R.id.ivClose)?.visibility =
          if (TextUtils.isEmpty(findViewById<EditText>(R.id.etEmail)?.text.toString())) View.GONE else View.VISIBLE
      findViewById<LinearLayout>(R.id.llRoot)?.background =
          resources.getDrawable(R.drawable.uc_login_dialog_input_bg)
      // Removing before adding keeps a single registration, because TextView keeps duplicate
      // watchers and would call each one twice.
      findViewById<EditText>(R.id.etEmail)?.removeTextChangedListener(textWatcher)
      findViewById<EditText>(R.id.etEmail)?.addTextChangedListener(textWatcher)
      findViewById<EditText>(R.id.etEmail)?.onFocusChangeListener = focusChangeListener
    } else {
      findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
      //不可编辑的样式
      findViewById<LinearLayout>(R.id.llRoot)?.background = null
      findViewById<EditText>(R.id.etEmail)?.setHint("")
      findViewById<EditText>(R.id.etEmail)?.removeTextChangedListener(textWatcher)
      findViewById<EditText>(R.id.etEmail)?.onFocusChangeListener = null
    }
  }
  interface EmailSelectedListener {
    fun onEmailSelected(info: UserListInfo)
  }
}
