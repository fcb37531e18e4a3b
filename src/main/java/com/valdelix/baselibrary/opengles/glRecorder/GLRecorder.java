/*
 * Records the renderer's output into an MP4 file. start runs on the GL thread with the renderer's
 * context current. It builds a MediaMuxer and an H.264 encoder fed from an input Surface, wraps
 * that Surface in an EGL surface on the same display and context, and may start an audio thread
 * with its own AAC encoder. For each frame the caller draws between beginFrame and endFrame, which
 * submits the frame and drains ready output. Both encoders report their format to addTrack and
 * their samples to write, and these are synchronized because audio and video arrive on different
 * threads. The muxer starts once the expected number of tracks exist.
 */
package com.valdelix.baselibrary.opengles.glRecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.valdelix.baselibrary.model.MediaPixel;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;

/**
 * Records what the renderer draws: the GL thread draws each frame a second time into the input
 * surface of an H.264 encoder, muxed into an MP4 (with the microphone in AAC when RECORD_AUDIO).
 */
public class GLRecorder {

    /**
     * Read by start only, so a change affects the next recording.
     */
    public static boolean RECORD_AUDIO;
    /**
     * Defaults to 720p; setMediaPixel changes it for the next start.
     */
    private static int videoWidth = 1280, videoHeight = 720;
    private static String outputFile;

    /**
     * Asked for in configAttribs so the chosen config can also render into a video encoder's input
     * surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Declared to the encoder only; the actual frame timing comes from the timestamps set in
     * endFrame.
     */
    private static final int FPS = 25;
    private static final int SAMPLE_RATE = 44100;

    private final int width, height;
    private final MediaMuxer muxer;
    private final MediaCodec video;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    /**
     * The screen surfaces that were current before beginFrame, put back by endFrame.
     */
    private EGLSurface savedDraw, savedRead;
    /**
     * The number of tracks the muxer waits for before starting: 2 with audio, otherwise 1.
     */
    private final int tracks;
    private int addedTracks;
    private boolean muxerStarted;
    private int videoTrack, audioTrack;
    private Thread audioThread;
    /**
     * Cleared by stop on the caller's thread and read by the audio loop, hence volatile.
     */
    private volatile boolean audioOn;

    /**
     * A config that both the screen and the encoder's surface can use; set before setRenderer.
     */
    public static GLSurfaceView.EGLConfigChooser getEGLConfigChooser() {
        return new GLSurfaceView.EGLConfigChooser() {
            @Override
            public javax.microedition.khronos.egl.EGLConfig chooseConfig(EGL10 egl,
                    javax.microedition.khronos.egl.EGLDisplay display) {
                javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[1];
                int[] count = new int[1];
                // Asks for at most one match. A count of 0 means no config fits, and throwing
                // stops the GLSurfaceView from running without one.
                if (!egl.eglChooseConfig(display, configAttribs(), configs, 1, count) || count[0] == 0) {
                    throw new IllegalArgumentException("no recordable EGL config");
                }
                return configs[0];
            }
        };
    }

    private static int[] configAttribs() {
        // RGBA 8-8-8-8, ES 2 and recordable. The constructor chooses with the same list, so the
        // encoder's surface matches the renderer's context.
        return new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
    }

    public static void setMediaPixel(MediaPixel pixel) {
        // The constant is compared first, so a null pixel falls through to 720p like any unlisted
        // value.
        if (MediaPixel.P_1080 == pixel) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else if (MediaPixel.P_2K == pixel) {
            videoWidth = 2592;
            videoHeight = 1520;
        } else if (MediaPixel.P_4K == pixel) {
            videoWidth = 3840;
            videoHeight = 2160;
        } else {
            videoWidth = 1280;
            videoHeight = 720;
        }
    }

    public static void setRecordOutputFile(String path) {
        outputFile = path;
    }

