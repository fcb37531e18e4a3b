/*
 * startRecording creates an AudioRecord and starts a thread that copies PCM from it into a new
 * file while the recording flag is set. stopRecording clears the flag, stops the recorder so a
 * blocked read returns, joins the thread, then releases. A start while already recording and a
 * stop while not recording both do nothing.
 */
package com.valdelix.baselibrary.utils;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Microphone capture while a video is recorded: 16-bit mono PCM at 44.1 kHz, written by a thread
 * into AUD_<time>.pcm in the save folder until stopRecording.
 */
public class AudioRecordUtils {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord audioRecord;
    private Thread thread;
    /**
     * Written by the caller's thread and read by the capture loop, hence volatile.
     */
    private volatile boolean recording;
    private String filePath;

    @SuppressLint("MissingPermission")
    public void startRecording() {
        if (recording) {
            return;
        }
        // The recorder buffer and the thread's read buffer both use this minimum size.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        // Not initialized when the microphone is busy or the permission is missing.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtils.e("AudioRecord not initialized");
            audioRecord.release();
            audioRecord = null;
            return;
        }
        filePath = FileUtils.createAudioFile(BaseApplication.SAVE_PATH);
        // The thread gets its own references, so it never reads the fields that stopRecording sets
        // to null.
        final AudioRecord record = audioRecord;
        final String path = filePath;
        // Set before the thread starts, so its loop runs from the first check.
        recording = true;
        record.startRecording();
        thread = new Thread("AudioRecord") {
            @Override
            public void run() {
                capture(record, bufferSize, path);
            }
        };
        thread.start();
    }

    private void capture(AudioRecord record, int bufferSize, String path) {
        byte[] buffer = new byte[bufferSize];
        try (OutputStream out = new FileOutputStream(path)) {
            while (recording) {
                int read = record.read(buffer, 0, buffer.length);
                // A negative result is an error code. The loop ends and the file keeps what was
                // written so far.
                if (read < 0) {
                    LogUtils.e("AudioRecord read", read);
                    break;
                }
                // Writes only the bytes actually read, which can be fewer than the buffer holds.
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            LogUtils.e("AudioRecord", e);
        }
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        // Cleared first so the loop exits after the read it is in.
        recording = false;
        // stop() releases a read that is waiting for samples.
        audioRecord.stop();
        try {
            // Waits for the thread to finish before release, so it does not read from a released
            // recorder.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        audioRecord.release();
        audioRecord = null;
        LogUtils.i("audio saved", filePath);
    }
}
