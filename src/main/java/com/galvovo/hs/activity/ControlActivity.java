/*
 * Drives a remote-control screen whose rockers, trim bars and track pad are handed to a
 * SendControlThread, which is built after the first layout pass. Buttons and voice commands set
 * one-shot values on that thread (take off, land, stop, calibrate), and myHandler clears each one
 * and re-enables its button a second later. Photos and recordings can start from buttons, from
 * data callbacks received as the application's analysis listener, or from a hand-gesture detector
 * thread. That thread is fed every video frame and posts countdown and record messages back to
 * myHandler. On/off state lives partly in boolean fields and partly in view tags that the click
 * handler toggles.
 */
package com.galvovo.hs.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.photoalbum.activity.MediaActivity;
import com.valdelix.baselibrary.base.BaseOpenGlActivity;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FunctionUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.galvovo.hs.R;
import com.galvovo.hs.app.MyApplication;
import com.galvovo.hs.thread.DetectorHandThread;
import com.galvovo.hs.thread.SendControlThread;
import com.galvovo.hs.utils.GravityUtils;
import com.galvovo.hs.utils.SpeechRecognizerUtils;
import com.galvovo.hs.utils.VoiceEnum;
import com.galvovo.hs.widet.TelloRockerView;
import com.galvovo.hs.widet.UnLookDialog;

import java.io.IOException;

/**
 * 遥控界面
 */

public class ControlActivity extends BaseOpenGlActivity implements AnalysisListener {

    /**
     * Message codes handled by myHandler. NOTIFY_PHOTO fires the photo button at the end of the
     * gesture countdown, and NOTIFY_CONTINUE_DETECTOR rearms the hand detector 3000 ms after a
     * gesture action.
     */
    private static final int NOTIFY_PHOTO = 2012;
    private static final int NOTIFY_CONTINUE_DETECTOR = 2013;
    private static final int NOTIFY_TO_ROCKERVIEW_Y = 3009;//语音控制后,方向摇杆回中
    /**
     * Posted 1000 ms after the calibration press, to end the calibration pulse.
     */
    private static final int NOTIFY_CALIBRATION = 190101;  //摇杆校准结束,恢复按钮

