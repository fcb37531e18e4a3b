package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names of new media files, timestamped to the millisecond, in the save folder.
 */
public class FileUtils {

    /**
     * Tells the media scanner about a new or changed file.
     */
    public static void refreshMediaFile(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Copies an asset into the file unless the file is there already; a failed copy leaves no
     * half-written file to be taken as complete on the next start. Returns whether the file is there.
     */
    public static boolean copyAsset(Context context, String asset, File file) {
        // An existing file counts as copied, whatever it holds.
        if (file.exists()) {
            return true;
        }
        try (InputStream in = context.getAssets().open(asset);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            LogUtils.e("copy asset " + asset, e);
            // The partial file is removed, so the exists check above does not take it as complete
            // next time.
            file.delete();
            return false;
        }
    }

    public static String createImageFile(String dir) {
        return newFile(dir, "IMG_" + time() + ".jpg");
    }

    public static String createAudioFile(String dir) {
        return newFile(dir, "AUD_" + time() + ".pcm");
    }

    public static String createVideoFile(String dir) {
        return newFile(dir, "VID_" + time() + ".mp4");
    }

    public static String createH264VideoFile(String dir) {
        // Same VID_ prefix as createVideoFile, told apart by the .h264 extension.
        return newFile(dir, "VID_" + time() + ".h264");
    }

    public static String createVideoFileByGL(String dir) {
        // The _GL suffix marks recordings made by GLRecorder.
        return newFile(dir, "VID_" + time() + "_GL.mp4");
    }

    // The MJ module's view takes a folder and a file name apart.
    public static String createMjImageDir(String dir) {
        return folder(dir);
    }

    public static String createMjImageFileName() {
        return "IMG_" + time() + ".jpg";
    }

    public static String createMjVideoDir(String dir) {
        return folder(dir);
    }

    public static String createMjVideoFileName() {
        return "VID_" + time() + ".mp4";
    }

    private static String newFile(String dir, String name) {
        // folder's trailing separator is harmless here, because File normalizes the path.
        return new File(folder(dir), name).getPath();
    }

    // Makes the folder if missing; the path ends with a separator.
    private static String folder(String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        return folder.getPath() + File.separator;
    }

    private static String time() {
        // Names differ only by millisecond, so two calls within the same millisecond give the same
        // name. A new SimpleDateFormat is made each call because instances are not thread-safe.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
    }
}
