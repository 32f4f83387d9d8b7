/*
 * Holds the three fields of a server reply with getters only. isSuccess calls equals on the
 * constant, so a null rtnCode gives false instead of throwing. The comparison is case-sensitive,
 * so "success" also counts as a failure. toString shows rspData still URL-encoded.
 */
package com.ixriza.sdk.core.http.model;

/**
 * The envelope of every SDK server response. rspData is the URL-encoded business data and is set
 * only when rtnCode is "SUCCESS".
 */
public class SdkHttpResult {
    public static final String SUCCESS = "SUCCESS";

    private String rtnCode;
    private String rtnMsg;
    private String rspData;

    public boolean isSuccess() {
        return SUCCESS.equals(rtnCode);
    }

    public String getRtnCode() {
        return rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    public String getRspData() {
        return rspData;
    }

    @Override
    public String toString() {
        return "SdkHttpResult{rtnCode=" + rtnCode + ", rtnMsg=" + rtnMsg + ", rspData=" + rspData + "}";
    }
}
