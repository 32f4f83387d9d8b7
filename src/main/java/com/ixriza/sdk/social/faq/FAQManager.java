/*
 * Builds customer-service page URLs and opens each one in a new FAQWebActivity on top of the given
 * activity. Every public show method names a page and its own key-value pairs. pageUrl starts from
 * the faqH5 base and appends the page path. It then adds the common player and game parameters,
 * then the page's own, skipping null values. The values are read at the moment of the call, so a
 * page opened after a login or a server change carries the new ids.
 */
package com.ixriza.sdk.social.faq;

import android.app.Activity;
import android.net.Uri;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.provider.AccountProvider;

/**
 * Opens the customer-service H5 pages (faqH5 host) in FAQWebActivity over the game. Each page's
 * URL carries the app, the account, the player, the server and the language, and what the view
 * needs: the section or article code and its source, the action and its parameter, the entry.
 */
public class FAQManager {
    /**
     * Path segments after the faqH5 base URL, one per view.
     */
    static final String PAGE_HOME = "home";
    static final String PAGE_MY_ISSUES = "issues";
    static final String PAGE_SECTION = "section";
    static final String PAGE_ARTICLE = "article";
    static final String PAGE_ACTION = "action";

    /**
     * Made when the class loads; the class holds no state, so the single instance only routes
     * calls.
     */
    private static final FAQManager INSTANCE = new FAQManager();

    public static FAQManager getInstance() {
        return INSTANCE;
    }

    public void showFAQH5Page(Activity activity) {
        open(activity, PAGE_HOME);
    }

    /** @param gameCode where in the game the player asks from */
    public void showMyIssues(Activity activity, String gameCode) {
        // A null gameCode leaves the entry parameter out.
        open(activity, PAGE_MY_ISSUES, "entry", gameCode);
    }

    public void showFAQSectionWithCode(Activity activity, String code, String source) {
        open(activity, PAGE_SECTION, "sectionCode", code, "source", source);
    }

    public void showSingleFAQWithCode(Activity activity, String code, String source) {
        open(activity, PAGE_ARTICLE, "code", code, "source", source);
    }

    /** @param action the view, e.g. "logoutAccount"; param is the view's parameter */
    public void showFAQWithAction(Activity activity, String action, String param) {
        open(activity, PAGE_ACTION, "action", action, "param", param);
    }

    /**
     * Key-value pairs come flat: even positions are keys and odd positions are their values.
     */
    private void open(Activity activity, String page, String... keysAndValues) {
        FAQWebActivity.open(activity, pageUrl(page, keysAndValues));
    }

    /** The page's URL; a null value is left out. */
    static String pageUrl(String page, String... keysAndValues) {
        Uri.Builder url = Uri.parse(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.FAQ_H5) + "/" + page).buildUpon();
        // These come first in the query; any that is null, such as userId before a login, is left
        // out.
        String[] common = {"appId", IxriZaCore.getGameAppId(), "userId", AccountProvider.getUserId(),
                "playerId", IxriZaCore.getGamePlayerId(), "serverId", IxriZaCore.getGameServerId(),
                "lang", IxriZaCore.getGameLanguageStr(), "sdkVersion", IxriZaCore.getSdkVersion(), "os", "android"};
        for (String[] pairs : new String[][]{common, keysAndValues}) {
            // Steps by two; with an odd count the last key has no value and is skipped. Example:
            // ("code", "7", "source", null) adds only code=7.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    // appendQueryParameter encodes each key and value.
                    url.appendQueryParameter(pairs[i], pairs[i + 1]);
                }
            }
        }
        return url.build().toString();
    }
}
