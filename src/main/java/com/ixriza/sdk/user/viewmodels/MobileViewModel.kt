/*
 * Drives the mobile-number account flows behind a view: checking an identity, binding,
 * registering, logging in, sending and checking verification codes, and resetting a password. Most
 * methods first run a CheckUtil validation, then encrypt the number with the private
 * String?.encrypt extension, then make one MobileApiManager call with an anonymous callback. The
 * callbacks show toasts at most and otherwise turn each lifecycle event into a value set on one of
 * the NoStickyLiveData fields, which the view observes. In the integer status fields, the shown
 * callbacks use 1 for start, 2 for success, 3 for complete, 4 for failure and 5 for sending too
 * often.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.util.Log
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.CheckIdentifyIdCallback
import com.ixriza.sdk.user.base.MobileApiManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.IdentifyIdCheckResult
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.encrypt as encryptByUtil

/**
 * 手机号 check viewmodel
 */
open class MobileViewModel : BaseUCViewModel() {

    /**
     * Read once, on first use. A later change to MobileApiManager.getInstance() is not seen here.
     * While null, every call below does nothing and posts no status.
     */
    private val mobileManager: MobileApiManager? by lazy {
        MobileApiManager.getInstance()
    }

    /**
     * Set to true by the success callbacks of bindWithMobile and bindWithMobileNoPwd, and by
     * nothing else here; no method in this class sets it to false.
     */
    internal val mobileBindLiveData by lazy {
        NoStickyLiveData<Boolean>()
    }

    /**
     * Shared by checkMobile, both bind methods and registerWithMobile, so a value alone does not
     * tell which call produced it. Here 2 comes only from a successful registration and 4 only
     * from a failed checkMobile.
     */
    internal val mobileOperationResultLiveData by lazy {
        NoStickyLiveData<Int>()
    }

    /**
     * Mobile受 check 成功后，通过该接口判断来走分支
     */
    internal val mobileCheckLiveData by lazy {
        // Carries the four flags in the order the callback hands them over, with no change to
        // them.
        NoStickyLiveData<IdentifyIdCheckResult>()
    }

    /**
     * Written by the three sendVerifyCodeFor* methods, and only on success (2) or send-too-often
     * (5). Start, complete and failure post nothing here.
     */
    internal val mobileSendVerifyCodeLiveData by lazy {
        NoStickyLiveData<Int>()
    }

    internal val pickerCountryLiveData by lazy {
        NoStickyLiveData<CountryMobileAreaCodeInfo>()
    }

    /**
     * Shared by the three checkVerifyCodeFor* methods. Only the bind variant posts 4 on failure,
     * so after a register or reset check an observer gets 1 and 3 but no failure value.
     */
    internal val vcodeVerifyLiveData by lazy {
        NoStickyLiveData<Int>()
    }

    /**
     * If CheckUtil rejects the input, the method returns without calling the manager and without
     * posting any status. The number is encrypted only after it passes validation.
     */
    internal fun checkMobile(
        activity: Activity,
        areaCode: String?,
        mobileNumber: String?,
        regionCode: String?,
        regex: String?
    ) {
        if (CheckUtil.checkMobile(activity, mobileNumber, areaCode, regionCode, regex)) {
            mobileManager?.checkIdentifyId(
                activity,
                areaCode,
                mobileNumber.encrypt(),
                regionCode,
                object : CheckIdentifyIdCallback() {
                    override fun onSuccess(
                        passportcreated: Boolean,
                        projectExisted: Boolean,
                        validflag: Boolean,
                        bindflag: Boolean
                    ) {
                        // A successful check reports through mobileCheckLiveData and not through
                        // the status field, so mobileOperationResultLiveData never gets a 2 from
                        // this method.
                        mobileCheckLiveData.value = IdentifyIdCheckResult(
                            passportcreated,
                            projectExisted,
                            validflag,
                            bindflag
                        )
                    }

                    override fun onFailed() {
                        mobileOperationResultLiveData.value = 4
                    }

                    override fun onStart() {
                        mobileOperationResultLiveData.value = 1
                    }

                    override fun onComplete() {
                        mobileOperationResultLiveData.value = 3
                    }
                })
        }
    }

