/*
 * The paths carry no leading slash, so they form a valid URL only because the base URL ends with
 * "/" and OKHttpHelper simply concatenates the two. getBaseUrl reads Config on every call, so
 * requests follow whatever server Config currently holds.
 */
package com.ixriza.im.chat.net.api;

import com.ixriza.im.chat.Config;

/**
 * The IM server's paths, relative to getBaseUrl().
 */
public class ApiConstants {
    public static final String API_IMAUTH = "im/auth";
    public static final String API_GET_TIME = "im/time";
    public static final String API_GET_CONFIG = "im/config";
    public static final String API_GET_FORBID = "im/forbid";
    public static final String API_TRANSLATE = "im/translate";
    public static final String API_REPORT = "im/report";
    public static final String API_BLACKLIST = "im/blacklist";
    public static final String API_BALCKUSER = "im/black";
    public static final String API_GET_GDPR_USER_LIST = "im/gdpr";
    public static final String API_CHANNEL_GROUPS = "im/channel/groups";
    public static final String API_CHANNEL_LIST = "im/channel/list";
    public static final String API_CHANNEL_CHANGE = "im/channel/change";
    public static final String API_CHANGE_LANGUAGE = "im/language";

    /** The IM server of the environment IMClientManager.init chose, ending with "/". */
    public static String getBaseUrl() {
        return Config.getHttpServer();
    }
}
