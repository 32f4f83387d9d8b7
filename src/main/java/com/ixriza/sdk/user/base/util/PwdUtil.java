/*
 * Hashes a password with EncryptUtil.md5 before it is sent; null or empty becomes an empty string
 * without being hashed.
 */
package com.ixriza.sdk.user.base.util;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;

/**
 * Passwords travel as their MD5, the same text for the same password every time.
 */
public class PwdUtil {

    public static String encryptSDKPwd(String password) {
        return TextUtils.isEmpty(password) ? "" : EncryptUtil.md5(password);
    }
}
