/*
 * Wires CameraActivity's views for ButterKnife: bind looks up each required view by id, stores it
 * in the activity's field, and routes clicks on both buttons to onViewClicked; unbind clears the
 * stored fields.
 */
package com.jalribex.shouhuan;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.flurgle.camerakit.CameraView;
import com.jstyle.nologin.smarttop.R;

public class CameraActivity$$ViewBinder<T extends CameraActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.camera, "field 'camera'");
    target.camera = finder.castView(view, R.id.camera, "field 'camera'");
    view = finder.findRequiredView(source, R.id.bt_change, "field 'btChange' and method 'onViewClicked'");
    target.btChange = finder.castView(view, R.id.bt_change, "field 'btChange'");
    // Debouncing listener, so a rapid second tap is dropped before it reaches onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_preview, "field 'ivPreview'");
    target.ivPreview = finder.castView(view, R.id.iv_preview, "field 'ivPreview'");
    // Looked up only to attach its click listener; no field holds this view, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.iv_camera_start, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.camera = null;
    target.btChange = null;
    target.ivPreview = null;
  }
}
