package com.ixriza.im.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.ixriza.chat.res.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The avatar sits inside its frame at the ratio, as a circle; the frame can be hidden. */
@RunWith(RobolectricTestRunner.class)
public class ImAvatarWidgetTest {
    @Test
    public void anExactWidthSizesTheFrameAndTheAvatarInsideIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImAvatarWidget widget = new ImAvatarWidget(activity);
        widget.setLayoutParams(new android.view.ViewGroup.LayoutParams(100, 100));
        widget.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        ImageView frame = widget.findViewById(R.id.ivFrame);
        RoundedCornerImageView avatar = widget.findViewById(R.id.ivAvatar);
        assertEquals(100, frame.getLayoutParams().width);
        assertEquals(88, avatar.getLayoutParams().width);
        assertEquals(88, avatar.getLayoutParams().height);
        widget.hideFrame();
        assertEquals(View.INVISIBLE, frame.getVisibility());
    }
}
