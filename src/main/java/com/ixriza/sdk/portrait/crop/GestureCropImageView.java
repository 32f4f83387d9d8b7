/*
 * A CropImageView with no behaviour of its own, constructed from layout attributes.
 */
package com.ixriza.sdk.portrait.crop;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The crop picture of UCropView (layout ixriza_im_avatar_ucrop_view).
 */
public class GestureCropImageView extends CropImageView {

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
