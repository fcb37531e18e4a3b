package com.galvovo.hs.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovo.hs.R;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;

/**
 * Binds HelpImagePageActivity's views (no click handlers: the activity sets its own), and clears
 * them again in unbind().
 */
public class HelpImagePageActivity_ViewBinding implements Unbinder {
  private HelpImagePageActivity target;

  @UiThread
  public HelpImagePageActivity_ViewBinding(HelpImagePageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpImagePageActivity_ViewBinding(HelpImagePageActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    target.contentVp = Utils.findRequiredViewAsType(source, R.id.content_vp, "field 'contentVp'", ViewPager.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.indicatorView, "field 'indicatorView'", IndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpImagePageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.contentVp = null;
    target.indicatorView = null;
  }
}