    /**
     * 通过手机绑定手机
     */
    internal fun bindWithMobile(
        activity: Activity,
        areaCode: String?,
        mobileNumber: String?,
        regionCode: String?,
        pwd: String,
        code: String?
    ) {
        // The password goes through checkPasswordNew before anything else. When it is rejected,
        // nothing is encrypted or sent, and no status is posted.
        if (CheckUtil.checkPasswordNew(activity, pwd)) {
            val mobileAfterEncrypt = mobileNumber.encrypt()
            mobileManager?.bindWithMobile(
                activity,
                areaCode,
                mobileAfterEncrypt,
                regionCode,
                pwd,
                code,
                object : UserApiActionCallback() {
                    override fun onSuccess() {
                        // The toast text fills the template with the plain mobileNumber argument,
                        // not with the encrypted value sent to the manager.
                        ToastUtil.showToastShort(
                            activity,
                            StringUtil.documentReplace(activity.getStringById(R.string.sdk_uc_bind_email_suc), mobileNumber)
                        )
                        // Unlike the status writes around it, this uses postValue. In the LiveData
                        // API that hands the value to the main thread to be set later, while value
                        // sets it at once. So the bind flag can reach observers after statuses set
                        // later in this callback sequence.
                        mobileBindLiveData.postValue(true)
                    }

                    override fun onComplete() {
                        mobileOperationResultLiveData.value = 3
                    }

                    override fun onStart() {
                        mobileOperationResultLiveData.value = 1
                    }
                })
        }
    }

    /**
     * no password Mobile bind Mobile
     */
    internal fun bindWithMobileNoPwd(
        activity: Activity,
        areaCode: String?,
        mobileNumber: String?,
        regionCode: String?,
        code: String?
    ) {
        // This is the same manager request as bindWithMobile, but no password check runs first and
        // an empty password argument is passed. Only the encryption of the number happens before
        // the call.
        val mobileAfterEncrypt = mobileNumber.encrypt()
        mobileManager?.bindWithMobile(
            activity,
            areaCode,
            mobileAfterEncrypt,
            regionCode,
            "",
            code,
            object : UserApiActionCallback() {
                override fun onSuccess() {
                    ToastUtil.showToastShort(
                        activity,
                        StringUtil.documentReplace(activity.getStringById(R.string.sdk_uc_bind_email_suc), mobileNumber)
                    )
                    mobileBindLiveData.postValue(true)
                }

                override fun onComplete() {
                    mobileOperationResultLiveData.value = 3
                }

                override fun onStart() {
                    mobileOperationResultLiveData.value = 1
                }
            })
    }

    /**
     * This follows the same steps as bindWithMobile, but success is reported as 2 on
     * mobileOperationResultLiveData rather than on mobileBindLiveData.
     */
    internal fun registerWithMobile(
        activity: Activity,
        areaCode: String?,
        mobileNumber: String?,
        regionCode: String?,
        pwd: String?,
        code: String?
    ) {
        if (CheckUtil.checkPasswordNew(activity, pwd)) {
            val mobileAfterEncrypt = mobileNumber.encrypt()
            mobileManager?.registerWithMobile(
                activity,
                areaCode,
                mobileAfterEncrypt,
                regionCode,
                pwd,
                code,
                object : UserApiActionCallback() {
                    override fun onSuccess() {
                        ToastUtil.showToastShort(
                            activity,
                            R.string.sdk_registration_completed_message
                        )

                        // The toast is shown before the status is set, so it is already queued
                        // when an observer reacts to 2.
                        mobileOperationResultLiveData.value = 2
                    }

                    override fun onComplete() {
                        mobileOperationResultLiveData.value = 3
                    }

                    override fun onStart() {
                        mobileOperationResultLiveData.value = 1
                    }
                })
        }
    }

