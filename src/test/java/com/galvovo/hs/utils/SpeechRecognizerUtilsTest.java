/*
 * Tests voice control on the flight screen: pressing the audio button turns listening on or off,
 * phrases are fed in through the shadow SpeechRecognizer, and their effect is read from the
 * control frames that DroneStandIn receives. stickReaches drains frames until one shows the wanted
 * stick value or the deadline passes. In these tests the stick byte reads 63 when no command is
 * active and 127 while "forward" acts.
 */
package com.galvovo.hs.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.fh.lib.PlayInfo;
import com.galvovo.hs.R;
import com.galvovo.hs.activity.ControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import drone.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerUtilsTest {
    private DroneStandIn drone;
    private ActivityController<ControlActivity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        drone = new DroneStandIn();
        PlayInfo.deviceId = drone.deviceId; // known device: no recreate
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        drone.close();
        PlayInfo.deviceId = "";
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void pressAudio() {
        view(R.id.btn_audio).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void say(String words) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Collections.singletonList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
    }

    /** Whether a frame sent within ms has the direction stick's Y (byte 4) at y. */
    private boolean stickReaches(int y, long ms) {
        // The deadline is in real time because the frames are sent by the link's own thread.
        long end = System.currentTimeMillis() + ms;
        byte[] frame;
        // Math.max keeps each wait at least 1 ms as the deadline nears, and a null frame ends the
        // search.
        while ((frame = drone.nextFrame(Math.max(1, end - System.currentTimeMillis()))) != null) {
            if (frame[4] == y) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void forwardMovesStickForOneSecond() {
        pressAudio();
        // The pressed background and the visible hint show that listening is on.
        assertEquals(R.drawable.ic_audio_press, shadowOf(view(R.id.btn_audio).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view(R.id.hint_text).getVisibility());

        say("Go forward");
        // "Go forward" puts the stick at 127; one second of looper time later it is back at 63, so
        // the move lasts one second.
        assertTrue(stickReaches(127, 3000));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(stickReaches(63, 2000));

        // A second press turns listening off and hides the hint.
        pressAudio();
        assertEquals(View.GONE, view(R.id.hint_text).getVisibility());
        say("forward"); // suspended: heard nothing
        assertFalse(stickReaches(127, 300));

        // The recognizer is taken before destroy so the test can check afterwards that the screen
        // released it.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    @Test
    public void unreadableWordsFileLeavesVoiceOff() {
        // With the words file deleted, the press leaves the button plain and the hint hidden.
        assertTrue(VoiceUtils.getVoiceFile(activity).delete());
        pressAudio();
        assertEquals(R.drawable.ic_audio, shadowOf(view(R.id.btn_audio).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, view(R.id.hint_text).getVisibility());
        VoiceUtils.initVoiceFile(activity);
        pressAudio(); // the next press finds the file
        assertEquals(View.VISIBLE, view(R.id.hint_text).getVisibility());
    }

    @Test
    public void wordsOfNoCommandMoveNothing() {
        pressAudio();
        say("hello there");
        // Frames keep the resting value and never reach 127.
        assertTrue(stickReaches(63, 2000));
        assertFalse(stickReaches(127, 300));
    }
}