    /**
     * Views bound by ButterKnife.bind in onCreate; none of them can be used before that call.
     */
    @BindView(R.id.background_iv)
    ImageView backgroundIv;
    @BindView(R.id.control_switch_btn)
    CustomButton controlSwitchBtn;
    @BindView(R.id.gravity_btn)
    CustomButton gravityBtn;
    @BindView(R.id.control_btn)
    CustomButton controlBtn;
    @BindView(R.id.fly_land_btn)
    CustomButton flyLandBtn;
    @BindView(R.id.tools_btn)
    CustomButton toolsBtn;
    @BindView(R.id.function_left_layout)
    LinearLayout functionLeftLayout;
    @BindView(R.id.btn_track)
    CustomButton btnTrack;
    @BindView(R.id.speed_btn)
    CustomButton speedBtn;
    @BindView(R.id.calibration_btn)
    CustomButton calibrationBtn;
    @BindView(R.id.btn_audio)
    CustomButton btnAudio;
    @BindView(R.id.btn_gesture)
    CustomButton btnGesture;
    /**
     * Both rockers get the 0 to 127 range in initView and are handed, with the trim bars and track
     * pad, to SendControlThread.
     */
    @BindView(R.id.direction_trv)
    TelloRockerView directionTrv;
    @BindView(R.id.power_trv)
    TelloRockerView powerTrv;
    /**
     * Trim bars whose visibility is managed by the trim and track buttons together.
     */
    @BindView(R.id.rotate_htv)
    TrimView rotateHtv;
    @BindView(R.id.left_right_htv)
    TrimView leftRightHtv;
    @BindView(R.id.up_down_vtv)
    VerticalTrimView upDownVtv;
    @BindView(R.id.track_view)
    TrackView trackView;
    @BindView(R.id.function_right_layout)
    LinearLayout functionRightLayout;
    @BindView(R.id.video_btn)
    CustomButton videoBtn;
    @BindView(R.id.photo_btn)
    CustomButton photoBtn;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.stop_btn)
    CustomButton stopBtn;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.rev_btn)
    CustomButton revBtn;
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    @BindView(R.id.show_trim_btn)
    CustomButton showTrimBtn;
    @BindView(R.id.no_head_btn)
    CustomButton noHeadBtn;
    @BindView(R.id.vr_btn)
    CustomButton vrBtn;
    @BindView(R.id.hint_text)
    TextView hintText;
    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;

    private boolean handMode = false;//默认模式
    private boolean isToFly = true;//默认起飞
    private boolean isVoice = true;//语音识别开关,默认为true
    /**
     * Wall-clock time of the last accepted photo, used by photograph to drop presses within 800
     * ms; starting at 0 lets the first press through.
     */
    private long mPhotographLastTime;

    /**
     * Stays null until the first layout pass creates it; click branches that call it without a
     * null check rely on that pass having happened.
     */
    private SendControlThread sendControlThread;
    private GravityUtils gravityUtils;
    /**
     * Non-null exactly while gesture control is on: created after the unlock dialog succeeds and
     * nulled when gesture control is switched off or the screen is destroyed.
     */
    private DetectorHandThread detectorHandThread;
    /**
     * Created on the first voice switch-on and then kept, so later switch-ons only call start
     * again after an earlier suspend.
     */
    private SpeechRecognizerUtils speechRecognizerUtils;

    /**
     * Built during activity construction on the main thread, so the no-argument Handler binds to
     * that looper and every case runs on the UI thread, including the MSG_PHOTO and MSG_RECORD
     * messages from the detector thread it is handed to. Cases 2005, 2006, 2007 and
     * NOTIFY_CALIBRATION end the one-second pulses begun in onClick: each resets its value on
     * sendControlThread to 0 and re-enables the button that was disabled.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2004://首帧到达,背景淡出
                    // Fades the cover image from opaque to clear over one second; onCbData posts
                    // this once, guarded by the backgroundIv tag.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundIv, "alpha", 1.0f, 0.0f);
                    animator.setDuration(1000);
                    animator.start();
                    break;
                case 2005://起飞结束
                    // The take-off value held at 1 during the pulse is cleared, and the next
                    // fly/land press will land.
                    isToFly = false;
                    sendControlThread.setToFlyValue(0);
                    ViewUtils.setEnabledByAlpha(flyLandBtn, true);
                    break;
                case 2006://降落结束
                    // Landing pulse over; the next fly/land press will take off again.
                    isToFly = true;
                    sendControlThread.setToLandValue(0);
                    ViewUtils.setEnabledByAlpha(flyLandBtn, true);
                    break;
                case 2007://急停结束
                    if (sendControlThread != null) {
                        sendControlThread.setStopValue(0);
                    }
                    // Restores the normal stop image that was swapped in when stop was pressed.
                    stopBtn.setImageResource(R.drawable.ic_stop);
                    ViewUtils.setEnabledByAlpha(stopBtn, true);
                    break;
                case NOTIFY_PHOTO:
                    // Takes the same path as a manual press, so the 800 ms debounce in photograph
                    // still applies; the detector is rearmed only 3000 ms later.
                    photoBtn.callOnClick();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    if (detectorHandThread != null) {
                        // Turns action back on and resets both the current and the last hand to
                        // -1, so the detector starts with no remembered hand.
                        detectorHandThread.setAction(true);
                        detectorHandThread.setNowHand(-1);
                        detectorHandThread.setLastHand(-1);
                    }
                    break;
                case NOTIFY_TO_ROCKERVIEW_Y:
                    // 63 is the value this screen uses as the middle of the 0 to 127 rocker range.
                    directionTrv.setYV(63);
                    directionTrv.setXV(63);
                    break;
                case DetectorHandThread.MSG_PHOTO://手势拍照倒计时
                    SoundPoolUtil.play(getContext(), R.raw.countdown);
                    // Each tick shows the digit shrinking from 18 times its size to normal while
                    // fading out over 900 ms, inside the 1000 ms tick. fillAfter holds the faded
                    // end state until the next tick starts a new animation.
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18f, 1.0f, 18f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    animationSet.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(900);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    // A message without obj starts the count at 3. Trace: null gives "3", which
                    // vibrates and posts "2" after 1000 ms; "2" posts "1"; "1" falls to default
                    // and posts NOTIFY_PHOTO, so the photo comes about 3 seconds after the first
                    // message. Any other text also goes to default.
                    String text = (String) (msg.obj == null ? "3" : msg.obj);
                    handCountDownTv.setText(text);
                    handCountDownTv.startAnimation(animationSet);

                    // A fresh Message is needed because the one being handled is recycled by the
                    // looper once handleMessage returns.
                    Message message = new Message();
                    message.what = DetectorHandThread.MSG_PHOTO;
                    switch (text) {
                        case "3":
                            vibrate();
                            message.obj = "2";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        case "2":
                            message.obj = "1";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);
                            break;
                    }
                    break;
                case DetectorHandThread.MSG_RECORD://手势录像
                    // Goes through the video button, so one gesture starts recording and the next
                    // stops it, each followed by the same 3000 ms pause before detection resumes.
                    videoBtn.callOnClick();
                    vibrate();
                    SoundPoolUtil.play(getContext(), R.raw.video_rec);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
                case NOTIFY_CALIBRATION:
                    if (sendControlThread != null) {
                        sendControlThread.setCalibrationValue(0);
                    }
                    ViewUtils.setEnabledByAlpha(calibrationBtn, true);
                    break;
            }
        }
    };
    /**
     * While true, the direction rocker and the two side trim bars stay hidden even if their own
     * switches say shown.
     */
    private boolean isTrack = false;
    /**
     * Whether the trim bars are switched on; read by the track button to decide which trims to
     * restore.
     */
    private boolean isTrim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initView touches them, and the analysis listener is
        // registered last, so callbacks into data find the views ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);
        initView();
        MyApplication.getInstance().setAnalysisListener(this);
    }


    @Override
    protected void onDestroy() {
        // Cancels the worker threads, stops the recognizer and unregisters as analysis listener,
        // so the application stops calling into this finished screen.
        super.onDestroy();
        if (sendControlThread != null) {
            sendControlThread.cancel();
        }
        MyApplication.getInstance().setAnalysisListener(null);
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }
        if (speechRecognizerUtils != null) {
            speechRecognizerUtils.stop();
            speechRecognizerUtils = null;
        }
        // initView sets this tag to false, so the cast never meets null; gravity control is closed
        // only if it was switched on.
        if ((boolean) gravityBtn.getTag()) {
            gravityUtils.closeGravityControl();
        }
    }

    private void initView() {
        // Rockers and track pad share the 0 to 127 range, with 63 used elsewhere as the centre.
        gravityUtils = new GravityUtils(getContext());
        powerTrv.setMaxValue(127);
        directionTrv.setMaxValue(127);
        trackView.setMaxY(127);
        trackView.setMaxX(127);

        // View tags double as state flags: backgroundIv true means the cover has not faded yet,
        // videoBtn true while recording, gravityBtn true while gravity control runs. They must be
        // set here because onDestroy, onCbData, data and onClick cast them to boolean.
        backgroundIv.setTag(true);
        videoBtn.setTag(false);
        gravityBtn.setTag(false);

        // The global layout listener fires on every layout pass; the null check limits it to
        // building and starting a single SendControlThread, on the first pass.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (sendControlThread == null) {
                    sendControlThread = new SendControlThread(powerTrv, directionTrv,
                            upDownVtv, rotateHtv, leftRightHtv, trackView);
                    sendControlThread.start();
                }
            }
        });
    }

    //震动
    public void vibrate() {
        // Vibrates for 200 ms; skipped when the service is missing or the device has no vibrator.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }

    @Override
    public void onCbData(int type, byte[] dataBytes, int length) {
        super.onCbData(type, dataBytes, length);
        // Only the first callback of type 5 posts the fade, because the tag is cleared before
        // posting.
        if (type == 5 && (boolean) backgroundIv.getTag()) {
            backgroundIv.setTag(false);
            myHandler.sendEmptyMessage(2004);
        }
    }

    @Override
    public void data(int type, byte[] dataBytes) {
        // Routes commands from the application's analysis callback into the same photo and record
        // paths the buttons use; other types are ignored.
        switch (type) {
            case 2008://拍照
                photograph();
                break;
            case 2009://切换录像
                // Asks for the opposite of the recording state held in the video button's tag.
                record(!(boolean) videoBtn.getTag());
                break;
            case 2010://开始录像
                record(true);
                break;
            case 2011://停止录像
                record(false);
                break;
        }
    }

    @Override
    public void onUpdateFrame(byte[] data, int width, int height) {
        super.onUpdateFrame(data, width, height);
        // Only while gesture control is on, each frame goes to the detector together with the
        // current recording flag.
        if (detectorHandThread != null) {
            detectorHandThread.setYuvInfo(data, width, height);
            detectorHandThread.setRecording((Boolean) videoBtn.getTag());
        }
    }

    @OnClick({R.id.album_btn, R.id.back_btn, R.id.btn_audio, R.id.btn_gesture, R.id.calibration_btn,
            R.id.control_btn, R.id.control_switch_btn, R.id.fly_land_btn, R.id.gravity_btn,
            R.id.btn_track, R.id.no_head_btn, R.id.photo_btn, R.id.rev_btn, R.id.speed_btn,
            R.id.stop_btn, R.id.tools_btn, R.id.video_btn, R.id.show_trim_btn, R.id.vr_btn})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.album_btn:
                // Opens the media screen on the save folder, passing this class, and then closes
                // this screen.
                Intent intent = MediaActivity.intent(getContext(), ControlActivity.class, MyApplication.SAVE_PATH);
                startActivity(intent);
                finish();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_audio:
                // isVoice true means voice control is off right now and this press turns it on.
                if (isVoice) {
                    btnAudio.setBackgroundResource(R.drawable.ic_audio_press);
                    if (speechRecognizerUtils == null) {
                        try {
                            speechRecognizerUtils = new SpeechRecognizerUtils(getApplicationContext());
                            speechRecognizerUtils.setResultListener(resultListener);
                        } catch (IOException e) {
                            // Without the words file voice control stays off.
                            e.printStackTrace();
                            btnAudio.setBackgroundResource(R.drawable.ic_audio);
                            // Leaving the switch here keeps isVoice true and the recognizer null,
                            // so the next press tries to create it again.
                            break;
                        }
                    }
                    speechRecognizerUtils.start();
                    // From now on the same button switches voice off.
                    isVoice = false;
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.hint_text);
                } else {
                    btnAudio.setBackgroundResource(R.drawable.ic_audio);
                    hintText.setVisibility(View.GONE);
                    // Returns the direction rocker to the middle, so a pending voice move does not
                    // keep it pushed after voice is off.
                    directionTrv.setXV(63);
                    directionTrv.setYV(63);
                    if (speechRecognizerUtils != null) {
                        speechRecognizerUtils.suspend();
                    }
                    isVoice = true;
                }
                break;
            case R.id.btn_gesture:
                // Gesture control starts only after the user slides the dialog to unlock; pressing
                // again while it runs stops and drops the thread.
                if (detectorHandThread == null) {
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(getDetectorHandDialogTitle(), 13);
                    dialog.setMessage(R.string.detector_hand_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            // Video output is switched on before the detector starts and switched
                            // off again when gesture control ends.
                            setOutputVideo(true);
                            btnGesture.setBackgroundResource(R.drawable.ic_gesture_press);
                            detectorHandThread = new DetectorHandThread(myHandler);
                            detectorHandThread.start();
                        }
                    });
                    dialog.show();
                } else {
                    btnGesture.setBackgroundResource(R.drawable.ic_gesture);
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    setOutputVideo(false);
                }
                break;
            case R.id.btn_track:
                // The track pad takes the place of the direction rocker and the side trim bars.
                // The rocker is hidden or restored only when powerTrv shows the rockers are on,
                // and the trims only when isTrim is set.
                isTrack = !isTrack;
                if (isTrack) {
                    trackView.setVisibility(View.VISIBLE);
                    if (ViewUtils.isVisible(powerTrv)) {
                        directionTrv.setVisibility(View.INVISIBLE);
                    }
                    if (isTrim) {
                        leftRightHtv.setVisibility(View.INVISIBLE);
                        upDownVtv.setVisibility(View.INVISIBLE);
                    }
                } else {
                    trackView.setVisibility(View.INVISIBLE);
                    if (ViewUtils.isVisible(powerTrv)) {
                        directionTrv.setVisibility(View.VISIBLE);
                    }
                    if (isTrim) {
                        leftRightHtv.setVisibility(View.VISIBLE);
                        upDownVtv.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.calibration_btn:
                // Calibration pulse: the value is set to 1 and the button is disabled, then
                // NOTIFY_CALIBRATION resets it to 0 and re-enables the button 1000 ms later.
                sendControlThread.setCalibrationValue(1);
                ViewUtils.setEnabledByAlpha(calibrationBtn, false);
                myHandler.sendEmptyMessageDelayed(NOTIFY_CALIBRATION, 1000);
                break;
            case R.id.control_btn:
                // powerTrv visibility stands for both rockers, which are always shown or hidden
                // together.
                if (ViewUtils.isVisible(powerTrv)) {
                    powerTrv.setVisibility(View.INVISIBLE);
                    directionTrv.setVisibility(View.INVISIBLE);
                } else {
                    powerTrv.setVisibility(View.VISIBLE);
                    directionTrv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.control_switch_btn:
                // Both alignment rules are removed first so only the one added below stays. Hand
                // mode pins the vertical trim bar to the start side with a 35 dp left margin;
                // normal mode pins it to the right with a 35 dp right margin.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) upDownVtv.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                handMode = !handMode;
                if (handMode) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    layoutParams.leftMargin = ViewUtils.dp2px(this, 35.0f);
                    // Rocker backgrounds change with the mode, and sendControlThread learns the
                    // mode through setReverseHand.
                    powerTrv.setBgBmp(R.drawable.img_rocker_power_bg2);
                    directionTrv.setBgBmp(R.drawable.img_rocker_direction_bg2);
                    controlSwitchBtn.setBackgroundResource(R.drawable.ic_control_switch_1);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.rightMargin = ViewUtils.dp2px(this, 35.0f);
                    powerTrv.setBgBmp(R.drawable.img_rocker_power_bg);
                    directionTrv.setBgBmp(R.drawable.img_rocker_direction_bg);
                    controlSwitchBtn.setBackgroundResource(R.drawable.ic_control_switch_2);
                }
                sendControlThread.setReverseHand(handMode);
                // Setting the params again makes the layout apply the changed rules.
                upDownVtv.setLayoutParams(layoutParams);
                break;
            case R.id.fly_land_btn:
                // isToFly picks take-off or landing, and it flips only when 2005 or 2006 ends the
                // pulse; the button stays disabled until then, so a second press cannot start
                // another pulse.
                if (isToFly) {
                    sendControlThread.setToFlyValue(1);
                    ViewUtils.setEnabledByAlpha(flyLandBtn, false);
                    myHandler.sendEmptyMessageDelayed(2005, 1000);
                } else {
                    sendControlThread.setToLandValue(1);
                    ViewUtils.setEnabledByAlpha(flyLandBtn, false);
                    myHandler.sendEmptyMessageDelayed(2006, 1000);
                }
                break;
            case R.id.gravity_btn:
                // The tag flips on only if gravity control really starts, so on an unsupported
                // device it stays false and the next press tries again. Switching off gives manual
                // control back and centres the rocker's ball.
                boolean isStartGravity = !(boolean) gravityBtn.getTag();
                if (isStartGravity) {
                    if (gravityUtils.startGravityControl(directionTrv)) {
                        directionTrv.setManual(false);
                        gravityBtn.setTag(isStartGravity);
                    } else {
                        showToast("device not support gravity");
                    }
                } else {
                    gravityUtils.closeGravityControl();
                    directionTrv.setManual(true);
                    directionTrv.centreBall();
                    gravityBtn.setTag(isStartGravity);
                }
                break;
            case R.id.no_head_btn:
                // The no-head value toggles between 0 and 1, and the button image follows it.
                if (sendControlThread.getNoHeadValue() == 0) {
                    sendControlThread.setNoHeadValue(1);
                    noHeadBtn.setImageResource(R.drawable.ic_no_head_press);
                } else {
                    sendControlThread.setNoHeadValue(0);
                    noHeadBtn.setImageResource(R.drawable.ic_no_head);
                }
                break;
            case R.id.photo_btn:
                photograph();
                break;
            case R.id.rev_btn:
                FunctionUtils.switchRev();
                break;
            case R.id.show_trim_btn:
                // The rotation trim always shows, but the up/down and left/right trims show only
                // while the track pad is hidden; switching off hides all three.
                isTrim = !isTrim;
                if (isTrim) {
                    if (!isTrack) {
                        upDownVtv.setVisibility(View.VISIBLE);
                        leftRightHtv.setVisibility(View.VISIBLE);
                    }
                    rotateHtv.setVisibility(View.VISIBLE);
                } else {
                    upDownVtv.setVisibility(View.INVISIBLE);
                    rotateHtv.setVisibility(View.INVISIBLE);
                    leftRightHtv.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.speed_btn:
                // Speed cycles 0, 1, 2 and back to 0; any value other than 0 or 1 resets to 0.
                if (sendControlThread.getSpeedValue() == 0) {
                    sendControlThread.setSpeedValue(1);
                    speedBtn.setImageResource(R.drawable.ic_speed_2);
                } else if (1 == sendControlThread.getSpeedValue()) {
                    sendControlThread.setSpeedValue(2);
                    speedBtn.setImageResource(R.drawable.ic_speed_3);
                } else {
                    sendControlThread.setSpeedValue(0);
                    speedBtn.setImageResource(R.drawable.ic_speed_1);
                }
                break;
            case R.id.stop_btn:
                // Same pulse as calibration: stop is held at 1, with the pressed image and a
                // disabled button, until 2007 clears it 1000 ms later.
                sendControlThread.setStopValue(1);
                stopBtn.setImageResource(R.drawable.ic_stop_press);
                ViewUtils.setEnabledByAlpha(stopBtn, false);
                myHandler.sendEmptyMessageDelayed(2007, 1000);
                break;
            case R.id.tools_btn:
                // The left panel's visibility decides the state of both side panels.
                if (ViewUtils.isVisible(functionLeftLayout)) {
                    functionLeftLayout.setVisibility(View.GONE);
                    functionRightLayout.setVisibility(View.GONE);
                } else {
                    functionLeftLayout.setVisibility(View.VISIBLE);
                    functionRightLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.video_btn:
                record(!(boolean) videoBtn.getTag());
                break;
            case R.id.vr_btn:
                FunctionUtils.switchRvMode(null);
                break;
        }
    }

    /**
     * A request within 800 ms of the last accepted one is dropped. Example: accepted at 10000, a
     * request at 10700 differs by 700 and is ignored, while one at 10801 passes and becomes the
     * new mark. The shutter sound plays only when the capture reports success.
     */
    private void photograph() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - mPhotographLastTime > 800) {
            mPhotographLastTime = currentTimeMillis;
            FunctionUtils.photograph(this, new OnPhotographListener() {
                @Override
                public void onSuccess() {
                    SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                }
            });
        }
    }

    /**
     * The video button's tag and the chronometer change only in the start and stop callbacks, so
     * the tag follows the reported state, not the request. Setting the base to elapsedRealtime
     * makes the shown time start at zero.
     */
    public void record(boolean isRecord) {
        FunctionUtils.record(this, false, isRecord, new FunctionUtils.OnRecordListener() {
            @Override
            public void onStart() {
                videoBtn.setTag(true);
                videoTimeChronometer.setVisibility(View.VISIBLE);
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
            }

            @Override
            public void onStop() {
                videoBtn.setTag(false);
                videoTimeChronometer.stop();
                videoTimeChronometer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each movement command pushes one axis of a rocker to an end of its 0 to 127 range, with the
     * other axis at 63. NOTIFY_TO_ROCKERVIEW_Y then recentres the direction rocker 1000 ms later,
     * giving a one-second nudge.
     */
    SpeechRecognizerUtils.ResultListener resultListener = new SpeechRecognizerUtils.ResultListener() {
        @Override
        public void onResult(VoiceEnum result) {
            switch (result) {
                case FOR_WARD:
                    // Forward and backward use the direction rocker in normal mode and the power
                    // rocker in hand mode; left and right always use the direction rocker.
                    if (!handMode) {
                        directionTrv.setYV(127);
                        directionTrv.setXV(63);
                    } else {
                        powerTrv.setYV(127);
                        powerTrv.setXV(63);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                    break;
                case BACK_WARD:
                    if (!handMode) {
                        directionTrv.setYV(0);
                        directionTrv.setXV(63);
                    } else {
                        powerTrv.setYV(0);
                        powerTrv.setXV(63);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                    break;
                case LEFT:
                    directionTrv.setXV(0);
                    directionTrv.setYV(63);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                    break;
                case RIGHT:
                    directionTrv.setXV(127);
                    directionTrv.setYV(63);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                    break;
                case FLY:
                    // Same one-second pulse as the fly/land button but not gated by isToFly; the
                    // 2005 or 2006 message that follows still updates isToFly.
                    sendControlThread.setToFlyValue(1);
                    ViewUtils.setEnabledByAlpha(flyLandBtn, false);
                    myHandler.sendEmptyMessageDelayed(2005, 1000);
                    break;
                case LAND:
                    sendControlThread.setToLandValue(1);
                    ViewUtils.setEnabledByAlpha(flyLandBtn, false);
                    myHandler.sendEmptyMessageDelayed(2006, 1000);
                    break;
                case STOP:
                    // Stop only recentres the direction rocker, after 500 ms.
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 500);
                    break;
            }
        }
    };

    /**
     * Builds the gesture dialog title in the device language and covers each nine-character
     * placeholder, [BITMAP0] and [BITMAP1], with an image span of the matching hand picture. Each
     * text holds both placeholders, so indexOf finds them; editing the text must keep them, or
     * setSpan receives a start of -1.
     */
    public CharSequence getDetectorHandDialogTitle() {
        Bitmap bitmap0 = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_detector_hand_type_0);
        Bitmap bitmap1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_detector_hand_type_1);
        ImageSpan imageSpan0 = new ImageSpan(getContext(), bitmap0);
        ImageSpan imageSpan1 = new ImageSpan(getContext(), bitmap1);
        String msg = (AppUtils.isChinese() ?
                "温馨提示:\n请在光线充足,摄像头顺光,3米范围内操作.右手[BITMAP0]为录像,右手[BITMAP1]为拍照" :
                "Tip:\nPlease make a [BITMAP0] gesture with your right hand for recording a video, a [BITMAP1] gesture for taking a photo within 3m under a light-filled circumstance.");
        int index0 = msg.indexOf("[BITMAP0]");
        int index1 = msg.indexOf("[BITMAP1]");
        SpannableString spannableString = new SpannableString(msg);
        spannableString.setSpan(imageSpan0, index0, index0 + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(imageSpan1, index1, index1 + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
