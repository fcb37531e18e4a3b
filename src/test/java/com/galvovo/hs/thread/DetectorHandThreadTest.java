package com.galvovo.hs.thread;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import com.valdelix.macrochip.sdk.JNIManage;
import com.valdelix.macrochip.shadows.ShadowJNIManage;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetectorHandThreadTest {
    private final List<Integer> sent = new ArrayList<>();
    /**
     * The handler runs on the main looper and records only each message's what code.
     */
    private final DetectorHandThread t = new DetectorHandThread(new Handler(getMainLooper(), m -> sent.add(m.what)));

    @After
    public void tearDown() {
        t.cancel();
        ShadowJNIManage.showGesture(-1);
    }

    private void see(int gesture, int frames) throws InterruptedException {
        ShadowJNIManage.showGesture(gesture);
        for (int i = 0; i < frames; i++) {
            t.setYuvInfo(new byte[16 * 16 * 3 / 2], 16, 16);
            Thread.sleep(100); // a frame set before the last is taken replaces it
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void actsOnlyWhenSteadyAndArmed() throws Exception {
        JNIManage.detectorHand(0, 0, null); // loads the stand-in before timing matters
        t.start();
        // STEADY_COUNT − 1 frames, a break, then STEADY_COUNT − 1 again: neither run is long
        // enough, so a break starts the count over.
        see(1, DetectorHandThread.STEADY_COUNT - 1);
        see(-1, 1);
        see(1, DetectorHandThread.STEADY_COUNT - 1);
        assertEquals(0, sent.size());
        // One more frame of the same gesture completes the run and sends 180501 for gesture 1.
        see(1, 1);
        assertEquals(List.of(180501), sent);
        see(1, DetectorHandThread.STEADY_COUNT + 1); // disarmed
        assertEquals(1, sent.size());
        // Re-arms the thread and clears its remembered hands; gesture 0 held for STEADY_COUNT
        // frames then sends 180502.
        t.setAction(true);
        t.setNowHand(-1);
        t.setLastHand(-1);
        see(0, DetectorHandThread.STEADY_COUNT);
        assertEquals(List.of(180501, 180502), sent);
    }
}
