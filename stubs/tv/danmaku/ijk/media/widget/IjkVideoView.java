// Stand-in for the custom ijkplayer build's IjkVideoView (native player, not served): only the
// members BaseOpenGlActivity and FunctionUtils call. It opens no stream (no network here): a set
// path "plays" a moving I420 pattern the size of the MJ module's stream, drawn in the view (twice,
// side by side, in VR mode) and handed to the frame listener while output video is on. Pictures
// and recordings are taken from those frames. As in the player, results are posted to the main
// thread and frames come on the player's own thread.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IjkVideoView extends FrameLayout {

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView mp);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView mp, int what, int extra);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView mp, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView mp, byte[] data);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView mp);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView mp, byte[] data, int width, int height, int orientation);
        }

        // type 1 = taken, 0 = saved at filePath, < 0 = error
        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView video, int type, String filePath);
        }

        // type 0 = started, 1 = ended and saved at filePath, < 0 = error
        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView video, int type, String filePath);
        }
    }

    private static final String TAG = "IjkVideoView";
    // The stand-in stream: 320x240 I420 at 15 fps.
    private static final int FRAME_W = 320;
    private static final int FRAME_H = 240;
    private static final long FRAME_MS = 66;
    // MEDIA_ERROR_UNKNOWN / MEDIA_ERROR_IO, what the player reports for a path it cannot open
    private static final int ERROR_UNKNOWN = 1;
    private static final int ERROR_IO = -1004;
    // IRenderView aspect ratios: fit letterboxes, fill crops, the others stretch
    private static final int AR_ASPECT_FIT_PARENT = 0;
    private static final int AR_ASPECT_FILL_PARENT = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    // The frame being shown, in RGB (guarded by lock, like everything the player thread touches).
    private final Bitmap picture = Bitmap.createBitmap(FRAME_W, FRAME_H, Bitmap.Config.ARGB_8888);
    private boolean showing;

    private IVideoView.OnPreparedListener onPreparedListener;
    private IVideoView.OnErrorListener onErrorListener;
    private IVideoView.OnReceivedRtcpSrDataListener onReceivedRtcpSrDataListener;
    private IVideoView.OnReceivedDataListener onReceivedDataListener;
    private IVideoView.OnCompletionListener onCompletionListener;
    private volatile IVideoView.OnReceivedFrameListener onReceivedFrameListener;
    private volatile IVideoView.OnTookPictureListener onTookPictureListener;
    private volatile IVideoView.OnRecordVideoListener onRecordVideoListener;

    private String path;
    private IjkMpOptions options;
    private int render;
    private int aspectRatio;
    private boolean vrMode;
    private volatile boolean outputVideo;
    private volatile Thread player;

    private int picturesLeft;
    private int pictureCount;
    private String pictureDir;
    private String pictureName;
    private int pictureWidth;
    private int pictureHeight;
    private OutputStream recordOut;
    private String recordPath;

    public IjkVideoView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    // A path with nothing to open is reported as an error; any other path plays.
    public void start() {
        if (player != null) {
            return;
        }
        Uri uri = TextUtils.isEmpty(path) ? null : Uri.parse(path);
        if (uri == null || (uri.getScheme() != null && TextUtils.isEmpty(uri.getHost()))) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkVideoView.this, ERROR_UNKNOWN, ERROR_IO);
                    }
                }
            });
            return;
        }
        Log.d(TAG, "play " + path + " render " + render + " options " + options);
        final Thread thread = new Thread(TAG) {
            @Override
            public void run() {
                play(this);
            }
        };
        thread.setDaemon(true);
        player = thread;
        thread.start();
    }

    private void play(Thread me) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkVideoView.this);
                }
            }
        });
        int[] argb = new int[FRAME_W * FRAME_H];
        for (int t = 0; player == me; t++) {
            byte[] frame = pattern(t);
            toArgb(frame, argb);
            synchronized (lock) {
                if (player != me) {
                    break;
                }
                picture.setPixels(argb, 0, FRAME_W, 0, 0, FRAME_W, FRAME_H);
                showing = true;
                if (recordOut != null) {
                    try {
                        recordOut.write(frame);
                    } catch (IOException e) {
                        Log.e(TAG, "record", e);
                        closeRecording(-1);
                    }
                }
                if (picturesLeft > 0) {
                    savePicture();
                }
            }
            postInvalidate();
            IVideoView.OnReceivedFrameListener listener = onReceivedFrameListener;
            if (outputVideo && listener != null) {
                listener.onReceivedFrame(this, frame, FRAME_W, FRAME_H, 0);
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // Diagonal luma bands and chroma drifting with time t.
    private static byte[] pattern(int t) {
        byte[] frame = new byte[FRAME_W * FRAME_H * 3 / 2];
        for (int y = 0; y < FRAME_H; y++) {
            for (int x = 0; x < FRAME_W; x++) {
                frame[y * FRAME_W + x] = (byte) (x + y + t * 4);
            }
        }
        int quarter = FRAME_W * FRAME_H / 4;
        int uStart = FRAME_W * FRAME_H;
        for (int y = 0; y < FRAME_H / 2; y++) {
            for (int x = 0; x < FRAME_W / 2; x++) {
                int i = y * FRAME_W / 2 + x;
                frame[uStart + i] = (byte) (x * 2 + t * 2);
                frame[uStart + quarter + i] = (byte) (y * 2 - t);
            }
        }
        return frame;
    }

    private static void toArgb(byte[] i420, int[] argb) {
        int uStart = FRAME_W * FRAME_H;
        int vStart = uStart + uStart / 4;
        for (int y = 0; y < FRAME_H; y++) {
            for (int x = 0; x < FRAME_W; x++) {
                int c = (y / 2) * (FRAME_W / 2) + x / 2;
                int l = i420[y * FRAME_W + x] & 0xff;
                int u = (i420[uStart + c] & 0xff) - 128;
                int v = (i420[vStart + c] & 0xff) - 128;
                argb[y * FRAME_W + x] = 0xff000000 | clamp(l + 1.402f * v) << 16
                        | clamp(l - 0.344f * u - 0.714f * v) << 8 | clamp(l + 1.772f * u);
            }
        }
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (!showing) {
                return;
            }
            if (vrMode) {
                int half = getWidth() / 2;
                drawPicture(canvas, 0, half);
                drawPicture(canvas, half, getWidth() - half);
            } else {
                drawPicture(canvas, 0, getWidth());
            }
        }
    }

    private void drawPicture(Canvas canvas, int left, int width) {
        int height = getHeight();
        dst.set(left, 0, left + width, height);
        if (aspectRatio == AR_ASPECT_FIT_PARENT || aspectRatio == AR_ASPECT_FILL_PARENT) {
            float sx = width / (float) FRAME_W;
            float sy = height / (float) FRAME_H;
            float scale = aspectRatio == AR_ASPECT_FIT_PARENT ? Math.min(sx, sy) : Math.max(sx, sy);
            int w = Math.round(FRAME_W * scale);
            int h = Math.round(FRAME_H * scale);
            dst.set(left + (width - w) / 2, (height - h) / 2, left + (width + w) / 2, (height + h) / 2);
        }
        canvas.save();
        canvas.clipRect(left, 0, left + width, height);
        canvas.drawBitmap(picture, null, dst, paint);
        canvas.restore();
    }

    // Saves the next num frames as JPEGs in dir (name, then name_1, name_2...), scaled to
    // width x height when both are set, else at the stream size.
    public void takePicture(String dir, String name, int width, int height, int num) {
        synchronized (lock) {
            if (player == null || num < 1) {
                reportPicture(-1, null);
                return;
            }
            pictureDir = dir;
            pictureName = name;
            pictureWidth = width;
            pictureHeight = height;
            pictureCount = num;
            picturesLeft = num;
        }
    }

    private void savePicture() {
        int index = pictureCount - picturesLeft--;
        String name = pictureName;
        if (index > 0) {
            int dot = name.lastIndexOf('.');
            name = dot < 0 ? name + "_" + index : name.substring(0, dot) + "_" + index + name.substring(dot);
        }
        File file = new File(pictureDir, name);
        Bitmap bitmap = pictureWidth > 0 && pictureHeight > 0
                ? Bitmap.createScaledBitmap(picture, pictureWidth, pictureHeight, true) : picture;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            reportPicture(1, file.getPath());
            reportPicture(0, file.getPath());
        } catch (IOException e) {
            Log.e(TAG, "takePicture", e);
            reportPicture(-1, null);
        }
    }

    // Writes the frames, raw I420 at the stream size (the stand-in does not transcode to
    // width x height), to dir/name until stopRecordVideo or the end of playback.
    public void startRecordVideo(String dir, String name, int width, int height) {
        synchronized (lock) {
            if (player == null || recordOut != null) {
                reportRecord(-1, null);
                return;
            }
            File file = new File(dir, name);
            try {
                recordOut = new BufferedOutputStream(new FileOutputStream(file));
                recordPath = file.getPath();
                reportRecord(0, null);
            } catch (IOException e) {
                Log.e(TAG, "startRecordVideo", e);
                reportRecord(-1, null);
            }
        }
    }

    public void stopRecordVideo() {
        synchronized (lock) {
            if (recordOut != null) {
                closeRecording(1);
            }
        }
    }

    private void closeRecording(int type) {
        try {
            recordOut.close();
        } catch (IOException e) {
            Log.e(TAG, "stopRecordVideo", e);
            type = -1;
        }
        recordOut = null;
        reportRecord(type, type < 0 ? null : recordPath);
    }

    private void reportPicture(final int type, final String filePath) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IVideoView.OnTookPictureListener listener = onTookPictureListener;
                if (listener != null) {
                    listener.onTookPicture(IjkVideoView.this, type, filePath);
                }
            }
        });
    }

    private void reportRecord(final int type, final String filePath) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IVideoView.OnRecordVideoListener listener = onRecordVideoListener;
                if (listener != null) {
                    listener.onRecordVideo(IjkVideoView.this, type, filePath);
                }
            }
        });
    }

    // Ends the player thread; a recording in progress ends with it, pictures not yet taken fail.
    public void stopPlayback() {
        synchronized (lock) {
            player = null;
            if (recordOut != null) {
                closeRecording(1);
            }
            if (picturesLeft > 0) {
                picturesLeft = 0;
                reportPicture(-1, null);
            }
        }
    }

    // Also drops the last frame from the view.
    public void release(boolean clearTargetState) {
        stopPlayback();
        synchronized (lock) {
            showing = false;
        }
        postInvalidate();
    }

    // The stand-in has no background-play setting; the player's default is off.
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    // With background play the player would be handed to a service; the stand-in's thread goes
    // on by itself, so there is nothing to hand over or take back.
    public void enterBackground() {
    }

    public void stopBackgroundPlay() {
    }

    public void setVrMode(boolean vrMode) {
        this.vrMode = vrMode;
        invalidate();
    }

    public boolean isVrMode() {
        return vrMode;
    }

    public void setOutputVideo(boolean outputVideo) {
        this.outputVideo = outputVideo;
    }

    // The stand-in draws on the view itself whichever render view is chosen.
    public void setRender(int render) {
        this.render = render;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        invalidate();
    }

    /**
     * The options are only logged when play starts; none of them changes what the pattern shows or
     * how it is timed.
     */
    public void setOptions(IjkMpOptions options) {
        this.options = options;
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener listener) {
        onErrorListener = listener;
    }

    // The stand-in stream carries no RTCP sender reports and no data channel, and never ends.
    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener listener) {
        onReceivedRtcpSrDataListener = listener;
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener listener) {
        onReceivedDataListener = listener;
    }

    public void setOnCompletionListener(IVideoView.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener listener) {
        onReceivedFrameListener = listener;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener listener) {
        onTookPictureListener = listener;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener listener) {
        onRecordVideoListener = listener;
    }
}
