/*
 * Holds feature switches from configuration in memory only, with no persistence, inside a lazily
 * created holder-based singleton. Setters store the raw ints, and getters turn them into booleans:
 * any non-zero msgReport counts as on, while imSwitch and privateChatPreview count as on only when
 * they equal exactly 1. Because both start at 1, they stay on until a caller sets another value.
 */
package com.ixriza.im.chat.cache;

public class SwitchManager {
    private int black = 0;
    private boolean blackSwitch;
    private boolean langChannelSwitch;
    private int msgReport = 0;
    /**
     * These two fields are public, so callers can also assign them directly and skip the setters.
     */
    public int imSwitch = 1;
    public int privateChatPreview = 1;

    private SwitchManager() {
    }

    public static SwitchManager getInstance() {
        return SwitchManager.SingletonHolder.INSTANCE;
    }

    public void setLangChannelSwitch(boolean langChannelSwitch) {
        this.langChannelSwitch = langChannelSwitch;
    }

    public boolean isLangChannelSwitch() {
        return this.langChannelSwitch;
    }

    public void setBlackSwitch(boolean blackSwitch) {
        this.blackSwitch = blackSwitch;
    }

    public void setBlack(int black) {
        this.black = black;
    }

    public boolean blackSwitch() {
        return this.blackSwitch;
    }

    public void setMsgReport(int msgReport) {
        this.msgReport = msgReport;
    }

    /**
     * Any non-zero value counts as enabled, so both 1 and 2 return true, and the default 0 returns
     * false.
     */
    public boolean getMsgReport() {
        return this.msgReport != 0;
    }

    public void setIMSwitch(int isSwitch) {
        this.imSwitch = isSwitch;
    }

    /**
     * Only exactly 1 means on, so 0, 2 or -1 all turn IM off.
     */
    public boolean isImSwitch() {
        return 1 == this.imSwitch;
    }

    public void setPrivateChatPreview(int privateChatPreview) {
        this.privateChatPreview = privateChatPreview;
    }

    public boolean getPrivateChatPreview() {
        return 1 == this.privateChatPreview;
    }

    /**
     * The JVM initialises this holder class, and so the instance, on the first getInstance call,
     * and class initialisation is thread-safe without locking.
     */
    private static final class SingletonHolder {
        private static final SwitchManager INSTANCE = new SwitchManager();
    }
}
