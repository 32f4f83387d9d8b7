/*
 * A single instance, built when the class loads and reached through getInstance, answers each
 * fingerprint getter by calling IxriZaCore or LanguageUtil at the moment of the call. Nothing is
 * cached here, and the getters with no source return null on every call.
 */
package com.ixriza.ctk;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.LanguageUtil;

/**
 * The game and SDK values DeviceModel adds to the device fingerprint, read from IxriZaCore. The
 * values the SDK has no source for are null, and DeviceModel's own defaults stand in for them.
 */
public class CTKLibrary {
    private static final CTKLibrary INSTANCE = new CTKLibrary();

    private CTKLibrary() {
    }

    public static CTKLibrary getInstance() {
        return INSTANCE;
    }

    public String getImeiData() {
        return null;
    }

    /**
     * The language of the device's locale, such as "ar".
     */
    public String getDeviceLang() {
        // The locale is read from the application context on each call, not stored.
        return LanguageUtil.getDeviceLocale(IxriZaCore.getApplicationContext()).getLanguage();
    }

    public String getLtid() {
        return null;
    }

    /**
     * The game's server (kingdom) the player is on.
     */
    public String getKingdomId() {
        // Asked again on every call, like the other IxriZaCore getters here; no value is kept in
        // this class.
        return IxriZaCore.getGameServerId();
    }

    public String getAllianceId() {
        return null;
    }

    public String getUserId() {
        return IxriZaCore.getGamePlayerId();
    }

    public String getChannel() {
        return null;
    }

    public String getGameLang() {
        return IxriZaCore.getGameLanguageStr();
    }

    public String getSdkVersion() {
        return IxriZaCore.getSdkVersion();
    }

    public String getAppVersion() {
        return IxriZaCore.getAppVersion();
    }

    public String getGameVersion() {
        return IxriZaCore.getGameVersion();
    }

    public String getGlRender() {
        return null;
    }

    public String getGlVersion() {
        return null;
    }

    public String getGlVendor() {
        return null;
    }
}
