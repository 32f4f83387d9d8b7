/*
 * Shows a login dialog that cannot be closed with the back key and offers email or mobile password
 * login, one highlighted third-party login and a list of the other integrated login types. setup
 * picks the highlighted type from the arguments or the last login type, prefills the account
 * field, then calls initThirdParties and initEmail to wire the views. A saved session lets the
 * user sign in without typing a password: setSelectedUserInfo fills the password field with a
 * placeholder, and the sign-in click sends that session for verification instead of a password.
 * The fields currentSelectedUser, currentSelectedEmail, isAutoLogin and isRemoveAll carry this
 * state between the selection, text-change, delete-key and sign-in listeners.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.showResetPassword
import com.ixriza.sdk.user.base.util.getDefaultImportantForAutofill
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.setImportantForAutofill
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailInputEnableAutofillView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordEnableAutofillView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter

/**
 * Open so it can be subclassed; all view lookups go through requireView(), so every method here
 * assumes the view has been created.
 */
open class LoginDialogFragment : BaseLoginFragment() {
    /**
     * Read once when the fragment is constructed, so later changes to the integrated list are not
     * seen by this instance.
     */
    private var integratedLoginTypes: List<LoginTypeInfo> =
        LoginTypeMananger.integratedLoginTypeInfoList
    /**
     * User id and session id split from the saved session string; used only when sign-in runs in
     * auto-login mode.
     */
    private var autoUserId: String? = null
    private var autoSessionId: String? = null
    /**
     * Name of the user whose saved session filled the placeholder; the text listener compares the
     * input against it to switch auto-login off or back on.
     */
    private var currentSelectedEmail: String? = null
    private var currentSelectedUser: UserListInfo? = null
    /**
     * Placeholder shown in the password field for a saved session; sign-in treats a password equal
     * to it as a request to reuse the session.
     */
    private var defaultPassword: String? = null
    /**
     * When true, the next delete key clears the whole password and discards the selected user's
     * saved session.
     */
    private var isRemoveAll = false
    /**
     * True while the password field holds the placeholder for a usable saved session.
     */
    private var isAutoLogin = false

    override fun layoutId(): Int = R.layout.uc_login_dialog_fragment

