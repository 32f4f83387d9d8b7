/*
 * String helpers for display and transport: null-safe conversion, left-to-right wrapping in RTL
 * layouts, and AES/CBC encryption keyed by the game app key, returned as unwrapped Base64.
 */
package com.ixriza.sdk.user.base.util

import android.util.Base64

import com.ixriza.sdk.core.IxriZaCore

import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

fun String?.forceLTRInRTLLanguage(): String {
    // Null and empty both give an empty string, with no marks even in RTL.
    if (this.isNullOrEmpty()) {
        return ""
    }
    // Wrap in left-to-right marks so the text keeps its direction in RTL layouts
    return if (IxriZaCore.isRTL()) "\u200e" + this + "\u200e" else this
}

fun String?.convertNullToEmpty(): String {
    return if (this.isNullOrEmpty()) {
        ""
    } else this
}

@Throws(java.lang.Exception::class)
fun String?.encrypt(): String {
    val key = IxriZaCore.getGameAppKey()
    // A missing key throws even for an empty string, because the key check runs first.
    if (key.isNullOrEmpty()) {
        throw java.lang.Exception("key is null")
    }
    if (this.isNullOrEmpty()) {
        return ""
    }
    // First 16 chars of the app key are the AES key, last 16 chars the IV
    val sKey = key.substring(0, 16)
    // The key needs at least 16 characters or substring throws; with exactly 16, the key and IV
    // are the same text. Sixteen ASCII characters give 16 UTF-8 bytes each, which makes an AES-128
    // key and a one-block IV.
    val iv = key.substring(key.length - 16)
    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
    val skeySpec = SecretKeySpec(sKey.toByteArray(Charset.forName("UTF-8")), "AES")
    val ivParameterSpec = IvParameterSpec(iv.toByteArray(Charset.forName("UTF-8")))
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec)
    val encrypted: ByteArray = cipher.doFinal(this.toByteArray(Charset.forName("UTF-8")))
    return String(Base64.encode(encrypted, Base64.NO_WRAP), Charsets.UTF_8)
}
