package com.brasavio.store.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes only the LinearLayout root; no child views are held by this binding.
 */
public final class ItemGameRankedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemGameRankedBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