    override fun resetDimension() {
        // The chosen branch decides which view gets the size and background: the content box in
        // landscape, the root in portrait.
        if (isLandscape()) {
            requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Inside this branch the factor is always 0.51; for example a 2000 px wide screen
            // gives a 1020 px wide content box.
            requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.width = (requireActivity().getScreenWidth() * if (isLandscape()) 0.51 else 0.91).toInt()
            setContentBackground(R.drawable.uc_login_dialog_bg)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llRoot)?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // In portrait the factor is 0.91, so a 1080 px wide screen gives 1080 * 0.91 = 982.8,
            // truncated by toInt to 982 px.
            requireView().findViewById<LinearLayout>(R.id.llRoot)?.layoutParams?.width = (requireActivity().getScreenWidth() * if (isLandscape()) 0.51 else 0.91).toInt()
            requireView().findViewById<LinearLayout>(R.id.llRoot)?.background = resources.getDrawable(R.drawable.uc_login_dialog_bg)
            // Portrait also tints the area around the dialog with the mask color.
            setRootBackgroundColor(R.color.uc_dialog_mask)
        }
    }

    override fun setup() {
        super.setup()
        hideHeader()
        // Loaded here so the placeholder is known before any listener compares passwords against
        // it.
        defaultPassword = getString(R.string.uc_default_password)
        // A login type passed by the caller takes priority; the last login type is used only when
        // the argument is missing or empty.
        var loginType = arguments?.getString("invalid_session_login_type")
        if (loginType.isNullOrEmpty()) {
            loginType = AccountManager.getInstance().lastLoginType
        }
        // If the name matches no integrated type, the first integrated type becomes the
        // highlighted one.
        val loginTypeInfo =
            LoginTypeMananger.getIntegratedLoginTypeByName(loginType!!) ?: integratedLoginTypes[0]
        // A third-party type gets a single large button for its platform; any other type shows the
        // email and password area instead, and the logo margin differs between the two layouts.
        if (loginTypeInfo.isThirdParty()) {
            requireView().findViewById<LinearLayout>(R.id.llThirdLogin)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llThirdLogin)?.setBackgroundResource(loginTypeInfo.normalBackground)
            requireView().findViewById<ImageView>(R.id.ivIcon)?.setImageResource(loginTypeInfo.unBindIconRes)
            requireView().findViewById<TextView>(R.id.tvThirdLogin)
                ?.setTextColor(resources.getColorStateList(loginTypeInfo.normalTextColor))
            requireView().findViewById<TextView>(R.id.tvThirdLogin)?.setText(loginTypeInfo.loginTextRes)
            requireView().findViewById<LinearLayout>(R.id.llThirdLogin)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        loginWithThird(loginTypeInfo.platform)
                    }
                })
            val layoutParams =
                requireView().findViewById<ImageView>(R.id.ivLogo)?.layoutParams as ViewGroup.MarginLayoutParams?
            layoutParams?.topMargin =
                resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_third).toInt()
        } else {
            requireView().findViewById<LinearLayout>(R.id.llEmailArea)?.visibility = View.VISIBLE
            val layoutParams =
                requireView().findViewById<ImageView>(R.id.ivLogo)?.layoutParams as ViewGroup.MarginLayoutParams?
            layoutParams?.topMargin =
                resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_email).toInt()
        }
        // Swaps in the alternate logo on the China build.
        if (IxriZaCore.getChinaVersion()){
            requireView().findViewById<ImageView>(R.id.ivLogo)?.setImageResource(R.drawable.uc_login_dialog_logo_cn)
        }
        //第三方列表剔除当前正在使用的那个
        val thirdTypes: MutableList<LoginTypeInfo> = ArrayList()
        for (type in integratedLoginTypes) {
            // Types are compared by order, so every type sharing the highlighted type's order is
            // left out of the list.
            if (type.order != loginTypeInfo.order) {
                thirdTypes.add(type)
            }
        }
        initThirdParties(thirdTypes)


        //外部传入邮箱或者手机号（邮箱优先级高于手机号）
        val email = arguments?.getString("email")
        val mobile = arguments?.getString("mobile_number")
        val encryptMobile = arguments?.getString("mobile_number_encrypt")
        // Email wins over mobile: when both arguments are present only the email is written into
        // the input.
        if (!email.isNullOrEmpty()) {
            requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setEmail(email)
        } else if (!mobile.isNullOrEmpty()) {
            requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setEmail(mobile)
            //处理预选中实体
            currentSelectedUser = requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.findUserInfo(mobile, encryptMobile)
            if (currentSelectedUser == null) {
                val account = AccountManager.getInstance().accountFromSp
                // The stored account is used only when both its plain and encrypted mobile numbers
                // equal the passed ones.
                if (account != null && account.mobile == mobile && account.encryptMobile == encryptMobile) {
                    //兜底预选择最近一次登录的手机号
                    currentSelectedUser = UserLoginCacheManager.parseUserInfo(account)
                }
            }
        } else {
            val account = AccountManager.getInstance().accountFromSp
            //外部未传入任何邮箱or手机号,优先级:当前账号->最近登录记录
            if (account != null) {
                // The stored account becomes the selected user and its name fills the input; with
                // no stored account the view picks its last login record.
                currentSelectedUser = UserLoginCacheManager.parseUserInfo(account)
                requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setEmail(currentSelectedUser?.name)
            } else {
                currentSelectedUser =
                    requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)
                        ?.selectedLastLoginUserInfo()
            }
        }

        // Runs last so the listeners are attached after the input has been prefilled.
        initEmail()
    }

    /**
     * Saves the activity's current autofill setting before excluding the activity and all its
     * descendants from autofill; resetActivityImportantForAutofill restores that saved value, so
     * it must be called after this method.
     */
    public override fun disableActivityImportantForAutofill() {
        activityImportantForAutofill = activity?.getDefaultImportantForAutofill()
        activity?.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
    }

    public override fun resetActivityImportantForAutofill() {
        activity?.setImportantForAutofill(activityImportantForAutofill)
    }

    /**
     * A result of 1 calls start on the sign-in button; any other value calls stop.
     */
    override fun loginOperationResult(result: Int) {
        when (result) {
            1 -> {
                requireView().findViewById<SendButton>(R.id.btnSignIn)?.start()
            }
            else -> {
                requireView().findViewById<SendButton>(R.id.btnSignIn)?.stop()
            }
        }
    }


    /**
     * Wires the account input, password input, sign-in button and the register and forgot-password
     * links.
     */
    private fun initEmail() {
        //邮箱输入框初始化
        requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEditText()?.hint =
            if ((!LoginTypeMananger.hasEmailIntegrated() || !LoginTypeMananger.hasMobileIntegrated())) getStringById(
                R.string.sdk_uc_email_inputbox,
            ) else getStringById(R.string.sdk_uc_email_mobile_inputbox)
        requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)
            ?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener {
                // Picking a cached user hides the keyboard and may load that user's saved session.
                override fun onEmailSelected(userListInfo: UserListInfo) {
                    closeInput()
                    setSelectedUserInfo(userListInfo)
                }
            })
        requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)
            ?.setEditTextAfterTextChanged(object :
                EmailInputView.EditTextAfterTextChanged {
                override fun onAfterTextChanged(text: String?) {
                    // Does nothing until a user with a usable saved session has been selected.
                    if (currentSelectedEmail != null) {
                        if (!TextUtils.equals(
                                requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.email,
                                currentSelectedEmail
                            )
                        ) {
                            // Editing the account away from the selected name drops the
                            // placeholder password and leaves auto-login mode;
                            // currentSelectedEmail is kept, so typing the same name again returns
                            // to the else branch.
                            if (isAutoLogin) {
                                requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
                                    ?.setPassword(null)
                                isRemoveAll = false
                                isAutoLogin = false
                            }
                        } else {
                            // The input matches the selected user again, so the placeholder is
                            // restored and auto-login is re-enabled.
                            requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
                                ?.setPassword(defaultPassword)
                            requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
                                ?.clearFocus()
                            isAutoLogin = true
                            isRemoveAll = true
                        }
                    }
                }
            })

        //密码输入框初始化
        requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
            ?.setToggleVisible(false)
        requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
            ?.setDefaultVisible(false)
        requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
            ?.setEditTextKeyListener(object : View.OnKeyListener {
                override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
                    // Only the delete key is handled; the listener returns false so the field
                    // still processes the key as usual.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // With the placeholder or a just-submitted password in the field, one
                        // delete clears it entirely, discards the saved session for the selected
                        // user and clears currentSelectedEmail so the text listener stops
                        // restoring the placeholder.
                        if (isRemoveAll) {
                            requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
                                .setPassword("")
                            isRemoveAll = false
                            isAutoLogin = false
                            removeAutoLoginSession(currentSelectedUser)
                            currentSelectedEmail = null
                        }
                        requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
                            ?.setEditTextRequestFocus()
                    }
                    return false
                }
            })

        //登录
        requireView().findViewById<SendButton>(R.id.btnSignIn)?.isEnabled = false
        // The sign-in button starts disabled, and both edit texts are registered with it.
        requireView().findViewById<SendButton>(R.id.btnSignIn)
            ?.addRelatedEditText(
                requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEditText()
            )
        requireView().findViewById<SendButton>(R.id.btnSignIn)
            ?.addRelatedEditText(
                requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.getEditText()
            )
        requireView().findViewById<SendButton>(R.id.btnSignIn)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Hides the keyboard before the input is checked.
                    closeInput()
                    var emailStr =
                        requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.email
                    val password =
                        requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)?.getPassword()

                    val isEmailLogin: Boolean
                    // Only input made of digits or stars goes the mobile route, and only when
                    // mobile login is integrated; any other input, numeric or not, is checked as
                    // an email.
                    if (LoginTypeMananger.hasMobileIntegrated() && CheckUtil.isNumberOrStar(
                            emailStr
                        )
                    ) {
                        isEmailLogin = false
                        //纯数字或星号手机号,走手机号登录
                        if (!CheckUtil.checkLoginForMobile(
                                requireActivity(),
                                emailStr,
                                password,
                                false
                            )
                        ) {
                            // A failed check ends the click without any login request.
                            return
                        }
                    } else {
                        isEmailLogin = true
                        if (!CheckUtil.checkLoginForEmail(
                                requireActivity(),
                                emailStr,
                                password
                            )
                        ) {
                            return
                        }
                    }

                    // Auto-login needs both the flag and the unchanged placeholder; a typed
                    // password always takes the normal login path.
                    if (isAutoLogin && TextUtils.equals(defaultPassword, password)) {
                        if (!StringUtil.isEmailValid(emailStr)) {
                            // A stored mobile user's name is not a valid email, so the selected
                            // user's encrypted mobile number is sent instead.
                            emailStr = currentSelectedUser?.encryptMobile
                        }
                        emailViewModel.verifySessionId(
                            activity,
                            emailStr,
                            autoUserId,
                            autoSessionId,
                            true,
                            true
                        )
                    } else {
                        // Set before the request so that a later delete clears the submitted
                        // password in one press.
                        isRemoveAll = true
                        if (isEmailLogin) {
                            //走邮箱登录
                            emailViewModel.login(requireActivity(), emailStr, password)
                        } else {
                            // 走手机号登录
                            if (TextUtils.equals(emailStr, currentSelectedUser?.name)) {
                                // When the input still equals the selected user's name, the
                                // request uses that user's encrypted mobile number with the flag
                                // false; otherwise the typed number is sent with the flag true.
                                mobileViewModel.login(
                                    requireActivity(),
                                    false,
                                    "",
                                    currentSelectedUser?.encryptMobile,
                                    password
                                )
                            } else {
                                mobileViewModel.login(
                                    requireActivity(),
                                    true,
                                    "",
                                    emailStr,
                                    password
                                )
                            }
                        }
                    }
                }
            })

        //去注册
        requireView().findViewById<TextView>(R.id.tvReg)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // In landscape the dialog is hidden before the registration route opens.
                    if (isLandscape()) {
                        hide()
                    }
                    RouteUtil.open(requireActivity(), "register_step_one")
                }
            })

        //忘记密码
        requireView().findViewById<TextView>(R.id.tvForget)
            ?.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    var bundle = Bundle()
                    // Prefills the reset-password screen from the current input: a valid email
                    // goes under "email", anything else under "mobile_number".
                    val id =
                        requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.email
                    if (!id.isNullOrEmpty()) {
                        if (StringUtil.isEmailValid(id)) {
                            bundle.putString("email", id)
                        } else {
                            bundle.putString("mobile_number", id)
                            //未选中实体,则不需要预填加密手机
                            //直接输入的手机号,不需要取加密手机号
                            if (TextUtils.equals(id, currentSelectedUser?.name)) {
                                bundle.putString(
                                    "mobile_number_encrypt",
                                    currentSelectedUser?.encryptMobile ?: ""
                                )
                            }
                        }
                    }
                    // Tells the reset-password screen it was opened from this dialog.
                    bundle.putString("key_fragment_source", "login_dialog")
                    if (isLandscape()) {
                        hide()
                    }
                    showResetPassword(bundle)
                }
            })
    }

    /**
     * Any account change closes the dialog.
     */
    override fun onAccountInfoChanged(accountInfo: AccountInfo) {
        finish()
    }

    /**
     * Overridden to only log, so the back key cannot close the dialog.
     */
    override fun handleBackPressed() {
        LogUtil.d("过期弹窗拦截返回键，禁止关闭弹窗")
    }

    private fun initThirdParties(types: List<LoginTypeInfo>) {
        // The label and list are made visible only for a non-empty list; an empty list leaves them
        // as they are.
        if (types.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvThirdLabel)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvThird)?.visibility = View.VISIBLE
        }
        // The horizontal list is laid out in reverse for right-to-left layouts.
        requireView().findViewById<RecyclerView>(R.id.rvThird)?.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL, isRtl()
        )
        val thirdPartyAdapter = ThirdPartyAdapter(requireContext(),
            accountInfo,
            types,
            true,
            1,
            object : ItemClickListener<LoginTypeInfo> {
                override fun onItemClicked(position: Int, item: LoginTypeInfo) {
                    // A passport item switches the dialog to the email area and rebuilds the list
                    // without the email type; any other item starts that platform's login.
                    if (item.isPassport()) {
                        requireView().findViewById<LinearLayout>(R.id.llThirdLogin)?.visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.llEmailArea)?.visibility =
                            View.VISIBLE
                        val layoutParams =
                            requireView().findViewById<ImageView>(R.id.ivLogo)?.layoutParams as ViewGroup.MarginLayoutParams?
                        layoutParams?.topMargin =
                            resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_email)
                                .toInt()
                        val thirdTypes: MutableList<LoginTypeInfo> = ArrayList()
                        for (type in integratedLoginTypes) {
                            // The email type is looked up by name on each pass; types whose order
                            // matches it are left out.
                            if (type.order != LoginTypeMananger.getIntegratedLoginTypeByName("email")?.order) {
                                thirdTypes.add(type)
                            }
                        }
                        // Calling initThirdParties again replaces the layout manager and adapter
                        // with new ones for the shorter list.
                        initThirdParties(thirdTypes)
                    } else {
                        loginWithThird(item.platform)
                    }
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rvThird)?.adapter = thirdPartyAdapter
    }


    private fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        // A user without a name is ignored.
        if (userListInfo?.name == null) {
            return
        }
        // Selecting the user whose name is already in the input changes nothing, so existing
        // auto-login state is kept.
        if (!TextUtils.equals(
                userListInfo.name,
                requireView().findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.email
            )
        ) {
            currentSelectedUser = userListInfo
            // Cleared first so the text listener does not act on the previous user while the new
            // state is set up.
            currentSelectedEmail = null
            val autoSession = getAutoLoginSession(userListInfo)
            // No saved session means the password field is emptied and a typed password is
            // required.
            if (TextUtils.isEmpty(autoSession)) {
                requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
                    ?.setPassword(null)
                isAutoLogin = false
            } else {
                try {
                    // 会话串格式: userId + "IxriZa" + sessionId
                    autoUserId = autoSession?.split("IxriZa")?.get(0)
                    autoSessionId = autoSession?.split("IxriZa")?.get(1)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Only the session id is reset; autoUserId may keep the value just parsed, but
                    // the check below still fails on the empty session id.
                    autoSessionId = null
                    // The unparsable session is discarded so it is not tried again.
                    removeAutoLoginSession(userListInfo)
                }
                // Both parts must be non-empty; otherwise the user types a password as normal.
                if (TextUtils.isEmpty(autoUserId) || TextUtils.isEmpty(
                        autoSessionId
                    )
                ) {
                    requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
                        ?.setPassword(null)
                    isAutoLogin = false
                } else {
                    // Recording the name lets the text listener turn auto-login off and on as the
                    // input moves away from and back to it.
                    currentSelectedEmail = userListInfo.name
                    requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
                        ?.setPassword(defaultPassword)
                    // Focus leaves the password field so the placeholder is not edited by
                    // accident.
                    requireView().findViewById<EmailPasswordEnableAutofillView>(R.id.llEmailPwd)
                        ?.clearFocus()
                    isAutoLogin = true
                    // With the placeholder in place, a single delete clears it and discards the
                    // session.
                    isRemoveAll = true
                }
            }
        }
    }
}
