/*
 * Drives the email account screens by checking input with CheckUtil, calling EmailApiManager, and
 * turning each callback into a value on a NoStickyLiveData that the UI observes. Each public
 * method runs the same way: validate, call the manager with an anonymous callback, then map
 * onStart, onSuccess, onComplete, onSendTooOften or onFailed to a status code or a result object.
 * Check, bind, register and verify share emailOperationResultLiveData. Login and session checks
 * share loginResultLiveData, and the reset flow writes resetPasswordLiveData, so observers tell
 * operations apart by the screen that started them.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.CheckIdentifyIdCallback
import com.ixriza.sdk.user.base.EmailApiManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.EmailModifyPasswordResult
import com.ixriza.sdk.user.base.model.IdentifyIdCheckResult
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData
import com.ixriza.sdk.user.base.util.getStringById

class EmailViewModel: BaseUCViewModel() {
    /**
     * 邮箱相关接口的管理类
     *
     * @property emailManager EmailApiManager?
     */
    private val emailManager: EmailApiManager? by lazy { EmailApiManager.getInstance() }

    // ------------------------------------------- 以下为发送邮箱相关流程时的状态切换和数据返回 start ------------------------------------------- //
    internal val emailCheckLiveData: NoStickyLiveData<IdentifyIdCheckResult> by lazy { NoStickyLiveData<IdentifyIdCheckResult>() }
    /**
     * Only ever receives true, posted from the bind success callback; a failed bind shows up only
     * as status 3 on emailOperationResultLiveData.
     */
    internal val emailBindLiveData: NoStickyLiveData<Boolean> by lazy { NoStickyLiveData<Boolean>() }
    //邮箱验证回调
    internal val emailVerifyLiveData: NoStickyLiveData<Boolean> by lazy { NoStickyLiveData<Boolean>() }
    //同步账号信息回调
    internal val syncAccountInfoLiveData: NoStickyLiveData<Boolean> by lazy { NoStickyLiveData<Boolean>() }
    //发邮件状态：1 请求中，2 发送成功，3 完成，5 发送过于频繁
    internal val emailSendVerifyCodeLiveData: NoStickyLiveData<Int> by lazy { NoStickyLiveData<Int>() }
    /**
     * 邮箱操作状态：1 请求中，2 成功，3 完成
     */
    internal val emailOperationResultLiveData: NoStickyLiveData<Int> by lazy { NoStickyLiveData<Int>() }
    //修改邮箱密码状态
    internal val emailModifyPasswordLiveData: NoStickyLiveData<EmailModifyPasswordResult> by lazy { NoStickyLiveData<EmailModifyPasswordResult>() }

    /**
     * Checks whether an email is already known. The four server flags arrive together on
     * emailCheckLiveData, while emailOperationResultLiveData only gets 1 and 3, never 2.
     */
    internal fun checkEmail(activity: Activity, email: String?) {
        // If the email fails CheckUtil.checkEmail, no request is made and no status is emitted.
        if (CheckUtil.checkEmail(activity, email)) {
            emailManager?.checkIdentifyId(activity, email, object : CheckIdentifyIdCallback() {
                override fun onSuccess(
                        passportcreated: Boolean,
                        projectExisted: Boolean,
                        validflag: Boolean,
                        bindflag: Boolean
                ) {
                    // The flags are copied in callback order: passportcreated, projectExisted,
                    // validflag, bindflag.
                    emailCheckLiveData.value = IdentifyIdCheckResult(
                            passportcreated,
                            projectExisted,
                            validflag,
                            bindflag)
                }

                override fun onStart() {
                    emailOperationResultLiveData.value = 1
                }

                override fun onComplete() {
                    emailOperationResultLiveData.value = 3
                }
            })
        }
    }

    /**
     * Validates the password, then binds. With oldRegexPwd true only the length rule is applied,
     * otherwise the newer rule from checkPasswordNew.
     */
    internal fun bindWithEmail(
            activity: Activity,
            email: String?,
            pwd: String,
            code: String?,
            oldRegexPwd:Boolean
    ) {
        val pwdCheckResult =
            if(oldRegexPwd)CheckUtil.checkPasswordLength(activity, pwd)
            else CheckUtil.checkPasswordNew(activity, pwd)
        if (pwdCheckResult) {
            // If the password check fails, nothing is sent and observers get no status.
            this.bindWithEmailNotVerifyPwd(activity, email, pwd, code)
        }
    }

    /**
     * Checks only the email, so callers that have already validated the password can skip that
     * step by calling this directly.
     */
    internal fun bindWithEmailNotVerifyPwd(activity: Activity, email: String?, pwd: String, code: String?) {
        if (CheckUtil.checkEmail(activity, email)) {
            emailManager?.bindWithEmail(
                    activity,
                    email,
                    pwd,
                    code,
                    object : UserApiActionCallback() {
                        override fun onSuccess() {
                            /**
                             * 如果绑定成功，就弹toast提示
                             */
                            ToastUtil.showToastShort(
                                activity, StringUtil.documentReplace(
                                    getStringById(activity, R.string.sdk_uc_bind_email_suc), email
                                )
                            )
                            // Unlike the setValue calls in this callback, postValue queues the
                            // update for the main thread, so it may reach observers after status
                            // 3.
                            emailBindLiveData.postValue(true)
                        }

                        override fun onStart() {
                            super.onStart()
                            emailOperationResultLiveData.value = 1
                        }

                        override fun onComplete() {
                            emailOperationResultLiveData.value = 3
                        }
                    }
            )
        }
    }

    /**
     * 邮箱注册
     *
     * @param activity Activity
     * @param email String?
     * @param pwd String?
     * @param code String?
     */
    internal fun registerWithEmail(activity: Activity, email: String?, pwd: String?, code: String?) {
        // Both checks must pass, and the email is checked first, so a bad password is only
        // reported for a valid email. Registration always uses the new password rule.
        if ((CheckUtil.checkEmail(activity, email) && CheckUtil.checkPasswordNew(activity, pwd))) {
            emailManager?.registerWithEmail(activity, email, pwd, code, object : UserApiActionCallback() {

                override fun onSuccess() {
                    /**
                     * 邮箱注册成功后弹这个toast
                     */
                    ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message
                    )
                    // Status 2 here marks success. Observers see 1 from onStart and 3 from
                    // onComplete around it.
                    emailOperationResultLiveData.value = 2
                }

                override fun onStart() {
                    super.onStart()
                    emailOperationResultLiveData.value = 1
                }

                override fun onComplete() {
                    emailOperationResultLiveData.value = 3
                }
            })
        }
    }

    /**
     * 邮箱注册时发送验证码
     *
     * @param activity Activity
     * @param email String?
     */
    internal fun sendVerifyCodeForReg(activity: Activity, email: String?) {
        // Sends the code with the "passport_user_reg" purpose and no email check first. There is
        // no onStart or onComplete override, so only 2 or 5 are posted.
        emailManager?.sendVerifyCodeToEmailV5(activity, email, "passport_user_reg", object : UserApiActionCallback() {

            override fun onSuccess() {
                super.onSuccess()
                emailSendVerifyCodeLiveData.postValue(2)
            }

            override fun onSendTooOften() {
                emailSendVerifyCodeLiveData.postValue(5)
            }
        })
    }

    internal fun sendVerifyCodeForBind(activity: Activity, email: String?) {
        // Same as the registration send but with "passport_user_bind", again without an email
        // check and posting only 2 or 5.
        emailManager?.sendVerifyCodeToEmailV5(activity, email, "passport_user_bind", object : UserApiActionCallback() {

            override fun onSuccess() {
                super.onSuccess()
                emailSendVerifyCodeLiveData.postValue(2)
            }

            override fun onSendTooOften() {
                emailSendVerifyCodeLiveData.postValue(5)
            }
        })
    }

    /**
     * 忘记邮箱密码时发送验证码，这里只是验证发邮件结果
     *
     * @param activity Activity
     * @param email String?
     */
    internal fun sendVerifyCodeForReset(activity: Activity, email: String?) {
        if(CheckUtil.checkEmail(activity, email)) {
            // Unlike the registration and bind sends, this one validates the email first and emits
            // the full sequence with setValue: 1 on start, 2 or 5, then 3 on complete.
            emailManager?.sendVerifyCodeToEmailV5(activity, email, "reset_pwd", object : UserApiActionCallback() {

                override fun onSuccess() {
                    super.onSuccess()
                    emailSendVerifyCodeLiveData.value = 2
                }

                override fun onComplete() {
                    super.onComplete()
                    emailSendVerifyCodeLiveData.value = 3
                }

                override fun onStart() {
                    super.onStart()
                    emailSendVerifyCodeLiveData.value = 1
                }

                override fun onSendTooOften() {
                    super.onSendTooOften()
                    emailSendVerifyCodeLiveData.value = 5
                }
            })
        }
    }

    /**
     * 邮箱验证
     *
     * @param activity Activity
     * @param email String?
     */
    internal fun verifyEmail(activity: Activity, email: String?) {
        if(CheckUtil.checkEmail(activity, email)) {
            // Emits 2 on success between 1 and 3. A failed verification leaves observers with 1
            // followed by 3.
            emailManager?.verifyEmail(activity, email, object : UserApiActionCallback() {

                override fun onSuccess() {
                    emailOperationResultLiveData.value = 2
                }

                override fun onStart() {
                    super.onStart()
                    emailOperationResultLiveData.value = 1
                }

                override fun onComplete() {
                    emailOperationResultLiveData.value = 3
                }
            })
        }
    }

    /**
     * 修改邮箱密码
     *
     * @param activity Activity?
     */
    internal fun modifyEmailPassword(activity: Activity?, oldPassword: String?, newPassword: String?, reNewPassword: String?) {
        // CheckUtil.checkModifyPassword gets all three passwords, but only oldPassword and
        // newPassword go to the manager.
        if (CheckUtil.checkModifyPassword(activity, oldPassword, newPassword, reNewPassword)) {
            emailManager?.modifyPassword(activity, oldPassword, newPassword, object : UserApiActionCallback() {

                override fun onSuccess() {
                    super.onSuccess()
                    // Each callback publishes a fresh EmailModifyPasswordResult with just one
                    // named flag set, so observers should read the flag and not expect earlier
                    // states to carry over.
                    emailModifyPasswordLiveData.value =
                        EmailModifyPasswordResult(
                            success = true)
                }

                override fun onComplete() {
                    super.onComplete()
                    emailModifyPasswordLiveData.value =
                        EmailModifyPasswordResult(
                            complete = true)
                }

                override fun onStart() {
                    super.onStart()
                    emailModifyPasswordLiveData.value =
                        EmailModifyPasswordResult(
                            start = true)
                }
            })
        }
    }

    /**
     * 重置邮箱密码
     */
    internal fun resetEmailPassword(
            activity: Activity?,
            email: String?,
            verifyCode: String?,
            newPassword: String?
    ) {
        // The verify code and new password are checked before any request. If the check fails,
        // resetPasswordLiveData is left untouched.
        if (CheckUtil.checkVerifyCodeNew(activity, newPassword, newPassword, verifyCode)
        ) {
            emailManager?.resetEmailPassword(activity, email, verifyCode, newPassword, object : UserApiActionCallback() {

                override fun onSuccess() {
                    super.onSuccess()
                    // userName is filled only on success; the start and complete results
                    // leave it unset.
                    resetPasswordLiveData.value =
                        PassportResetPasswordResult(
                            isSuccess = true,
                            userName = email)
                }

                override fun onComplete() {
                    super.onComplete()
                    // A fresh object replaces the success result, so the userName set on success
                    // is not present on the completion value.
                    resetPasswordLiveData.value =
                        PassportResetPasswordResult(
                            isCompleted = true)
                }

                override fun onStart() {
                    super.onStart()
                    resetPasswordLiveData.value =
                        PassportResetPasswordResult(
                            isStart = true)
                }
            })
        }
    }

    /**
     * 邮箱登录
     *
     * @param activity Activity
     * @param email String?
     * @param password String?
     */
    internal fun login(activity: Activity, email: String?, password: String?) {
        // Email format is checked before the login-specific password check. If either fails, no
        // request is made.
        if (CheckUtil.checkEmail(activity, email) && CheckUtil.checkPasswordForLogin(activity, password)) {
            emailManager?.loginWithEmail(activity, email, password, object : UserApiActionCallback() {

                override fun onSuccess() {
                    super.onSuccess()
                    loginResultLiveData.value = 2
                    // A successful email login asks to commit the credentials to autofill
                    // (isCommit = true). The session path below sends isCommit = false.
                    saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(
                        isCommit = true
                    )
                }

                override fun onStart() {
                    super.onStart()
                    loginResultLiveData.value = 1
                }

                override fun onComplete() {
                    loginResultLiveData.value = 3
                }
            })
        }
    }

    /**
     * 这个不是邮箱登录，而是需要向服务器校验sessionId有效性的登录
     * 登录状态：1 请求中，2 成功，3 完成，4 失败
     *
     * @param email String?
     */
    internal fun verifySessionId(activity: Activity?, email: String?, userId: String?, sessionId: String?, needToast: Boolean, needReportLogin: Boolean) {
        emailManager?.verifySessionId(activity, if (StringUtil.isEmailValid(email)) "email" else "mobile",
                email, userId, sessionId, needToast, needReportLogin, object : UserApiActionCallback() {

            override fun onSuccess() {
                super.onSuccess()
                loginResultLiveData.value = 2
                saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(
                        isCommit = false
                )
            }

            override fun onComplete() {
                super.onComplete()
                loginResultLiveData.value = 3
            }

            override fun onStart() {
                super.onStart()
                loginResultLiveData.value = 1
            }

            // Only this flow emits status 4 on failure. The email login gives no failure code and
            // ends with 3.
            override fun onFailed() {
                super.onFailed()
                loginResultLiveData.value = 4
            }
        })
    }

    /**
     * Forwards straight to the manager and does nothing if emailManager is null.
     */
    internal fun removeEmailAutoLoginSession(name: String?) {
        emailManager?.removeAutoLoginSession(name)
    }

    /**
     * Returns the stored session for the username, or null when emailManager is null.
     */
    internal fun getEmailAutoLoginSession(username: String?): String? {
        return emailManager?.getAutoLoginSession(username)
    }

}
