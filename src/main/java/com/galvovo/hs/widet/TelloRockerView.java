package com.galvovo.hs.widet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch stick. Values run 0..max on each axis with the centre at max / 2; X right and Y up are
 * max. Letting go recentres the ball. With setManual(false) touches are ignored and the values
 * come from setXV / setYV only (gravity, voice). The values are read by the control thread, so
 * they are volatile.
 */
public class TelloRockerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile int maxValue;
    private volatile int xv;
    private volatile int yv;
    private volatile boolean manual = true;

    public TelloRockerView(Context context) {
        this(context, null);
    }

    public TelloRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        centreBall();
    }

    public int getXV() {
        return xv;
    }

    public int getYV() {
        return yv;
    }

    // Callers write from the main thread and do not always invalidate, so the setters redraw.
    public void setXV(int xv) {
        this.xv = xv;
        postInvalidate();
    }

    public void setYV(int yv) {
        this.yv = yv;
        postInvalidate();
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void centreBall() {
        xv = maxValue / 2;
        yv = maxValue / 2;
        postInvalidate();
    }

    /** The stick's picture, drawn under the ball; it replaces the view's background. */
    public void setBgBmp(int drawableId) {
        setBackgroundResource(drawableId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!manual) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float travel = travel();
                float fx = (event.getX() - getWidth() / 2f) / travel;
                float fy = (getHeight() / 2f - event.getY()) / travel;
                // The ball stays inside the circle it can travel.
                float length = (float) Math.hypot(fx, fy);
                if (length > 1) {
                    fx /= length;
                    fy /= length;
                }
                xv = toValue(fx);
                yv = toValue(fy);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                centreBall();
                return true;
            case MotionEvent.ACTION_CANCEL:
                centreBall();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** -1..1 to 0..max, the centre at max / 2 and both ends reached. */
    private int toValue(float f) {
        int centre = maxValue / 2;
        return f >= 0 ? centre + Math.round(f * (maxValue - centre)) : centre + Math.round(f * centre);
    }

    /** 0..max back to -1..1, for drawing. */
    private float toFraction(int v) {
        int centre = maxValue / 2;
        if (v >= centre) {
            return maxValue == centre ? 0 : (v - centre) / (float) (maxValue - centre);
        }
        return (v - centre) / (float) centre;
    }

    private float ballRadius() {
        return Math.min(getWidth(), getHeight()) / 6f;
    }

    private float travel() {
        return Math.max(1, Math.min(getWidth(), getHeight()) / 2f - ballRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ball = ballRadius();
        paint.setColor(0xDDFFFFFF);
        canvas.drawCircle(cx + toFraction(xv) * travel(), cy - toFraction(yv) * travel(), ball, paint);
    }
}
