/*
 * Gives static entry points for taking photos, recording video, mirroring the picture and
 * switching display modes, each choosing its path from PlayInfo.udpDevType and
 * PlayInfo.deviceType. Device type 7 works through the activity's mjVideoView and its callbacks.
 * Other nonzero types drive FHSDK on FHSDK.handle and send a start or stop command through
 * BaseApplication over UDP, over TCP, or as a TCP text line. Recording keeps its state in static
 * fields: a start call stores the output path in videoFilePath and a later stop call of the same
 * kind reads it, so starts and stops must be paired and not mixed across kinds. Optional
 * background music is mixed on a worker thread after stop, and mirror toggles pause frame updates
 * for a delay through a Handler.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.os.Handler;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.fh.lib.YUV2JPEG;
import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseOpenGlActivity;
import com.valdelix.baselibrary.base.BaseOpenGlShowActivity;
import com.valdelix.baselibrary.listeners.OnHandleListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PhotographHandle;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.opengles.glRecorder.GLRecorder;
import com.valdelix.baselibrary.surface.CameraSurfaceView;
import com.valdelix.macrochip.sdk.FFmpegJni;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * 功能性更能
 */
public class FunctionUtils {

    /**
     * These static fields are shared by every recording method in this class. The
     * background-music thread takes its own copy of the two paths at the stop call, so a new
     * recording may reassign them at once.
     */
    private static AudioRecordUtils audioRecordUtils;
    /**
     * Output file of the recording in progress. Every start path assigns it, and the matching stop
     * path reads it to refresh or mix the file. A stop with no preceding start sees whatever an
     * earlier call left, possibly null.
     */
    private static String videoFilePath;
    /**
     * Target path for the video with background music mixed in. record(BaseOpenGlShowActivity...)
     * sets it right after a successful start, and recordByGL sets it after a delay. A stop with
     * music reads it and then clears it.
     */
    private static String videoBgmPath;
    /**
     * Index of the fisheye display mode, which switchRvMode(BaseOpenGlActivity...) cycles from 0
     * to 3 for device type 6. It starts at 1, so the first switch lands on mode 2.
     */
    private static int fisheyeMode = 1;

    /**
     * Does nothing for type 7, and no listener call follows in that case. Every other type queries
     * the SD card status, calls setShotOn on the shared handle, and registers the handle and
     * listener on YUV2JPEG. Any result is therefore reported later through YUV2JPEG, not by this
     * method.
     */
    public static void photograph(PhotographHandle handle, OnHandleListener listener) {
        if (PlayInfo.udpDevType != 7) {   // MJ 视频模组以外
            BaseApplication.getInstance().getSDCardStatus();
            FHSDK.setShotOn(FHSDK.handle);
            YUV2JPEG.setHandle(handle);
            YUV2JPEG.setOnHandleListener(listener);
        }
    }

    // 拍照功能
    public static void photograph(BaseOpenGlActivity activity, OnPhotographListener listener) {
        // Passing a null pixel keeps width and height at -1 in the type 7 branch, and YUV2JPEG
        // receives null as the save pixel.
        photograph(activity, null, listener);
    }

