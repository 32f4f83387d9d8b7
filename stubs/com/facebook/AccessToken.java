/*
 * Stand-in for the Facebook SDK's access token (com.facebook.AccessToken; Facebook cannot be
 * reached here): the token the stand-in login screen (FacebookActivity) gave, kept as the current
 * one until logged out.
 */
package com.facebook;

public final class AccessToken {
    /**
     * Kept only in memory here, while the Facebook SDK also caches the current token on the
     * device.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
