/*
 * Builds request parameter maps for account actions tied to a mobile number (sending and checking
 * SMS codes, checking the number, binding, login, registering and resetting the password) and
 * passes each map, with the caller's callback, to the PassportManager singleton. Callers get the
 * one shared instance through getInstance. Only the SMS-sending method wraps the caller's
 * callback. It forwards start, complete, success and failure, turns one specific error code into a
 * separate too-often signal, and reports each outcome through reportKafka and
 * UserEventReportManager.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.PwdUtil;

import java.util.HashMap;
import java.util.Map;

public class MobileApiManager extends AbstractUserInstance {

    /**
     * The value "mobile" is both what getName returns and the identifytype sent by bind, login and
     * register. It is also the type argument those three methods pass to PassportManager.
     */
    public static final String identifyType = "mobile";

    /**
     * The holder class is initialised only on the first call, so INSTANCE is created lazily and
     * exactly once, under the JVM's class-initialisation guarantee.
     */
    public static MobileApiManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final MobileApiManager INSTANCE = new MobileApiManager();
    }

    /**
     * The report map is built before the request and captured by the callback, so the success or
     * failure branch adds its result to the same map that holds the request fields.
     */
    public void sendVerifyCodeToMobileV5(final Activity activity, final String mobile, final String areaCode, final String regionCode, final String playerName, final String optType, final UserApiActionCallback userApiActionCallback) {
        final Map<String, Object> params = new HashMap<>();
        params.put("identifyid", mobile);
        params.put("areacode", areaCode);
        params.put("regioncode", regionCode);
        params.put("playername", playerName);
        params.put("opttype", optType);

        // Only a bind request carries the current user id. Every other opt type sends no userid
        // key.
        if (TextUtils.equals(optType, "passport_bind"))  params.put("userid", AccountManager.getInstance().getUserId());
        final Map<String, Object> reportParamsMap = new HashMap<>();
        reportParamsMap.put("mobile",mobile);
        reportParamsMap.put("regioncode",regionCode);
        // The request time is taken when the request is built, not when the result arrives.
        reportParamsMap.put("requesttime", DateTimeUtil.getCurrentTimeBySecond());
        // The opt type is mapped to a report label. For example, "reset_pwd" becomes "resetpwd",
        // while any unlisted value, or null, becomes "other".
        reportParamsMap.put("opttype",(TextUtils.equals(optType,"passport_reg")?"passportreg": TextUtils.equals(optType,"passport_bind")?"passportbind":
                TextUtils.equals(optType,"reset_pwd")?"resetpwd":
                        "other"));
        PassportManager.getInstance().sendVerifyCodeToMobileV5(activity, params, new VerifyCodeApiActionCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // The caller's callback may be null. The report below is still sent.
                if (userApiActionCallback != null) userApiActionCallback.onSuccess();
                reportParamsMap.put("result","success");
                reportKafka(reportParamsMap);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (userApiActionCallback != null) userApiActionCallback.onComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (userApiActionCallback != null) userApiActionCallback.onStart();
            }

            @Override
            public void onFailed(String errCode, Throwable throwable) {
                if (userApiActionCallback != null){
                    // The caller gets either onSendTooOften or onFailed, never both, chosen by
                    // this exact error code.
                    if (TextUtils.equals("BUSINESS_VC_TOO_OFTEN",errCode)){
                        userApiActionCallback.onSendTooOften();
                    }else {
                        userApiActionCallback.onFailed();
                    }
                }

                reportParamsMap.put("result","fail");
                if (throwable == null){
                    reportParamsMap.put("errmsg","errmsg");
                }else {
                    reportParamsMap.put("errmsg",throwable.getMessage());
                }
                reportKafka(reportParamsMap);
                // This second report reuses the mapped label read back from the map. It sends an
                // empty message when there is no throwable.
                UserEventReportManager.getInstance().reportMobileSMSFail(mobile,regionCode, (String) reportParamsMap.get("opttype"),throwable == null ? "" : throwable.getMessage());
            }
        });
    }

    @Override
    public String getName() {
        return identifyType;
    }

    /**
     * Unlike the other requests, this one sends the number under "mobile" together with the
     * current user id.
     */
    public void checkIdentifyId(Activity activity, String areaCode, String mobile,String regionCode, CheckIdentifyIdCallback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("userid", AccountManager.getInstance().getUserId());
        params.put("mobile",mobile);
        params.put("areacode",areaCode);
        params.put("regioncode",regionCode);
        PassportManager.getInstance().checkIdentifyId(activity, params, callback);
    }

    /**
     * The number travels as "name". Server id and pay level are added on every call, whether or
     * not a security password is in use.
     */
    public void bindWithMobile(final Activity activity, final String areaCode, final String identifyId, final String regionCode,final String pwd, final String vCode, final UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("identifytype", identifyType);
        params.put("userid", AccountManager.getInstance().getUserId());
        params.put("name", identifyId);
        params.put("areacode", areaCode);
        params.put("regioncode",regionCode);
        params.put("password", PwdUtil.encryptSDKPwd(pwd));
        if(!TextUtils.isEmpty(vCode)){
            params.put("vcode", vCode);
        }
        //补充安全密码的参数
        if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
            // When the security password is disabled, the request has no sptoken key at all.
            params.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
        }
        params.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
        params.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());

        PassportManager.getInstance().bind(activity, identifyType, params, callback);
    }

    /**
     * Login sends neither a region code nor a verification code, unlike register.
     */
    public void loginWithMobile(final Activity activity, final String areaCode, final String mobile, final String pwd, final UserApiActionCallback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("name", mobile);
        params.put("areacode", areaCode);
        params.put("password", PwdUtil.encryptSDKPwd(pwd));
        params.put("identifytype",identifyType);
        PassportManager.getInstance().login(activity, identifyType, params, callback);
    }

    public void registerWithMobile(final Activity activity, final String areaCode, final String mobile,final String regionCode, final String pwd, final String vCode, final UserApiActionCallback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("name", mobile);
        params.put("areacode", areaCode);
        params.put("regioncode",regionCode);
        params.put("password", PwdUtil.encryptSDKPwd(pwd));
        params.put("identifytype",identifyType);
        // A null or empty code leaves the key out instead of sending an empty value.
        if(!TextUtils.isEmpty(vCode)){
            params.put("vcode", vCode);
        }
        PassportManager.getInstance().register(activity, identifyType, params, callback);
    }

    public void resetMobilePassword(final Activity activity , final String identifyId, final String areaCode, final String vCode, final String pwd,final String regionCode, final UserApiActionCallback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", identifyId);
        params.put("areacode", areaCode);
        // Here vcode is put unconditionally, unlike in register and bind.
        params.put("vcode", vCode);
        params.put("regioncode",regionCode);
        params.put("password", PwdUtil.encryptSDKPwd(pwd));
        PassportManager.getInstance().resetPassword(activity, params, callback);
    }

    public void checkVerifyCode(Activity activity, String identifyId, String areaCode, String vcode,String regionCode, String type, UserApiActionCallback callback){
        final Map<String, Object> params = new HashMap<>();
        params.put("identifyid", identifyId);
        params.put("areacode", areaCode);
        params.put("vcode",vcode);
        params.put("regioncode",regionCode);

        // The type is sent exactly as given. The label mapping applies only to send-code reports.
        params.put("opttype",type);
        PassportManager.getInstance().checkVerifyCode(activity,params,callback);
    }

    /**
     * Every send outcome is reported under the "sdk_basic" source and the "sentsms" event, with
     * whatever result and errmsg entries the map holds.
     */
    private void reportKafka(Map<String, Object> params){
        ReportProvider.reportBusinessDataToKafka("sdk_basic","sentsms",params);
    }
}
