/*
 * Each test builds ControlActivity under Robolectric in landscape while a DroneStandIn collects
 * the control frames it sends. The test drives the screen through touch events, clicks and gravity
 * sensor events, then reads the newest frame's bytes 2 to 9 through frame(). setUp sets
 * PlayInfo.deviceId and adds a gravity sensor before the activity is built. It then waits out the
 * first-frame fade so later looper idling does not jump timed work. tearDown destroys the activity
 * unless a test already did, closes the drone and clears the device id.
 */
package com.galvovo.hs.activity;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.fh.lib.PlayInfo;
import com.galvovo.hs.R;
import drone.DroneStandIn;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Sticks, trims, track and flight buttons, as the drone sees them in the control frames. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FlightControlsTest {
    private DroneStandIn drone;
    private ActivityController<ControlActivity> c;
    private ControlActivity a;
    private SensorManager sm;

    @Before
    public void setUp() throws Exception {
        drone = new DroneStandIn();
        PlayInfo.deviceId = "test"; // known: no wait-and-recreate
        sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Lets getDefaultSensor find a gravity sensor for the tilt test.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        c = Robolectric.buildActivity(ControlActivity.class).setup();
        a = c.get();
        // While an animation runs, idle() moves the clock to its end: let the first-frame fade
        // run out now, not in the middle of a timed pulse.
        for (int i = 0; i < 150 && (boolean) a.backgroundIv.getTag(); i++) Thread.sleep(20);
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Tests that destroy the activity themselves are skipped here through isDestroyed.
        if (a != null && !a.isDestroyed()) c.pause().stop().destroy();
        if (drone != null) drone.close();
        // PlayInfo.deviceId is static, so it is reset for later tests.
        PlayInfo.deviceId = "";
    }

    /** The newest frame sent after what the test just did: {byte 2, ..., byte 9}. */
    private int[] frame() throws Exception {
        // The pause lets frames reflecting the last action go out; the loop keeps the last one
        // queued, and only if none is queued does it wait up to a second.
        Thread.sleep(80);
        byte[] f = null, n;
        while ((n = drone.nextFrame(5)) != null) f = n;
        if (f == null) f = drone.nextFrame(1000);
        int[] v = new int[8];
        // Masking with 0xff reads bytes as 0..255, so 0x80 becomes 128; index 0 is frame byte 2.
        for (int i = 0; i < 8; i++) v[i] = f[i + 2] & 0xff;
        return v;
    }

    private static void touch(View v, int action, float fx, float fy) {
        // Positions are fractions of the view: (.5, .5) on a 200 × 100 view lands at (100, 50).
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fx * v.getWidth(), fy * v.getHeight(), 0));
    }

    private static void tap(View v, float fx, float fy) {
        touch(v, ACTION_DOWN, fx, fy);
        touch(v, ACTION_UP, fx, fy);
    }

    // ButterKnife drops clicks until the main looper has run the re-enable it posts.
    private static void click(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static int res(ImageView v) {
        // The resource a drawable was created from shows which image a button currently carries.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sticksDragThenRecentre() throws Exception {
        // The two sticks are separate views, so each gets its own down and move.
        touch(a.powerTrv, ACTION_DOWN, .5f, .5f);
        touch(a.powerTrv, ACTION_MOVE, 0, 0); // up-left corner: 45 off centre on each axis
        touch(a.directionTrv, ACTION_DOWN, .5f, .5f);
        touch(a.directionTrv, ACTION_MOVE, 1, 1); // down-right
        int[] f = frame();
        assertArrayEquals(new int[]{(127 - 108) * 2, 18, 18, 108}, new int[]{f[0], f[1], f[2], f[3]});
        touch(a.powerTrv, ACTION_UP, 0, 0);
        touch(a.directionTrv, ACTION_UP, 1, 1);
        // After both are released the sticks must be back at their idle values.
        f = frame();
        assertArrayEquals(new int[]{128, 63, 63, 63}, new int[]{f[0], f[1], f[2], f[3]});
    }

    @Test
    public void trimsStepFromCentre() throws Exception {
        int[] f = frame();
        // Before any tap each trim sits at 62 / 2 = 31, and byte 6 also carries bit 7.
        assertArrayEquals(new int[]{0x80 | 31, 31, 31}, new int[]{f[4], f[5], f[6]});
        for (int i = 0; i < 40; i++) tap(a.rotateHtv, .9f, .5f); // right half: up, stops below 64
        tap(a.leftRightHtv, .1f, .5f); // left half: down
        tap(a.upDownVtv, .5f, .1f); // top half: up, sent as max - position
        f = frame();
        // Traced: rotate 31 + 40 clamps at 62 with bit 7 kept, up-down 32 is sent as 62 - 32 = 30,
        // left-right 31 - 1 = 30.
        assertArrayEquals(new int[]{0x80 | 62, 62 - 32, 30}, new int[]{f[4], f[5], f[6]});
    }

    @Test
    public void flightButtonsSetFlags() throws Exception {
        click(a.flyLandBtn);
        click(a.stopBtn);
        click(a.calibrationBtn);
        click(a.speedBtn);
        click(a.noHeadBtn);
        int[] f = frame();
        // Five clicks set flags in byte 9 and bit 6 of byte 6.
        assertEquals(0x40 | 0x20 | 0x10 | 1, f[7]);
        assertEquals(0x40, f[4] & 0x40);
        assertFalse(a.flyLandBtn.isEnabled());
        assertEquals(R.drawable.ic_stop_press, res(a.stopBtn));
        assertEquals(R.drawable.ic_no_head_press, res(a.noHeadBtn));
        // After a second of looper time the 0x40 and 0x20 flags and bit 6 of byte 6 clear, while
        // 0x10 and 1 stay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        f = frame();
        assertEquals(0x10 | 1, f[7]);
        assertEquals(0, f[4] & 0x40);
        assertTrue(a.flyLandBtn.isEnabled());
        assertEquals(R.drawable.ic_stop, res(a.stopBtn));
        click(a.flyLandBtn); // lands now
        click(a.noHeadBtn);
        click(a.speedBtn);
        // With the speed button clicked again, byte 9 holds 0x80 | 2; one more click leaves only
        // 0x80.
        assertEquals(0x80 | 2, frame()[7]);
        click(a.speedBtn);
        assertEquals(0x80, frame()[7]);
        assertEquals(R.drawable.ic_speed_1, res(a.speedBtn));
    }

    @Test
    public void screenToggles() throws Exception {
        // The first click hides the direction stick, the second brings it back.
        click(a.controlBtn);
        assertEquals(View.INVISIBLE, a.directionTrv.getVisibility());
        click(a.controlBtn);
        click(a.toolsBtn);
        assertEquals(View.GONE, a.functionRightLayout.getVisibility());
        click(a.showTrimBtn);
        click(a.btnTrack);
        assertEquals(View.VISIBLE, a.rotateHtv.getVisibility());
        assertEquals(View.INVISIBLE, a.upDownVtv.getVisibility());
        assertEquals(View.INVISIBLE, a.directionTrv.getVisibility());
        shadowOf(getMainLooper()).idle();
        touch(a.trackView, ACTION_DOWN, .1f, .5f);
        // A straight left-to-right drag across the track view.
        touch(a.trackView, ACTION_UP, .9f, .5f);
        // 100 ms of looper time lets the replay ticks write a direction.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] f = frame();
        assertArrayEquals(new int[]{127 - 63, 127}, new int[]{f[2], f[3]}); // flying right
        // Three seconds of looper time is taken as enough for the replay to end and recentre.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(63, frame()[3]);

        click(a.btnTrack);
        click(a.controlSwitchBtn);
        // After the switch a touch at the top of powerTrv shows in byte 4, and byte 2 stays at
        // 128.
        touch(a.powerTrv, ACTION_DOWN, .5f, 0);
        f = frame();
        assertArrayEquals(new int[]{128, 127}, new int[]{f[0], f[2]}); // roles swapped
        shadowOf(getMainLooper()).idle();
        // Layout must run before positions can be compared.
        assertTrue(a.upDownVtv.getRight() < a.powerTrv.getRight()); // trim moved to the left
        assertEquals(R.drawable.img_rocker_power_bg2, shadowOf(a.powerTrv.getBackground()).getCreatedFromResId());
    }

    @Test
    public void gravityTiltsDirectionStick() throws Exception {
        click(a.gravityBtn);
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
        // A tilt sent while gravity control is on drives the direction stick.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[]{-9, 9, 0}).build());
        touch(a.directionTrv, ACTION_DOWN, 0, .5f); // ignored while tilting
        int[] f = frame();
        assertArrayEquals(new int[]{127, 127}, new int[]{f[2], f[3]});
        click(a.gravityBtn);
        f = frame();
        assertArrayEquals(new int[]{63, 63}, new int[]{f[2], f[3]});
        touch(a.directionTrv, ACTION_DOWN, 0, .5f);
        // With gravity off again, touches reach the direction stick.
        assertEquals(0, frame()[3]);
        click(a.gravityBtn);
        // Destroying while tilting must still unregister every sensor listener.
        c.pause().stop().destroy(); // leaving while tilting
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void backClosesAndFramesStop() throws Exception {
        // Frames must be flowing before back is pressed.
        assertNotNull(drone.nextFrame(1000));
        click(a.backBtn);
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        Thread.sleep(100);
        while (drone.nextFrame(5) != null) ;
        assertNull(drone.nextFrame(300));
    }
}
