package com.ixriza.sdk

import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.provider.AccountProvider

/**
 * Every property calls IxriZaCore or AccountProvider on each access, so callers see current values
 * rather than a snapshot.
 */
object SdkInfoProvider {

    val appKey: String
        get() = IxriZaCore.getGameAppKey()

    val appId: String
        get() = IxriZaCore.getGameAppId()

    val sessionId: String?
        get() = AccountProvider.getSessionId()

    val gameUid: String?
        get() = IxriZaCore.getGamePlayerId()

    val serverId: String?
        get() = IxriZaCore.getGameServerId()

    val language: String
        get() = IxriZaCore.getGameLanguageStr()

    val gameVersion: String
        get() = IxriZaCore.getGameVersion()

}
