/*
 * Hosts the crop screen: inflates a layout into this FrameLayout, finds the gesture image view and
 * the overlay by id, and links them so a rotation reported by the image view rescales and redraws
 * the overlay. Both children read their settings from one ucrop_UCropView attribute set, and
 * callers reach them through the two getters.
 */
package com.ixriza.sdk.portrait.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixriza.sdk.portrait.R;

/**
 * UCropView 负责裁剪交互，布局来自 R.layout.ixriza_im_avatar_ucrop_view，
 * 包含{@link GestureCropImageView}和{@link OverlayView}。
 */
public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Method for view inflating and findViewById calls.
     */
    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated children join this view directly and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.ixriza_im_avatar_ucrop_view, this, true);
        cropImageView = findViewById(R.id.image_view_crop);
        overlayView = findViewById(R.id.view_overlay);

        cropImageView.setCropBoundsChangeListener(new CropImageView.CropBoundsChangeListener() {
            @Override
            public void onCropBoundsChangedRotate(float currentScale) {
                if (overlayView != null) {
                    overlayView.onCropRotated(currentScale);
                    // postInvalidate queues the redraw instead of drawing at once, so the overlay
                    // repaints with the new scale.
                    overlayView.postInvalidate();
                }
            }
        });

        // Both children read from the same TypedArray, so recycle must come only after the second
        // processStyledAttributes call.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ucrop_UCropView);
        //蒙层设置
        overlayView.processStyledAttributes(ta);

        //裁剪框设置
        cropImageView.processStyledAttributes(ta);
        ta.recycle();
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    /**
     * Returning false shows the pressed state on touch at once instead of delaying it as a
     * scrolling container would.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
