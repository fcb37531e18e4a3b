// Stand-in for the drone: its Wi-Fi module as the app's device link sees it, on loopback. It
// answers the info query with the identity below, keeps what the app sends for its caller
// (control frames, other UDP commands, TCP text lines), prints each, and sends the drone's key
// events to the app. Asked for the full-size photo, it sends a picture of its own as a JPEG. It
// speaks DeviceProtocol, as BaseApplication does.
package drone;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.connect.DeviceProtocol;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class DroneStandIn {
    private static final String LOOPBACK = "127.0.0.1";
    // Frames come 50 a second: the latest 100 are kept.
    private static final int FRAME_QUEUE = 100;
    private static final int PHOTO_WIDTH = 1920;
    private static final int PHOTO_HEIGHT = 1080;

    // Identity it answers the info query with: a 720p module that the flight screen shoots
    // through YUV2JPEG and records with startLocalRecordMP4Ex, record commands over UDP. Set
    // them before the app asks: it asks until the first answer.
    public volatile String deviceId = "720P";
    public volatile String firmwareVer = "V1.0.0";
    public volatile int udpDevType = 2;
    public volatile int transMode = 0;
    // The module's kind and its stream address (the MJ module's, udpDevType 7): none by default.
    public volatile PlayInfo.DeviceType deviceType;
    public volatile String rtspUrl = "";

    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>(FRAME_QUEUE);
    private final BlockingQueue<byte[]> commands = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile SocketAddress lastSender;
    private long frameSecond;
    private int framesThisSecond;

    /**
     * Binds 127.0.0.1 on the device.udp.port and device.tcp.port settings.
     */
    public DroneStandIn() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(LOOPBACK, DeviceProtocol.udpPort()));
        tcp = new ServerSocket();
        try {
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(LOOPBACK, DeviceProtocol.tcpPort()));
        } catch (IOException e) {
            udp.close();
            throw e;
        }
        start("drone-udp", new Runnable() {
            @Override
            public void run() {
                receiveUdp();
            }
        });
        start("drone-tcp", new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
        print("listening on " + LOOPBACK + " udp " + udp.getLocalPort() + ", tcp " + tcp.getLocalPort());
    }

    /**
     * The next 11-byte control frame (cmd[0] == (byte) 0xff), or null after timeoutMs.
     */
    public byte[] nextFrame(long timeoutMs) {
        return poll(frames, timeoutMs);
    }

    /**
     * The next other UDP command (not a frame, not the info query), or null after timeoutMs.
     */
    public byte[] nextCommand(long timeoutMs) {
        return poll(commands, timeoutMs);
    }

    /**
     * The next TCP text command without its line end, or null after timeoutMs.
     */
    public String nextText(long timeoutMs) {
        return poll(texts, timeoutMs);
    }

    /**
     * Sends the key event (2008..2011) to whoever sent the drone a packet last.
     */
    public void sendKey(int event) {
        SocketAddress app = lastSender;
        if (app == null) {
            throw new IllegalStateException("the app has sent the drone nothing yet");
        }
        byte[] key = DeviceProtocol.keyEvent(event);
        try {
            udp.send(new DatagramPacket(key, key.length, app));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        print("key event " + event + " to " + app);
    }

    public void close() {
        udp.close();
        try {
            tcp.close();
            for (Socket client : clients) {
                client.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static <T> T poll(BlockingQueue<T> queue, long timeoutMs) {
        try {
            return queue.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static void start(String name, Runnable loop) {
        Thread thread = new Thread(loop, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void receiveUdp() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                continue;
            }
            lastSender = packet.getSocketAddress();
            byte[] cmd = Arrays.copyOf(buf, packet.getLength());
            if (cmd.length == DeviceProtocol.FRAME_LENGTH && cmd[0] == DeviceProtocol.FRAME_HEAD) {
                onFrame(cmd);
            } else if (Arrays.equals(cmd, DeviceProtocol.INFO_QUERY)) {
                byte[] reply = DeviceProtocol.infoReply(udpDevType, transMode, deviceType, deviceId, firmwareVer, rtspUrl);
                try {
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                } catch (IOException e) {
                    print("info reply failed: " + e);
                }
                print("info query from " + packet.getSocketAddress() + ", answered " + deviceId + " " + firmwareVer
                        + (deviceType == null ? "" : " " + deviceType) + (rtspUrl.isEmpty() ? "" : " " + rtspUrl));
            } else {
                print("command " + name(cmd));
                commands.add(cmd);
            }
        }
    }

    // One line a second with the count and the latest frame.
    private void onFrame(byte[] frame) {
        while (!frames.offer(frame)) {
            frames.poll();
        }
        framesThisSecond++;
        long second = System.currentTimeMillis() / 1000;
        if (second != frameSecond) {
            print(framesThisSecond + " control frames, latest " + hex(frame));
            frameSecond = second;
            framesThisSecond = 0;
        }
    }

    private void accept() {
        while (!tcp.isClosed()) {
            final Socket client;
            try {
                client = tcp.accept();
            } catch (IOException e) {
                continue;
            }
            clients.add(client);
            start("drone-tcp-client", new Runnable() {
                @Override
                public void run() {
                    readLines(client);
                }
            });
        }
    }

    private void readLines(Socket client) {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
            String line;
            while ((line = reader.readLine()) != null) {
                print("text \"" + line + "\"");
                texts.add(line);
                if (line.equals(DeviceProtocol.TCP_GET_PHOTO.trim())) {
                    sendPhoto(client);
                    break;
                }
            }
        } catch (IOException e) {
            // the app or close() ended the connection
        }
        clients.remove(client);
    }

    // The full-size photo: the drone's own picture as a JPEG, then the connection closes, which
    // tells the app that the photo is whole.
    private static void sendPhoto(Socket client) throws IOException {
        BufferedImage picture = new BufferedImage(PHOTO_WIDTH, PHOTO_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.BLUE, PHOTO_WIDTH, PHOTO_HEIGHT, Color.ORANGE));
        g.fillRect(0, 0, PHOTO_WIDTH, PHOTO_HEIGHT);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        client.getOutputStream().write(jpeg.toByteArray());
        client.close();
        print("full-size photo sent, " + PHOTO_WIDTH + "x" + PHOTO_HEIGHT + " JPEG, " + jpeg.size() + " bytes");
    }

    private static String name(byte[] cmd) {
        String name = null;
        if (Arrays.equals(cmd, DeviceProtocol.VIDEO_DATA_ON)) name = "video data on";
        else if (Arrays.equals(cmd, DeviceProtocol.VIDEO_DATA_OFF)) name = "video data off";
        else if (Arrays.equals(cmd, DeviceProtocol.I_FRAME)) name = "I-frame request";
        else if (Arrays.equals(cmd, DeviceProtocol.RECORD_START)) name = "record start";
        else if (Arrays.equals(cmd, DeviceProtocol.RECORD_STOP)) name = "record stop";
        else if (Arrays.equals(cmd, DeviceProtocol.SD_CARD_STATUS)) name = "SD card status query";
        else if (cmd.length > 2 && cmd[0] == DeviceProtocol.HEAD && cmd[1] == DeviceProtocol.COUNTRY_CODE)
            name = "country code " + new String(cmd, 2, cmd.length - 2, StandardCharsets.US_ASCII);
        else if (cmd.length == 1 && (cmd[0] == 1 || cmd[0] == 2)) name = cmd[0] == 2 ? "mirror" : "no mirror";
        return name == null ? hex(cmd) : name + " (" + hex(cmd) + ")";
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void print(String msg) {
        System.out.println("drone: " + msg);
    }
}
