/*
 * Connects SettingsFrag to its inflated layout. The constructor looks up each view by id, casts it
 * into the fragment's fields, and attaches click listeners that forward to SettingsFrag.onClick.
 * Six views get listeners: the three fab buttons and the three ratio containers, each kept in a
 * private field so unbind can detach it. unbind nulls every view field on the fragment and removes
 * those listeners; a second call throws because the first cleared target.
 */
package com.LorlaRel.VideoEditor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsFrag_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null marks the bindings as released.
   */
  private SettingsFrag target;

  /**
   * The six view fields hold the clicked views only so unbind can remove their listeners.
   */
  private View view2131296373;

  private View view2131296374;

  private View view2131296375;

  private View view2131296335;

  private View view2131296336;

  private View view2131296337;

  /**
   * Utils.findRequiredView throws when an id is missing from source; the description string names
   * the field and method in that error.
   */
  @UiThread
  public SettingsFrag_ViewBinding(final SettingsFrag target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fabBack, "field 'fabBack' and method 'onClick'");
    target.fabBack = Utils.castView(view, R.id.fabBack, "field 'fabBack'", ImageView.class);
    view2131296373 = view;
    // DebouncingOnClickListener ignores further clicks on debounced views until the main thread
    // has handled the current one, so rapid taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fabDone, "field 'fabDone' and method 'onClick'");
    target.fabDone = Utils.castView(view, R.id.fabDone, "field 'fabDone'", ImageView.class);
    view2131296374 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fabReset, "field 'fabReset' and method 'onClick'");
    target.fabReset = Utils.castView(view, R.id.fabReset, "field 'fabReset'", ImageView.class);
    view2131296375 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.swBlurBg = Utils.findRequiredViewAsType(source, R.id.swBlurBg, "field 'swBlurBg'", SwitchCompat.class);
    target.ivLandscape = Utils.findRequiredViewAsType(source, R.id.ivLandscape, "field 'ivLandscape'", ImageView.class);
    target.ivVertical = Utils.findRequiredViewAsType(source, R.id.ivVertical, "field 'ivVertical'", ImageView.class);
    target.ivSquare = Utils.findRequiredViewAsType(source, R.id.ivSquare, "field 'ivSquare'", ImageView.class);
    target.tvLandscape = Utils.findRequiredViewAsType(source, R.id.tvLandscape, "field 'tvLandscape'", TextView.class);
    target.tvVertical = Utils.findRequiredViewAsType(source, R.id.tvVertical, "field 'tvVertical'", TextView.class);
    target.tvSquare = Utils.findRequiredViewAsType(source, R.id.tvSquare, "field 'tvSquare'", TextView.class);
    target.rvColors = Utils.findRequiredViewAsType(source, R.id.rvColors, "field 'rvColors'", RecyclerView.class);
    // viewDisable is taken as a plain View, so no type cast is needed.
    target.viewDisable = Utils.findRequiredView(source, R.id.viewDisable, "field 'viewDisable'");
    // The ratio containers have no field in SettingsFrag; they are looked up only to attach click
    // listeners.
    view = Utils.findRequiredView(source, R.id.contLandscape, "method 'onClick'");
    view2131296335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.contSquare, "method 'onClick'");
    view2131296336 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.contVertical, "method 'onClick'");
    view2131296337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the view fields first and the listeners after. The six listener fields cannot be null
   * here because the constructor assigned all of them, and the target check stops a second pass.
   */
  @Override
  @CallSuper
  public void unbind() {
    SettingsFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fabBack = null;
    target.fabDone = null;
    target.fabReset = null;
    target.tvTitle = null;
    target.swBlurBg = null;
    target.ivLandscape = null;
    target.ivVertical = null;
    target.ivSquare = null;
    target.tvLandscape = null;
    target.tvVertical = null;
    target.tvSquare = null;
    target.rvColors = null;
    target.viewDisable = null;

    view2131296373.setOnClickListener(null);
    view2131296373 = null;
    view2131296374.setOnClickListener(null);
    view2131296374 = null;
    view2131296375.setOnClickListener(null);
    view2131296375 = null;
    view2131296335.setOnClickListener(null);
    view2131296335 = null;
    view2131296336.setOnClickListener(null);
    view2131296336 = null;
    view2131296337.setOnClickListener(null);
    view2131296337 = null;
  }
}
