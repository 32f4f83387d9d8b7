/*
 * Gathers fixed request-name strings and a few related names as static constants in one class that
 * has no methods or state.
 */
package com.ixriza.sdk.social.web;

/**
 * The string values are what other code compares against, and several differ from their constant
 * names (START_IM is "setUpIMConnectServer"), so search by value before changing one. Most
 * constants are package-private; only the public ones can be used outside
 * com.ixriza.sdk.social.web.
 */
public class JsRequestMethodConstants {
    /**
     * Constants without the public modifier, here and below, can be referenced only from classes
     * in this package. Several values spell out their constant's abbreviation, for example
     * OPEN_EXT_LINK is "openExternalLink".
     */
    static final String GET_USER = "getUser";
    static final String GET_CONFIG = "getConfig";
    static final String GET_SERVER_CONFIG = "getServerConfig";
    static final String LOG = "log";
    static final String SHARE = "share";
    static final String OPEN_EXT_LINK = "openExternalLink";
    static final String OPEN_LINK = "openLink";
    /**
     * These three are public, so code outside the package may depend on their exact values, and
     * changing one can break callers outside this package.
     */
    public static final String REPORT_ERROR = "reportError";
    public static final String REPORT_INFO = "reportInfo";
    public static final String SET_PERMISSION = "setPermission";
    static final String REQUEST_SEND_PHOTO_PERMISSION = "requestSendPhotoPermission";
    static final String REQUEST_SHARE_PHOTO_PERMISSION = "requestSharePhotoPermission";
    static final String REQUEST_PERMISSION = "requestPermission";
    static final String REQUEST_SD_CARD_PERMISSION = "requestSDCardPermission";
    static final String IS_SHOW_AID= "isShowAid";
    static final String GET_DEVICE = "getDevice";
    static final String CHOOSE_IMAGE = "chooseImage";
    static final String UPLOAD_IMAGE = "uploadImage";
    static final String GET_NATIVE_INFO = "getNativeInfo";
    static final String LOCAL_STORAGE_SET_ITEM = "localStorageSetItem";
    static final String LOCAL_STORAGE_GET_ITEM = "localStorageGetItem";
    static final String LOCAL_STORAGE_REMOVE_ITEM = "localStorageRemoveItem";
    static final String AES_ENCRYPT = "aesEncrypt";
    static final String AES_DECRYPT = "aesDecrypt";
    static final String OPEN_GOOGLE_PLAY_LINK = "openGooglePlayLink";
    static final String GET_GAME_INFOS = "getGameInfos";
    static final String SAVE_IMAGE = "saveImage";
    static final String MORE_SHARE = "moreShare";
    static final String CLOSE_PAGE = "closePage";
    static final String IS_PACKAGE_INSTALLED = "isPackageInstalled";
    static final String GET_SYS_SETTINGS = "getSysSettings";
    static final String GET_GAME_SETTINGS = "getGameSettings";

    /**
     * PERMISSION_KEYBOARD holds the single word "keyboard" rather than a verb-led name like its
     * neighbours, so it does not follow their naming pattern.
     */
    public static final String PERMISSION_KEYBOARD = "keyboard";
    public static final String UPLOAD_MULTI_IMAGES = "uploadMultiImages";
    public static final String CHOOSE_MULTI_IMAGES = "chooseMultiImages";

    /** 获取游戏角色信息*/
    static final String GET_GAME_PLAYER = "getGamePlayer";

    /**
     * The value drops the word Game: it is "openEventCenter", not "openGameEventCenter".
     */
    static final String OPEN_GAME_EVENT_CENTER = "openEventCenter";
    //商城
    static final String OPEN_GAME_MALL = "openGameMall";

    /** 开启IM服务通道*/
    public static final String START_IM = "setUpIMConnectServer";
    public static final String CLOSE_IM = "closeIMConnectServer";
    /** 打开单独会话*/
    public static final String OPEN_SINGLECONVERSATIONS = "openIMSingleConversation";
    /** 打开全部会话*/
    public static final String OPEN_ALL_CONVERSATIONS  = "openIMAllConversations";
}
