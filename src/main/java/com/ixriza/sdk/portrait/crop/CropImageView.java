/*
 * Places its drawable with an image matrix whenever the drawable, the view size or the styled
 * aspect ratio changes. It scales by the larger of the two fill ratios, so the crop rectangle is
 * always fully covered. The rectangle comes from cropRect, which OverlayView calls with the same
 * ratio, so the two views agree as long as they have the same size. After each placement, the
 * listener gets the scale that was used.
 */
package com.ixriza.sdk.portrait.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixriza.sdk.portrait.R;

/**
 * Shows the picture so that it covers the crop area: the largest centred rectangle of the crop
 * aspect ratio (square unless the attributes say otherwise), which OverlayView frames.
 */
public class CropImageView extends ImageView {

    /**
     * Width divided by height; 1 until processStyledAttributes reads the attributes.
     */
    private float targetAspectRatio = 1f;
    private CropBoundsChangeListener cropBoundsChangeListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the MATRIX scale type, the view draws with the matrix that placeImage sets instead
        // of fitting the picture by itself.
        setScaleType(ScaleType.MATRIX);
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        cropBoundsChangeListener = listener;
    }

    /**
     * Reads the crop aspect ratio (ucrop_aspect_ratio_x / _y) of the UCropView attributes.
     */
    protected void processStyledAttributes(TypedArray a) {
        targetAspectRatio = aspectRatio(a);
        placeImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        placeImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    /**
     * Scales the picture to cover the crop area, centred on it, and tells the listener the scale.
     */
    private void placeImage() {
        Drawable drawable = getDrawable();
        // Nothing can be placed before layout, or for a drawable with no intrinsic size such as a
        // colour. The next change of size or drawable tries again.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF crop = cropRect(getWidth(), getHeight(), targetAspectRatio);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // max, not min, makes the picture cover the crop area and overflow it on one axis: a
        // 1000×500 picture over a 400×400 area scales by max(0.4, 0.8) = 0.8, giving 800×400.
        float currentScale = Math.max(crop.width() / width, crop.height() / height);
        Matrix matrix = new Matrix();
        matrix.setScale(currentScale, currentScale);
        // Scaling comes first and the translation after it, so the centre of the scaled picture
        // lands on the centre of the crop area. In the example above, with the crop centred at
        // (250, 250), the offset is (250−400, 250−200) = (−150, 50).
        matrix.postTranslate(crop.centerX() - width * currentScale / 2, crop.centerY() - height * currentScale / 2);
        setImageMatrix(matrix);
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropBoundsChangedRotate(currentScale);
        }
    }

    /**
     * The crop area in a view of the given size: the largest centred rectangle of the aspect
     * ratio (width / height) that leaves a margin of a tenth of the shorter side.
     */
    static RectF cropRect(int viewWidth, int viewHeight, float aspectRatio) {
        // Example: a 500×800 view gives a margin of 50 and a space of 400×700. Since 400/700 is
        // below a ratio of 1, the height shrinks to 400, and the result is the rectangle (50, 200,
        // 450, 600).
        float margin = Math.min(viewWidth, viewHeight) / 10f;
        float width = viewWidth - 2 * margin;
        float height = viewHeight - 2 * margin;
        if (width / height > aspectRatio) {
            width = height * aspectRatio;
        } else {
            height = width / aspectRatio;
        }
        float left = (viewWidth - width) / 2;
        float top = (viewHeight - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    static float aspectRatio(TypedArray a) {
        float x = a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_x, 0);
        float y = a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_y, 0);
        // Both values must be positive; if either is missing or zero, the ratio falls back to a
        // square.
        return x > 0 && y > 0 ? x / y : 1f;
    }

    public interface CropBoundsChangeListener {

        /**
         * The picture was placed anew (new picture, size or rotation) at this scale.
         */
        void onCropBoundsChangedRotate(float currentScale);
    }
}
