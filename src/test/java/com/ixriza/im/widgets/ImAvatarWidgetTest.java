/*
 * Builds avatar views inside a live Robolectric activity and checks how they lay themselves out
 * and draw. Measuring the widget at a fixed width sizes its frame to that width and the avatar to
 * a smaller square. The rounded image view is drawn to a real bitmap to confirm its corners are
 * cut away.
 */
package com.ixriza.im.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixriza.chat.res.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The avatar sits inside its frame at the ratio, as a circle; the frame can be hidden. */
@RunWith(RobolectricTestRunner.class)
public class ImAvatarWidgetTest {
    @Test
    public void anExactWidthSizesTheFrameAndTheAvatarInsideIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImAvatarWidget widget = new ImAvatarWidget(activity);
        widget.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        // Sizes are asserted only after measure, so the widget sets its children's layout params
        // while being measured.
        widget.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        ImageView frame = widget.findViewById(R.id.ivFrame);
        RoundedCornerImageView avatar = widget.findViewById(R.id.ivAvatar);
        assertEquals(100, frame.getLayoutParams().width);
        // A 100 px frame yields an 88 px avatar, so the avatar takes 0.88 of the frame width.
        assertEquals(88, avatar.getLayoutParams().width);
        assertEquals(88, avatar.getLayoutParams().height);
        widget.hideFrame();
        // INVISIBLE rather than GONE, so the frame still takes up its space.
        assertEquals(View.INVISIBLE, frame.getVisibility());

        // match_parent (or a weight) gives an exact width that the layout params do not hold
        widget.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // The spec carries 120 while the params say MATCH_PARENT, so the frame width must come
        // from the measured size.
        widget.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(120, frame.getLayoutParams().width);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRadiusALayoutGivesRoundsTheCorners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundedCornerImageView view = new RoundedCornerImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.radius, "20px").build());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Layout gives the view its 100 by 100 bounds; without it nothing would be drawn.
        view.layout(0, 0, 100, 100);
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel left unpainted reads alpha
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // The corner pixel lies outside the 20 px rounding, so it stays transparent while the
        // centre is red.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
    }
}
