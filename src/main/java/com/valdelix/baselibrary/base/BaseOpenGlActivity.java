/*
 * Hosts a live camera stream and plays it through one of three renderers, chosen in onCreate from
 * the shared PlayInfo fields: an IjkVideoView fed an RTSP URL when udpDevType is 7, a
 * MyGLSurfaceView when decodeType is 4, and otherwise a GLFrameSurface drawn by a GLFrameRenderer
 * that MyMediaCodec decodes into. All of them sit in one FrameLayout, with a snapshot ImageView
 * and the subclass layout stacked on top. A main-thread Handler sequences the work through message
 * codes: it polls for a device id, finishes setup once the id is known, and runs the snapshot
 * shrink animation. The native FHSDK play handle lives in a static field. onCreate creates and
 * starts it, switchCamera rebuilds it, and onDestroy tears it down.
 */
package com.valdelix.baselibrary.base;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.fh.lib.YUV2JPEG;
import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.opengles.GLFrameSurface;
import com.valdelix.baselibrary.opengles.gl.MyGLSurfaceView;
import com.valdelix.baselibrary.opengles.glRecorder.GLRecorder;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class BaseOpenGlActivity extends BaseActivity implements Define.CbDataInterface{

    private MyGLSurfaceView glSurface;
    /**
     * Only created on the GLFrameSurface path. It stays null for the Ijk and MyGLSurfaceView
     * paths, so switchCamera and setOutputVideo check it before use.
     */
    public GLFrameRenderer mFrameRender;
    /**
     * The most recent view inflated by setContentView(int). It is layered above the video.
     */
    public View contentView;
    private GLFrameSurface glFrameSurface;
    /**
     * These location permissions are checked only for 5G devices. Once granted, they let
     * setCountryCode read a last known location.
     */
    protected String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * initPermissions appends each permission that is not yet granted, and the whole list is then
     * requested in one call.
     */
    protected List<String> failPermissions = new ArrayList<>();

    /*************动画相关参数**********/
    //是否显示拍照缩放动画
    private boolean showPhotoAnimation = true;
    //拍照设置动画
    protected ImageView snapshotIv;
    /**
     * initAnimation builds a default only while this is null, so a value passed to
     * setPhotoScaleAnimation before onCreate replaces it.
     */
    private ScaleAnimation photoScaleAnimation;

    /**
     * Created during construction on the main thread, so every message below runs on the UI thread
     * and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2017:
                    // Polls every 1000 ms until a device id appears, then recreates the activity.
                    // The new onCreate then finds the id and goes straight to code 2018.
                    if (PlayInfo.deviceId != null && !PlayInfo.deviceId.isEmpty()) {
                        myHandler.removeMessages(2017);
                        recreate();
                    } else {
                        myHandler.sendEmptyMessageDelayed(2017, 1000);
                    }
                    break;

                case 2018:
                    // Video data is requested here only when transMode is 0.
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().requestVideoData(true);
                    }
                    initPermissions();
                    // "720Y" registers the surface's listener and uses YU_YAN touch. "MJVGA" and
                    // "VSVGA" leave the touch mode untouched. Any other id gets ROUTINE.
                    if ("720Y".equals(PlayInfo.deviceId)) {
                        if (glFrameSurface != null) {
                            glFrameSurface.registerListener();
                            glFrameSurface.setTouchMode(GLFrameSurface.TouchMode.YU_YAN);
                        }
                    } else if ("MJVGA".equals(PlayInfo.deviceId)|| "VSVGA".equals(PlayInfo.deviceId)) {

                    } else {
                        if (glFrameSurface != null) {
                            glFrameSurface.setTouchMode(GLFrameSurface.TouchMode.ROUTINE);
                        }
                    }
                    break;
                case 2019:
                    // Ends a snapshot: it hides the thumbnail and drops its fill so the next run
                    // starts from full size.
                    snapshotIv.setVisibility(View.GONE);
                    photoScaleAnimation.setFillAfter(false);
                    snapshotIv.setImageBitmap(null);
                    break;
                case 2020:
                    // The view is made visible first, and the bitmap and animation follow 50 ms
                    // later as code 2021 with the same bitmap.
                    snapshotIv.setVisibility(View.VISIBLE);
                    Message message = new Message();
                    message.obj = msg.obj;
                    message.what = 2021;
                    sendMessageDelayed(message, 50);
                    break;
                case 2021:
                    snapshotIv.setImageBitmap((Bitmap) msg.obj);
                    // The animation shrinks the image to 20 % over 300 ms and holds that size. Its
                    // end listener schedules 2019 800 ms later, so a thumbnail stays on screen for
                    // about 1.1 s in all.
                    photoScaleAnimation.setFillAfter(true);
                    snapshotIv.startAnimation(photoScaleAnimation);
                    break;
            }

        }
    };
    /**
     * Root view of the activity. Children added later draw above earlier ones: the video surface,
     * then snapshotIv, then any layout passed to setContentView(int).
     */
    protected ViewGroup mLayout;
    /**
     * Delay in milliseconds between releasing a failed Ijk player and starting it again.
     */
    private static final int RECONNECT_INTERVAL = 1500;
    private static final int VIDEO_VIEW_ASPECT = 1;
    private static final int VIDEO_VIEW_RENDER = 2; //渲染模式

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.print("--onCreate--");
        super.onCreate(savedInstanceState);
        setFullscreen();

        // Every onCreate makes a fresh handle in the shared static field, which setPlayInfo,
        // startPlay and the callbacks below all use.
        FHSDK.handle = FHSDK.createPlayHandle();
        //初始化保存路径
        BaseApplication.getInstance().initMainSaveFilePath();

        mLayout = new FrameLayout(this);
        // udpDevType 7 plays the RTSP stream through Ijk. The options must be applied before
        // setVideoPath so that they take effect when the stream opens.
        if (PlayInfo.udpDevType == 7) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            mjVideoView = new IjkVideoView(this);
            mjVideoView.setBackgroundColor(Color.BLACK);
            mjVideoView.setRender(VIDEO_VIEW_RENDER);
            mjVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
            mLayout.addView(mjVideoView);

            initMjListener();
            applyOptionsToVideoView(mjVideoView);
            mjVideoView.setVideoPath(PlayInfo.RTSPUrl);
            mjVideoView.start();
        } else {
            if (PlayInfo.decodeType == 4) {
                glSurface = new MyGLSurfaceView(this);
                mLayout.addView(glSurface);
            } else {
                DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
                glFrameSurface = new GLFrameSurface(this);
                glFrameSurface.setEGLContextClientVersion(2);
                // The EGL config comes from GLRecorder so the surface can also be recorded.
                glFrameSurface.setEGLConfigChooser(GLRecorder.getEGLConfigChooser());
                mFrameRender = new GLFrameRenderer(getContext(), glFrameSurface, dm);
                glFrameSurface.setRenderer(mFrameRender);
                mLayout.addView(glFrameSurface);

                snapshotIv = new ImageView(this);
                mLayout.addView(snapshotIv);
                snapshotIv.setBackgroundColor(Color.WHITE);//设置快照图片背景,使其边框有宽一点的白边
                snapshotIv.setScaleType(ImageView.ScaleType.FIT_XY);//将图片拉伸铺满ImageView
                // The 50 px padding on a white background leaves a white frame around the
                // snapshot.
                snapshotIv.setPadding(50, 50, 50, 50);
                snapshotIv.setVisibility(View.INVISIBLE);
                if (showPhotoAnimation) {
                    initAnimation();
                }
            }
            // Runs after the views are built, so on the GLFrameSurface path mFrameRender is
            // already set when MyMediaCodec receives it.
            init();
        }

        // This calls the View overload, not the int override below, so mLayout itself becomes the
        // root.
        setContentView(mLayout);

        //注册C语言回调
        FHSDK.registerNotifyCallBack(FHSDK.handle, this);

        // A known device id goes straight to setup (code 2018). Otherwise, polling starts (code
        // 2017).
        if (PlayInfo.deviceId != null && !PlayInfo.deviceId.isEmpty()) {
            myHandler.sendEmptyMessage(2018);

        } else {
            myHandler.sendEmptyMessageDelayed(2017, 1000);
        }

        // The play info is set on the handle before the deferred startPlay runs.
        PlayInfo playInfo = new PlayInfo();
        FHSDK.setPlayInfo(FHSDK.handle, playInfo);
        // startPlay is run off the main thread since it may block. It starts once onCreate has
        // returned, a subclass's included, as the SDK's callbacks use the views it binds.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                LogUtils.print("--startPlay--");
                FHSDK.startPlay(FHSDK.handle);
            }
        };
        myHandler.post(thread::start);
    }

    /**
     * Hands the codec its output. With decodeType 4 it gets null, and otherwise it gets the
     * GLFrameRenderer that draws the decoded frames.
     */
    private void init() {
        if (PlayInfo.decodeType == 4) {
            MyMediaCodec.getInstance().init(null);
        } else {
            MyMediaCodec.getInstance().init(mFrameRender);
        }
    }

    //视频播放器相关
    public IjkVideoView mjVideoView;
    /**
     * Views that setMJHideView supplies. They are faded out once Ijk playback is prepared.
     */
    private View[] mjHideView;

    private void initMjListener() {
        mjVideoView.setOnPreparedListener(new IjkVideoView.IVideoView.OnPreparedListener() {
            @Override
            public void onPrepared(IjkVideoView mp) {
                if (mjHideView != null) {//播放成功时淡出隐藏前置视图
                    if (mjHideView.length > 0) {
                        for (View view : mjHideView) {
                            // Each view fades from alpha 1 to 0 over 1000 ms and stays attached,
                            // only invisible.
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                            objectAnimator.setDuration(1000);
                            objectAnimator.start();
                        }
                    }
                }
            }
        });
        mjVideoView.setOnErrorListener(new IjkVideoView.IVideoView.OnErrorListener() {
            @Override
            public boolean onError(IjkVideoView mp, int what, int extra) {
                // Release and restart are both posted to the view's queue. The release runs first,
                // and the restart follows 1500 ms later with the same render mode, aspect and URL.
                // Returning true reports the error as handled.
                mjVideoView.post(new Runnable() {
                    @Override
                    public void run() {
                        mjVideoView.stopPlayback();
                        mjVideoView.release(true);
                        mjVideoView.stopBackgroundPlay();
                    }
                });
                mjVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mjVideoView.setRender(VIDEO_VIEW_RENDER);
                        mjVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                        mjVideoView.setVideoPath(PlayInfo.RTSPUrl);
                        mjVideoView.start();
                    }
                }, RECONNECT_INTERVAL);
                return true;
            }
        });
        mjVideoView.setOnReceivedRtcpSrDataListener(new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
            @Override
            public void onReceivedRtcpSrData(IjkVideoView mp, byte[] data) {

            }
        });
        mjVideoView.setOnReceivedDataListener(new IjkVideoView.IVideoView.OnReceivedDataListener() {
            @Override
            public void onReceivedData(IjkVideoView mp, byte[] data) {

            }
        });
        // At the end of the stream the player is fully released, and only onRestart or the error
        // path starts it again.
        mjVideoView.setOnCompletionListener(new IjkVideoView.IVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(IjkVideoView mp) {
                mjVideoView.stopPlayback();
                mjVideoView.release(true);
                mjVideoView.stopBackgroundPlay();
            }
        });
        mjVideoView.setOnReceivedFrameListener(new IjkVideoView.IVideoView.OnReceivedFrameListener() {
            @Override
            public void onReceivedFrame(IjkVideoView mp, byte[] data, int width, int height, int orientation) {
                // Ijk frames reach the same hook as the renderer's YUV frames in setOutputVideo,
                // so a subclass handles both in one place.
                onUpdateFrame(data, width, height);
            }
        });
    }

    /**
     * An empty hook for subclasses. It receives raw frame bytes with their width and height from
     * either playback path.
     */
    public void onUpdateFrame(byte[] data, int width, int height) {
    }

    /**
     * Builds the Ijk options from the library defaults plus fixed player settings, then attaches
     * them to the given view.
     */
    private void applyOptionsToVideoView(IjkVideoView videoView) {
        IjkMpOptions ijkMpOptions = IjkMpOptions.defaultOptions();
        ijkMpOptions.setPlayerOption("mediacodec", 0L);
        ijkMpOptions.setPlayerOption("rtp-jpeg-parse-packet-method", 2L);
        ijkMpOptions.setPlayerOption("readtimeout", 5000000L);
        ijkMpOptions.setPlayerOption("preferred-image-type", 0L);
        ijkMpOptions.setPlayerOption("image-quality-min", 2L);
        ijkMpOptions.setPlayerOption("image-quality-max", 20L);
        ijkMpOptions.setPlayerOption("preferred-video-type", 2L);
        ijkMpOptions.setPlayerOption("video-need-transcoding", 1L);
        ijkMpOptions.setPlayerOption("mjpeg-pix-fmt", 1L);
        ijkMpOptions.setPlayerOption("video-quality-min", 2L);
        ijkMpOptions.setPlayerOption("video-quality-max", 20L);
        ijkMpOptions.setPlayerOption("x264-option-preset", 0L);
        ijkMpOptions.setPlayerOption("x264-option-tune", 5L);
        ijkMpOptions.setPlayerOption("x264-option-profile", 1L);
        ijkMpOptions.setPlayerOption("x264-params", "crf=20");
        videoView.setOptions(ijkMpOptions);
    }

    private void initAnimation() {
        // The listener is shared and static, so each saved snapshot bitmap is handed to this
        // activity's handler as code 2020. onDestroy clears it.
        YUV2JPEG.setOnBitmapSaveListener(new YUV2JPEG.OnBitmapSaveListener() {
            @Override
            public void saveSuccess(Bitmap obj) {
                Message message = new Message();
                message.what = 2020;
                message.obj = obj;
                myHandler.sendMessage(message);
            }
        });
        if (photoScaleAnimation == null) {
            // The pivot is in absolute pixels: 200 px in from the right edge (taken from the
            // renderer's screen width) and 200 px down. A shot therefore shrinks toward the top
            // right corner.
            photoScaleAnimation = new ScaleAnimation(1f, .2f, 1.0f, .2f, GLFrameRenderer.mScreenWidth - 200, 200);// 定义缩放动画,中心点是右上角
            photoScaleAnimation.setDuration(300);
            photoScaleAnimation.setInterpolator(new DecelerateInterpolator());
            photoScaleAnimation.setFillAfter(true);
            photoScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    myHandler.sendEmptyMessageDelayed(2019, 800);//800毫秒之后隐藏
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glFrameSurface != null) {
            // The listener is registered again only for "720Y", matching what code 2018 did.
            // onPause unregisters it for every device.
            if ("720Y".equals(PlayInfo.deviceId)) {
                glFrameSurface.registerListener();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glFrameSurface != null) {
            glFrameSurface.unregisterListener();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without background play, the player is fully released here and reopened in onRestart.
        // With it, the player only enters background mode.
        if (mjVideoView != null) {
            if (!mjVideoView.isBackgroundPlayEnabled()) {
                mjVideoView.stopPlayback();
                mjVideoView.release(true);
                mjVideoView.stopBackgroundPlay();
            } else {
                mjVideoView.enterBackground();
            }
        }
    }

    /**
     * The player released in onStop opens the stream again on the way back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mjVideoView != null && !mjVideoView.isBackgroundPlayEnabled()) {
            mjVideoView.setVideoPath(PlayInfo.RTSPUrl);
            mjVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The device id poll and pending snapshot messages end with the activity, and the shared
        // save listener lets it go.
        myHandler.removeCallbacksAndMessages(null);
        YUV2JPEG.setOnBitmapSaveListener(null);
        // Shutdown order: stop native callbacks, stop video data, release the codec, then stop and
        // clean the play handle.
        FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
        BaseApplication.getInstance().requestVideoData(false);
        MyMediaCodec.getInstance().unInit();
        if (PlayInfo.udpDevType == 7) {
            IjkMediaPlayer.native_profileEnd();
        }
        LogUtils.print("--stopPlay--");
        FHSDK.stopPlay(FHSDK.handle);
        FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
        FHSDK.cleanPlayHandle(FHSDK.handle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (2019 == requestCode) {
            setCountryCode();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View view = LayoutInflater.from(BaseOpenGlActivity.this).inflate(layoutResID, null);
        contentView = view;
        mLayout.addView(view);
    }

    /**
     * The views are stored, not copied. They fade only on the Ijk path, when onPrepared fires.
     */
    public void setMJHideView(View... views) {
        mjHideView = views;
    }

    /**
     * Type 0 carries a file path, which is decoded from the whole byte array and passed to the
     * media scanner if non-empty. Type 4 asks the device for an I-frame. The length argument is
     * not used.
     */
    public void onCbData(int type, byte[] dataBytes, int length) {
        switch (type) {
            case 0:
                String path = new String(dataBytes);
                if (!ObjectUtils.isEmpty(path)) {
                    FileUtils.refreshMediaFile(getContext(), new File(path));
                }
                break;
            case 4:
                //数据检测，请求I帧
                BaseApplication.getInstance().requestIFrame();
                break;
            default:
                break;
        }
    }

    @Override
    public void cb_data(int type, byte[] dataBytes, int length) {
        onCbData(type, dataBytes, length);
    }

    /**
     * For Ijk the flag goes to the player. Otherwise a YUV listener is set on, or cleared from,
     * the renderer and feeds onUpdateFrame. With neither present, the call does nothing.
     */
    public void setOutputVideo(final boolean enable) {
        if (mjVideoView != null) {
            mjVideoView.setOutputVideo(enable);
        } else {
            if (mFrameRender != null) {
                if (enable) {
                    mFrameRender.setOnYuvUpdateListener(new GLFrameRenderer.OnYuvUpdateListener() {
                        @Override
                        public void onUpdate(byte[] buffer, int width, int height) {
                            onUpdateFrame(buffer,width,height);
                        }
                    });

                } else {
                    mFrameRender.setOnYuvUpdateListener(null);
                }
            }

        }
    }

    /**
     * Runs only for 5G devices. When nothing is missing it goes straight to setCountryCode, and
     * otherwise it waits for onRequestPermissionsResult.
     */
    protected void initPermissions() {
        if (PlayInfo.is5G()) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    failPermissions.add(permission);
                }
            }
            if (ObjectUtils.isEmpty(failPermissions)) {
                setCountryCode();
            } else {
                String[] strings = failPermissions.toArray(new String[failPermissions.size()]);
                ActivityCompat.requestPermissions(this, strings, 2019);
            }
        }
    }

    /**
     * Reverse-geocodes the last known location to a country id in lower case. It pushes the id
     * only when it differs from BaseApplication.countryCode. A null location or country ends the
     * method quietly.
     */
    protected void setCountryCode() {
        final LocationUtils locationUtils = new LocationUtils(getContext());
        Location location = locationUtils.getLastKnownLocation();
        if (location != null) {
            LogRecordUtils.addLog(location.toString());
            Country country = ReverseGeocodingUtils.getCountry(getContext(), location);
            if (country != null) {
                final String id = country.getId().toLowerCase();
                if (!id.equals(BaseApplication.countryCode)) {
                    LogRecordUtils.addLog("设置国家码:" + id);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // The condition checks j before decrementing it, so it passes for 3,
                            // 2, 1 and 0: the code is sent four times, 1 s apart, off the main
                            // thread.
                            int j = 3;
                            while (j-- >= 0) {
                                BaseApplication.getInstance().setCountryCode(id);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    thread.start();
                }
            }
        }
    }

    public void setPhotoScaleAnimation(ScaleAnimation photoScaleAnimation) {
        this.photoScaleAnimation = photoScaleAnimation;
    }

    public void setShowPhotoAnimation(boolean showPhotoAnimation) {
        this.showPhotoAnimation = showPhotoAnimation;
    }

    /**
     * Rebuilds the native handle on the other stream. It works only on the GLFrameRenderer path,
     * and the old handle is stopped and cleaned before a new one replaces it in the static field.
     */
    public void switchCamera(){
        if (mFrameRender != null) {
            FHSDK.stopPlay(FHSDK.handle);
            FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
            FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
            FHSDK.cleanPlayHandle(FHSDK.handle);
            // Swaps 0 for 1 and anything else for 0.
            PlayInfo.streamMode = PlayInfo.streamMode == 0 ? 1 : 0;//切换码流
            FHSDK.handle = FHSDK.createPlayHandle();
            PlayInfo playInfo = new PlayInfo();
            FHSDK.setPlayInfo(FHSDK.handle, playInfo);
            FHSDK.registerNotifyCallBack(FHSDK.handle, this);//注册C语言回调
            // The renderer must re-attach its callback because the handle it was registered on has
            // just been cleaned.
            mFrameRender.updateCallBack();//更换监听
            // Unlike onCreate, playback starts here on the calling thread.
            FHSDK.startPlay(FHSDK.handle);
            BaseApplication.getInstance().initMainSaveFilePath();//保存路径根据摄像头类型不同改变
        }
    }

}
