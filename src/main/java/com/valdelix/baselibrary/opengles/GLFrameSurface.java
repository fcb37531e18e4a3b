/*
 * Turns drags and phone rotation into pan and tilt angles while the touch mode is YU_YAN, and
 * otherwise leaves touches to GLSurfaceView. Both inputs go through turn, which writes the angles
 * into static fields of GLFrameRenderer and asks for a redraw. Gyroscope events arrive only
 * between registerListener and unregisterListener. In ROUTINE mode those events just refresh the
 * stored timestamp.
 */
package com.valdelix.baselibrary.opengles;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fh.lib.FHSDK;

/**
 * The video view. In the fisheye (YU_YAN) touch mode a drag or turning the phone turns the view.
 */
public class GLFrameSurface extends GLSurfaceView implements SensorEventListener {

    public enum TouchMode {
        ROUTINE, YU_YAN
    }

    /**
     * A 100-pixel drag turns the view by 100 * 0.2 = 20 degrees.
     */
    private static final float DEGREES_PER_PIXEL = 0.2f;

    private final SensorManager sensorManager;
    private TouchMode touchMode = TouchMode.ROUTINE;
    private float lastX, lastY;
    /**
     * The timestamp in nanoseconds of the previous gyroscope event. 0 means there is none yet, so
     * the first event after registering only records its time.
     */
    private long lastSensorTime;

    public GLFrameSurface(Context context) {
        this(context, null);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setTouchMode(TouchMode touchMode) {
        this.touchMode = touchMode;
    }

    public void registerListener() {
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterListener() {
        sensorManager.unregisterListener(this);
        // Reset so the next registration does not integrate over the whole time the listener was
        // off.
        lastSensorTime = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchMode != TouchMode.YU_YAN) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are taken from the previous event, not from ACTION_DOWN, so each move
                // adds only its own step. Horizontal movement feeds pan and vertical feeds tilt.
                turn((event.getX() - lastX) * DEGREES_PER_PIXEL, (event.getY() - lastY) * DEGREES_PER_PIXEL);
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Consuming ACTION_DOWN is what makes the view receive the MOVE events that follow.
        return true;
    }

    // Gyroscope rates (rad/s) integrated over the time between events.
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (touchMode == TouchMode.YU_YAN && lastSensorTime != 0) {
            // Nanoseconds to seconds. For example, events 20 ms apart at 1 rad/s give 0.02 rad,
            // about 1.15 degrees.
            float dt = (event.timestamp - lastSensorTime) * 1e-9f;
            // values[1] is the rate about the device's y axis and drives pan; values[0] is the
            // rate about the x axis and drives tilt.
            turn((float) Math.toDegrees(event.values[1] * dt), (float) Math.toDegrees(event.values[0] * dt));
        }
        lastSensorTime = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Pan goes round; tilt stays between the lens axis and the SDK's limit.
    private void turn(float pan, float tilt) {
        // Java's % keeps the sign, so pan stays in (-360, 360). For example, 350 + 20 gives 10,
        // and -350 - 20 gives -10.
        GLFrameRenderer.hDegrees = (GLFrameRenderer.hDegrees + pan) % 360;
        float max = FHSDK.getMaxVDegress(GLFrameRenderer.hWin);
        // For example, with a limit of 90 and vDegrees at 85, a tilt of +10 stops at 90 and a tilt
        // of -100 stops at 0.
        GLFrameRenderer.vDegrees = Math.max(0, Math.min(max, GLFrameRenderer.vDegrees + tilt));
        requestRender();
    }
}
