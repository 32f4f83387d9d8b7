/*
 * Reads its look from the same UCropView attributes as CropImageView, and on every draw it
 * computes the crop rectangle with CropImageView.cropRect, so it matches the picture's crop area
 * at the same view size. It paints four dimmed bands around the rectangle, then the grid once
 * onCropRotated has reported a positive scale, and the frame last. Nothing here invalidates the
 * view, so a change shows only on the next draw.
 */
package com.ixriza.sdk.portrait.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixriza.sdk.portrait.R;

/**
 * Drawn over the crop picture: dims what lies outside the crop area and draws the crop frame and,
 * once the picture is placed, a grid inside it.
 */
public class OverlayView extends View {

    private float targetAspectRatio = 1f;
    private boolean showFrame = true;
    private boolean showGrid = true;
    private int gridRows = 2;
    private int gridColumns = 2;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimmedPaint = new Paint();
    /**
     * 0 until onCropRotated is called; the grid stays hidden while it is 0.
     */
    private float pictureScale;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    protected void processStyledAttributes(TypedArray a) {
        targetAspectRatio = CropImageView.aspectRatio(a);
        dimmedPaint.setColor(a.getColor(R.styleable.ucrop_UCropView_ucrop_dimmed_color,
                getResources().getColor(R.color.ucrop_color_default_dimmed)));
        showFrame = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_show_frame, true);
        framePaint.setColor(a.getColor(R.styleable.ucrop_UCropView_ucrop_frame_color,
                getResources().getColor(R.color.ucrop_color_default_crop_frame)));
        // The default stroke is 2 dp in pixels, so 6 px at a density of 3.
        framePaint.setStrokeWidth(a.getDimension(R.styleable.ucrop_UCropView_ucrop_frame_stroke_size,
                2 * getResources().getDisplayMetrics().density));
        showGrid = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_show_grid, true);
        gridPaint.setColor(a.getColor(R.styleable.ucrop_UCropView_ucrop_grid_color,
                getResources().getColor(R.color.ucrop_color_default_crop_grid)));
        // The grid line is always 1 dp wide; no attribute sets it.
        gridPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        gridRows = a.getInt(R.styleable.ucrop_UCropView_ucrop_grid_row_count, 2);
        gridColumns = a.getInt(R.styleable.ucrop_UCropView_ucrop_grid_column_count, 2);
    }

    /**
     * The picture under the overlay was placed at this scale: the grid is drawn from now on.
     */
    public void onCropRotated(float currentScale) {
        pictureScale = currentScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        RectF crop = CropImageView.cropRect(width, height, targetAspectRatio);
        // Four bands cover the view outside the crop rectangle without overlapping: full-width
        // strips above and below, then the left and right pieces between them. A translucent dim
        // colour is therefore never applied twice.
        canvas.drawRect(0, 0, width, crop.top, dimmedPaint);
        canvas.drawRect(0, crop.bottom, width, height, dimmedPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, dimmedPaint);
        canvas.drawRect(crop.right, crop.top, width, crop.bottom, dimmedPaint);
        if (showGrid && pictureScale > 0) {
            for (int i = 1; i <= gridRows; i++) {
                // The lines split the height into gridRows + 1 equal parts: with 2 rows and a 400
                // px crop starting at 200, they fall at about 333.3 and 466.7.
                float y = crop.top + crop.height() * i / (gridRows + 1);
                canvas.drawLine(crop.left, y, crop.right, y, gridPaint);
            }
            for (int i = 1; i <= gridColumns; i++) {
                float x = crop.left + crop.width() * i / (gridColumns + 1);
                canvas.drawLine(x, crop.top, x, crop.bottom, gridPaint);
            }
        }
        if (showFrame) {
            // Drawn after the grid, so the frame lies over the ends of the grid lines.
            canvas.drawRect(crop, framePaint);
        }
    }
}