    /**
     * Called on the GL thread with the renderer's context current; null when the encoder or
     * the file cannot be opened.
     */
    public static GLRecorder start() {
        // Covers the IOException from creating the muxer or encoder and runtime failures during
        // codec or EGL setup.
        try {
            return new GLRecorder(videoWidth, videoHeight, outputFile, RECORD_AUDIO);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private GLRecorder(int width, int height, String path, boolean withAudio) throws IOException {
        this.width = width;
        this.height = height;
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 4 bits per pixel per second. For example, 1280 x 720 gives 3,686,400 bps and 3840 x 2160
        // gives 33,177,600 bps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
        // One key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        video = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        video.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before start.
        Surface input = video.createInputSurface();
        video.start();

        // The encoder surface is created on the GL thread's current display and context, which is
        // why start must run with the renderer's context current.
        display = EGL14.eglGetCurrentDisplay();
        context = EGL14.eglGetCurrentContext();
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // The same attributes as the screen config, so the encoder surface fits the context that
        // draws into it.
        EGL14.eglChooseConfig(display, configAttribs(), 0, configs, 0, 1, count, 0);
        surface = EGL14.eglCreateWindowSurface(display, configs[0], input, new int[]{EGL14.EGL_NONE}, 0);

        tracks = withAudio ? 2 : 1;
        if (withAudio) {
            // Set before the thread starts, so its loop does not end at once.
            audioOn = true;
            audioThread = new Thread("GLRecorder-audio") {
                @Override
                public void run() {
                    recordAudio();
                }
            };
            audioThread.start();
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // Makes the encoder's surface current; the renderer then draws the frame once more.
    public boolean beginFrame() {
        savedDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        savedRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        // Binds the encoder surface for both draw and read on the renderer's own context, so its
        // textures and programs stay usable.
        return EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public void endFrame() {
        // Video uses System.nanoTime, and audio uses nanoTime / 1000 in microseconds, so both
        // tracks share one clock.
        EGLExt.eglPresentationTimeANDROID(display, surface, System.nanoTime());
        // Swapping hands the drawn frame to the encoder.
        EGL14.eglSwapBuffers(display, surface);
        // Puts the screen surfaces back before the renderer's own swap.
        EGL14.eglMakeCurrent(display, savedDraw, savedRead, context);
        // A non-blocking drain that moves whatever the encoder has ready into the muxer.
        drain(video, true, false);
    }

    public void stop() {
        video.signalEndOfInputStream();
        // With endOfStream set, drain waits in 10 ms steps until the encoder's end-of-stream
        // buffer comes out.
        drain(video, true, true);
        video.stop();
        video.release();
        // The audio loop sees this at its next input buffer, queues end-of-stream and exits. join
        // waits at most 2 s.
        audioOn = false;
        if (audioThread != null) {
            try {
                audioThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Taken under the same lock as addTrack and write.
        synchronized (this) {
            // A muxer that never started, for example because the audio track never reported a
            // format, is only released.
            if (muxerStarted) muxer.stop();
            muxer.release();
        }
        EGL14.eglDestroySurface(display, surface);
    }

    private void recordAudio() {
        AudioRecord record = null;
        MediaCodec encoder = null;
        try {
            // The recorder buffer is twice the platform minimum.
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, min * 2);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            record.startRecording();
            boolean end = false;
            while (!end) {
                int index = encoder.dequeueInputBuffer(10000);
                if (index >= 0) {
                    // Checked only when an input buffer is free, so after audioOn drops the next
                    // buffer goes in empty with the end-of-stream flag.
                    end = !audioOn;
                    ByteBuffer buffer = encoder.getInputBuffer(index);
                    // A negative read (an error code) is queued as 0 bytes instead of a bad size.
                    int n = end ? 0 : Math.max(record.read(buffer, buffer.capacity()), 0);
                    encoder.queueInputBuffer(index, 0, n, System.nanoTime() / 1000,
                            end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
                // Drains after every input. Once end is true, this call blocks until the
                // end-of-stream output, and the loop then exits.
                drain(encoder, false, end);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (record != null) record.release();
            if (encoder != null) encoder.release();
        }
    }

    private void drain(MediaCodec codec, boolean isVideo, boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // Waits 10 ms per try when ending the stream, otherwise returns at once.
            int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // When ending, keeps polling until the end-of-stream buffer appears.
                if (!endOfStream) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A codec reports its output format before its first data buffer, so its track
                // exists before any sample is written.
                addTrack(isVideo, codec.getOutputFormat());
            } else if (index >= 0) {
                // Codec-config buffers are skipped because the muxer takes that data from the
                // track format; empty buffers are skipped too.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    write(isVideo, codec.getOutputBuffer(index), info);
                }
                // Every dequeued buffer goes back to the codec, whether it was written or not.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    private synchronized void addTrack(boolean isVideo, MediaFormat format) {
        int track = muxer.addTrack(format);
        if (isVideo) videoTrack = track;
        else audioTrack = track;
        // With audio, the first track to report only counts; the second one starts the muxer.
        if (++addedTracks == tracks) {
            muxer.start();
            muxerStarted = true;
        }
    }

    // Samples before every track is known are dropped: the muxer cannot take them yet.
    private synchronized void write(boolean isVideo, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (muxerStarted) muxer.writeSampleData(isVideo ? videoTrack : audioTrack, data, info);
    }
}