    /**
     * When needEncryptMobile is true, the number is encrypted here. When it is false, mobile goes
     * to the manager unchanged. The same flag is also passed to checkLoginForMobile, so validation
     * can depend on it. Results go to loginResultLiveData, which is not declared in this class.
     */
    internal fun login(
        activity: Activity,
        needEncryptMobile: Boolean,
        areaCode: String?,
        mobile: String?,
        password: String?
    ) {
        if (CheckUtil.checkLoginForMobile(activity, mobile, password, needEncryptMobile)) {
            val mobileAfterEncrypt =
                if (needEncryptMobile) mobile.encrypt() else mobile
            mobileManager?.loginWithMobile(
                activity,
                areaCode,
                mobileAfterEncrypt,
                password,
                object : UserApiActionCallback() {
                    override fun onSuccess() {
                        super.onSuccess()
                        loginResultLiveData.value = 2
                        // The autofill toggle gets the same needEncryptMobile flag the login was
                        // called with, and it is set after loginResultLiveData has already
                        // received 2.
                        saveAutofillDialogToggleLiveData.value =
                            SaveAutofillDialogToggle(needEncryptMobile)
                    }

                    override fun onStart() {
                        super.onStart()
                        loginResultLiveData.value = 1
                    }

                    override fun onComplete() {
                        loginResultLiveData.value = 3
                    }
                }
            )
        }
    }

    /**
     * 获取 Mobile verificationCode 用于注册
     */
    internal fun sendVerifyCodeForRegister(
        activity: Activity,
        mobile: String?,
        areaCode: String?,
        regionCode: String?,
        playerName: String?,
        regex: String?
    ) {
        if (CheckUtil.checkMobile(activity, mobile, areaCode, regionCode, regex)) {
            val mobileAfterEncrypt = mobile.encrypt()
            // The "passport_reg" tag is the same one checkVerifyCodeForReg passes to
            // checkVerifyCode, so the code sent here is checked under the same tag.
            mobileManager?.sendVerifyCodeToMobileV5(
                activity,
                mobileAfterEncrypt,
                areaCode,
                regionCode,
                playerName,
                "passport_reg",
                object : UserApiActionCallback() {
                    override fun onSuccess() {
                        super.onSuccess()
                        mobileSendVerifyCodeLiveData.value = 2
                    }

                    override fun onSendTooOften() {
                        mobileSendVerifyCodeLiveData.value = 5
                    }
                }
            )
        }
    }

    /**
     * 获取 Mobile verificationCode 用于绑定
     */
    internal fun sendVerifyCodeForBind(
        activity: Activity,
        mobile: String?,
        areaCode: String?,
        regionCode: String?,
        playerName: String?,
        regex: String?
    ) {
        if (CheckUtil.checkMobile(activity, mobile, areaCode, regionCode, regex)) {
            val mobileAfterEncrypt = mobile.encrypt()
            // This is identical to sendVerifyCodeForRegister apart from the "passport_bind" tag,
            // which matches checkVerifyCodeForBind.
            mobileManager?.sendVerifyCodeToMobileV5(
                activity,
                mobileAfterEncrypt,
                areaCode,
                regionCode,
                playerName,
                "passport_bind",
                object : UserApiActionCallback() {
                    override fun onSuccess() {
                        super.onSuccess()
                        mobileSendVerifyCodeLiveData.value = 2
                    }

                    override fun onSendTooOften() {
                        mobileSendVerifyCodeLiveData.value = 5
                    }
                }
            )
        }
    }

