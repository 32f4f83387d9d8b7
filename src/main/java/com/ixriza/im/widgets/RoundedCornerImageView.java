/*
 * Image view that clips its content to a rounded rectangle the size of the view. The corner radius
 * comes from the radius styled attribute at construction, or from setRadius later. It is copied
 * into all eight path radii, so every corner is a circular arc of the same size. onDraw rebuilds
 * the clip path from the current width and height on each draw, so resizing needs no extra step.
 */
package com.ixriza.im.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixriza.chat.res.common.R;

public class RoundedCornerImageView extends AppCompatImageView {

    /**
     * Defaults to 0 when the attribute is absent, which gives square corners.
     */
    private float radius;
    private float[] radii; //8个
    /**
     * Reused across draws and reset before each rebuild, so earlier rectangles do not pile up in
     * the path.
     */
    private final Path path = new Path();
    private final RectF rectF = new RectF(0, 0, 0, 0);
    private final PaintFlagsDrawFilter filter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public RoundedCornerImageView(Context context) {
        super(context);
        init(context, null);
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView);
        //获取圆角属性
        radius = typedArray.getDimension(R.styleable.RoundedCornerImageView_radius, 0f);
        radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter turns on anti-aliasing and bitmap filtering for the clipped edge and the
        // drawn image.
        canvas.setDrawFilter(filter);
        path.reset(); //初始化
        int w = getWidth();
        int h = getHeight();
        // 画圆角矩形
        rectF.set(0, 0, w, h);
        // 按左上, 右上, 右下, 左下的顺序加入8个值，每个角有x轴和y轴半径，如果x, y是同样的值则画圆。
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        // 裁剪画布 路径外的内容裁剪掉
        canvas.clipPath(path);
        // Drawing the image after clipPath keeps it inside the rounded path.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        // invalidate schedules a redraw so the new radii take effect.
        invalidate();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
