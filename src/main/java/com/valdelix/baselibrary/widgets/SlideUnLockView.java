/*
 * Draws the bar as a grey rounded track, a green fill up to the thumb's right edge, and a white
 * circular thumb with an arrow, all placed from thumbX. Touch handling is the only thing that
 * moves thumbX, apart from the spring-back animator. A drag begins only on a down inside the
 * thumb, and each move clamps thumbX to 0..maxX(). On release the result depends on where the
 * thumb is: at maxX() it resets and notifies the listener, and anywhere else (or on cancel)
 * springBack() animates it to 0. A new touch cancels a running spring-back so the two never write
 * thumbX together.
 */
package com.valdelix.baselibrary.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: the thumb dragged to the end calls onSuccess(); released before the end
 * it springs back to the start.
 */
public class SlideUnLockView extends View {

    /**
     * Called once per completed slide, after thumbX has been reset to 0, from the touch handler.
     */
    public interface OnUnLockListener {
        void onSuccess();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path arrow = new Path();
    private OnUnLockListener onUnLockListener;
    /**
     * Holds only the latest spring-back, so a new touch can cancel it; stays null until the first
     * one.
     */
    private ValueAnimator backAnimator;
    // Left edge of the thumb, 0 .. width - thumb size.
    private float thumbX;
    /**
     * Gap between the thumb's left edge and the finger at the down event, kept so the thumb does
     * not jump under the finger: thumbX 0, finger at 30 gives 30, and a finger at 100 then puts
     * thumbX at 70.
     */
    private float downOffset;
    /**
     * True only between an accepted down and its up or cancel; moves and releases outside that
     * window leave thumbX alone.
     */
    private boolean dragging;

    public SlideUnLockView(Context context) {
        this(context, null);
    }

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        onUnLockListener = listener;
    }

    // The thumb is a square as tall as the bar.
    private float thumbSize() {
        return getHeight();
    }

    private float maxX() {
        // Clamped at 0 so the Math.min/Math.max clamps below stay ordered when the view is
        // narrower than it is tall.
        return Math.max(0, getWidth() - thumbSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float r = h / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        rect.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.rgb(76, 175, 80));
        // The fill runs to the thumb's right edge, so at thumbX 0 it is a single rounded square
        // under the thumb.
        rect.set(0, 0, thumbX + thumbSize(), h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // Centred at thumbX + r with r = h / 2, so the circle sits inside the square thumb; 0.85 r
        // leaves a green ring around it.
        canvas.drawCircle(thumbX + r, r, r * 0.85f, paint);
        // a ">" on the thumb shows which way to slide
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(h / 12);
        paint.setColor(Color.GRAY);
        arrow.reset();
        // The three points, at 0.8 r, 1.2 r and 0.8 r across and 0.6 r, r and 1.4 r down, centre
        // the arrow on the thumb.
        arrow.moveTo(thumbX + r * 0.8f, r * 0.6f);
        arrow.lineTo(thumbX + r * 1.2f, r);
        arrow.lineTo(thumbX + r * 0.8f, r * 1.4f);
        canvas.drawPath(arrow, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes nothing, so no drag can start.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                if (event.getX() < thumbX || event.getX() > thumbX + thumbSize()) {
                    // Returning false on the down means this view gets no more events of the
                    // gesture. With thumbX 0 and height 60, a touch at x 70 is ignored.
                    return false;
                }
                if (backAnimator != null) {
                    backAnimator.cancel();
                }
                dragging = true;
                downOffset = event.getX() - thumbX;
                // Keeps scrolling parents from taking the gesture over once the thumb is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // With maxX 240 and downOffset 20, a finger at 300 gives 280, clamped to 240.
                    thumbX = Math.max(0, Math.min(maxX(), event.getX() - downOffset));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return true;
                }
                dragging = false;
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (up) {
                    // The up event's position can differ from the last move, so it is applied
                    // before the end check.
                    thumbX = Math.max(0, Math.min(maxX(), event.getX() - downOffset));
                }
                // A cancel always springs back, even at the end.
                if (up && thumbX >= maxX()) {
                    thumbX = 0;
                    invalidate();
                    if (onUnLockListener != null) {
                        onUnLockListener.onSuccess();
                    }
                } else {
                    springBack();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void springBack() {
        // Starts from wherever the thumb is, so the return always lasts 200 ms whatever the
        // distance.
        backAnimator = ValueAnimator.ofFloat(thumbX, 0);
        backAnimator.setDuration(200);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        backAnimator.start();
    }
}
