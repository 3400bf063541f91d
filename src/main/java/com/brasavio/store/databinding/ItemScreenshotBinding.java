package com.brasavio.store.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * rootView is public here, so adapters can reach the FrameLayout directly as well as through
 * getRoot.
 */
public final class ItemScreenshotBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView screenshot;

  public ItemScreenshotBinding(@NonNull FrameLayout rootView, @NonNull ImageView screenshot) {
    this.rootView = rootView;
    this.screenshot = screenshot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
