package com.valdelix.baselibrary.connect;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Takes the full-size photo of a shot from the device (1080 modules keep one): asks for it on the
 * device's TCP port and writes the JPEG that comes back, up to the device closing the connection,
 * at the save path in place of the preview-sized photo. With saving off the thread ends at once.
 */
public class ReceiveImageUtils extends Thread {

    /**
     * Limits both the connect and each read. A device silent this long ends the transfer with an
     * IOException, and nothing is saved.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * Set both before start(). run() only reads them.
     */
    private boolean saveImage;
    private String savePath;

    public ReceiveImageUtils() {
        super("ReceiveImage");
    }

    public void setSaveImage(boolean saveImage) {
        this.saveImage = saveImage;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public void run() {
        if (!saveImage) {
            return;
        }
        // The whole photo is held in memory, so a transfer that fails partway writes nothing.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(DeviceProtocol.host(), DeviceProtocol.tcpPort()), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            socket.getOutputStream().write(DeviceProtocol.TCP_GET_PHOTO.getBytes(StandardCharsets.US_ASCII));
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            // No length is sent; the device closing the socket (-1) marks the end of the JPEG.
            while ((read = in.read(buffer)) != -1) {
                photo.write(buffer, 0, read);
            }
        } catch (IOException e) {
            LogUtils.e("receive image", e);
            return;
        }
        // The existing file at the path stays as it was.
        if (photo.size() == 0) {
            LogUtils.e("receive image: the device sent no photo");
            return;
        }
        // Written beside it first, so the photo at the path is never half a file.
        File part = new File(savePath + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            photo.writeTo(out);
        } catch (IOException e) {
            LogUtils.e("receive image", e);
            return;
        }
        // On failure the .part file is left beside the path.
        if (!part.renameTo(new File(savePath))) {
            LogUtils.e("receive image: cannot save", savePath);
        }
    }
}
