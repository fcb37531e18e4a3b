package com.galvovo.hs.thread;

import android.os.Handler;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sdk.JNIManage;

/**
 * Runs the hand detector on the newest video frame until cancel() is called. A photo (1) or
 * record (0) gesture seen on STEADY_COUNT detections in a row, while armed, sends 180501 or
 * 180502 to the handler and disarms until setAction(true).
 */
public class DetectorHandThread extends Thread {
    public static final int MSG_PHOTO = 180501;
    public static final int MSG_RECORD = 180502;
    // Detections in a row with the same result before a gesture counts.
    static final int STEADY_COUNT = 3;

    private static final int HAND_RECORD = 0;
    private static final int HAND_PHOTO = 1;

    private final Handler handler;
    private final Object frameLock = new Object();
    private byte[] yuv;
    private int width;
    private int height;

    private volatile boolean isRun = true;
    private volatile boolean isAction = true;
    private volatile boolean isRecording = false;
    private int nowHand = -1;
    private int lastHand = -1;
    private int steady = 0;

    public DetectorHandThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        while (isRun) {
            byte[] frame;
            int w, h;
            synchronized (frameLock) {
                while (isRun && yuv == null) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!isRun) {
                    return;
                }
                frame = yuv;
                w = width;
                h = height;
                yuv = null;
            }
            onHand(JNIManage.detectorHand(w, h, frame));
        }
    }

    private synchronized void onHand(int hand) {
        lastHand = nowHand;
        nowHand = hand;
        steady = nowHand == lastHand ? steady + 1 : 1;
        if (!isRun || !isAction || steady < STEADY_COUNT
                || (hand != HAND_PHOTO && hand != HAND_RECORD)) {
            return;
        }
        isAction = false;
        LogUtils.i("hand:", JNIManage.handConvert(hand), isRecording ? "(recording)" : "");
        // arg1 tells the record gesture whether it stops (1) or starts (0) a recording.
        handler.obtainMessage(hand == HAND_PHOTO ? MSG_PHOTO : MSG_RECORD,
                isRecording ? 1 : 0, 0).sendToTarget();
    }

    /**
     * Keeps only the newest frame; the caller may reuse its buffer, so it is copied.
     */
    public void setYuvInfo(byte[] data, int width, int height) {
        if (data == null) {
            return;
        }
        synchronized (frameLock) {
            yuv = data.clone();
            this.width = width;
            this.height = height;
            frameLock.notify();
        }
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public void setAction(boolean action) {
        isAction = action;
    }

    public synchronized void setNowHand(int hand) {
        nowHand = hand;
    }

    public synchronized void setLastHand(int hand) {
        lastHand = hand;
    }

    public void cancel() {
        isRun = false;
        synchronized (frameLock) {
            frameLock.notify();
        }
    }
}
