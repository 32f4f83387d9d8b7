/*
 * Serializes and parses JSON with a Gson instance that registers EnumTypeAdapterFactory, so enums
 * are handled by that factory. Errors are swallowed in both directions: serialization returns an
 * empty string and parsing returns null.
 */
package com.ixriza.im.util

import android.text.TextUtils
import com.google.gson.GsonBuilder

internal object GsonUtilExt {
    fun toJsonWithEnum(obj: Any?): String {
        if (obj == null) return ""
        return try {
            val gson = GsonBuilder().registerTypeAdapterFactory(EnumTypeAdapterFactory()).create()
            gson.toJson(obj)
        } catch (e: Exception) {
            ""
        }

    }

    fun <T> fromJsonWithEnum(json: String?, cls: Class<T>): T? {
        // Null or empty input returns null without parsing.
        return if(TextUtils.isEmpty(json)){
            null
        }else {
            try {
                val gson =
                    GsonBuilder().registerTypeAdapterFactory(EnumTypeAdapterFactory()).create()
                gson.fromJson(json, cls)
            } catch (e: Exception) {
                null
            }
        }
    }
}