    // 拍照功能
    public static void photograph(BaseOpenGlActivity activity, MediaPixel pixel, OnPhotographListener listener) {
        // Types 1, 2, 6, 8, 9 and 10, and UDP_4K devices, hand the capture and the listener to
        // YUV2JPEG, so this method returns before any photo exists. Types 0, 3 and any unlisted
        // value match no branch and nothing happens, unless deviceType is UDP_4K.
        if (PlayInfo.udpDevType == 1 || PlayInfo.udpDevType == 2
                || PlayInfo.udpDevType == 6
                || PlayInfo.udpDevType == 8
                || PlayInfo.udpDevType == 9
                || PlayInfo.udpDevType == 10
                || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
            FHSDK.setShotOn(FHSDK.handle);
            YUV2JPEG.setSavePixel(pixel);
            YUV2JPEG.setOnPhotographListener(listener);
        } else if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {  //4k模组
            // For types 4 and 5, a text command carrying the local time is also sent over TCP.
            // Success is reported at once, without waiting for any reply or file.
            FHSDK.setShotOn(FHSDK.handle);
            // The pattern yields a 14-digit stamp. The line sent is "photo", two spaces, the
            // stamp, then CR LF.
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            BaseApplication.getInstance().writeTCPCmd("photo  " + time + "\r\n");
            if (listener != null) listener.onSuccess();
        } else if (PlayInfo.udpDevType == 7) {   // MJ 视频模组
            try {
                // Both sizes stay at -1 unless pixel is P_720, which asks for 1280 by 720; a null
                // pixel therefore also gives -1.
                int screen_width = -1, screen_height = -1;
                if (MediaPixel.P_720 == pixel) {
                    screen_width = 1280;
                    screen_height = 720;
                }
                String savePath = FileUtils.createMjImageDir(BaseApplication.SAVE_PATH);
                String fileName = FileUtils.createMjImageFileName();
                LogUtils.i(savePath, fileName);
                // The took-picture listener is registered after takePicture is called, and it
                // replaces any earlier listener on the same view.
                activity.mjVideoView.takePicture(savePath, fileName, screen_width, screen_height, 1);
                activity.mjVideoView.setOnTookPictureListener(new IjkVideoView.IVideoView.OnTookPictureListener() {
                    @Override
                    public void onTookPicture(IjkVideoView video, int type, String filePath) {
                        // Callback type 1 reports success to the caller. Type 0 carries the saved
                        // file path, which goes to refreshMediaFile when non-empty. A negative
                        // type only logs an error, so the caller never hears of a failure.
                        if (type == 1) {
                            if (listener != null) listener.onSuccess();
                        } else if (type == 0) {
                            if (!ObjectUtils.isEmpty(filePath))
                                FileUtils.refreshMediaFile(activity, new File(filePath));
                            LogUtils.i("\u5df2\u62cd\u6444\uff1a" + filePath);
                        } else if (type < 0) LogUtils.e("\u62cd\u7167\u53d1\u751f\u9519\u8bef");
                    }
                });
            } catch (Exception e) {
                // A thrown exception is only printed, and the listener is not called in that case.
                e.printStackTrace();
            }
        }
    }

    // 拍照功能
    public static void photograph(BaseOpenGlShowActivity activity, OnPhotographListener listener) {
        // Delegates with a null pixel, so type 7 captures use -1 sizes and other types pass null
        // to YUV2JPEG.setSavePixel.
        photograph(activity, null, listener);
    }