    internal fun sendVerifyCodeForReset(
        activity: Activity,
        needEncryptMobile: Boolean,
        mobile: String?,
        areaCode: String?,
        regionCode: String?,
        playerName: String?,
        regex: String?
    ) {
        // Validation runs only on the encrypting path. For example, with needEncryptMobile false
        // and mobile "abc", no check is made and "abc" is sent as-is under the "reset_pwd" tag.
        if (needEncryptMobile && !CheckUtil.checkMobile(
                activity,
                mobile,
                areaCode,
                regionCode,
                regex
            )
        ) {
            return
        }
        val mobileAfterEncrypt =
            if (needEncryptMobile) mobile.encrypt() else mobile
        mobileManager?.sendVerifyCodeToMobileV5(
            activity,
            mobileAfterEncrypt,
            areaCode,
            regionCode,
            playerName,
            "reset_pwd",
            object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    mobileSendVerifyCodeLiveData.value = 2
                }

                override fun onSendTooOften() {
                    mobileSendVerifyCodeLiveData.value = 5
                }
            }
        )
    }

    /**
     * reset Mobile password
     */
    internal fun resetMobilePassword(
        activity: Activity?,
        needEncryptMobile: Boolean,
        mobile: String?,
        encryptMobile: String?,
        areaCode: String?,
        verifyCode: String?,
        regionCode: String?,
        regex: String?,
        newPassword: String?,
        reNewPassword: String?
    ) {
        // On the encrypting path, the number is encrypted before it is validated, and the
        // encrypted value is discarded if validation fails. On the other path, the separate
        // encryptMobile argument is sent, and mobile is used only for the userName reported on
        // success.
        val mobileAfterEncrypt = if (needEncryptMobile) {
            val encryptedMobile = mobile.encrypt()
            val mobileValid =
                CheckUtil.checkMobile(activity, mobile, areaCode, regionCode, regex)
            if (!mobileValid) {
                return
            }
            encryptedMobile
        } else {
            encryptMobile
        }
        // checkVerifyCodeNew checks the new password, its repeat and the code in one call. If it
        // fails, no request is made and resetPasswordLiveData is not touched, even though the
        // number was already encrypted.
        if (CheckUtil.checkVerifyCodeNew(activity, newPassword, reNewPassword, verifyCode)) {
            mobileManager?.resetMobilePassword(
                activity,
                mobileAfterEncrypt,
                areaCode,
                verifyCode,
                newPassword,
                regionCode,
                object : UserApiActionCallback() {
                    override fun onSuccess() {
                        super.onSuccess()
                        // userName is the mobile argument, not the value sent. When
                        // needEncryptMobile is false, that is whatever the caller passed as
                        // mobile, which can be null.
                        resetPasswordLiveData.value =
                            PassportResetPasswordResult(isSuccess = true, userName = mobile)
                    }

                    // Each callback creates a new PassportResetPasswordResult with a single flag
                    // set, so an observer gets separate start, success and complete objects rather
                    // than one result that is updated.
                    override fun onComplete() {
                        super.onComplete()
                        resetPasswordLiveData.value = PassportResetPasswordResult(isCompleted = true)
                    }

                    override fun onStart() {
                        super.onStart()
                        resetPasswordLiveData.value = PassportResetPasswordResult(isStart = true)
                    }
                }
            )
        }
    }

    internal fun checkVerifyCodeForBind(
        activity: Activity?,
        mobile: String?,
        areaCode: String?,
        regionCode: String?,
        verifyCode: String?,
        regex: String?
    ) {
        // The && short-circuits, so checkVerifyCode runs only for a number that has already passed
        // checkMobile. Both checks run before anything is encrypted.
        if (CheckUtil.checkMobile(activity, mobile, areaCode, regionCode, regex) &&
            CheckUtil.checkVerifyCode(activity, verifyCode)
        ) {
            val mobileAfterEncrypt = mobile.encrypt()
            mobileManager?.checkVerifyCode(
                activity,
                mobileAfterEncrypt,
                areaCode,
                verifyCode,
                regionCode,
                "passport_bind",
                object : UserApiActionCallback() {
                    override fun onSuccess() {
                        vcodeVerifyLiveData.value = 2
                    }

                    override fun onComplete() {
                        vcodeVerifyLiveData.value = 3
                    }

                    override fun onStart() {
                        vcodeVerifyLiveData.value = 1
                    }

                    // This is the only verify-code check that overrides onFailed, so 4 on
                    // vcodeVerifyLiveData always comes from the bind flow.
                    override fun onFailed() {
                        vcodeVerifyLiveData.value = 4
                    }
                })
        }
    }

    /**
     * 校验用于注册的 Mobile 以及 verificationCode 是否准确
     */
    internal fun checkVerifyCodeForReg(
        activity: Activity?,
        mobile: String?,
        areaCode: String?,
        regionCode: String?,
        verifyCode: String?,
        regex: String?
    ) {
        // This mirrors checkVerifyCodeForBind with the "passport_reg" tag, except that a failure
        // sets no value.
        if (CheckUtil.checkMobile(activity, mobile, areaCode, regionCode, regex) &&
            CheckUtil.checkVerifyCode(activity, verifyCode)
        ) {
            val mobileAfterEncrypt = mobile.encrypt()
            mobileManager?.checkVerifyCode(
                activity,
                mobileAfterEncrypt,
                areaCode,
                verifyCode,
                regionCode,
                "passport_reg",
                object : UserApiActionCallback() {
                    override fun onSuccess() {
                        vcodeVerifyLiveData.value = 2
                    }

                    override fun onComplete() {
                        vcodeVerifyLiveData.value = 3
                    }

                    override fun onStart() {
                        vcodeVerifyLiveData.value = 1
                    }
                })
        }
    }

    /**
     * 校验用于重置密码的 Mobile 以及 verificationCode 是否准确
     */
    internal fun checkVerifyCodeForReset(
        activity: Activity?,
        needEncryptMobile: Boolean,
        mobile: String?,
        areaCode: String?,
        regionCode: String?,
        verifyCode: String?,
        regex: String?
    ) {
        // As in sendVerifyCodeForReset, the number is validated only when needEncryptMobile is
        // true. The verify code is checked in both cases, after the number has been checked.
        if (needEncryptMobile) {
            val mobileValid = CheckUtil.checkMobile(
                activity,
                mobile,
                areaCode,
                regionCode,
                regex
            )
            if (!mobileValid) {
                return
            }
        }
        // When needEncryptMobile is false, mobile is passed on unchanged. For example, an
        // already-encrypted value goes to checkVerifyCode as-is.
        val mobileAfterEncrypt = if (needEncryptMobile) mobile.encrypt() else mobile
        if (CheckUtil.checkVerifyCode(activity, verifyCode)) {
            mobileManager?.checkVerifyCode(
                activity,
                mobileAfterEncrypt,
                areaCode,
                verifyCode,
                regionCode,
                "reset_pwd",
                object : UserApiActionCallback() {
                    override fun onSuccess() {
                        vcodeVerifyLiveData.value = 2
                    }

                    override fun onComplete() {
                        vcodeVerifyLiveData.value = 3
                    }

                    override fun onStart() {
                        vcodeVerifyLiveData.value = 1
                    }
                })
        }
    }

    // Falls back to the plain value when encryption fails
    private fun String?.encrypt(): String? {
        // The result starts as the receiver, so null input, or any Throwable from encryptByUtil,
        // leaves the original value in place. A successful call replaces it with whatever
        // encryptByUtil returns.
        var mobileAfterEncrypt = this
        try {
            mobileAfterEncrypt = this.encryptByUtil()
        } catch (throwable: Throwable) {
            // The stack trace is logged through LogUtil and the error is not rethrown, so callers
            // go ahead with the unencrypted number.
            LogUtil.e(Log.getStackTraceString(throwable))
        }
        return mobileAfterEncrypt
    }

    private fun reportKafka(params: Map<String, Any>) {
        // nothing to do
    }

}
