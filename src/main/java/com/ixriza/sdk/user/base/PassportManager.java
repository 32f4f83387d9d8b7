/*
 * Runs the account requests for email and mobile identities and keeps the local auto-login entries
 * and the cached user list in one shared-preferences store. The requests cover identity check,
 * verify codes, bind, login, register, password reset and change, and email verification. Every
 * request method hands IxriZaHttp.execute two things: a generator that builds the request body
 * from a map, and a subscriber that passes start, success, failure and completion to the caller's
 * callback, each override calling super first. Successful bind, login and register write the
 * session through saveAutoLoginSession and update UserLoginCacheManager. Password reset and change
 * remove or rewrite those same entries, and verifyEmail may trigger session re-verification
 * through LoginManager.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.http.UserHttpResultSubscriber;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaBindPlatform;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.PwdUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton over AbstractUserInstance that keeps no account state in memory; everything persistent
 * goes through sharedPrefUtil, and the subscribers below reach the same object again through
 * getInstance or PassportManager.this.
 */
public class PassportManager extends AbstractUserInstance {
	/**
	 * The one fixed key in the store; every other key written here is an account name or a user id
	 * holding an auto-login entry.
	 */
	private static final String SP_KEY_USER_LIST = "UserList";
	private static final String SP_NAME = "SdkEmail";

	/**
	 * Created once in the private constructor and never reassigned, so all reads and writes go to
	 * the same preference file.
	 */
	private SharedPrefUtil sharedPrefUtil;

	/**
	 * Reads the application context from IxriZaCore, so that context must be available before
	 * getInstance is first called.
	 */
	private PassportManager() {
		this.sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
	}

	/**
	 * The holder class is initialised only on first access to INSTANCE, and JVM class
	 * initialisation creates the instance once even with concurrent callers.
	 */
	private static final class SingletonHolder {
		private static final PassportManager INSTANCE = new PassportManager();
	}

	public static PassportManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Returns the string last stored by saveUserList; this class never parses it, so its format is
	 * whatever the caller wrote.
	 */
	public String getCacheListInfo() {
		return this.sharedPrefUtil.getString(SP_KEY_USER_LIST);
	}

	public void saveUserList(final String userList) {
		this.sharedPrefUtil.putString(SP_KEY_USER_LIST, userList);
	}

	/**
	 * 保存自动登录的session
	 */
	public void saveAutoLoginSession(final AccountInfo accountInfo) {
		// A null account writes nothing and is not treated as an error.
		if (accountInfo == null) {
			return;
		}
		String name = accountInfo.getName();
		String userId = accountInfo.getUserId();
		String sessionId = accountInfo.getSessionId();
		String mobile = accountInfo.getEncryptMobile();
		if (!TextUtils.isEmpty(name)) {
			// The value joins user id and session id with the literal "IxriZa"; for userId "42"
			// and session "s1" the entry stored under the account name is "42IxriZas1".
			sharedPrefUtil.putString(name, userId + "IxriZa" + sessionId);
		}
		// When the account has an encrypted mobile, the same value is also stored with the user id
		// as key; an empty name with a non-empty mobile writes only this second entry.
		if (!TextUtils.isEmpty(mobile)) {
			sharedPrefUtil.putString(userId, userId + "IxriZa" + sessionId);
		}
	}

	/**
	 * Called when the server rejects a stored session; removing the entry keyed by this name means
	 * later getAutoLoginSession calls for it no longer find the rejected value.
	 */
	@Override
	public void onRemoteVerifySessionIdFailed(String name) {
		//删除自动登录的session
		removeAutoLoginSession(name);
	}


	/**
	 * Removes only the entry under the given key; callers such as resetPassword pass both name and
	 * user id to clear both copies written by saveAutoLoginSession.
	 */
	public void removeAutoLoginSession(String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		sharedPrefUtil.remove(name);
	}

	/**
	 * 获取自动登录的session
	 */

	public String getAutoLoginSession(String name) {
		// An empty or null key returns null without touching the store; otherwise the result is
		// the stored "userId + IxriZa + sessionId" string, or whatever SharedPrefUtil returns for
		// a missing key.
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		return sharedPrefUtil.getString(name);
	}

