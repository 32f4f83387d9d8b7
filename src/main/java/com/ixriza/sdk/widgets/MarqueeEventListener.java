/*
 * Receives MarqueeView's finish callback and has MarqueeManager clear the marquee.
 */
package com.ixriza.sdk.widgets;

/**
 * Hears the announcement bar's events: once its messages have scrolled their rounds, the bar
 * dismisses itself and drops them.
 */
public class MarqueeEventListener {

    public void onMarqueeFinished() {
        MarqueeManager.INSTANCE.clearMarquee();
    }
}
