/*
 * Binds views of the welcome screen layout to fields of WelcomeActivity and routes their clicks to
 * its onClick method. The constructor looks up each required view under a root view, stores some
 * in the activity's fields and keeps private references to the four clickable views. unbind later
 * uses those references to detach the listeners. A binding is meant to be unbound once; a second
 * unbind throws.
 */
package com.galvovo.hs.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvovo.hs.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  private View productNameView;
  private View tvFlyView;
  private View tvGalleryView;
  private View tvHelpView;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.versionTv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field 'versionTv'", TextView.class);
    // One lookup serves both the field and the click listener; castView then checks the type
    // against TextView.
    view = Utils.findRequiredView(source, R.id.product_name_tv, "field 'productNameTv' and method 'onClick'");
    target.productNameTv = Utils.castView(view, R.id.product_name_tv, "field 'productNameTv'", TextView.class);
    productNameView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding the clicked view to the
    // activity's single onClick handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.productIv = Utils.findRequiredViewAsType(source, R.id.product_iv, "field 'productIv'", ImageView.class);
    // tv_fly, tv_gallery and tv_help get no activity field; they are kept here only so unbind can
    // remove their listeners.
    view = Utils.findRequiredView(source, R.id.tv_fly, "method 'onClick'");
    tvFlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_gallery, "method 'onClick'");
    tvGalleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_help, "method 'onClick'");
    tvHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest means a repeated unbind hits the check above instead of
    // dereferencing nulled views.
    this.target = null;

    target.versionTv = null;
    target.productNameTv = null;
    target.productIv = null;

    // Removing the listeners drops the closures that capture target, so the views no longer hold
    // the activity.
    productNameView.setOnClickListener(null);
    productNameView = null;
    tvFlyView.setOnClickListener(null);
    tvFlyView = null;
    tvGalleryView.setOnClickListener(null);
    tvGalleryView = null;
    tvHelpView.setOnClickListener(null);
    tvHelpView = null;
  }
}