	@Override
	public String getName() {
		// Identifier of this user instance; the same "email" text is what bind compares
		// identityType against.
		return "email";
	}

	/**
	 * Requests a mobile verification code with the caller's map sent unchanged as the body; unlike
	 * the email variant, every server error code ends in the callback's onFailed.
	 */
	public void sendVerifyCodeToMobileV5(Activity activity,final Map<String, Object> requestMap, final VerifyCodeApiActionCallback userApiActionCallback) {
		IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
			@Override
			public Observable<SdkHttpResult> generateObservable() {
				return UserBaseApiServiceFactory.getUserBaseApiService().getMobileVc(SdkRequestBodyFactory.createRequestBody(requestMap));
			}
		}, new UserHttpResultSubscriber() {
			@Override
			protected void onSuccess(String dataJson) {
				if (userApiActionCallback != null) {
					userApiActionCallback.onSuccess();
				}
			}

			@Override
			protected void doOnStart() {
				super.doOnStart();
				if (userApiActionCallback != null) {
					userApiActionCallback.onStart();
				}
			}

			@Override
			protected void doOnComplete() {
				super.doOnComplete();
				if (userApiActionCallback != null) {
					userApiActionCallback.onComplete();
				}
			}

			// Wraps message and code into one exception: message "bad" with code "E1" becomes
			// "bad[E1]". Returns true for every code.
			@Override
			protected boolean handleServerError(String resultCode, String resultMessage) {
				if (userApiActionCallback != null) {
					userApiActionCallback.onFailed(resultCode, new Exception(resultMessage + "[" + resultCode + "]"));
				}
				return true;
			}

			@Override
			protected void onFailed(Throwable e) {
				super.onFailed(e);
				if (userApiActionCallback != null) {
					// Transport or parsing failures carry no result code, so an empty string is
					// passed.
					userApiActionCallback.onFailed("", e);
				}
			}

		});
	}

	/**
	 * Asks the server about an identity and hands the caller four flags from the parsed account;
	 * on failure the callback gets no detail.
	 */
	public void checkIdentifyId(Activity activity, final Map<String, Object> requestMap, final CheckIdentifyIdCallback checkIdentifyIdCallback) {
		IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
			@Override
			public Observable<SdkHttpResult> generateObservable() {
				return UserBaseApiServiceFactory.getUserBaseApiService().checkIdentifyId(SdkRequestBodyFactory.createRequestBody(requestMap));
			}
		}, new UserAccountSubscriber() {
			@Override
			public void onSuccess(String dataJson) throws Exception {
				AccountInfo accountInfo = AccountInfo.parseAccountInfo(dataJson);
				if (accountInfo == null) {
					throw new Exception("Server returned account info is null.");
				}
				onParseAccountSuccess(accountInfo);
			}


			@Override
			protected void onParseAccountSuccess(AccountInfo accountInfo) {
				if (checkIdentifyIdCallback != null) {
					// Flags are passed in this order: passport created, project existed, valid,
					// bound.
					checkIdentifyIdCallback.onSuccess(accountInfo.isPassportcreated(), accountInfo.isProjectExisted(),
							accountInfo.isValidflag(), accountInfo.isBindflag());
				}
			}


			@Override
			protected void doOnStart() {
				super.doOnStart();
				if (checkIdentifyIdCallback != null) {
					checkIdentifyIdCallback.onStart();
				}
			}

			@Override
			protected void doOnComplete() {
				super.doOnComplete();
				if (checkIdentifyIdCallback != null) {
					checkIdentifyIdCallback.onComplete();
				}
			}

			@Override
			protected void onFailed(Throwable e) {
				super.onFailed(e);
				if (checkIdentifyIdCallback != null) {
					checkIdentifyIdCallback.onFailed();
				}
			}

		});
	}

	/**
	 * Binds an email or mobile identity; identityType only selects which bound event fires and
	 * whether failures are reported as mobile bind failures.
	 */
	public void bind(final Activity activity, final String identityType, final Map<String, Object> requestMap, final UserApiActionCallback userApiActionCallback) {
		IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
			@Override
			public Observable<SdkHttpResult> generateObservable() {
				return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBody(requestMap));
			}
		}, new UserAccountSubscriber() {
			// The session and cache are written before the caller's onSuccess, so the callback
			// already finds the new account stored locally; the bound event fires last.
			@Override
			protected void onParseAccountSuccess(AccountInfo accountInfo) {
				//保存自动登录的模拟session
				PassportManager.getInstance().saveAutoLoginSession(accountInfo);
				//把最新的用户记录添加到本地缓存中
				UserLoginCacheManager.updateUserOrAdd(accountInfo);
				if (userApiActionCallback != null) {
					userApiActionCallback.onSuccess();
				}
				// An identityType other than "email" or "mobile" still binds, but no bound
				// notification is sent.
				if (TextUtils.equals("email", identityType)) {
					UserCallbackManager.getInstance().onUserBound(IxriZaBindPlatform.EMAIL);
				} else if (TextUtils.equals("mobile", identityType)) {
					UserCallbackManager.getInstance().onUserBound(IxriZaBindPlatform.MOBILE);
				}
			}

			@Override
			protected void doOnStart() {
				super.doOnStart();
				if (userApiActionCallback != null) {
					userApiActionCallback.onStart();
				}
			}

			@Override
			protected void doOnComplete() {
				super.doOnComplete();
				if (userApiActionCallback != null) {
					userApiActionCallback.onComplete();
				}
			}

			@Override
			protected void onFailed(Throwable e) {
				super.onFailed(e);

				if (null != userApiActionCallback)
					userApiActionCallback.onFailed();

				// The report reads fields straight from the request map with String casts; a
				// missing key passes null, and a non-String value throws ClassCastException here.
				if (TextUtils.equals("mobile", identityType)) {
					UserEventReportManager.getInstance().reportMobileBindFail(
							(String) requestMap.get("name"), (String) requestMap.get("areacode"), (String) requestMap.get("regioncode"),
							(String) requestMap.get("password"), (String) requestMap.get("vcode"),
							e);
				}
			}

		});
	}

	/**
	 * On success this reports the login, stores the session, updates the user cache, shows a
	 * toast, notifies the caller and only then calls handleReloadGame.
	 */
	public void login(final Activity activity, final String identityType, final Map<String, Object> requestMap, final UserApiActionCallback userApiActionCallback) {
		IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
			@Override
			public Observable<SdkHttpResult> generateObservable() {
				return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(requestMap));
			}
		}, new UserAccountSubscriber() {


			@Override
			protected void onParseAccountSuccess(AccountInfo accountInfo) {
				//上报登录事件
				PassportManager.getInstance().reportLogin();
				//保存自动登录的模拟session
				PassportManager.getInstance().saveAutoLoginSession(accountInfo);
				//把最新的用户记录添加到本地缓存中
				UserLoginCacheManager.updateUserOrAdd(accountInfo);
				ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
				if (userApiActionCallback != null) {
					userApiActionCallback.onSuccess();
				}
				//刷新游戏动作
				PassportManager.this.handleReloadGame();
			}

			@Override
			protected void doOnStart() {
				super.doOnStart();
				if (userApiActionCallback != null) {
					userApiActionCallback.onStart();
				}
			}

			@Override
			protected void doOnComplete() {
				super.doOnComplete();
				if (userApiActionCallback != null) {
					userApiActionCallback.onComplete();
				}
			}

			@Override
			protected void onFailed(Throwable e) {
				super.onFailed(e);
				if (null != userApiActionCallback)
					userApiActionCallback.onFailed();

				// The "password" entry is the value that was sent, so it is compared with the
				// encrypted form of the default password resource. A match reports a failed
				// default-password login for that name; a null activity, name or password skips
				// the check.
				String email = (String) requestMap.get("name");
				String rawPassword = (String) requestMap.get("password");
				if (activity != null && email != null && rawPassword != null
						&& TextUtils.equals(rawPassword, PwdUtil
						.encryptSDKPwd(activity.getResources()
								.getString(R.string.uc_default_password)))) {
					UserEventReportManager.getInstance().reportLoginFailedWithDefaultPWD(email);
				}
				// Only mobile logins report this failure, with area and region codes sent empty
				// and a fixed method tag string.
				if (TextUtils.equals("mobile", identityType)) {
					UserEventReportManager.getInstance().reportMobileLoginFail(
							(String) requestMap.get("name"), (String) requestMap.get("password"),
							"", "",
							"MobileApiManager|loginWithMobile",
							e);
				}
			}
		});
	}

	/**
	 * Same success sequence as login, but it reports a register event and shows a different toast;
	 * the cache is updated before the caller is told.
	 */
	public void register(final Activity activity, final String identityType, final Map<String, Object> requestMap, final UserApiActionCallback userApiActionCallback) {
		IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
			@Override
			public Observable<SdkHttpResult> generateObservable() {
				return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBody(requestMap));
			}
		}, new UserAccountSubscriber() {
			@Override
			protected void onParseAccountSuccess(AccountInfo accountInfo) {
				//上报注册事件
				PassportManager.getInstance().reportRegister();
				//保存自动登录的模拟session
				PassportManager.getInstance().saveAutoLoginSession(accountInfo);
				UserLoginCacheManager.updateUserOrAdd(accountInfo);
				ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message);
				if (userApiActionCallback != null) {
					userApiActionCallback.onSuccess();
				}
				//刷新游戏动作
				PassportManager.this.handleReloadGame();
			}


			@Override
			protected void doOnStart() {
				super.doOnStart();
				if (userApiActionCallback != null) {
					userApiActionCallback.onStart();
				}
			}

			@Override
			protected void doOnComplete() {
				super.doOnComplete();
				if (userApiActionCallback != null) {
					userApiActionCallback.onComplete();
				}
			}

			@Override
			protected void onFailed(Throwable e) {
				super.onFailed(e);

				if (null != userApiActionCallback)
					userApiActionCallback.onFailed();

				// Only mobile registrations report a failure event, using the same field layout as
				// the mobile bind report.
				if (TextUtils.equals("mobile", identityType)) {
					UserEventReportManager.getInstance()
							.reportMobileRegFail(
									(String) requestMap.get("name"),
									(String) requestMap.get("areacode"),
									(String) requestMap.get("regioncode"),
									(String) requestMap.get("password"),
									(String) requestMap.get("vcode"),
									e);
				}


			}
		});
	}

	/**
	 * 绑定邮箱时能获取邮箱验证码
	 */
	public void sendVerifyCodeToEmailV5(Activity activity, final String email, final String optype,
										final UserApiActionCallback userApiActionCallback) {

		// The body is built inside generateObservable, so the player name is read from IxriZaCore
		// when the generator runs, not when this method is called.
		IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
			@Override
			public Observable<SdkHttpResult> generateObservable() {

				Map<String, Object> requestMap = new HashMap<>();
				requestMap.put("identifyid", email);
				requestMap.put("opttype", optype);
				requestMap.put("playername", IxriZaCore.getGamePlayerName());

				return UserBaseApiServiceFactory.getUserBaseApiService().getEmailVc(SdkRequestBodyFactory.createRequestBody(requestMap));
			}
		}, new UserHttpResultSubscriber() {
			@Override
			protected void onSuccess(String dataJson) {
				if (userApiActionCallback != null) {
					userApiActionCallback.onSuccess();
				}
			}

			@Override
			protected void doOnStart() {
				super.doOnStart();
				if (userApiActionCallback != null) {
					userApiActionCallback.onStart();
				}
			}

			@Override
			protected void doOnComplete() {
				super.doOnComplete();
				if (userApiActionCallback != null) {
					userApiActionCallback.onComplete();
				}
			}

			@Override
			protected boolean handleServerError(String resultCode, String resultMessage) {
				// Only the too-often code with a callback present calls onSendTooOften and returns
				// true; any other code, or a null callback, returns false. This subscriber has no
				// onFailed override, so the caller's onFailed is never called from here.
				if (userApiActionCallback != null && TextUtils.equals("BUSINESS_VC_TOO_OFTEN", resultCode)) {
					userApiActionCallback.onSendTooOften();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Resets a password from the caller's map; the response may carry an account whose new session
	 * replaces the logged-in one.
	 */
	public void resetPassword(Activity activity, final Map<String, Object> map, final UserApiActionCallback userApiActionCallback) {
		IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
			@Override
			public Observable<SdkHttpResult> generateObservable() {
				return UserBaseApiServiceFactory.getUserBaseApiService().resetPassword(SdkRequestBodyFactory.createRequestBody(map));
			}
		}, new UserHttpResultSubscriber() {
			@Override
			protected void onSuccess(String dataJson) {
				AccountInfo curAccount = AccountInfo.parseAccountInfo(dataJson);
				AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
				if (curAccount != null) {
					if (loginedAccount != null
							&& ((!TextUtils.isEmpty(loginedAccount.getEmail())
							&& TextUtils.equals(loginedAccount.getEmail(), curAccount.getEmail()))
							|| (!TextUtils.isEmpty(loginedAccount.getMobile())
							&& TextUtils.equals(loginedAccount.getMobile(), curAccount.getMobile())))
							&& !TextUtils.isEmpty(curAccount.getSessionId())) {
						//更新本地的session
						loginedAccount.setSessionId(curAccount.getSessionId());
						AccountManager.getInstance().updateAccount(loginedAccount);
					}
					//删除之前自动登录的记录
					PassportManager.getInstance().removeAutoLoginSession(curAccount.getName());
					PassportManager.getInstance().removeAutoLoginSession(curAccount.getUserId());
				} else {
					//删除之前自动登录的记录
					PassportManager.getInstance().removeAutoLoginSession((String) map.get("email"));
					PassportManager.getInstance().removeAutoLoginSession((String) map.get("mobile"));
				}
				ToastUtil.showToastShort(activity, R.string.sdk_password_reset_successfully_message);
				if (userApiActionCallback != null) {
					userApiActionCallback.onSuccess();
				}
			}

			@Override
			protected void doOnStart() {
				super.doOnStart();
				if (userApiActionCallback != null) {
					userApiActionCallback.onStart();
				}
			}

			@Override
			protected void doOnComplete() {
				super.doOnComplete();
				if (userApiActionCallback != null) {
					userApiActionCallback.onComplete();
				}
			}
		});
	}

	/**
	 * 修改用户登录密码
	 * @param activity activity
	 * @param oldPassword 旧密码
	 * @param password 新密码
	 * @param userApiActionCallback 请求回调
	 */
	public void modifyPassword(Activity activity, final String oldPassword, final String password, final UserApiActionCallback userApiActionCallback) {
		// Both passwords are encrypted with PwdUtil.encryptSDKPwd inside the generator and sent
		// with the current user id from AccountManager.
		IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
			@Override
			public Observable<SdkHttpResult> generateObservable() {
				Map<String, Object> requestMap = new HashMap<>();
				requestMap.put("userid",AccountManager.getInstance().getUserId());
				requestMap.put("oldpassword", PwdUtil.encryptSDKPwd(oldPassword));
				requestMap.put("password",PwdUtil.encryptSDKPwd(password));
				return UserBaseApiServiceFactory.getUserBaseApiService().modifyPassword(SdkRequestBodyFactory.createRequestBody(requestMap));
			}
		}, new UserAccountSubscriber() {
			@Override
			protected void onParseAccountSuccess(AccountInfo curAccount) {
				// The auto-login entry is rewritten only where one already exists, under the name
				// or under the user id, so a user without auto-login is not given one. If both
				// keys exist, saveAutoLoginSession runs twice with the same data.
				String session = PassportManager.getInstance().getAutoLoginSession(curAccount.getName());
				if(!TextUtils.isEmpty(session)) {
					PassportManager.getInstance().saveAutoLoginSession(curAccount);
				}
				session = PassportManager.getInstance().getAutoLoginSession(curAccount.getUserId());
				if(!TextUtils.isEmpty(session)) {
					PassportManager.getInstance().saveAutoLoginSession(curAccount);
				}
				ToastUtil.showToastShort(activity, R.string.sdk_password_changed_successfully_message);

				if (userApiActionCallback != null) {
					userApiActionCallback.onSuccess();
				}

				// The listener is read directly, not through
				// UserCallbackManager.onUserInfoChanged, and gets the password-changed code with
				// the current user info; nothing is sent when no listener is set.
				OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
				if(onUserCallbackListener != null) {
					onUserCallbackListener.onUserInfoChanged(OnUserCallbackListener.USER_INFO_CHANGED_STATUS_CODE_PASSWORD_CHANGED, AccountManager.getInstance().getIxriZaUserInfo());
				}
			}

			@Override
			protected void doOnStart() {
				super.doOnStart();
				if (userApiActionCallback != null) {
					userApiActionCallback.onStart();
				}
			}

			@Override
			protected void doOnComplete() {
				super.doOnComplete();
				if (userApiActionCallback != null) {
					userApiActionCallback.onComplete();
				}
			}
		});
	}

	/**
	 * 验证邮箱
	 */
	public void verifyEmail(final Activity activity, final String email, final UserApiActionCallback userApiActionCallback ) {
		// The bind request is built at generation time. The security-password token is added only
		// when the user has that feature enabled, while server id, pay level and player name are
		// always sent.
		IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
			@Override
			public Observable<SdkHttpResult> generateObservable() {
				Map<String, Object> requestMap = new HashMap<>();
				requestMap.put("userid",AccountManager.getInstance().getUserId());
				requestMap.put("email",email);
				requestMap.put("language", IxriZaCore.getGameLanguageStr());
				if(SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
					requestMap.put("sptoken",SecurityPwdManager.getInstance().getSecurityPwdToken());
				}
				requestMap.put("serverid",SecurityPwdManager.getInstance().getGameServerId());
				requestMap.put("paylevel",SecurityPwdManager.getInstance().getGameVipLevel());
				requestMap.put("playername", IxriZaCore.getGamePlayerName());
				return UserBaseApiServiceFactory.getUserBaseApiService().emailBind(SdkRequestBodyFactory.createRequestBody(requestMap));
			}
		}, new UserHttpResultSubscriber() {
			@Override
			protected void onSuccess(String dataJson) {
				LogUtil.e("verifyEmail:" + dataJson);
				if (userApiActionCallback != null) {
					LogUtil.e("verifyEmail:" + dataJson);
					userApiActionCallback.onSuccess();
				}
			}

			@Override
			protected boolean handleServerError(String resultCode, String resultMessage) {
				// When the email is already bound, the current session is re-verified through
				// LoginManager, sending empty strings if no account is logged in. Every code still
				// returns false.
				if("BUSINESS_EMAIL_BINDED".equals(resultCode)) {
					AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
					LoginManager.getInstance().verifySessionId(activity, null == accountInfo ? "" : accountInfo.getName(), null == accountInfo ? "" : accountInfo.getUserId(),
							null == accountInfo ? "" : accountInfo.getSessionId(), false, false, null);
				}
				return false;
			}

			@Override
			protected void doOnStart() {
				super.doOnStart();
				if (userApiActionCallback != null) {
					userApiActionCallback.onStart();
				}
			}

			@Override
			protected void doOnComplete() {
				super.doOnComplete();
				if (userApiActionCallback != null) {
					userApiActionCallback.onComplete();
				}
			}
		});
	}

	/**
	 * 验证验证码是否有效
	 * @param activity activity
	 * @param requestMap 请求参数
	 * @param userApiActionCallback 请求回调
	 */
	public void checkVerifyCode(Activity activity , final Map<String,Object> requestMap ,final UserApiActionCallback userApiActionCallback) {
		// Sends the caller's map to check a code; any failure reaches onFailed with no code or
		// message.
		IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
			@Override
			public Observable<SdkHttpResult> generateObservable() {
				return UserBaseApiServiceFactory.getUserBaseApiService().
						checkVerifycode(SdkRequestBodyFactory.createRequestBody(requestMap));
			}
		}, new UserHttpResultSubscriber() {
			@Override
			protected void onSuccess(String dataJson) {
				if(null != userApiActionCallback) {
					userApiActionCallback.onSuccess();
				}
			}

			@Override
			protected void doOnStart() {
				super.doOnStart();
				if(null != userApiActionCallback) {
					userApiActionCallback.onStart();
				}
			}

			@Override
			protected void doOnComplete() {
				super.doOnComplete();
				if(null != userApiActionCallback) {
					userApiActionCallback.onComplete();
				}
			}

			@Override
			protected void onFailed(Throwable e) {
				super.onFailed(e);
				if(null != userApiActionCallback) {
					userApiActionCallback.onFailed();
				}
			}
		});
	}
}
