/*
 * Checks under Robolectric that the marquee bar, once configured on a fresh activity and shown,
 * sits at the expected height with both queued messages and is scrolling. It then checks that
 * after ten seconds of fake time the bar hides itself and empties its list.
 */
package com.ixriza.sdk.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarqueeManagerTest {

    @Test
    public void theBarShowsOverTheGameScrollsItsMessagesAndDismissesItself() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The assertion below expects the bar at Y 50, the value passed third here.
        MarqueeManager.INSTANCE.setMarqueeConfig(game, 400F, 1, 50F, 100F, 500F);
        MarqueeManager.INSTANCE.setupMarqueeView();
        MarqueeManager.INSTANCE.addMarqueeMessages(Arrays.asList("first", "second"));
        MarqueeManager.INSTANCE.showMarquee();
        // Runs the tasks posted to the main looper so the bar is added and started before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The bar is taken to be the decor view's last child, so this relies on showMarquee adding
        // it last.
        View bar = decor.getChildAt(decor.getChildCount() - 1);
        MarqueeView marquee = bar.findViewById(game.getResources().getIdentifier("marquee", "id", game.getPackageName()));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(50F, bar.getY(), 0F);
        assertEquals(Arrays.asList("first", "second"), marquee.getContentList());
        assertTrue(marquee.isRunning());

        // one round of both messages, then the bar goes and drops them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(marquee.getContentList().isEmpty());
    }
}
