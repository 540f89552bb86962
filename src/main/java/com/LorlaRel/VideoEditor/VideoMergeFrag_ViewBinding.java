/*
 * Binds VideoMergeFrag's annotated fields to views in the inflated layout and routes clicks on
 * four buttons to the fragment's onClick; it is created by the ButterKnife.bind call in
 * onCreateView. unbind reverses all of it, nulling the fields and detaching the listeners.
 */
package com.LorlaRel.VideoEditor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoMergeFrag_ViewBinding implements Unbinder {
  private VideoMergeFrag target;

  /**
   * The clickable views are kept so unbind can remove their listeners after the fragment fields
   * are cleared.
   */
  private View fabBackView;

  private View fabDoneView;

  private View fabResetView;

  private View ivPlayPauseView;

  @UiThread
  public VideoMergeFrag_ViewBinding(final VideoMergeFrag target, View source) {
    this.target = target;

    target.flMain = Utils.findRequiredViewAsType(source, R.id.flMain, "field 'flMain'", FrameLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.sbVideoHandler = Utils.findRequiredViewAsType(source, R.id.sbVideoHandler, "field 'sbVideoHandler'", SeekBar.class);
    target.tvProgressTime = Utils.findRequiredViewAsType(source, R.id.tvProgressTime, "field 'tvProgressTime'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fabBack, "field 'fabBack' and method 'onClick'");
    target.fabBack = Utils.castView(view, R.id.fabBack, "field 'fabBack'", ImageView.class);
    fabBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fabDone, "field 'fabDone' and method 'onClick'");
    target.fabDone = Utils.castView(view, R.id.fabDone, "field 'fabDone'", ImageView.class);
    fabDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fabReset, "field 'fabReset' and method 'onClick'");
    target.fabReset = Utils.castView(view, R.id.fabReset, "field 'fabReset'", ImageView.class);
    fabResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivPro = Utils.findRequiredViewAsType(source, R.id.ivPro, "field 'ivPro'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivPlayPause, "field 'ivPlayPause' and method 'onClick'");
    target.ivPlayPause = Utils.castView(view, R.id.ivPlayPause, "field 'ivPlayPause'", ImageView.class);
    ivPlayPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivBlurBg = Utils.findRequiredViewAsType(source, R.id.ivBlurBg, "field 'ivBlurBg'", ImageView.class);
    target.videolayout = Utils.findRequiredViewAsType(source, R.id.videolayout, "field 'videolayout'", RecyclerView.class);
  }

  /**
   * May run only once; a second call throws IllegalStateException because target has already been
   * cleared. It nulls every bound field and listener so the fragment and binding stop holding the
   * views.
   */
  @Override
  @CallSuper
  public void unbind() {
    VideoMergeFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flMain = null;
    target.videoView = null;
    target.sbVideoHandler = null;
    target.tvProgressTime = null;
    target.tvDuration = null;
    target.fabBack = null;
    target.fabDone = null;
    target.fabReset = null;
    target.ivPro = null;
    target.tvTitle = null;
    target.ivPlayPause = null;
    target.ivBlurBg = null;
    target.videolayout = null;

    fabBackView.setOnClickListener(null);
    fabBackView = null;
    fabDoneView.setOnClickListener(null);
    fabDoneView = null;
    fabResetView.setOnClickListener(null);
    fabResetView = null;
    ivPlayPauseView.setOnClickListener(null);
    ivPlayPauseView = null;
  }
}
