/*
 * Sends user-account telemetry along two paths. Business events (the log methods) start from
 * getBaseRequestMap, gain one or two event fields and go to ReportProvider under a fixed event
 * name. Diagnostic failures (the report methods) build their own maps without the base fields and
 * go to IxriZaLogger.logInfo, sometimes with an extra map that names the failing call site. The
 * single instance holds no fields, so calls do not affect each other.
 */
package com.ixriza.sdk.user.base;

import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds and sends events for account, mobile and security-code flows. The log* methods send
 * business data through ReportProvider with a shared base map. The report* methods send diagnostic
 * records through IxriZaLogger and swallow every failure, so reporting never interrupts the caller.
 */
public class UserEventReportManager {
    /**
     * volatile is what makes the double-checked lock in getInstance work: without it a thread
     * could read a non-null reference before the constructor's writes are visible.
     */
    private static volatile UserEventReportManager userEventReportManager;

    private UserEventReportManager() {}

    public static UserEventReportManager getInstance() {
        // The first null check skips locking once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (userEventReportManager == null) {
            synchronized (UserEventReportManager.class) {
                if (userEventReportManager == null) {
                    userEventReportManager = new UserEventReportManager();
                }
            }
        }
        return userEventReportManager;
    }

    /**
     * A fresh map is built per event, so callers may add keys without affecting other events.
     * Identity fields are read at call time, so an event carries whatever IxriZaCore returns at
     * that moment.
     */
    private Map<String, Object> getBaseRequestMap() {
        Map<String, Object> map = new HashMap<>();
        // Seconds since the epoch, narrowed to int: for example 1,234,567,890 ms becomes
        // 1,234,567.
        map.put("createTime", (int) (System.currentTimeMillis() / 1000));
        map.put("platform", DeviceUtil.getOS());
        map.put("userId", IxriZaCore.getGamePlayerId());
        map.put("serverId", IxriZaCore.getGameServerId());
        map.put("lang", IxriZaCore.getGameLanguageStr());
        return map;
    }

    private void logEvent(String eventName, Map<String, Object> data) {
        ReportProvider.reportBusinessData(eventName, data);
    }

    //click
    public static final String SOURCE_ACCOUNT = "account";
    /**
     * Values for the source argument of logSecurityCodeClick, alongside SOURCE_ACCOUNT; the method
     * stores whatever string it receives without checking it against these.
     */
    public static final String SOURCE_BIND_ACCOUNT = "bindAccount";
    public static final String SOURCE_SECURITY_CODE_VERIFY = "securitycodeVerify";

    /**
     * Values for the type argument of logSecurityCodeClick, recorded under the "type" key.
     */
    public static final String TYPE_SECURITY_CODE_CLICK_OPEN = "open";
    public static final String TYPE_SECURITY_CODE_CLICK_CLOSE = "close";

    /**
     * Sends the base fields plus "source" and "type"; a null argument is stored as a null value,
     * which HashMap allows.
     */
    public void logSecurityCodeClick(String source, String type) {
        Map<String, Object> data = getBaseRequestMap();
        data.put("source", source);
        data.put("type", type);
        logEvent("securitycodeClick", data);
    }

    //set up
    public void logSecurityCodeSetByClient(int result) {
        // The result code is forwarded as given; the set-up, verify, modify and both close methods
        // differ only in the event name they send.
        Map<String, Object> data = getBaseRequestMap();
        data.put("result", result);
        logEvent("securitycodeSetByClient", data);
    }

    /**
     * Named result codes 1 and 2; the ByClient methods put their int argument into "result"
     * unchecked, so these are only two of the values a caller may pass.
     */
    public static final int RESULT_PASSWORD_OUT_OF_RANGE = 1;
    public static final int RESULT_PASSWORD_NOT_MATCH = 2;

    //verify
    public void logSecurityCodeVerifyByClient(int result) {
        Map<String, Object> data = getBaseRequestMap();
        data.put("result", result);
        logEvent("securitycodeVerifyByClient", data);
    }

    //modify
    public void logSecurityCodeModifyByClient(int result) {
        Map<String, Object> data = getBaseRequestMap();
        data.put("result", result);
        logEvent("securitycodeModifyByClient", data);
    }

    //close security code
    public void logSecurityCodeCloseByClient(int result) {
        Map<String, Object> data = getBaseRequestMap();
        data.put("result", result);
        // The event is sent as securitycodeCloseByCodeByClient, which differs from the method
        // name; receivers see only this string.
        logEvent("securitycodeCloseByCodeByClient", data);
    }

    //close security by email
    public void logSecurityCodeCloseByMailByClient(int result) {
        Map<String, Object> data = getBaseRequestMap();
        data.put("result", result);
        logEvent("securitycodeCloseByMailByClient", data);
    }

    public void reportMobileVerifyFailed(String mobile, String regionCode, String reason) {
        // No base map is used here, so these records carry no createTime, userId or other identity
        // fields of their own; any Throwable, Errors included, is caught and written to LogUtil
        // instead of reaching the caller.
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("mobile", mobile);
            data.put("regionCode", regionCode);
            data.put("reason", reason);
            IxriZaLogger.logInfo("mobileVerifyFailed", data, null);
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    public void reportLoginFailedWithDefaultPWD(String account) {
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("account", account);
            // The reason is a fixed text; only the account varies between reports.
            data.put("reason", "Login Failed with \"password\"");
            IxriZaLogger.logInfo("passwordStrLoginFailed", data, null);
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    public void reportMobileSMSFail(String mobile, String regionCode, String optType, String reason) {
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("mobile", mobile);
            data.put("regionCode", regionCode);
            data.put("optType", optType);
            data.put("reason", reason);
            IxriZaLogger.logInfo("mobileSMSFail", data, null);
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    public void reportMobileBindFail(String mobile, String areaCode, String regionCode,
                               String password, String vertifyCode, Throwable e) {
        try {
            // Reason stays empty when e is null; a ServerError becomes its message plus return
            // code in brackets, e.g. message "busy" with code 500 gives "busy[500]"; any other
            // Throwable contributes its full stack trace.
            String reason = "";
            if (e != null) {
                if (e instanceof SdkHttpResultObserver.ServerError) {
                    SdkHttpResultObserver.ServerError serverError = (SdkHttpResultObserver.ServerError) e;
                    reason = e.getMessage() + "[" + serverError.getRtnCode() + "]";
                } else {
                    reason = Log.getStackTraceString(e);
                }
            }
            Map<String, Object> data = new HashMap<>();
            data.put("mobile", mobile);
            data.put("regionCode", regionCode);
            data.put("areaCode", areaCode);
            // the password itself is never reported
            data.put("password", password == null ? null : "******");
            data.put("vertifyCode", vertifyCode);
            data.put("reason", reason);
            Map<String, Object> extra = new HashMap<>();
            // The call-site label is fixed here, while reportMobileLoginFail takes it from its
            // where argument.
            extra.put("where", "MobileApiManager|bindWithMobile");
            IxriZaLogger.logInfo("mobileBindFail", data, extra);
        } catch (Throwable e2) {
            LogUtil.e(Log.getStackTraceString(e2));
        }
    }

    public void reportMobileLoginFail(String mobile, String password, String userId, String sessionId,
                                      String where, Throwable e) {
        try {
            // Same reason rules as reportMobileBindFail: empty, "message[code]" for a ServerError,
            // or the stack trace.
            String reason = "";
            if (e != null) {
                if (e instanceof SdkHttpResultObserver.ServerError) {
                    SdkHttpResultObserver.ServerError serverError = (SdkHttpResultObserver.ServerError) e;
                    reason = e.getMessage() + "[" + serverError.getRtnCode() + "]";
                } else {
                    reason = Log.getStackTraceString(e);
                }
            }

            Map<String, Object> data = new HashMap<>();
            data.put("mobile", mobile);
            // A missing userId or sessionId is sent as an empty string, and a null password as ""
            // rather than null as in the bind and register reports.
            data.put("userId", userId == null ? "" : userId);
            data.put("sessionId", sessionId ==  null ? "" : sessionId);
            // the password itself is never reported
            data.put("password", password == null ? "" : "******");
            data.put("reason", reason);
            Map<String, Object> extra = new HashMap<>();
            extra.put("where", where);
            IxriZaLogger.logInfo("mobileLoginFail", data, extra);
        } catch (Throwable e2) {
            LogUtil.e(Log.getStackTraceString(e2));
        }
    }

    public void reportMobileRegFail(String mobile, String areaCode, String regionCode, String password,
                                    String vertifyCode,  Throwable e) {
        try {
            String reason = "";
            if (e != null) {
                if (e instanceof SdkHttpResultObserver.ServerError) {
                    SdkHttpResultObserver.ServerError serverError = (SdkHttpResultObserver.ServerError) e;
                    reason = e.getMessage() + "[" + serverError.getRtnCode() + "]";
                } else {
                    reason = Log.getStackTraceString(e);
                }
            }
            Map<String, Object> data = new HashMap<>();
            data.put("mobile", mobile);
            data.put("regionCode", regionCode);
            data.put("areaCode", areaCode);
            // the password itself is never reported
            data.put("password", password == null ? null : "******");
            data.put("vertifyCode", vertifyCode);
            data.put("reason", reason);
            Map<String, Object> extra = new HashMap<>();
            // Same layout as the bind report; only the event name and the fixed call-site label
            // differ.
            extra.put("where", "MobileApiManager|registerWithMobile");
            IxriZaLogger.logInfo("mobileRegFail", data, extra);
        } catch (Throwable e2) {
            LogUtil.e(Log.getStackTraceString(e2));
        }
    }

    public void reportAreaCodeInitSqlFail(Throwable throwable) {
        try {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> extra = new HashMap<>();
            // The reason is fixed; the stack trace is added as "exception" only when a throwable
            // is given, and the extra map is sent empty.
            map.put("reason", "countryInfos Insert fail");
            if (throwable != null) {
                String exception = Log.getStackTraceString(throwable);
                map.put("exception", exception);
            }
            IxriZaLogger.logInfo("areaCodeInitSqlFail", map, extra);
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    public void reportAreaCodeUpdateSqlFail(CountryMobileAreaCodeInfo countryMobileAreaCodeInfo, String debugInfo, Throwable throwable) {
        try {
            // A null info returns before anything is logged, even when a throwable is supplied.
            if (countryMobileAreaCodeInfo == null) return;
            // The info object is turned into a map by GsonUtil and nested under "countryInfo", so
            // its fields arrive as one nested object.
            Map<String, Object> map = GsonUtil.parseToMap(countryMobileAreaCodeInfo);
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> extra = new HashMap<>();
            data.put("countryInfo", map);
            data.put("reason", debugInfo);
            if (throwable != null) {
                String exception = Log.getStackTraceString(throwable);
                data.put("exception", exception);
            }
            IxriZaLogger.logInfo("areaCodeUpdateSqlFail", data, extra);
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
}
