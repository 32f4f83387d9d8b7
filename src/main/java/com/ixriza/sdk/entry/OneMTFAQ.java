/*
 * Static entry points that open FAQ and customer-service screens through FAQManager and register
 * the unread-message listener with UnreadMessageManager. Every call is wrapped the same way: a
 * NoClassDefFoundError, thrown when the support module's classes are missing at run time, is
 * logged locally, any other Throwable is reported through IxriZaLogger, and nothing propagates to
 * the game. Methods taking an Activity return at once when it is null.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.util.Log;

import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.message.UnreadMessageManager;

public class OneMTFAQ {

    /**
     * 设置FAQ未读消息数量监听
     */
    public static void setUnreadMessageListener(OnFAQUnreadMessageCountListener listener) {
        try {
            // The listener is passed through with no null check.
            UnreadMessageManager.getInstance().setOnFAQUnreadMessageCountListener(listener);
        } catch (NoClassDefFoundError e) {
            LogUtil.e(Log.getStackTraceString(e));
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 展示注销账号页面
     */
    public static void showAccountLogout(Activity activity, String gameCode) {
        if (activity == null) {
            return;
        }
        try {
            // Uses the fixed action "logoutAccount" on the same showFAQWithAction path as
            // showCustomerServiceSpecificView, with gameCode as the action parameter.
            FAQManager.getInstance().showFAQWithAction(activity,"logoutAccount",gameCode);
        } catch (NoClassDefFoundError e) {
            LogUtil.e(Log.getStackTraceString(e));
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 根据指定View的Action,展示指定的View
     * @param activity 关联Activity
     * @param viewAction 指定页面的Action
     * @param param viewAction对应的参数
     */
    public static void showCustomerServiceSpecificView(Activity activity,String viewAction,String param) {
        if (activity == null) {
            return;
        }
        try {
            FAQManager.getInstance().showFAQWithAction(activity, viewAction, param);
        } catch (NoClassDefFoundError e) {
            LogUtil.e(Log.getStackTraceString(e));
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }

    }

    /**
     * 进入FAQ
     */
    public static void showFAQ(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            FAQManager.getInstance().showFAQH5Page(activity);
        } catch (NoClassDefFoundError e) {
            LogUtil.e(Log.getStackTraceString(e));
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 打开指定的section
     * @param activity 关联的activity
     * @param code sectionCode
     */
    public static void showFAQSection(Activity activity,String code) {
        if (activity == null) {
            return;
        }
        try {
            // The section code is paired with the fixed third argument "game", as in
            // showSingleFAQ.
            FAQManager.getInstance().showFAQSectionWithCode(activity,code,"game");
        } catch (NoClassDefFoundError e) {
            LogUtil.e(Log.getStackTraceString(e));
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 展示客户Issues
     * @param activity 关联的Activity
     * @param gameCode 游戏传入的标识
     */
    public static void showMyIssues(Activity activity,String gameCode) {
        if (activity == null) {
            return;
        }
        try {
            // gameCode is forwarded unchanged, with no check for null or empty.
            FAQManager.getInstance().showMyIssues(activity, gameCode);
        } catch (NoClassDefFoundError e) {
            LogUtil.e(Log.getStackTraceString(e));
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 根据指定Code展示具体FAQ页面
     */
    public static void showSingleFAQ(Activity activity,String code) {
        if (activity == null) {
            return;
        }
        try {
            FAQManager.getInstance().showSingleFAQWithCode(activity,code, "game");
        } catch (NoClassDefFoundError e) {
            LogUtil.e(Log.getStackTraceString(e));
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

}
