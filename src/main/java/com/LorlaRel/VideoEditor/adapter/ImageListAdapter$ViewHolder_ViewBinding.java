/*
 * Wires an ImageListAdapter.ViewHolder to its row layout: four required views are looked up by id,
 * with img, edit and cont cast to their widget types. Both edit and cont get a debouncing listener
 * that calls the holder's single onClick. unbind may run once; it nulls the fields and removes
 * both listeners, and a second call throws IllegalStateException.
 */
package com.LorlaRel.VideoEditor.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LorlaRel.VideoEditor.R;

public class ImageListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ImageListAdapter.ViewHolder target;

  private View editView;

  private View contView;

  @UiThread
  public ImageListAdapter$ViewHolder_ViewBinding(final ImageListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    // The raw view is kept in editView so that unbind can clear its listener, while the cast
    // reference goes into the holder.
    view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onClick'");
    target.edit = Utils.castView(view, R.id.edit, "field 'edit'", TextView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cont, "field 'cont' and method 'onClick'");
    target.cont = Utils.castView(view, R.id.cont, "field 'cont'", CardView.class);
    contView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ivPro is only looked up and gets no click handling.
    target.ivPro = Utils.findRequiredView(source, R.id.ivPro, "field 'ivPro'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.edit = null;
    target.cont = null;
    target.ivPro = null;

    editView.setOnClickListener(null);
    editView = null;
    contView.setOnClickListener(null);
    contView = null;
  }
}
