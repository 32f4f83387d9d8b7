package com.ixriza.sdk

import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.provider.AccountProvider

/**
 * Every member calls IxriZaCore or AccountProvider on each access, so callers see current values
 * rather than a snapshot.
 */
object SdkInfoProvider {

    val appKey: String
        get() = IxriZaCore.getGameAppKey()

    val appId: String
        get() = IxriZaCore.getGameAppId()

    fun getSessionId(): String? = AccountProvider.getSessionId()

    fun getGameUid(): String? = IxriZaCore.getGamePlayerId()

    fun getServerId(): String? = IxriZaCore.getGameServerId()

    val language: String
        get() = IxriZaCore.getGameLanguageStr()

    val gameVersion: String
        get() = IxriZaCore.getGameVersion()

}
