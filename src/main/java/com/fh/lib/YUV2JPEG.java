/*
 * Turns raw YUV preview frames into JPEG files and bitmaps, using static settings that persist
 * across calls. convert dispatches on the configured handle: the SYNC_4K handle passes the frame
 * to a worker. Otherwise the NV21 frame is JPEG-encoded and decoded, resized by the chosen pixel
 * setting or by device type and firmware, and written to the path, and listeners are notified on
 * the main thread. toNV21 reorders I420 frames so toBitmap and toSmallBitmap can feed them to
 * YuvImage. Setters should run before convert, since each call reads the fields as they are at
 * that moment.
 */
package com.fh.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.connect.ReceiveImageUtils;
import com.valdelix.baselibrary.listeners.OnHandleListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PhotographHandle;
import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.baselibrary.utils.Sync4kUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class YUV2JPEG {
    private static OnBitmapSaveListener onBitmapSaveListener;
    private static OnPhotographListener onPhotographListener;
    private static MediaPixel savePixel;
    /**
     * Starts as DEFAULT; only SYNC_4K sends convert to the worker.
     */
    private static PhotographHandle handle = PhotographHandle.DEFAULT;
    private static OnHandleListener onHandleListener;

    /**
     * Returns 1 when the JPEG was written and 0 when writing failed. In SYNC_4K mode it returns 0
     * at once and the result comes later through the handle listener. The frame must already be
     * NV21 here, and imageFormat is not read.
     */
    public static int convert(byte[] video, String path, int previewWidth, int previewHeight, int imageFormat) throws IOException {
        if (handle == PhotographHandle.SYNC_4K) {
            return sync4kHandle(video, path, previewWidth, previewHeight);
        } else {
            return defaultHandle(video, path, previewWidth, previewHeight);

        }
    }

    private static int defaultHandle(byte[] video, String path, int previewWidth, int previewHeight) throws IOException {
        int result = 0;
        // The frame is read as NV21 with no row strides, so video must hold
        // previewWidth*previewHeight*3/2 bytes.
        YuvImage yuvImage = new YuvImage(video, ImageFormat.NV21, previewWidth, previewHeight, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps this intermediate JPEG close to the source, and baos is reused later
        // for the thumbnail.
        yuvImage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 100, baos);
        Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
        ReceiveImageUtils receiveImageUtils = new ReceiveImageUtils();
        // Save-image starts false and only the HZ_5G_1080_1 / UDP_1080 branch turns it on; start()
        // runs on every path before the file is written.
        receiveImageUtils.setSaveImage(false);
        // An explicit pixel setting wins over all device-type rules. For 720p and 1080p a frame
        // already at the target width is kept, so a 1280-wide frame skips the resize. 2K and 4K
        // always resize.
        if (savePixel != null) {
            if (MediaPixel.P_720 == savePixel) {
                if (previewWidth != 1280)
                    bitmap = BitmapUtils.resize(bitmap, 1280, 720);
            } else if (MediaPixel.P_1080 == savePixel) {
                if (previewWidth != 1920)
                    bitmap = BitmapUtils.resize(bitmap, 1920, 1080);
            } else if (MediaPixel.P_2K == savePixel) {
                bitmap = BitmapUtils.resize(bitmap, 2592, 1520);
            } else if (MediaPixel.P_4K == savePixel) {
                bitmap = BitmapUtils.resize(bitmap, 3840, 2160);
            }
        } else if ("V003.001.006".compareTo(PlayInfo.firmwareVer.replaceAll("\\d+", "00$0").replaceAll("0*(\\d{3})", "$1")) <= 0
                && PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080) {
            // Firmware V3.1.6 on: versions compare with each number padded to three digits, so
            // V3.1.10 comes after V3.1.6.
            bitmap = BitmapUtils.resize(bitmap, 1920, 1080);
            receiveImageUtils.setSavePath(path);
            receiveImageUtils.setSaveImage(false);
        } else if (PlayInfo.DeviceType.HZ_5G_1080_1 == PlayInfo.deviceType || PlayInfo.DeviceType.UDP_1080 == PlayInfo.deviceType) {
            bitmap = BitmapUtils.resize(bitmap, 1920, 1080);
            receiveImageUtils.setSavePath(path);
            receiveImageUtils.setSaveImage(true);
        } else if (PlayInfo.DeviceType.I_1080 == PlayInfo.deviceType) {
            bitmap = BitmapUtils.resize(bitmap, 1920, 1080);
        }
        receiveImageUtils.start();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The saved JPEG uses quality 70, lower than the 100 used for the intermediate
            // encoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
            bitmap.recycle();
            // Callbacks are posted to the main looper so listeners can touch UI; the success
            // callback is queued before the thumbnail callback.
            Handler handler = new Handler(Looper.getMainLooper());
            if (onPhotographListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPhotographListener.onSuccess();
                    }
                });
            }

            if (onBitmapSaveListener != null) {
                // Decodes the full-quality JPEG again because the first bitmap was recycled above;
                // the 640x360 thumbnail goes on the main thread to the listener set by then, if any.
                Bitmap bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
                Bitmap smallBit = BitmapUtils.resize(bmp, 640, 360);
                bmp.recycle();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read again when the task runs, so clearing it in between
                        // drops the thumbnail.
                        if (onBitmapSaveListener != null) onBitmapSaveListener.saveSuccess(smallBit);
                    }
                });
            }
            result = 1;
        } catch (IOException e) {
            e.printStackTrace();
            result = 0;
        } finally {
            // Closes the stream when the write threw before the close in the try block.
            if (out != null) {
                out.close();
            }

        }
        return result;
    }

    /**
     * Returns 0 at once; the worker gets the path and the handle listener as set at call time.
     */
    private static int sync4kHandle(byte[] video, String path, int previewWidth, int previewHeight) {
        new Sync4kUtils(video, previewWidth, previewHeight, path, onHandleListener).start();
        return 0;
    }

    // Converts planar I420 (Y, U, V) to NV21 by interleaving the V and U planes after Y.
    public static byte[] toNV21(byte[] i420, int width, int height) {
        // The output is the size of the input, width*height*3/2, e.g. 640x360 gives 345600 bytes.
        // Width and height are assumed even.
        byte[] nv21 = new byte[width * height * 3 / 2];
        int len = nv21.length;
        // Copying the whole frame fills the Y plane; the loop then overwrites the chroma part.
        System.arraycopy(i420, 0, nv21, 0, len);
        // For 640x360, uvStart is 230400 (the U plane in I420), vStart is 288000, and uvLen is
        // 115200. The loop runs 57600 times, writing one V then one U byte each pass.
        int uvLen = width * height / 2;
        int vStart = width * height * 5 / 4;
        int uvStart = width * height;
        for (int i = 0, j = 0; i < uvLen; j++) {
            nv21[uvStart + (i++)] = i420[vStart + j];
            nv21[uvStart + (i++)] = i420[uvStart + j];
        }
        return nv21;
    }

    /**
     * Expects I420 input and returns null if conversion or decoding throws, for example when video
     * is shorter than width*height*3/2.
     */
    public static Bitmap toBitmap(byte[] video, int previewWidth, int previewHeight) {
        Bitmap bitmap = null;
        try {
            byte[] nv21 = toNV21(video, previewWidth, previewHeight);
            YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, previewWidth, previewHeight, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 100, baos);
            bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same as toBitmap, but at JPEG quality 80 and scaled to a fixed 640x360 thumbnail; returns
     * null on any exception.
     */
    public static Bitmap toSmallBitmap(byte[] video, int previewWidth, int previewHeight) {
        Bitmap bitmap = null;
        try {
            byte[] nv21 = toNV21(video, previewWidth, previewHeight);
            YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, previewWidth, previewHeight, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 80, baos);
            Bitmap bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
            bitmap = BitmapUtils.resize(bmp, 640, 360);
            bmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void setOnBitmapSaveListener(OnBitmapSaveListener onBitmapSaveListener) {
        YUV2JPEG.onBitmapSaveListener = onBitmapSaveListener;
    }

    /**
     * Receives the 640x360 thumbnail on the main thread after the default path of convert saves a
     * frame.
     */
    public static interface OnBitmapSaveListener {
        void saveSuccess(Bitmap smallBit);
    }

    public static void setOnPhotographListener(OnPhotographListener onPhotographListener) {
        YUV2JPEG.onPhotographListener = onPhotographListener;
    }

    /**
     * Null leaves the size to the device-type and firmware rules in convert.
     */
    public static void setSavePixel(MediaPixel savePixel) {
        YUV2JPEG.savePixel = savePixel;
    }

    /**
     * Read on every convert call, so a change applies to the next frame.
     */
    public static void setHandle(PhotographHandle handle) {
        YUV2JPEG.handle = handle;
    }

    public static void setOnHandleListener(OnHandleListener onHandleListener) {
        YUV2JPEG.onHandleListener = onHandleListener;
    }
}
