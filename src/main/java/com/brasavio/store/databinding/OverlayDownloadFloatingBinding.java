/*
 * Inflates overlay_download_floating into a FrameLayout and wraps it. There are no child lookups,
 * so the binding is the root alone.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brasavio.store.R;

public final class OverlayDownloadFloatingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private OverlayDownloadFloatingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the overlay without a parent, as it is added to the WindowManager directly.
   */
  @NonNull
  public static OverlayDownloadFloatingBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_* attributes are ignored during inflation. Whoever adds
    // the view must therefore supply its own layout params.
    return new OverlayDownloadFloatingBinding(
        (FrameLayout) inflater.inflate(R.layout.overlay_download_floating, null, false));
  }
}
