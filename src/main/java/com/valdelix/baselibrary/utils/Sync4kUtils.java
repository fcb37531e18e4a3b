package com.valdelix.baselibrary.utils;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.listeners.OnHandleListener;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's copy of a SYNC_4K photo (the 4K module takes its own): saves the NV21 frame as a
 * JPEG at path off the caller's thread and reports to the listener, if any, on the main thread.
 */
public class Sync4kUtils extends Thread {

    private final byte[] frame;
    private final int width;
    private final int height;
    private final String path;
    private final OnHandleListener listener;

    public Sync4kUtils(byte[] frame, int width, int height, String path, OnHandleListener listener) {
        super("Sync4k");
        // The frame is kept as is, so the caller must not refill the array until run has finished.
        this.frame = frame;
        this.width = width;
        this.height = height;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean saved;
        try (FileOutputStream out = new FileOutputStream(path)) {
            // NV21 needs width*height*3/2 bytes. 3840x2160 needs 12,441,600 bytes.
            YuvImage image = new YuvImage(frame, ImageFormat.NV21, width, height, null);
            saved = image.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.e("sync 4k photo", e);
            saved = false;
        }
        // Without a listener the photo is only saved.
        if (listener == null) {
            return;
        }
        final boolean success = saved;
        // Results are posted to the main looper, so listener callbacks always run on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess(path);
                } else {
                    listener.onFail();
                }
            }
        });
    }
}
