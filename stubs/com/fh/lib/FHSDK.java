package com.fh.lib;

// Stand-in for the maker's native video SDK (FHSDK) and the drone camera it streams
// from. The camera is a plain moving pattern in planar I420 at 320x180, about 12 frames a
// second; stream mode 1 (the other camera) draws horizontal bars instead of diagonal stripes.
// Photos go through YUV2JPEG as the real SDK does; recordings are the raw I420 frames written
// to the given file, not an MP4 or H.264 stream.

import android.graphics.ImageFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FHSDK {

    public static long handle;

    private static final int FRAME_INTERVAL_MS = 80;
    // A real stream needs a moment to connect before its first frame.
    private static final int CONNECT_MS = 300;
    // Lens field of view and the renderer's view angle, for the fisheye limits.
    private static final float LENS_FOV = 180f;
    private static final float VIEW_FOV = 60f;

    private static final Map<Long, Player> players = new ConcurrentHashMap<>();
    private static long nextHandle = 1;

    private static class Player {
        volatile PlayInfo playInfo;
        volatile Define.CbDataInterface notify;
        volatile Define.CbUpdateInterface update;
        volatile boolean shotOn;
        Thread thread;
        OutputStream mp4Out;
        OutputStream rawOut;
        int imagingType;
        float circleX, circleY, circleR;
    }

    public static synchronized long createPlayHandle() {
        long h = nextHandle++;
        players.put(h, new Player());
        return h;
    }

    public static void cleanPlayHandle(long h) {
        stopPlay(h);
        stopLocalRecordMP4Ex(h);
        stopLocalRecord(h);
        players.remove(h);
    }

    public static void setPlayInfo(long h, PlayInfo playInfo) {
        Player p = players.get(h);
        if (p != null) p.playInfo = playInfo;
    }

    public static void registerNotifyCallBack(long h, Define.CbDataInterface cb) {
        Player p = players.get(h);
        if (p != null) p.notify = cb;
    }

    public static void unRegisterNotifyCallBack(long h) {
        Player p = players.get(h);
        if (p != null) p.notify = null;
    }

    public static void registerUpdateCallBack(long h, Define.CbUpdateInterface cb) {
        Player p = players.get(h);
        if (p != null) p.update = cb;
    }

    public static void unRegisterUpdateCallBack(long h) {
        Player p = players.get(h);
        if (p != null) p.update = null;
    }

    /**
     * Starts the stream and returns at once; frames come on the SDK's own thread.
     */
    public static boolean startPlay(long h) {
        final Player p = players.get(h);
        if (p == null) return false;
        synchronized (p) {
            if (p.thread != null) return true;
            p.thread = new Thread("FHSDK-play-" + h) {
                @Override
                public void run() {
                    stream(p);
                }
            };
            p.thread.start();
        }
        return true;
    }

    public static void stopPlay(long h) {
        Player p = players.get(h);
        if (p == null) return;
        Thread t;
        synchronized (p) {
            t = p.thread;
            p.thread = null;
        }
        if (t != null) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void setShotOn(long h) {
        Player p = players.get(h);
        if (p != null) p.shotOn = true;
    }

    public static boolean startLocalRecordMP4Ex(long h, int width, int height, int fps, String path) {
        Player p = players.get(h);
        if (p == null) return false;
        OutputStream out = open(path);
        synchronized (p) {
            p.mp4Out = out;
        }
        return out != null;
    }

    public static void stopLocalRecordMP4Ex(long h) {
        Player p = players.get(h);
        if (p == null) return;
        synchronized (p) {
            close(p.mp4Out);
            p.mp4Out = null;
        }
    }

    public static boolean startLocalRecord(long h, String path) {
        Player p = players.get(h);
        if (p == null) return false;
        OutputStream out = open(path);
        synchronized (p) {
            p.rawOut = out;
        }
        return out != null;
    }

    public static void stopLocalRecord(long h) {
        Player p = players.get(h);
        if (p == null) return;
        synchronized (p) {
            close(p.rawOut);
            p.rawOut = null;
        }
    }

    // Fisheye view: hWin is the window the renderer draws for a play handle.

    public static void setImagingType(long hWin, int type) {
        Player p = players.get(hWin);
        if (p != null) p.imagingType = type;
    }

    public static void setStandardCircle(long hWin, float x, float y, float r) {
        Player p = players.get(hWin);
        if (p != null) {
            p.circleX = x;
            p.circleY = y;
            p.circleR = r;
        }
    }

    /**
     * Farthest eye distance at which the whole lens circle fits the view; radius 0 means the
     * circle inscribed in the frame (radius 1).
     */
    public static float getMaxZDepth(long hWin) {
        Player p = players.get(hWin);
        float r = p == null || p.circleR <= 0 ? 1f : p.circleR;
        return (float) (r / Math.sin(Math.toRadians(VIEW_FOV / 2)));
    }

    /**
     * Largest tilt that keeps the view inside the lens image; imaging type 0 looks along the
     * lens axis, the others (wall mount) see only the upper half of the lens.
     */
    public static float getMaxVDegress(long hWin) {
        Player p = players.get(hWin);
        float fov = p == null || p.imagingType == 0 ? LENS_FOV : LENS_FOV / 2;
        return (fov - VIEW_FOV) / 2;
    }

    private static OutputStream open(String path) {
        try {
            return new FileOutputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void close(OutputStream out) {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void stream(Player p) {
        int w = 320, h = 180;
        int camera = PlayInfo.streamMode;
        try {
            Thread.sleep(CONNECT_MS);
            for (int t = 0; !Thread.currentThread().isInterrupted(); t++) {
                byte[] frame = pattern(w, h, t, camera);
                deliver(p, frame, w, h, t == 0);
                Thread.sleep(FRAME_INTERVAL_MS);
            }
        } catch (InterruptedException e) {
            // stopPlay
        }
    }

    private static byte[] pattern(int w, int h, int t, int camera) {
        byte[] f = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int band = camera == 0 ? x + y + t * 4 : y + t * 2;
                f[y * w + x] = (byte) ((band & 32) != 0 ? 190 : 60);
            }
        }
        int q = w * h / 4;
        byte u = (byte) (128 + 60 * Math.sin(t / 20.0));
        byte v = (byte) (128 + 60 * Math.cos(t / 20.0));
        for (int i = 0; i < q; i++) {
            f[w * h + i] = u;
            f[w * h + q + i] = v;
        }
        return f;
    }

    // A Java exception in a callback does not unwind the native stream; it is printed and cleared.
    private static void deliver(Player p, byte[] frame, int w, int h, boolean first) {
        Define.CbUpdateInterface update = p.update;
        Define.CbDataInterface notify = p.notify;
        try {
            if (update != null) update.cb_update(frame, w, h);
            if (first && notify != null) notify.cb_data(5, new byte[0], 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        synchronized (p) {
            write(p.mp4Out, frame);
            write(p.rawOut, frame);
        }
        if (p.shotOn) {
            p.shotOn = false;
            shot(p, frame, w, h);
        }
    }

    private static void write(OutputStream out, byte[] frame) {
        if (out == null) return;
        try {
            out.write(frame);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void shot(Player p, byte[] frame, int w, int h) {
        File dir = new File(PlayInfo.photoDir);
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        String path = new File(dir, name).getPath();
        try {
            byte[] nv21 = YUV2JPEG.toNV21(frame, w, h);
            if (YUV2JPEG.convert(nv21, path, w, h, ImageFormat.NV21) == 1) {
                Define.CbDataInterface notify = p.notify;
                byte[] bytes = path.getBytes();
                if (notify != null) notify.cb_data(0, bytes, bytes.length);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
