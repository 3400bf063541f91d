package com.brasavio.store.databinding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The ImageView is itself the root; the private constructor stores nothing else.
 */
public final class ItemScreenshotViewpagerBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private ItemScreenshotViewpagerBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }
}
