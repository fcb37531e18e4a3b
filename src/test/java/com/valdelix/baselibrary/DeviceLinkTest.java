package com.valdelix.baselibrary;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import com.fh.lib.PlayInfo;
import com.galvovo.hs.R;
import com.galvovo.hs.activity.ControlActivity;
import com.galvovo.hs.activity.WelcomeActivity;
import com.galvovo.hs.widet.TelloRockerView;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.DeviceProtocol;
import drone.DroneStandIn;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The device link of BaseApplication, with the drone stand-in (or a bare socket) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    private DroneStandIn drone;
    private ActivityController<ControlActivity> c;

    @After
    public void tearDown() {
        if (c != null) c.pause().stop().destroy();
        if (drone != null) drone.close();
        PlayInfo.deviceId = PlayInfo.firmwareVer = "";
        PlayInfo.udpDevType = PlayInfo.transMode = 0;
        PlayInfo.mirror = false;
        BaseApplication.countryCode = null;
    }

    /** Real time for the link's threads, then the same on the main looper. */
    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the drone, lets the app learn who it is, opens the flight screen. */
    private ControlActivity flightScreen() throws Exception {
        drone = new DroneStandIn();
        for (int i = 0; i < 40 && PlayInfo.deviceId.isEmpty(); i++) idle(50);
        assertEquals("720P", PlayInfo.deviceId);
        c = Robolectric.buildActivity(ControlActivity.class).setup();
        return c.get();
    }

    @Test
    public void welcomeShowsTheFirmwareOnlyOnceTheDeviceHasTold() throws Exception {
        PlayInfo.firmwareVer = "";
        TextView version = Robolectric.buildActivity(WelcomeActivity.class).setup().get()
                .findViewById(R.id.version_tv);
        // Before any device answers, the version line shows only the app version.
        idle(300);
        assertEquals("app ver: 1.2.1", version.getText().toString());
        drone = new DroneStandIn();
        for (int i = 0; i < 30 && PlayInfo.firmwareVer.isEmpty(); i++) idle(100);
        idle(500);
        assertEquals("app ver: 1.2.1\nfirmware ver: V1.0.0", version.getText().toString());
        assertEquals(2, PlayInfo.udpDevType);
    }

    @Test
    public void controlFramesReachTheDeviceEvery20msWithTheirChecksum() throws Exception {
        ControlActivity a = flightScreen();
        // Power stick down: byte 2 is 254, so bytes 1..9 add up past 0xff.
        ((TelloRockerView) a.findViewById(R.id.power_trv)).setYV(0);
        // Waits briefly, then drops the frames sent before the new stick value took effect, so
        // only frames with it are counted.
        Thread.sleep(60);
        while (drone.nextFrame(0) != null) ;
        Thread.sleep(1000);
        List<byte[]> frames = new ArrayList<>();
        for (byte[] f; (f = drone.nextFrame(0)) != null; ) frames.add(f);
        // One frame every 20 ms would be 50 in a second; the range 20 to 55 allows for thread
        // scheduling on a busy host.
        assertTrue(frames.size() + " frames in 1 s", frames.size() >= 20 && frames.size() <= 55);
        for (byte[] f : frames) {
            int sum = 0;
            for (int i = 1; i <= 9; i++) sum += f[i] & 0xff;
            assertEquals(254, f[2] & 0xff);
            // The checksum is 0xff minus the low byte of the sum of bytes 1 to 9; for example, a
            // sum of 0x1F3 has low byte 0xF3 and gives 0x0C.
            assertEquals(0xff - (sum & 0xff), f[10] & 0xff);
        }
    }

    @Test
    public void revButtonSendsMirrorThenNormalAndFlipsTheFlag() throws Exception {
        View rev = flightScreen().findViewById(R.id.rev_btn);
        while (drone.nextCommand(200) != null) ;
        rev.performClick();
        idle(10);
        // The first click sends mirror as {2} and sets PlayInfo.mirror; the second sends {1} and
        // clears it.
        assertArrayEquals(new byte[]{2}, drone.nextCommand(1000));
        assertTrue(PlayInfo.mirror);
        rev.performClick();
        idle(10);
        assertArrayEquals(new byte[]{1}, drone.nextCommand(1000));
        assertFalse(PlayInfo.mirror);
    }

    @Test
    public void droneRecordKeysReachTheFlightScreenOnTheMainThread() throws Exception {
        View video = flightScreen().findViewById(R.id.video_btn);
        while (drone.nextCommand(200) != null) ;
        // Key 2010 from the drone starts a recording and 2011 stops it, each time sending the
        // matching record command back.
        drone.sendKey(2010);
        Thread.sleep(200);
        assertEquals(false, video.getTag()); // waits for the main thread
        shadowOf(getMainLooper()).idle();
        assertEquals(true, video.getTag());
        assertArrayEquals(DeviceProtocol.RECORD_START, drone.nextCommand(1000));
        drone.sendKey(2011);
        idle(200);
        assertEquals(false, video.getTag());
        assertArrayEquals(DeviceProtocol.RECORD_STOP, drone.nextCommand(1000));
    }

    @Test
    public void flightScreenSendsTheDeviceCommands() throws Exception {
        ControlActivity a = flightScreen();
        // Opening the screen turns the device's video data on, and destroying it turns the data
        // off again.
        assertArrayEquals(DeviceProtocol.VIDEO_DATA_ON, drone.nextCommand(1000));
        // A callback of type 4 with an empty buffer makes the screen ask the device for an
        // I-frame.
        a.onCbData(4, new byte[0], 0);
        assertArrayEquals(DeviceProtocol.I_FRAME, drone.nextCommand(1000));
        PlayInfo.transMode = 1; // record commands go over TCP
        a.record(true);
        a.record(false);
        // The TCP commands are compared without surrounding whitespace.
        assertEquals(DeviceProtocol.TCP_RECORD_START.trim(), drone.nextText(2000));
        assertEquals(DeviceProtocol.TCP_RECORD_STOP.trim(), drone.nextText(1000));
        // Setting the country code stores it and sends it to the device at once.
        BaseApplication.getInstance().setCountryCode("fr");
        assertEquals("fr", BaseApplication.countryCode);
        assertArrayEquals(DeviceProtocol.countryCode("fr"), drone.nextCommand(1000));
        BaseApplication.getInstance().getSDCardStatus();
        assertArrayEquals(DeviceProtocol.SD_CARD_STATUS, drone.nextCommand(1000));
        c.pause().stop().destroy();
        c = null;
        assertArrayEquals(DeviceProtocol.VIDEO_DATA_OFF, drone.nextCommand(1000));
    }

    @Test
    public void deviceKeysMapToTheFourEventsAndUnknownKeysAreDropped() throws Exception {
        List<Integer> types = new ArrayList<>();
        BaseApplication.getInstance().setAnalysisListener((type, data) -> types.add(type));
        try (DatagramSocket device = new DatagramSocket(
                new InetSocketAddress("127.0.0.1", DeviceProtocol.udpPort()))) {
            device.setSoTimeout(2000);
            DatagramPacket query = new DatagramPacket(new byte[64], 64);
            device.receive(query);
            assertArrayEquals(DeviceProtocol.INFO_QUERY, Arrays.copyOf(query.getData(), query.getLength()));
            // Keys 0 to 3 should become events 2008 to 2011, and 4 and -1 should be dropped.
            for (byte key : new byte[]{0, 1, 2, 3, 4, -1}) {
                byte[] b = {DeviceProtocol.HEAD, DeviceProtocol.KEY_EVENT, key};
                device.send(new DatagramPacket(b, b.length, query.getSocketAddress()));
            }
        }
        Thread.sleep(300);
        // Nothing reaches the listener until the main looper runs, which shows that key events are
        // posted to the main thread.
        assertTrue(types.isEmpty());
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(2008, 2009, 2010, 2011), types);
    }
}
