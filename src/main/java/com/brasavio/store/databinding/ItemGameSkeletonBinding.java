/*
 * Holds a FrameLayout as a ViewBinding root and returns it from getRoot. The constructor is
 * private, so only this class can create one.
 */
package com.brasavio.store.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemGameSkeletonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemGameSkeletonBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
