/*
 * Runs FrameCountingActivity, a ControlActivity counting each onUpdateFrame, with PlayInfo set
 * before the build and a DroneStandIn taking commands and feeding video. The tests cover video
 * start, background fade, photo and video files in BaseApplication.SAVE_PATH, the photo debounce
 * and VR toggle. They also call FunctionUtils' revision, snapshot, record and RV-mode calls, and
 * toNV21 directly. Frames arrive on another thread, so tests poll through await(), which sleeps 20
 * ms and idles the main looper between checks, for up to 3 s. tearDown destroys the activity,
 * closes the drone and resets deviceId and udpDevType.
 */
package com.galvovo.hs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.fh.lib.YUV2JPEG;
import com.galvovo.hs.R;
import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.DeviceProtocol;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.utils.FunctionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class FlightVideoTest {

    public static class FrameCountingActivity extends ControlActivity {
        /**
         * Atomic because the frame thread increments it while the test thread reads it.
         */
        final AtomicInteger frames = new AtomicInteger();

        @Override
        public void onUpdateFrame(byte[] data, int width, int height) {
            super.onUpdateFrame(data, width, height);
            // Counted after super, so a count rise means the activity has handled that frame.
            frames.incrementAndGet();
        }
    }

    private DroneStandIn drone;
    private ActivityController<? extends ControlActivity> controller;
    private ControlActivity activity;

    @Before
    public void setUp() throws Exception {
        drone = new DroneStandIn();
        // Static device settings read by the activity and library; tearDown resets the first two.
        PlayInfo.deviceId = "720P";
        PlayInfo.udpDevType = 2;
        PlayInfo.transMode = 0;
        controller = Robolectric.buildActivity(FrameCountingActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        drone.close();
        PlayInfo.deviceId = "";
        PlayInfo.udpDevType = 0;
    }

    @Test
    public void liveVideoFadesBackgroundAndReachesOnUpdateFrame() throws Exception {
        // The first command the drone receives must be VIDEO_DATA_ON, within 2 s.
        assertArrayEquals(DeviceProtocol.VIDEO_DATA_ON, drone.nextCommand(2000));
        activity.setOutputVideo(true);
        await(() -> frames() > 2);
        assertEquals(320, GLFrameRenderer.mVideoWidth);
        // 1100 ms of looper time lets the background fade run out.
        idle(1100);
        assertEquals(0f, activity.backgroundIv.getAlpha(), 0.01f);
    }

    @Test
    public void photoSavesJpegAndTellsScanner() throws Exception {
        click(activity.photoBtn);
        // A photo must be both written and announced through a media-scanner broadcast.
        await(() -> jpegs().length == 1 && scanned(jpegs()[0]));
        assertTrue(jpegs()[0].length() > 0);
    }

    @Test
    public void videoRecordsUntilPressedAgain() throws Exception {
        View chronometer = activity.videoTimeChronometer;
        click(activity.videoBtn);
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        // The first click must already have created the .mp4 file.
        File video = new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.endsWith(".mp4"))[0];
        // 2 × 320 × 180 × 3 / 2 = 172800 bytes, two 320 × 180 frames at 1.5 bytes a pixel.
        await(() -> video.length() >= 2 * 320 * 180 * 3 / 2);
        click(activity.videoBtn);
        assertEquals(View.GONE, chronometer.getVisibility());
        long length = video.length();
        Thread.sleep(300);
        // Once stopped, the file must not grow.
        assertEquals(length, video.length());
    }

    @Test
    public void vrTogglesShowMode() {
        click(activity.vrBtn);
        assertEquals(MyMediaCodec.SHOW_MODE_3D, MyMediaCodec.getInstance().getShowMode());
        click(activity.vrBtn);
        assertEquals(MyMediaCodec.SHOW_MODE_FULLSCREEN, MyMediaCodec.getInstance().getShowMode());
    }

    @Test
    public void photosCloserThan800msGiveOne() throws Exception {
        activity.setOutputVideo(true);
        click(activity.photoBtn);
        await(() -> jpegs().length == 1);
        // 850 ms keeps the second press past the 800 ms window of the first.
        Thread.sleep(850);
        // Kept so the fourth press can land 850 ms after the second.
        long pressed = System.currentTimeMillis();
        click(activity.photoBtn);
        int frames = frames();
        // The SDK takes the shot from the next frame and saves it before handing on the one after.
        await(() -> frames() > frames + 1);
        // Within 800 ms of the second press, so no third file may appear.
        click(activity.photoBtn);
        Thread.sleep(300);
        assertEquals(2, jpegs().length);
        // Sleeps whatever remains of 850 ms since the second press.
        Thread.sleep(Math.max(0, pressed + 850 - System.currentTimeMillis()));
        click(activity.photoBtn);
        await(() -> jpegs().length == 3);
    }

    @Test
    public void recordToggleFollowsTheRecorderNotThePresses() throws Exception {
        String savePath = BaseApplication.SAVE_PATH;
        // A folder under a plain file cannot be made: the recorder does not start.
        File plain = new File(activity.getFilesDir(), "plain");
        plain.createNewFile();
        BaseApplication.SAVE_PATH = new File(plain, "sub").getPath();
        // With the folder impossible to make, the toggle must stay off.
        activity.data(2009, null);
        assertEquals(false, activity.videoBtn.getTag());
        BaseApplication.SAVE_PATH = savePath;
        activity.data(2009, null);
        assertEquals(true, activity.videoBtn.getTag());
        // A third toggle turns recording off again.
        activity.data(2009, null);
        assertEquals(false, activity.videoBtn.getTag());
    }

    @Test
    public void libraryCallsOnTheVideoPieces() throws Exception {
        assertArrayEquals(DeviceProtocol.VIDEO_DATA_ON, drone.nextCommand(2000));
        AtomicInteger calls = new AtomicInteger();
        FunctionUtils.switchRev(new OnRevListener() {
            public void onStart() { calls.incrementAndGet(); }
            public void onEnd() { calls.incrementAndGet(); }
        });
        assertEquals(false, GLFrameRenderer.updateYuv);
        // The drone must receive the single-byte command 2 after switchRev.
        assertArrayEquals(new byte[]{2}, drone.nextCommand(2000));
        idle(1500);
        assertEquals(true, GLFrameRenderer.updateYuv);
        // 1.5 s of looper time lets both onStart and onEnd run.
        assertEquals(2, calls.get());

        // The snapshot callback raises the count to 3.
        FunctionUtils.snapshotByGL(activity, null, calls::incrementAndGet);
        await(() -> calls.get() == 3 && jpegs().length == 1);

        FunctionUtils.OnRecordListener recording = new FunctionUtils.OnRecordListener() {
            public void onStart() { calls.addAndGet(10); }
            public void onStop() { calls.addAndGet(100); }
        };
        FunctionUtils.recordByH264(activity, false, true, recording);
        assertArrayEquals(DeviceProtocol.RECORD_START, drone.nextCommand(2000));
        File h264 = new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.endsWith(".h264"))[0];
        await(() -> h264.length() > 0);
        FunctionUtils.recordByH264(activity, false, false, recording);
        assertArrayEquals(DeviceProtocol.RECORD_STOP, drone.nextCommand(2000));
        FunctionUtils.recordByGL(true, false, MediaPixel.P_720, recording);
        assertTrue(GLFrameRenderer.glRecord);
        FunctionUtils.recordByGL(false, false, MediaPixel.P_720, recording);
        assertEquals(false, GLFrameRenderer.glRecord);
        // Two start-stop pairs add 2 × (10 + 100) = 220 to the earlier 3.
        assertEquals(223, calls.get());

        PlayInfo.udpDevType = 6;
        // With udpDevType 6, the first switch sets displayMode 3; two more return it to 0 with
        // depth at the window's maximum z depth, and a fourth sets eyeMode 3.
        FunctionUtils.switchRvMode(activity, null);
        assertEquals(3, GLFrameRenderer.displayMode);
        FunctionUtils.switchRvMode(activity, null);
        FunctionUtils.switchRvMode(activity, null);
        assertEquals(0, GLFrameRenderer.displayMode);
        assertEquals(FHSDK.getMaxZDepth(GLFrameRenderer.hWin), GLFrameRenderer.depth, 0f);
        FunctionUtils.switchRvMode(activity, null);
        assertEquals(3, GLFrameRenderer.eyeMode);

        activity.setOutputVideo(true);
        activity.switchCamera();
        // switchCamera sets streamMode 1 and frames must keep arriving; the static is reset
        // afterwards.
        assertEquals(1, PlayInfo.streamMode);
        int frames = frames();
        await(() -> frames() > frames);
        PlayInfo.streamMode = 0;
    }

    @Test
    public void toNV21PutsVBeforeU() {
        // A 4 × 2 I420 image: eight Y bytes, U = 10, 11 and V = 20, 21; NV21 interleaves V before
        // U as 20, 10, 21, 11.
        byte[] i420 = {1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 20, 21};
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11}, YUV2JPEG.toNV21(i420, 4, 2));
    }

    private int frames() {
        return ((FrameCountingActivity) activity).frames.get();
    }

    private File[] jpegs() {
        return new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.endsWith(".jpg"));
    }

    private boolean scanned(File file) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Matches the broadcast action and the file path carried in its data.
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && file.getPath().equals(intent.getData().getPath())) return true;
        }
        return false;
    }

    // ButterKnife takes the next click only after the main looper has run.
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Frames come on the SDK's thread; the main looper runs what they post.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 150 times, 20 ms apart, idling the main looper so posted work runs, then
        // asserts once more.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
