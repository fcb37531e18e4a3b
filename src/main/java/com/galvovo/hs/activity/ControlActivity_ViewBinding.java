/*
 * Connects a ControlActivity to its layout. The two-argument constructor finds each required view
 * by resource id, checks it against the declared widget class and stores it in the activity's
 * field. The buttons also get a debouncing click listener that forwards to the activity's single
 * onClick(View), and those views are kept in this object's own fields so unbind can detach the
 * listeners later. The constructor must run on the UI thread once the activity's content is in
 * place, because every lookup is required and fails otherwise. unbind may be called once;
 * afterwards both the activity's view fields and this object's references are null.
 */
package com.galvovo.hs.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.galvovo.hs.R;
import com.galvovo.hs.widet.TelloRockerView;

public class ControlActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private ControlActivity target;

  /**
   * Kept only so unbind can remove this button's click listener, since the activity's own backBtn
   * field is cleared separately; every other ...ClickView field below follows the same pattern.
   */
  private View backBtnClickView;

  private View flyLandBtnClickView;

  private View speedBtnClickView;

  private View noHeadBtnClickView;

  private View calibrationBtnClickView;

  private View controlBtnClickView;

  private View stopBtnClickView;

  private View albumBtnClickView;

  private View videoBtnClickView;

  private View photoBtnClickView;

  private View toolsBtnClickView;

  private View revBtnClickView;

  private View vrBtnClickView;

  private View controlSwitchBtnClickView;

  private View gravityBtnClickView;

  private View showTrimBtnClickView;

  private View btnTrackClickView;

  private View btnGestureClickView;

  private View btnAudioClickView;

  /**
   * Binds against the activity window's decor view, which contains the content view, so every id
   * in the activity layout can be found from it.
   */
  @UiThread
  public ControlActivity_ViewBinding(ControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root searched for each id. If an id is absent or has the wrong class, Utils
   * throws and binding stops partway, with the fields assigned before that point left set.
   */
  @UiThread
  public ControlActivity_ViewBinding(final ControlActivity target, View source) {
    this.target = target;

    // One scratch variable is reused for every click-bound lookup, and its value is copied into
    // the matching ...ClickView field before it is overwritten.
    View view;
    // The description string is used only in the exception message when the id is missing; it
    // names both the field and the onClick method that depend on that view.
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
    // castView checks that the found view is a CustomButton before assigning it, so a mismatch in
    // the layout fails here at bind time rather than at first use.
    target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    backBtnClickView = view;
    // DebouncingOnClickListener drops a second click that arrives before the main thread has
    // processed the first, so a quick double tap on a button reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every button routes to the same onClick(View), so the activity has to tell the buttons
        // apart itself, for example by v.getId(). A button bound this way needs matching handling
        // there.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fly_land_btn, "field 'flyLandBtn' and method 'onClick'");
    target.flyLandBtn = Utils.castView(view, R.id.fly_land_btn, "field 'flyLandBtn'", CustomButton.class);
    flyLandBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.speed_btn, "field 'speedBtn' and method 'onClick'");
    target.speedBtn = Utils.castView(view, R.id.speed_btn, "field 'speedBtn'", CustomButton.class);
    speedBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.no_head_btn, "field 'noHeadBtn' and method 'onClick'");
    target.noHeadBtn = Utils.castView(view, R.id.no_head_btn, "field 'noHeadBtn'", CustomButton.class);
    noHeadBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.calibration_btn, "field 'calibrationBtn' and method 'onClick'");
    target.calibrationBtn = Utils.castView(view, R.id.calibration_btn, "field 'calibrationBtn'", CustomButton.class);
    calibrationBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.control_btn, "field 'controlBtn' and method 'onClick'");
    target.controlBtn = Utils.castView(view, R.id.control_btn, "field 'controlBtn'", CustomButton.class);
    controlBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_btn, "field 'stopBtn' and method 'onClick'");
    target.stopBtn = Utils.castView(view, R.id.stop_btn, "field 'stopBtn'", CustomButton.class);
    stopBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.album_btn, "field 'albumBtn' and method 'onClick'");
    target.albumBtn = Utils.castView(view, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    albumBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_btn, "field 'videoBtn' and method 'onClick'");
    target.videoBtn = Utils.castView(view, R.id.video_btn, "field 'videoBtn'", CustomButton.class);
    videoBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_btn, "field 'photoBtn' and method 'onClick'");
    target.photoBtn = Utils.castView(view, R.id.photo_btn, "field 'photoBtn'", CustomButton.class);
    photoBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tools_btn, "field 'toolsBtn' and method 'onClick'");
    target.toolsBtn = Utils.castView(view, R.id.tools_btn, "field 'toolsBtn'", CustomButton.class);
    toolsBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rev_btn, "field 'revBtn' and method 'onClick'");
    target.revBtn = Utils.castView(view, R.id.rev_btn, "field 'revBtn'", CustomButton.class);
    revBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vr_btn, "field 'vrBtn' and method 'onClick'");
    target.vrBtn = Utils.castView(view, R.id.vr_btn, "field 'vrBtn'", CustomButton.class);
    vrBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views that need only a reference and no listener use findRequiredViewAsType, which does the
    // lookup and the type check in one call and keeps no ...ClickView copy.
    target.functionLeftLayout = Utils.findRequiredViewAsType(source, R.id.function_left_layout, "field 'functionLeftLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.control_switch_btn, "field 'controlSwitchBtn' and method 'onClick'");
    target.controlSwitchBtn = Utils.castView(view, R.id.control_switch_btn, "field 'controlSwitchBtn'", CustomButton.class);
    controlSwitchBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.gravity_btn, "field 'gravityBtn' and method 'onClick'");
    target.gravityBtn = Utils.castView(view, R.id.gravity_btn, "field 'gravityBtn'", CustomButton.class);
    gravityBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.show_trim_btn, "field 'showTrimBtn' and method 'onClick'");
    target.showTrimBtn = Utils.castView(view, R.id.show_trim_btn, "field 'showTrimBtn'", CustomButton.class);
    showTrimBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.functionRightLayout = Utils.findRequiredViewAsType(source, R.id.function_right_layout, "field 'functionRightLayout'", LinearLayout.class);
    target.backgroundIv = Utils.findRequiredViewAsType(source, R.id.background_iv, "field 'backgroundIv'", ImageView.class);
    // upDownVtv is checked against VerticalTrimView and the next two fields against TrimView. The
    // class named here must match the element in the layout, or binding throws.
    target.upDownVtv = Utils.findRequiredViewAsType(source, R.id.up_down_vtv, "field 'upDownVtv'", VerticalTrimView.class);
    target.rotateHtv = Utils.findRequiredViewAsType(source, R.id.rotate_htv, "field 'rotateHtv'", TrimView.class);
    target.leftRightHtv = Utils.findRequiredViewAsType(source, R.id.left_right_htv, "field 'leftRightHtv'", TrimView.class);
    // Both rocker fields use the same TelloRockerView class and are bound from distinct ids.
    target.powerTrv = Utils.findRequiredViewAsType(source, R.id.power_trv, "field 'powerTrv'", TelloRockerView.class);
    target.directionTrv = Utils.findRequiredViewAsType(source, R.id.direction_trv, "field 'directionTrv'", TelloRockerView.class);
    target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
    // The lookups do not depend on each other. The order of these blocks only decides which
    // missing id is reported first.
    view = Utils.findRequiredView(source, R.id.btn_track, "field 'btnTrack' and method 'onClick'");
    target.btnTrack = Utils.castView(view, R.id.btn_track, "field 'btnTrack'", CustomButton.class);
    btnTrackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gesture, "field 'btnGesture' and method 'onClick'");
    target.btnGesture = Utils.castView(view, R.id.btn_gesture, "field 'btnGesture'", CustomButton.class);
    btnGestureClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_audio, "field 'btnAudio' and method 'onClick'");
    target.btnAudio = Utils.castView(view, R.id.btn_audio, "field 'btnAudio'", CustomButton.class);
    btnAudioClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These are the final lookups. Once the constructor returns normally, every field that unbind
    // clears is non-null.
    target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
    target.hintText = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'hintText'", TextView.class);
    target.trackView = Utils.findRequiredViewAsType(source, R.id.track_view, "field 'trackView'", TrackView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local before the field is cleared, so the rest of the method can
    // still null the activity's view fields.
    ControlActivity target = this.target;
    // A second call finds target already null and throws IllegalStateException, so callers must
    // unbind exactly once for each binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the per-field work. If a later step throws, a repeated call
    // reports the bindings as cleared instead of running again.
    this.target = null;

    // These lines null the same set of activity fields the constructor filled. A view added in the
    // constructor needs a matching line here, or the activity keeps referencing it.
    target.backBtn = null;
    target.flyLandBtn = null;
    target.speedBtn = null;
    target.noHeadBtn = null;
    target.calibrationBtn = null;
    target.controlBtn = null;
    target.stopBtn = null;
    target.albumBtn = null;
    target.videoBtn = null;
    target.photoBtn = null;
    target.toolsBtn = null;
    target.revBtn = null;
    target.vrBtn = null;
    target.functionLeftLayout = null;
    target.controlSwitchBtn = null;
    target.gravityBtn = null;
    target.showTrimBtn = null;
    target.functionRightLayout = null;
    target.backgroundIv = null;
    target.upDownVtv = null;
    target.rotateHtv = null;
    target.leftRightHtv = null;
    target.powerTrv = null;
    target.directionTrv = null;
    target.videoTimeChronometer = null;
    target.btnTrack = null;
    target.btnGesture = null;
    target.btnAudio = null;
    target.handCountDownTv = null;
    target.hintText = null;
    target.trackView = null;

    // Each anonymous listener holds the final target, so the listener is removed first; otherwise
    // a view outliving unbind would still call into the activity. The field is then nulled to drop
    // this object's own reference.
    backBtnClickView.setOnClickListener(null);
    backBtnClickView = null;
    flyLandBtnClickView.setOnClickListener(null);
    flyLandBtnClickView = null;
    speedBtnClickView.setOnClickListener(null);
    speedBtnClickView = null;
    noHeadBtnClickView.setOnClickListener(null);
    noHeadBtnClickView = null;
    calibrationBtnClickView.setOnClickListener(null);
    calibrationBtnClickView = null;
    controlBtnClickView.setOnClickListener(null);
    controlBtnClickView = null;
    stopBtnClickView.setOnClickListener(null);
    stopBtnClickView = null;
    albumBtnClickView.setOnClickListener(null);
    albumBtnClickView = null;
    videoBtnClickView.setOnClickListener(null);
    videoBtnClickView = null;
    photoBtnClickView.setOnClickListener(null);
    photoBtnClickView = null;
    toolsBtnClickView.setOnClickListener(null);
    toolsBtnClickView = null;
    revBtnClickView.setOnClickListener(null);
    revBtnClickView = null;
    vrBtnClickView.setOnClickListener(null);
    vrBtnClickView = null;
    controlSwitchBtnClickView.setOnClickListener(null);
    controlSwitchBtnClickView = null;
    gravityBtnClickView.setOnClickListener(null);
    gravityBtnClickView = null;
    showTrimBtnClickView.setOnClickListener(null);
    showTrimBtnClickView = null;
    btnTrackClickView.setOnClickListener(null);
    btnTrackClickView = null;
    btnGestureClickView.setOnClickListener(null);
    btnGestureClickView = null;
    // This is the last listener removal. After the method returns, this binding holds no views and
    // no activity, and binding again needs a new instance.
    btnAudioClickView.setOnClickListener(null);
    btnAudioClickView = null;
  }
}
