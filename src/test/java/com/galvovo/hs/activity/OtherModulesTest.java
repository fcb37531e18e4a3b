package com.galvovo.hs.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import com.fh.lib.PlayInfo;
import com.fh.lib.YUV2JPEG;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseOpenGlShowActivity;
import com.valdelix.baselibrary.connect.DeviceProtocol;
import com.valdelix.baselibrary.listeners.OnHandleListener;
import com.valdelix.baselibrary.model.PhotographHandle;
import com.valdelix.baselibrary.utils.FunctionUtils;
import drone.DroneStandIn;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OtherModulesTest {
    private DroneStandIn drone;
    private ActivityController<ControlActivity> c;

    @After
    public void tearDown() {
        if (c != null) c.pause().stop().destroy();
        if (drone != null) drone.close();
        PlayInfo.udpDevType = 0;
        PlayInfo.deviceType = null;
        PlayInfo.RTSPUrl = PlayInfo.deviceId = PlayInfo.firmwareVer = "";
        BaseApplication.countryCode = null;
        YUV2JPEG.setHandle(PhotographHandle.DEFAULT);
        ShadowAudioRecord.clearSource();
    }

    // The drone answers as the module that `module` makes it, then the flight screen opens.
    private ControlActivity fly(Consumer<DroneStandIn> module) throws Exception {
        drone = new DroneStandIn();
        module.accept(drone);
        await(() -> drone.deviceId.equals(PlayInfo.deviceId));
        c = Robolectric.buildActivity(ControlActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600)); // the SDK's stream connects
        return c.get();
    }

    static void click(android.view.View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle(); // lets the bound clicks through again
    }

    /**
     * Tries at most 200 times, 20 ms of real time apart (about 4 s), and idles the main looper
     * each round so results posted there arrive; the final assert turns a timeout into a failure.
     */
    static void await(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(ok.getAsBoolean());
    }

    /**
     * Lists only the files in the save folder whose names start with the prefix, such as "IMG_" or
     * "VID_".
     */
    static File[] saved(String prefix) {
        return new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.startsWith(prefix));
    }

    /**
     * A read error and a file ImageIO cannot decode both give null, so callers can poll until the
     * file is a complete image.
     */
    static BufferedImage image(File f) {
        try {
            return ImageIO.read(f);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A read error gives an empty array rather than an exception.
     */
    static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    @Test
    public void mjModulePlaysTheDevicesStreamThroughTheView() throws Exception {
        ControlActivity a = fly(d -> {
            d.udpDevType = 7;
            d.deviceId = "MJVGA";
            d.rtspUrl = "rtsp://127.0.0.1:7070/webcam";
        });
        assertEquals("rtsp://127.0.0.1:7070/webcam", PlayInfo.RTSPUrl);
        click(a.photoBtn);
        await(() -> saved("IMG_").length == 1 && saved("IMG_")[0].length() > 0);
        click(a.videoBtn);
        // The video button's tag is true while a recording runs and false once it has stopped.
        await(() -> (Boolean) a.videoBtn.getTag());
        // 300 ms of real time lets stream frames reach the recording.
        Thread.sleep(300);
        click(a.videoBtn);
        await(() -> !(Boolean) a.videoBtn.getTag());
        // 320 × 240 × 3 / 2 = 115200 bytes, the size of one 320×240 frame at 12 bits per pixel, so
        // the file must hold at least that much.
        assertTrue(saved("VID_")[0].length() >= 320 * 240 * 3 / 2);
        // With a null second argument the call still switches the view into VR mode.
        FunctionUtils.switchRvMode(a, null);
        assertTrue(a.mjVideoView.isVrMode());
        c.pause().stop().restart().resume(); // back from the background: the stream plays again
        click(a.videoBtn);
        await(() -> (Boolean) a.videoBtn.getTag());
    }

    @Implements(android.graphics.YuvImage.class) // the host has no JPEG encoder for it
    public static class JpegYuvImage {
        /**
         * Writes only 0xFF 0xD8, the JPEG start-of-image marker, and reports success; the check at
         * the end of the 4K test reads back that second byte.
         */
        @Implementation
        protected boolean compressToJpeg(android.graphics.Rect r, int q, OutputStream out) throws IOException {
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8});
            return true;
        }
    }

    @Test
    @Config(shadows = JpegYuvImage.class)
    public void fourKModuleSendsTextCommandsAndSavesSyncPhoto() throws Exception {
        ControlActivity a = fly(d -> {
            d.udpDevType = 4;
            d.deviceId = "4K";
        });
        click(a.photoBtn);
        // The text must match exactly, including the two spaces, followed by 14 digits.
        assertTrue(drone.nextText(2000).matches("photo  \\d{14}"));
        click(a.videoBtn);
        assertTrue(drone.nextText(2000).matches("begin \\d{14}"));
        click(a.videoBtn);
        assertEquals("end", drone.nextText(2000));
        String[] got = new String[1];
        // got[0] becomes the saved path on success or "failed" otherwise, and await polls until
        // either one is set.
        FunctionUtils.photograph(PhotographHandle.SYNC_4K, new OnHandleListener() {
            public void onSuccess(String path) { got[0] = path; }
            public void onFail() { got[0] = "failed"; }
        });
        await(() -> got[0] != null);
        assertEquals((byte) 0xd8, read(new File(got[0]))[1]);
    }

    @Test
    public void module1080SavesTheDevicesFullSizePhoto() throws Exception {
        ControlActivity a = fly(d -> {
            d.deviceType = PlayInfo.DeviceType.UDP_1080;
            d.firmwareVer = "V3.1.0"; // before V3.1.6 the app fetches the full-size photo
        });
        click(a.photoBtn);
        // On this firmware a photo click sends the text "getphoto" to the device.
        assertEquals("getphoto", drone.nextText(3000));
        Supplier<File[]> photos = () -> new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.endsWith(".jpg"));
        await(() -> photos.get().length == 1 && image(photos.get()[0]) != null); // the preview is empty here
        BufferedImage full = image(photos.get()[0]);
        // The saved image has the device's full 1920×1080 size.
        assertEquals(1920, full.getWidth());
        assertEquals(1080, full.getHeight());
    }

    @Test
    public void recordingWithAudioCapturesTheMicAndKeepsTheRawVideo() throws Exception {
        // Every read fills the requested span with the byte 7 and sleeps 10 ms, so capture runs at
        // a paced rate and the saved audio can be recognised.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                Arrays.fill(b, off, off + size, (byte) 7);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        fly(d -> { });
        BaseOpenGlShowActivity s = Robolectric.buildActivity(BaseOpenGlShowActivity.class).setup().get();
        // The three record calls differ only in their boolean flags and music path; afterwards the
        // test expects an AUD_ file made of the source's bytes and a FFmpegJni log entry that ends
        // with the first VID_ file's path.
        FunctionUtils.record(s, true, true, "/sdcard/bgm.mp3", null);
        Thread.sleep(300);
        FunctionUtils.record(s, true, false, "/sdcard/bgm.mp3", null);
        File first = saved("VID_")[0];
        FunctionUtils.record(s, false, true, null, null); // the next one starts while mixing waits
        byte[] pcm = read(saved("AUD_")[0]);
        // The first and last bytes both being 7 show that the whole file came from the audio
        // source.
        assertTrue(pcm.length > 0 && pcm[0] == 7 && pcm[pcm.length - 1] == 7);
        await(() -> !ShadowLog.getLogsForTag("FFmpegJni").isEmpty()); // nothing mixed
        assertTrue(ShadowLog.getLogsForTag("FFmpegJni").get(0).msg.endsWith(first.getPath()));
        // The raw video is still on disk and not empty.
        assertTrue(first.length() > 0);
    }

    @Implements(Geocoder.class)
    public static class FranceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address fr = new Address(Locale.FRANCE);
            fr.setCountryCode("FR");
            return Collections.singletonList(fr);
        }
    }

    @Test
    @Config(shadows = FranceGeocoder.class)
    public void fiveGDeviceSendsTheCountryCodeFourTimes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions and a simulated GPS fix let the app look up the country through the
        // geocoder.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(48.85);
        l.setLongitude(2.35);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        fly(d -> {
            d.deviceId = "5G";
            d.deviceType = PlayInfo.DeviceType.HZ_5G_1080_2;
        });
        int sent = 0;
        // Reads commands with a 1.5 s wait each and counts those equal to the lower-case "fr"
        // country command; the loop stops at four matches or at the first wait that times out.
        for (byte[] cmd; sent < 4 && (cmd = drone.nextCommand(1500)) != null; ) {
            if (Arrays.equals(DeviceProtocol.countryCode("fr"), cmd)) sent++;
        }
        assertEquals(4, sent);
    }
}
