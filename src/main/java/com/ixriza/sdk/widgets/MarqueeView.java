/*
 * Draws one message at a time by hand. startIfNotRunning resets the position, then step, posted
 * every 16 ms on the view's handler, moves the text left by the time that really passed and posts
 * itself again until the message has left. step and onDraw share the state fields index, round,
 * offset and running, and step reads repeatCount, displayInterval and dismissInterval each time it
 * needs them, so the setters take effect at the next read. stop and clear cancel both pending
 * runnables.
 */
package com.ixriza.sdk.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrolling line of the announcement bar: each message enters at the right edge and scrolls
 * to the left at speed dp per second, the next one follows after displayInterval ms, and after
 * repeatCount rounds of all messages the listener hears it has finished, dismissInterval ms later.
 */
public class MarqueeView extends View {
    /**
     * About one frame at 60 Hz; step measures the real elapsed time, so a late frame does not
     * change the speed.
     */
    private static final long FRAME_MS = 16;

    private final List<String> contentList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In dp per second; step multiplies by the display density, so 30 on a density-3 screen moves
     * 90 px per second.
     */
    private float speed = 30F;
    /**
     * Defaults to 0, and round is never below 0, so with 0 the run ends as soon as the first
     * message has left.
     */
    private int repeatCount;
    private long displayInterval;
    private long dismissInterval;
    private MarqueeEventListener marqueeEventListener;

    private boolean running;
    /**
     * Index of the message on screen, and the number of finished passes over the whole list.
     */
    private int index;
    private int round;
    /**
     * X of the text's left edge in pixels: getWidth() when a message enters, negative once it is
     * partly off the left edge.
     */
    private float offset;
    private long lastFrameTime;

    /**
     * Held as fields so stop can remove exactly these callbacks from the view's queue.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (marqueeEventListener != null) {
                marqueeEventListener.onMarqueeFinished();
            }
        }
    };

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * The live list, not a copy; step reads its size each time, so messages added while running
     * join the current round.
     */
    public List<String> getContentList() {
        return contentList;
    }

    public void addContents(List<String> contents) {
        contentList.addAll(contents);
    }

    /**
     * These setters take boxed values and unbox them on assignment, so passing null throws a
     * NullPointerException.
     */
    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public void setRepeatCount(Integer repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setDisplayInterval(Long displayInterval) {
        this.displayInterval = displayInterval;
    }

    public void setDismissInterval(Long dismissInterval) {
        this.dismissInterval = dismissInterval;
    }

    public void setMarqueeEventListener(MarqueeEventListener listener) {
        marqueeEventListener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts from the first message, unless it is already scrolling or has nothing to show. */
    public void startIfNotRunning() {
        if (running || contentList.isEmpty()) {
            return;
        }
        running = true;
        index = 0;
        round = 0;
        // The text starts just past the right edge; before layout getWidth() is 0, which
        // onSizeChanged makes up for.
        offset = getWidth();
        // Baseline for the first elapsed-time step, so the text does not jump by the time spent
        // idle.
        lastFrameTime = SystemClock.uptimeMillis();
        postDelayed(frame, FRAME_MS);
    }

    public void stop() {
        // index, round and offset stay as they are; startIfNotRunning resets them, so a restart
        // begins with the first message.
        running = false;
        removeCallbacks(frame);
        removeCallbacks(finish);
    }

    public void clear() {
        stop();
        // With an empty list onDraw draws nothing and startIfNotRunning refuses to start.
        contentList.clear();
        invalidate();
    }

    private void step() {
        long now = SystemClock.uptimeMillis();
        // Pixels moved = dp per second × density × elapsed ms / 1000, e.g. 30 dp/s at density 2
        // over 16 ms gives 0.96 px.
        offset -= speed * getResources().getDisplayMetrics().density * (now - lastFrameTime) / 1000F;
        lastFrameTime = now;
        invalidate();
        // Keeps stepping while the text's right end (offset plus its width) is at or right of 0,
        // i.e. while any of it can still show.
        if (offset + paint.measureText(contentList.get(index)) >= 0) {
            postDelayed(frame, FRAME_MS);
            return;
        }
        // The message has left: move to the next, wrapping to 0 and counting a round after the
        // last, e.g. three messages with repeatCount 2 give six scrolls.
        index++;
        if (index >= contentList.size()) {
            index = 0;
            round++;
        }
        // running goes false at once, so onDraw stops drawing, but the listener hears of it only
        // after dismissInterval.
        if (round >= repeatCount) {
            running = false;
            postDelayed(finish, dismissInterval);
            return;
        }
        offset = getWidth();
        // Set to the moment the next frame is due, so the pause is not counted as movement and the
        // new message starts at the right edge.
        lastFrameTime = now + displayInterval;
        postDelayed(frame, displayInterval);
    }

    /** A message started before the bar had its width enters at the right edge once it has one. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first layout adds the width, because offset was set from a width of 0; e.g. w
        // 1080 moves it from 0, or slightly less if steps already ran, to about 1080.
        if (oldw == 0) {
            offset += w;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Height fits one line of text plus vertical padding; the width is whatever the parent
        // offers.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running || contentList.isEmpty()) {
            return;
        }
        // ascent is negative, so the text's top sits at the top padding.
        float baseline = getPaddingTop() - paint.getFontMetrics().ascent;
        canvas.drawText(contentList.get(index), offset, baseline, paint);
    }
}
