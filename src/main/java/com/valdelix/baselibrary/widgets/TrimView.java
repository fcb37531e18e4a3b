package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal trim bar. Starts centred; a tap on the left half steps one down, on the right half
 * one up. The position is read by the control thread, so it is volatile.
 */
public class TrimView extends View {
    // Below 64: the rotate trim shares its byte with two flag bits (6 and 7). Even, so the
    // centre stays the centre when the up-down trim is sent inverted (max - position).
    private static final int MAX = 62;

    private final boolean vertical;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The trim starts at 31, the centre of 0..62.
     */
    private volatile int position = MAX / 2;

    public TrimView(Context context) {
        this(context, null);
    }

    public TrimView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    /**
     * Only subclasses in this package can pick vertical; the public constructors always give a
     * horizontal bar.
     */
    TrimView(Context context, AttributeSet attrs, boolean vertical) {
        super(context, attrs);
        this.vertical = vertical;
    }

    public int getPosition() {
        return position;
    }

    public int getMax() {
        return MAX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int step;
                if (vertical) {
                    // Up is more: the top half steps up.
                    step = event.getY() < getHeight() / 2f ? 1 : -1;
                } else {
                    step = event.getX() < getWidth() / 2f ? -1 : 1;
                }
                // The position is clamped to 0..MAX, so taps past an end are dropped.
                position = Math.max(0, Math.min(MAX, position + step));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The step happens on DOWN, so each tap moves one step; UP only reports the click.
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float length = vertical ? h : w;
        float thick = vertical ? w : h;
        float radius = Math.min(thick, length) / 3;
        // The knob centre stays one radius in from each end. Position 0 sits at radius, 62 at
        // length - radius, and 31 at the middle.
        float along = radius + (length - 2 * radius) * position / MAX;
        float centre = length / 2;
        paint.setColor(0x99FFFFFF);
        paint.setStrokeWidth(Math.max(2, thick / 8));
        if (vertical) {
            canvas.drawLine(w / 2, radius, w / 2, h - radius, paint);
            canvas.drawLine(w / 2 - radius, centre, w / 2 + radius, centre, paint);
            paint.setColor(Color.WHITE);
            // The bar is measured from the bottom, so a higher position is drawn higher.
            canvas.drawCircle(w / 2, h - along, radius, paint);
        } else {
            canvas.drawLine(radius, h / 2, w - radius, h / 2, paint);
            canvas.drawLine(centre, h / 2 - radius, centre, h / 2 + radius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(along, h / 2, radius, paint);
        }
    }
}
