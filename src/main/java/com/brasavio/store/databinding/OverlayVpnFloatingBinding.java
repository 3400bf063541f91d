/*
 * Wraps a FrameLayout as a ViewBinding root and returns it from getRoot. The private constructor
 * means only this class can build it.
 */
package com.brasavio.store.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class OverlayVpnFloatingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private OverlayVpnFloatingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
