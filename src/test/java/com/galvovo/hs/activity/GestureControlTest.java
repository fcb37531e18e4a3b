package com.galvovo.hs.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.fh.lib.PlayInfo;
import com.galvovo.hs.R;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.shadows.ShadowJNIManage;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GestureControlTest {
    @After
    public void tearDown() {
        ShadowJNIManage.showGesture(-1);
        PlayInfo.udpDevType = 0;
    }

    /**
     * Searches depth-first and returns the first view of the class, including v itself, or null if
     * none is found; a view that is not a ViewGroup ends the loop at once.
     */
    static View find(View v, Class<?> c) {
        if (c.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), c);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Ends early once the text matches, and otherwise fails with the last text seen after about
     * six seconds.
     */
    static void awaitText(ControlActivity a, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 6000; // frames are slow on a loaded machine
        while (System.currentTimeMillis() < end && !text.contentEquals(a.handCountDownTv.getText())) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(text, a.handCountDownTv.getText().toString());
    }

    @Test
    public void photoGestureCountsDownAndShoots() throws Exception {
        PlayInfo.udpDevType = 1; // a module that shoots through the SDK
        ActivityController<ControlActivity> c = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity a = c.get();
        a.btnGesture.performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Runs pending main-thread work before the slider's width and height are read for the
        // drag.
        shadowOf(getMainLooper()).idle();
        View s = find(d.getWindow().getDecorView(), SlideUnLockView.class);
        float y = s.getHeight() / 2f;
        // Presses at x = 2 near the left edge and releases at the slider's full width, both at mid
        // height, so the whole track is swiped and the dialog closes.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, s.getWidth(), y, 0));
        assertFalse(d.isShowing());
        // The pressed background shows that gesture mode is now on.
        assertEquals(R.drawable.ic_gesture_press, shadowOf(a.btnGesture.getBackground()).getCreatedFromResId());

        ShadowJNIManage.showGesture(1);
        awaitText(a, "3");
        // The countdown's start comes with a 200 ms vibration.
        assertEquals(200, shadowOf((Vibrator) a.getSystemService(Vibrator.class)).getMilliseconds());
        File dir = new File(PlayInfo.photoDir);
        // list() gives null while the photo folder does not exist yet, and that case counts as
        // zero files.
        int before = dir.list() == null ? 0 : dir.list().length;
        // Two seconds of looper time take the countdown from "3" to "1".
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        assertEquals("1", a.handCountDownTv.getText().toString());
        // One more second ends the countdown; the photo is written off the main thread, so the
        // loop below waits up to 300 × 20 ms of real time for the file count to grow.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        for (int i = 0; i < 300 && (dir.list() == null || dir.list().length == before); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(before + 1, dir.list().length);
        Thread.sleep(200); // still held, but disarmed: no new countdown
        // Together with the next two steps this bounds the disarmed span: the text is still "1"
        // after 2900 ms of looper time, and a fresh countdown follows once 100 ms more have
        // passed.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(2900));
        assertEquals("1", a.handCountDownTv.getText().toString());
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        awaitText(a, "3"); // re-armed

        // A second click turns gesture mode off and puts back the plain background.
        a.btnGesture.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_gesture, shadowOf(a.btnGesture.getBackground()).getCreatedFromResId());
        c.pause().stop().destroy();
    }
}
