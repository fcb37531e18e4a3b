/*
 * Records a finger path as points and replays it as stick values. Each point lies at least
 * MIN_STEP_DP away from the last, except the final point of an up. On release, start() builds
 * cumulative lengths and replay() then re-posts itself every TICK_MS on the view's handler. Each
 * run finds the segment at the distance flown so far, writes its unit direction into xv and yv,
 * and moves a red marker. stop() clears the path, cancels the tick and recentres the values. It
 * runs on a new down, on cancel, at the path's end, on detach and for paths of fewer than two
 * points. setMaxX and setMaxY fix the ranges that toValue maps into.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Track flight: the user draws a path with a finger; after release the path is replayed at a
 * steady speed and the direction of the part being flown is given as stick values (screen axes:
 * X right = maxX, Y down = maxY). Values sit at the centre when idle. They are read by the
 * control thread, so they are volatile.
 */
public class TrackView extends View {
    /**
     * 20 ms gives about 50 direction updates a second.
     */
    private static final long TICK_MS = 20;
    /**
     * Scaled by display density: at density 2 the marker covers 240 px a second, 4.8 px a tick.
     */
    private static final float SPEED_DP_PER_S = 120f;
    // Finger jitter shorter than this is not recorded, so the directions stay smooth.
    private static final float MIN_STEP_DP = 8f;

    private final List<PointF> points = new ArrayList<>();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * lengths[i] is the path distance in pixels from point 0 to point i, with lengths[0] = 0;
     * built by start().
     */
    private float[] lengths;
    /**
     * Distance flown comes from elapsed time, so a late tick skips ahead rather than slowing the
     * replay.
     */
    private long replayStart;
    /**
     * Null whenever no replay runs; onDraw then draws only the path.
     */
    private PointF marker;

    private volatile int maxX;
    private volatile int maxY;
    private volatile int xv;
    private volatile int yv;

    /**
     * Kept in one field so removeCallbacks(tick) in stop() removes exactly what replay() posted.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            replay();
        }
    };

    public TrackView(Context context) {
        this(context, null);
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(3 * density);
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        // Recentres at once; a running replay overwrites it on its next tick.
        xv = maxX / 2;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
        yv = maxY / 2;
    }

    public int getXV() {
        return xv;
    }

    public int getYV() {
        return yv;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new path stops the one being flown.
                stop();
                points.add(new PointF(x, y));
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (points.isEmpty()) {
                    // A move or up with no recorded down, such as after a cancel cleared the
                    // points, is ignored.
                    break;
                }
                PointF last = points.get(points.size() - 1);
                float step = (float) Math.hypot(x - last.x, y - last.y);
                // At density 2 the threshold is 16 px, so a 10 px move is dropped, but on up any
                // nonzero move is kept so the path ends under the finger.
                if (step >= MIN_STEP_DP * density
                        || (event.getActionMasked() == MotionEvent.ACTION_UP && step > 0)) {
                    points.add(new PointF(x, y));
                    path.lineTo(x, y);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                    start();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stop();
                break;
        }
        // Redraws after every event, including ignored ones.
        invalidate();
        return true;
    }

    private void start() {
        // A single point has no segment to fly; stop() also clears it so it is not drawn.
        if (points.size() < 2) {
            stop();
            return;
        }
        lengths = new float[points.size()];
        for (int i = 1; i < points.size(); i++) {
            PointF a = points.get(i - 1);
            PointF b = points.get(i);
            // Points (0,0), (30,40), (30,100) give lengths 0, 50, 110.
            lengths[i] = lengths[i - 1] + (float) Math.hypot(b.x - a.x, b.y - a.y);
        }
        replayStart = SystemClock.uptimeMillis();
        replay();
    }

    private void replay() {
        // At density 2, 500 ms after start this is 120 px.
        float flown = (SystemClock.uptimeMillis() - replayStart) * SPEED_DP_PER_S * density / 1000f;
        int i = 1;
        // Stops at the first point whose cumulative length exceeds the distance flown; with
        // lengths 0, 50, 110, a flown 60 gives i = 2 and a flown 120 runs to 3, the end.
        while (i < lengths.length && lengths[i] <= flown) {
            i++;
        }
        if (i == lengths.length) {
            stop();
            invalidate();
            return;
        }
        PointF a = points.get(i - 1);
        PointF b = points.get(i);
        // Every recorded step is longer than zero, so the division below never divides by zero.
        float segment = lengths[i] - lengths[i - 1];
        float dx = (b.x - a.x) / segment;
        float dy = (b.y - a.y) / segment;
        // dx and dy lie in -1..1; with max 100, dx 1 gives 100 and dx -0.6 gives 50 - 30 = 20.
        xv = toValue(dx, maxX);
        yv = toValue(dy, maxY);
        float along = flown - lengths[i - 1];
        // Places the marker at the flown distance along the current segment.
        marker = new PointF(a.x + dx * along, a.y + dy * along);
        invalidate();
        // Re-posts itself until the end is reached or stop() removes the callback.
        postDelayed(tick, TICK_MS);
    }

    private void stop() {
        removeCallbacks(tick);
        points.clear();
        path.reset();
        marker = null;
        xv = maxX / 2;
        yv = maxY / 2;
    }

    /** -1..1 to 0..max, the centre at max / 2 and both ends reached. */
    private static int toValue(float f, int max) {
        // With max 127 the centre is 63; f = 1 gives 63 + 64 = 127 and f = -1 gives 0, so both
        // ends are reached despite the odd max.
        int centre = max / 2;
        return f >= 0 ? centre + Math.round(f * (max - centre)) : centre + Math.round(f * centre);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the tick would keep re-posting after the view leaves the window.
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xCCFFFFFF);
        canvas.drawPath(path, paint);
        if (marker != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(marker.x, marker.y, 8 * density, paint);
        }
    }
}