    // 拍照功能
    public static void photograph(BaseOpenGlShowActivity activity, MediaPixel pixel, OnPhotographListener listener) {
        // Unlike the BaseOpenGlActivity overload, the final else here catches every type other
        // than 4, 5 and 7, including 0 and 3, so all of them go to YUV2JPEG.
        if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {  //4k模组
            FHSDK.setShotOn(FHSDK.handle);
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            BaseApplication.getInstance().writeTCPCmd("photo  " + time + "\r\n");
            if (listener != null) listener.onSuccess();
        } else if (PlayInfo.udpDevType == 7) {   // MJ 视频模组
            try {
                int screen_width = -1, screen_height = -1;
                if (MediaPixel.P_720 == pixel) {
                    screen_width = 1280;
                    screen_height = 720;
                }
                String savePath = FileUtils.createMjImageDir(BaseApplication.SAVE_PATH);
                String fileName = FileUtils.createMjImageFileName();
                LogUtils.i(savePath, fileName);
                activity.mjVideoView.takePicture(savePath, fileName, screen_width, screen_height, 1);
                activity.mjVideoView.setOnTookPictureListener(new IjkVideoView.IVideoView.OnTookPictureListener() {
                    @Override
                    public void onTookPicture(IjkVideoView video, int type, String filePath) {
                        if (type == 1) {
                            if (listener != null) listener.onSuccess();
                        } else if (type == 0) {
                            if (!ObjectUtils.isEmpty(filePath))
                                FileUtils.refreshMediaFile(activity, new File(filePath));
                            LogUtils.i("\u5df2\u62cd\u6444\uff1a" + filePath);
                        } else if (type < 0) LogUtils.e("\u62cd\u7167\u53d1\u751f\u9519\u8bef");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {    //其它模组
            FHSDK.setShotOn(FHSDK.handle);
            YUV2JPEG.setSavePixel(pixel);
            YUV2JPEG.setOnPhotographListener(listener);
        }
    }

    // 通过GL拍照功能
    public static void snapshotByGL(BaseOpenGlActivity activity, MediaPixel pixel, final OnPhotographListener
            listener) {
        // Only the renderer's snapshot is used and pixel is ignored. When mFrameRender is null,
        // the call returns without notifying the listener.
        if (activity.mFrameRender != null) {
            activity.mFrameRender.snapshot(listener);
        }
    }

    // 录像功能
    public static void record(BaseOpenGlShowActivity activity, boolean recordAudio, final boolean start, String audioPath, final
    OnRecordListener onRecordListener) {
        // Delegates with bLimitForYuv false, so UDP_2K_30 and UDP_4K devices get the 1280 by 720
        // at 30 fps setting.
        record(activity, recordAudio, start, audioPath, onRecordListener, false);
    }


    // 录像功能
    public static void record(BaseOpenGlShowActivity activity, boolean recordAudio, final boolean start, String audioPath, final
    OnRecordListener onRecordListener, final boolean bLimitForYuv) {
        // Type 7 records through the video view, type 0 does nothing at all, and every other type
        // records an MP4 through FHSDK.
        if (7 == PlayInfo.udpDevType) {
            mj_record(activity, start, onRecordListener);
        } else if (PlayInfo.udpDevType != 0) {
            if (start) {   //开始录制
                // A fresh file is created for each start, so a start that follows another start
                // without a stop drops the earlier path.
                videoFilePath = null;
                videoFilePath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
                int videoW, videoH, video_fps;
                // Size and frame rate depend on the device. With bLimitForYuv, UDP_4K records 2048
                // by 1152 at 25 fps and I_1080 records 1920 by 1080 at 25. Without it, UDP_4K
                // falls to 1280 by 720 at 30 and I_1080 to the default of 1280 by 720 at 25. Type
                // 1 is checked first, so it always gets 720 by 576 at 25.
                if (bLimitForYuv) {
                    if (PlayInfo.udpDevType == 1) {
                        videoW = 720;
                        videoH = 576;
                        video_fps = 25;
                    } else if (PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_1080 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2) {
                        videoW = 1920;
                        videoH = 1080;
                        video_fps = 20;
                    } else if (PlayInfo.deviceType == PlayInfo.DeviceType.I_1080) {
                        videoW = 1920;
                        videoH = 1080;
                        video_fps = 25;
                    } else if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
                        videoW = 2048;
                        videoH = 1152;
                        video_fps = 25;
                    } else if (PlayInfo.DeviceType.UDP_2K_30 == PlayInfo.deviceType) {
                        videoW = 1280;
                        videoH = 720;
                        video_fps = 30;
                    } else {
                        videoW = 1280;
                        videoH = 720;
                        video_fps = 25;
                    }
                } else {
                    if (PlayInfo.udpDevType == 1) {
                        videoW = 720;
                        videoH = 576;
                        video_fps = 25;
                    } else if (PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_1080 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2) {
                        videoW = 1920;
                        videoH = 1080;
                        video_fps = 20;
                    } else if (PlayInfo.DeviceType.UDP_2K_30 == PlayInfo.deviceType || PlayInfo.DeviceType.UDP_4K == PlayInfo.deviceType) {
                        videoW = 1280;
                        videoH = 720;
                        video_fps = 30;
                    } else {
                        videoW = 1280;
                        videoH = 720;
                        video_fps = 25;
                    }
                }
                // Everything after this depends on the SDK accepting the start. On false, no
                // audio, sync command, onStart or music path follows, yet videoFilePath keeps the
                // new path.
                if (FHSDK.startLocalRecordMP4Ex(FHSDK.handle, videoW, videoH, video_fps, videoFilePath)) {
                    // 开启录音
                    if (recordAudio) {
                        // One AudioRecordUtils is created lazily and reused by all recording
                        // methods in this class.
                        if (audioRecordUtils == null) {
                            audioRecordUtils = new AudioRecordUtils();
                        }
                        audioRecordUtils.startRecording();
                    }
                    // 同步相关指令
                    if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                        BaseApplication.getInstance().writeTCPCmd("begin " + time + "\r\n");
                    } else {
                        if (PlayInfo.transMode == 0) {
                            BaseApplication.getInstance().udpStartRecord();
                        } else {
                            BaseApplication.getInstance().tcpStartRecord();
                        }
                    }
                    // onStart fires before the music target path is made, so that path exists only
                    // after a successful start.
                    if (onRecordListener != null) onRecordListener.onStart();
                    // 生成背景音乐路径
                    videoBgmPath = FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH);
                }
            } else {        //停止录制
                // 同步相关指令
                if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {  //4k模组
                    // The stop branch sends its commands even if the matching start failed or
                    // never happened, since no recording flag is checked.
                    BaseApplication.getInstance().writeTCPCmd("end\r\n");
                } else {    //其它模组
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStopRecord();
                    } else {
                        BaseApplication.getInstance().tcpStopRecord();
                    }
                }
                // The SDK recording stops after the stop command. The microphone recorder is then
                // stopped whenever the shared instance exists, even when this recording did not
                // use it.
                FHSDK.stopLocalRecordMP4Ex(FHSDK.handle);
                // 关闭录音
                if (audioRecordUtils != null) audioRecordUtils.stopRecording();
                // onStop fires before any music mixing, so the mixed file appears later, from the
                // worker thread.
                if (onRecordListener != null) onRecordListener.onStop();
                // 添加背景音乐
                if (audioPath != null) {
                    // Local finals are captured so that the worker thread sees this recording's
                    // paths even after the static fields change.
                    final String bgmPath = audioPath;
                    final String videoPath = videoFilePath, mixPath = videoBgmPath;
                    // Both shared paths are cleared here: the thread below keeps this recording's
                    // own copies, and the next recording sets its own.
                    videoFilePath = null;
                    videoBgmPath = null;
                    //子线程中添加背景音乐，避免添加时阻塞线程
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // A 100 ms pause comes before mixing; an interrupt only prints the
                                // trace, and mixing goes on.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            LogUtils.print("\u5f00\u59cb\u6dfb\u52a0\u97f3\u4e50");
                            // A result of 0 is treated as success: the mixed file goes to
                            // refreshMediaFile and the unmixed recording is deleted. Any other
                            // result keeps the unmixed file and passes it to refreshMediaFile.
                            int res = FFmpegJni.addBgMusic(videoPath, bgmPath, mixPath);
                            LogUtils.print("\u6dfb\u52a0\u97f3\u4e50\u5b8c\u6bd5");
                            if (res == 0) {
                                // 回收主路录像和临时的背景音乐录像
                                if (!ObjectUtils.isEmpty(mixPath))
                                    FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(mixPath));
                                new File(videoPath).delete();
                            } else {
                                if (!ObjectUtils.isEmpty(videoPath))
                                    FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoPath));
                            }
                        }
                    }.start();
                } else {
                    // 回收主路录像
                    if (!ObjectUtils.isEmpty(videoFilePath))
                        FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
                }
            }
        }
    }

    // 录像功能
    public static void record(BaseOpenGlActivity activity, boolean recordAudio, final boolean start, final
    OnRecordListener onRecordListener) {
        // Same flow as the BaseOpenGlShowActivity overload, but with no bLimitForYuv choice and no
        // background music: the unlimited size table, SDK start, optional audio, sync command and
        // onStart.
        if (7 == PlayInfo.udpDevType) {
            mj_record(activity, start, onRecordListener);
        } else if (PlayInfo.udpDevType != 0) {
            if (start) {   //开始录制
                videoFilePath = null;
                videoFilePath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
                int videoW, videoH, video_fps;
                // Worked case: a UDP_4K device that is not type 1 records at 1280 by 720 and 30
                // fps here, never at 2048 by 1152.
                if (PlayInfo.udpDevType == 1) {
                    videoW = 720;
                    videoH = 576;
                    video_fps = 25;
                } else if (PlayInfo.deviceType == PlayInfo.DeviceType.RTSP_1080 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2) {
                    videoW = 1920;
                    videoH = 1080;
                    video_fps = 20;
                } else if (PlayInfo.DeviceType.UDP_2K_30 == PlayInfo.deviceType || PlayInfo.DeviceType.UDP_4K == PlayInfo.deviceType) {
                    videoW = 1280;
                    videoH = 720;
                    video_fps = 30;
                } else {
                    videoW = 1280;
                    videoH = 720;
                    video_fps = 25;
                }
                if (FHSDK.startLocalRecordMP4Ex(FHSDK.handle, videoW, videoH, video_fps, videoFilePath)) {
                    // 开启录音
                    if (recordAudio) {
                        if (audioRecordUtils == null) {
                            audioRecordUtils = new AudioRecordUtils();
                        }
                        audioRecordUtils.startRecording();
                    }
                    // 同步相关指令
                    if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                        BaseApplication.getInstance().writeTCPCmd("begin " + time + "\r\n");
                    } else {
                        if (PlayInfo.transMode == 0) {
                            BaseApplication.getInstance().udpStartRecord();
                        } else {
                            BaseApplication.getInstance().tcpStartRecord();
                        }
                    }
                    if (onRecordListener != null) onRecordListener.onStart();
                }
            } else {        //停止录制
                // 同步相关指令
                if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {  //4k模组
                    BaseApplication.getInstance().writeTCPCmd("end\r\n");
                } else {    //其它模组
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStopRecord();
                    } else {
                        BaseApplication.getInstance().tcpStopRecord();
                    }
                }
                // The stop order matches the other MP4 path: device command, SDK stop, audio stop,
                // onStop, then file refresh.
                FHSDK.stopLocalRecordMP4Ex(FHSDK.handle);
                // 关闭录音
                if (audioRecordUtils != null) audioRecordUtils.stopRecording();
                if (onRecordListener != null) onRecordListener.onStop();
                // 回收
                if (!ObjectUtils.isEmpty(videoFilePath))
                    FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
                // The path is cleared only after the refresh, so a second stop without a start
                // finds null and refreshes nothing.
                videoFilePath = null;
            }
        }
    }


    // MJ 视频模组录像
    private static void mj_record(BaseOpenGlActivity activity, final boolean start, final OnRecordListener onRecordListener) {
        // Start builds a directory and file name and asks mjVideoView to record; stop only asks it
        // to stop. onStart and onStop are not called directly here but from the record-video
        // callback registered below.
        if (start) {
            String savePath = FileUtils.createMjVideoDir(BaseApplication.SAVE_PATH);
            String videoFileName = FileUtils.createMjVideoFileName();
            // ConfigureInfo.mj720p decides the size, not a parameter: 1280 by 720 when it is set,
            // -1 for both otherwise.
            int screen_width = -1, screen_height = -1;
            if (ConfigureInfo.mj720p) {
                screen_width = 1280;
                screen_height = 720;
            }
            try {
                activity.mjVideoView.startRecordVideo(savePath, videoFileName, screen_width, screen_height);
            } catch (Exception e) {
                // A failed start is only printed, and no callback follows from this method.
                e.printStackTrace();
            }
        } else {
            activity.mjVideoView.stopRecordVideo();
        }
        // The record-video listener is set after the start or stop call, on every call, and
        // replaces the previous one. A negative type means an error and 0 means recording began.
        // Any positive value means the file is finished; its path then goes to refreshMediaFile.
        activity.mjVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
            @Override
            public void onRecordVideo(IjkVideoView video, int type, String filePath) {
                if (type < 0) LogUtils.e("\u5f55\u50cf\u53d1\u751f\u9519\u8bef");
                else if (type == 0) { //开始录像
                    if (onRecordListener != null) onRecordListener.onStart();
                } else { //结束录像
                    if (!ObjectUtils.isEmpty(filePath))
                        FileUtils.refreshMediaFile(activity, new File(filePath));
                    if (onRecordListener != null) onRecordListener.onStop();
                }
            }
        });
    }

    // MJ 视频模组录像
    private static void mj_record(BaseOpenGlShowActivity activity, final boolean start, final OnRecordListener onRecordListener) {
        // Same steps as the BaseOpenGlActivity overload, applied to this activity type's
        // mjVideoView.
        if (start) {
            String savePath = FileUtils.createMjVideoDir(BaseApplication.SAVE_PATH);
            String videoFileName = FileUtils.createMjVideoFileName();
            int screen_width = -1, screen_height = -1;
            if (ConfigureInfo.mj720p) {
                screen_width = 1280;
                screen_height = 720;
            }
            try {
                activity.mjVideoView.startRecordVideo(savePath, videoFileName, screen_width, screen_height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.mjVideoView.stopRecordVideo();
        }
        activity.mjVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
            @Override
            public void onRecordVideo(IjkVideoView video, int type, String filePath) {
                if (type < 0) LogUtils.e("\u5f55\u50cf\u53d1\u751f\u9519\u8bef");
                else if (type == 0) { //开始录像
                    if (onRecordListener != null) onRecordListener.onStart();
                } else { //结束录像
                    if (!ObjectUtils.isEmpty(filePath))
                        FileUtils.refreshMediaFile(activity, new File(filePath));
                    if (onRecordListener != null) onRecordListener.onStop();
                }
            }
        });
    }

    //  ~ openGl 录像方式
    // 通过GL录像
    public static void recordByGL(final boolean glRecord, boolean recordAudio, MediaPixel mediaPixel, final
    OnRecordListener onRecordListener) {
        // Microphone audio without music: audioPath is null, so stopping refreshes the plain file
        // and mixes nothing.
        recordByGL(glRecord, recordAudio, null, mediaPixel, onRecordListener);
    }

    // 通过GL录像
    public static void recordByGL(final boolean glRecord, final String audioPath, MediaPixel mediaPixel, final
    OnRecordListener onRecordListener) {
        // Music without microphone: recordAudio is forced to false, so the public overloads never
        // combine both.
        recordByGL(glRecord, false, audioPath, mediaPixel, onRecordListener);
    }

    // 通过GL录像
    private static void recordByGL(final boolean glRecord, boolean recordAudio, final String audioPath, MediaPixel mediaPixel, final
    OnRecordListener onRecordListener) {
        // Runs only for a nonzero type other than 7 with a non-empty PlayInfo.deviceId. Otherwise
        // neither GLRecorder nor GLFrameRenderer.glRecord is touched, and no listener call
        // happens.
        if (PlayInfo.udpDevType != 0 && !ObjectUtils.isEmpty(PlayInfo.deviceId) && 7 != PlayInfo.udpDevType) {
            // The pixel size and the audio flag are set on GLRecorder for both start and stop
            // calls.
            GLRecorder.setMediaPixel(mediaPixel);
            GLRecorder.RECORD_AUDIO = recordAudio;
            if (glRecord) {
                // The recording path comes from createVideoFileByGL, the same call later used for
                // the music target.
                videoFilePath = FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH);
                GLRecorder.setRecordOutputFile(videoFilePath);
                if (PlayInfo.transMode == 0) {
                    BaseApplication.getInstance().udpStartRecord();
                } else {
                    BaseApplication.getInstance().tcpStartRecord();
                }
                // onRecordListener is called without a null check here and on stop, so callers
                // must pass one.
                onRecordListener.onStart();
                // The mixed-output path appears only 1010 ms after start, so that its name, made
                // by the same call as the recording's, differs from it; a music stop must come
                // later than that.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoBgmPath = FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH);
                    }
                }, 1010);
            } else {
                if (PlayInfo.transMode == 0) {
                    BaseApplication.getInstance().udpStopRecord();
                } else {
                    BaseApplication.getInstance().tcpStopRecord();
                }
                onRecordListener.onStop();
                if (audioPath != null) {       //如果启用背景音乐
                    // The worker gets this recording's own paths. The 100 ms pause, the mixing
                    // call and the handling of its result match the MP4 flow in record.
                    final String videoPath = videoFilePath, mixPath = videoBgmPath;
                    videoFilePath = null;
                    videoBgmPath = null;
                    //子线程中添加背景音乐，避免添加时阻塞线程
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            LogUtils.print("\u5f00\u59cb\u6dfb\u52a0\u97f3\u4e50");
                            int res = FFmpegJni.addBgMusic(videoPath, audioPath, mixPath);
                            LogUtils.print("\u6dfb\u52a0\u97f3\u4e50\u5b8c\u6bd5");
                            if (res == 0) {
                                // 回收主路录像和临时的背景音乐录像
                                if (!ObjectUtils.isEmpty(mixPath))
                                    FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(mixPath));
                                new File(videoPath).delete();
                            } else {
                                if (!ObjectUtils.isEmpty(videoPath))
                                    FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoPath));
                            }
                        }
                    }.start();
                } else {
                    // Without music, the plain file goes to refreshMediaFile, and videoFilePath is
                    // left set here.
                    if (!ObjectUtils.isEmpty(videoFilePath))
                        FileUtils.refreshMediaFile(BaseApplication.getInstance(), new File(videoFilePath));
                }
            }
            // The renderer flag is written last, after the commands, callbacks and any mixing
            // thread have started. It takes the glRecord value for start and stop alike.
            GLFrameRenderer.glRecord = glRecord;
        }
    }
    //  ~ openGl 录像方式

    //  ~ H.264 录像方式
    // H264录像功能
    public static void recordByH264(Context activity, boolean recordAudio, final boolean start, final OnRecordListener
            onRecordListener) {
        // H.264 recording is skipped for types 0 and 7. FHSDK.startLocalRecord writes to a file
        // from createH264VideoFile rather than to the MP4 path.
        if (PlayInfo.udpDevType != 7 && PlayInfo.udpDevType != 0) {
            if (start) {   //开始录制
                videoFilePath = null;
                videoFilePath = FileUtils.createH264VideoFile(BaseApplication.SAVE_PATH);
                // Audio, the sync command and onStart all wait for startLocalRecord to return
                // true.
                if (FHSDK.startLocalRecord(FHSDK.handle, videoFilePath)) {
                    // 开启录音
                    if (recordAudio) {
                        if (audioRecordUtils == null) {
                            audioRecordUtils = new AudioRecordUtils();
                        }
                        audioRecordUtils.startRecording();
                    }
                    // 同步相关指令
                    if (PlayInfo.udpDevType == 1 || PlayInfo.udpDevType == 2
                            || PlayInfo.udpDevType == 6
                            || PlayInfo.udpDevType == 8
                            || PlayInfo.udpDevType == 9
                            || PlayInfo.udpDevType == 10) {
                        // Only types 1, 2, 6, 8, 9 and 10 use the UDP or TCP start chosen by
                        // transMode, and types 4 and 5 send the begin line. Any other type, such
                        // as 3, starts recording with no sync command.
                        if (PlayInfo.transMode == 0) {
                            BaseApplication.getInstance().udpStartRecord();
                        } else {
                            BaseApplication.getInstance().tcpStartRecord();
                        }
                    } else if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                        BaseApplication.getInstance().writeTCPCmd("begin " + time + "\r\n");
                    }
                    if (onRecordListener != null) onRecordListener.onStart();
                }
            } else {        //停止录制
                // 同步相关指令
                if (PlayInfo.udpDevType == 1 || PlayInfo.udpDevType == 2
                        || PlayInfo.udpDevType == 6
                        || PlayInfo.udpDevType == 8
                        || PlayInfo.udpDevType == 9
                        || PlayInfo.udpDevType == 10) {
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStopRecord();
                    } else {
                        BaseApplication.getInstance().tcpStopRecord();
                    }
                } else if (PlayInfo.udpDevType == 4 || PlayInfo.udpDevType == 5) {
                    BaseApplication.getInstance().writeTCPCmd("end\r\n");
                }
                // The stop side repeats the start's type checks, then stops the SDK and the shared
                // microphone recorder and calls onStop.
                FHSDK.stopLocalRecord(FHSDK.handle);
                // 关闭录音
                if (audioRecordUtils != null) audioRecordUtils.stopRecording();
                if (onRecordListener != null) onRecordListener.onStop();

                // The file is refreshed through the given Context rather than the application, and
                // the path is cleared afterwards.
                if (!ObjectUtils.isEmpty(videoFilePath))
                    FileUtils.refreshMediaFile(activity, new File(videoFilePath));
                videoFilePath = null;
            }
        }
    }
    //  ~ H.264 录像方式


    @Deprecated
    public static void switchRev() {
        // Flips PlayInfo.mirror and sends one byte over UDP: 2 when the new value is true, 1 when
        // it is false. The field is updated after the send.
        boolean mirror = !PlayInfo.mirror;
        if (mirror) {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{2});
        } else {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{1});
        }
        PlayInfo.mirror = mirror;
    }

    /**
     * Pauses frame updates in both GLFrameRenderer and CameraSurfaceView, calls onStart and
     * toggles the mirror. After time milliseconds, updates resume and onEnd is called. The Handler
     * binds to the calling thread, which therefore needs a Looper, and the delayed task runs on
     * that thread.
     */
    public static void switchRev(final OnRevListener listener, int time) {
        GLFrameRenderer.updateYuv = false;
        CameraSurfaceView.updateYuv = false;
        listener.onStart();
        switchRev();
        // 延时后恢复画面刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GLFrameRenderer.updateYuv = true;
                CameraSurfaceView.updateYuv = true;
                listener.onEnd();
            }
        }, time);
    }

    public static void switchRev(final OnRevListener listener) {
        // Uses a default pause of 1500 ms before frame updates resume.
        switchRev(listener, 1500);
    }

    /**
     * The body is empty, so calling it has no effect.
     */
    @Deprecated
    public static void switchRev(BaseOpenGlActivity activity) {
    }

    /**
     * Sets the state directly rather than toggling: true sends byte 2 and false sends byte 1.
     * PlayInfo.mirror then records the value, even when it already matched.
     */
    public static void setRev(boolean mirror) {
        if (mirror) {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{2});
        } else {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{1});
        }
        PlayInfo.mirror = mirror;
    }


    /**
     * Toggles between two display states. Type 7 flips the video view's VR mode, and other types
     * flip MyMediaCodec between SHOW_MODE_3D and SHOW_MODE_FULLSCREEN. onOpen reports a switch
     * into VR or 3D, and onClose a switch back.
     */
    public static void switchRvMode(BaseOpenGlShowActivity activity, final OnSwitchRvModeListener listener) {
        if (7 == PlayInfo.udpDevType) {  // MJ 视频模组
            if (!activity.mjVideoView.isVrMode()) {
                activity.mjVideoView.setVrMode(true);
                if (listener != null) listener.onOpen();
            } else {
                activity.mjVideoView.setVrMode(false);
                if (listener != null) listener.onClose();
            }
        } else {
            // Any show mode other than 3D counts as not 3D, so the first call from any other mode
            // moves to 3D.
            boolean is3D = (MyMediaCodec.getInstance().getShowMode() == MyMediaCodec.SHOW_MODE_3D);
            LogUtils.d("is3D", is3D);
            if (!is3D) {
                MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_3D);
                if (listener != null) listener.onOpen();
            } else {
                MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_FULLSCREEN);
                if (listener != null) listener.onClose();
            }
        }
    }

    public static void switchRvMode(BaseOpenGlActivity activity, final OnSwitchRvModeListener listener) {
        // Type 6 cycles fisheyeMode and calls no listener method; type 7 and the other types
        // toggle as in the BaseOpenGlShowActivity overload.
        if (6 == PlayInfo.udpDevType) {  // 鱼眼模组，循环切换显示模式
            // Worked cycle: starting from 1, successive calls give 2, then 3, then 4, which wraps
            // to 0, then 1 again.
            fisheyeMode++;
            if (fisheyeMode > 3) fisheyeMode = 0;

            // All renderer and SDK view settings are reset first, so each mode starts from zero
            // angles, eyeMode 0 and bMixMode off before its own values apply.
            GLFrameRenderer.ctrlIndex = 0;
            GLFrameRenderer.bMixMode = false;
            FHSDK.setImagingType(GLFrameRenderer.hWin, 0);
            FHSDK.setStandardCircle(GLFrameRenderer.hWin, 0.0f, 0.0f, 0.0f);
            GLFrameRenderer.eyeMode = 0;
            GLFrameRenderer.vDegrees = 0.0f;
            GLFrameRenderer.hDegrees = 0.0f;
            switch (fisheyeMode) {
                case 0:
                    GLFrameRenderer.displayMode = 0;
                    // Mode 0 keeps displayMode 0 and sets the depth to the SDK's maximum for this
                    // window.
                    GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hWin);
                    break;
                case 1:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 3;
                    // Mode 1 sets eyeMode 3 with the vertical angle at the SDK's maximum; modes 2
                    // and 3 only set displayMode to 3 and 5.
                    GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hWin);
                    break;
                case 2:
                    GLFrameRenderer.displayMode = 3;
                    break;
                case 3:
                    GLFrameRenderer.displayMode = 5;
                    break;
                default:
                    break;
            }
        } else if (7 == PlayInfo.udpDevType) {  // MJ 视频模组
            if (!activity.mjVideoView.isVrMode()) {
                activity.mjVideoView.setVrMode(true);
                if (listener != null) listener.onOpen();
            } else {
                activity.mjVideoView.setVrMode(false);
                if (listener != null) listener.onClose();
            }
        } else {
            boolean is3D = (MyMediaCodec.getInstance().getShowMode() == MyMediaCodec.SHOW_MODE_3D);
            LogUtils.d("is3D", is3D);
            if (!is3D) {
                MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_3D);
                if (listener != null) listener.onOpen();
            } else {
                MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_FULLSCREEN);
                if (listener != null) listener.onClose();
            }
        }
    }

    /**
     * Ignores the device type and always toggles MyMediaCodec between 3D and fullscreen, without
     * logging.
     */
    public static void switchRvMode(final OnSwitchRvModeListener listener) {
        boolean is3D = (MyMediaCodec.getInstance().getShowMode() == MyMediaCodec.SHOW_MODE_3D);
        if (!is3D) {
            MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_3D);
            if (listener != null) listener.onOpen();
        } else {
            MyMediaCodec.getInstance().setShowMode(MyMediaCodec.SHOW_MODE_FULLSCREEN);
            if (listener != null) listener.onClose();
        }
    }


    /**
     * For the MP4 and H.264 paths, these callbacks run on the caller's thread, right after a
     * successful start or during stop. Type 7 recordings report them from the video view's
     * callback instead.
     */
    public interface OnRecordListener {
        void onStart();

        void onStop();
    }


    /**
     * onOpen follows a switch into VR or 3D mode and onClose a switch back; the fisheye path calls
     * neither.
     */
    public interface OnSwitchRvModeListener {
        void onOpen();

        void onClose();
    }

}
