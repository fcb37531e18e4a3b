package com.valdelix.baselibrary.base;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.connect.DeviceProtocol;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The application keeps the link to the device: UDP for commands, control frames, the device's
 * info and its key events, TCP for text commands. Nothing is sent on the calling thread.
 */
public class BaseApplication extends Application {
    private static final int INFO_QUERY_INTERVAL_MS = 500;
    private static final int TCP_CONNECT_TIMEOUT_MS = 3000;

    private static BaseApplication instance;

    // Folder where photos and videos are saved, set by initMainSaveFilePath().
    public static String SAVE_PATH;
    // Last country code sent to the device.
    public static String countryCode;

    private Handler mainHandler;
    private volatile AnalysisListener analysisListener;

    private InetAddress deviceAddress;
    private int udpPort;
    private int tcpPort;
    private DatagramSocket udpSocket;
    // Connected on the first text command, again after a failed write.
    private volatile Socket tcpSocket;
    // UDP sends and the info query share one thread; TCP has its own, as connecting can block.
    private ScheduledExecutorService udpExecutor;
    private ExecutorService tcpExecutor;
    private ScheduledFuture<?> infoQuery;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        openDeviceLink();
    }

    // Not called on devices; test hosts call it, and the link must not outlive the app there.
    @Override
    public void onTerminate() {
        super.onTerminate();
        infoQuery.cancel(false);
        udpExecutor.shutdownNow();
        tcpExecutor.shutdownNow();
        udpSocket.close();
        closeTcp();
    }

    private void openDeviceLink() {
        try {
            deviceAddress = InetAddress.getByName(DeviceProtocol.host());
            udpSocket = new DatagramSocket();
        } catch (IOException e) {
            throw new IllegalStateException("device link", e);
        }
        udpPort = DeviceProtocol.udpPort();
        tcpPort = DeviceProtocol.tcpPort();
        udpExecutor = Executors.newSingleThreadScheduledExecutor(daemon("device-udp"));
        tcpExecutor = Executors.newSingleThreadExecutor(daemon("device-tcp"));
        // Asks for the device's info until it answers.
        infoQuery = udpExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                sendUdp(DeviceProtocol.INFO_QUERY);
            }
        }, 0, INFO_QUERY_INTERVAL_MS, TimeUnit.MILLISECONDS);
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "device-receive");
        receiver.setDaemon(true);
        receiver.start();
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    // Runs until the socket is closed.
    private void receive() {
        byte[] buf = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (!udpSocket.isClosed()) {
            try {
                packet.setLength(buf.length);
                udpSocket.receive(packet);
            } catch (IOException e) {
                // the socket was closed (onTerminate): the loop ends
                continue;
            }
            byte[] data = Arrays.copyOf(buf, packet.getLength());
            if (data.length < 3 || data[0] != DeviceProtocol.HEAD) {
                continue;
            }
            if (data[1] == DeviceProtocol.INFO_REPLY) {
                infoQuery.cancel(false);
                readInfo(data);
            } else if (data[1] == DeviceProtocol.KEY_EVENT) {
                int key = data[2] & 0xff;
                if (key < DeviceProtocol.KEY_TYPES.length) {
                    postData(DeviceProtocol.KEY_TYPES[key], data);
                }
            }
        }
    }

    // Layout in DeviceProtocol.INFO_REPLY; PlayInfo is filled on the main thread, where it is read.
    private void readInfo(byte[] data) {
        final int udpDevType = data[2] & 0xff;
        final int transMode = data[3] & 0xff;
        int idLength = data[4] & 0xff;
        final String deviceId = new String(data, 5, idLength, StandardCharsets.US_ASCII);
        int verLength = data[5 + idLength] & 0xff;
        final String firmwareVer = new String(data, 6 + idLength, verLength, StandardCharsets.US_ASCII);
        int at = 6 + idLength + verLength;
        int kind = data[at] & 0xff;
        final PlayInfo.DeviceType deviceType = kind == 0 ? null : PlayInfo.DeviceType.values()[kind - 1];
        final String rtspUrl = new String(data, at + 2, data[at + 1] & 0xff, StandardCharsets.US_ASCII);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayInfo.udpDevType = udpDevType;
                PlayInfo.transMode = transMode;
                PlayInfo.deviceId = deviceId;
                PlayInfo.firmwareVer = firmwareVer;
                PlayInfo.deviceType = deviceType;
                PlayInfo.RTSPUrl = rtspUrl;
                LogUtils.i("device", deviceId, firmwareVer, "udpDevType", udpDevType, "transMode", transMode,
                        "deviceType", deviceType, "RTSPUrl", rtspUrl);
            }
        });
    }

    private void postData(final int type, final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AnalysisListener listener = analysisListener;
                if (listener != null) {
                    listener.data(type, data);
                }
            }
        });
    }

    public void setAnalysisListener(AnalysisListener listener) {
        analysisListener = listener;
    }

    /**
     * Sets SAVE_PATH, the app's folder for photos and videos, and the SDK's photo folder.
     */
    public void initMainSaveFilePath() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        SAVE_PATH = dir.getPath();
        PlayInfo.photoDir = SAVE_PATH;
    }

    public void writeUDPCmd(final byte[] cmd) {
        udpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendUdp(cmd);
            }
        });
    }

    private void sendUdp(byte[] cmd) {
        try {
            udpSocket.send(new DatagramPacket(cmd, cmd.length, deviceAddress, udpPort));
        } catch (IOException e) {
            LogUtils.e("udp send", e);
        }
    }

    public void writeTCPCmd(final String cmd) {
        tcpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tcpSocket == null) {
                        tcpSocket = new Socket();
                        tcpSocket.connect(new InetSocketAddress(deviceAddress, tcpPort), TCP_CONNECT_TIMEOUT_MS);
                    }
                    OutputStream out = tcpSocket.getOutputStream();
                    out.write(cmd.getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (IOException e) {
                    LogUtils.e("tcp send", e);
                    closeTcp();
                }
            }
        });
    }

    private void closeTcp() {
        Socket socket = tcpSocket;
        tcpSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
    }

    public void requestVideoData(boolean on) {
        writeUDPCmd(on ? DeviceProtocol.VIDEO_DATA_ON : DeviceProtocol.VIDEO_DATA_OFF);
    }

    public void requestIFrame() {
        writeUDPCmd(DeviceProtocol.I_FRAME);
    }

    public void udpStartRecord() {
        writeUDPCmd(DeviceProtocol.RECORD_START);
    }

    public void udpStopRecord() {
        writeUDPCmd(DeviceProtocol.RECORD_STOP);
    }

    public void tcpStartRecord() {
        writeTCPCmd(DeviceProtocol.TCP_RECORD_START);
    }

    public void tcpStopRecord() {
        writeTCPCmd(DeviceProtocol.TCP_RECORD_STOP);
    }

    public void setCountryCode(String code) {
        countryCode = code;
        writeUDPCmd(DeviceProtocol.countryCode(code));
    }

    public void getSDCardStatus() {
        writeUDPCmd(DeviceProtocol.SD_CARD_STATUS);
    }
}
