package com.brasavio.store.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes only the LinearLayout root; the constructor is private, so no child views are held here.
 */
public final class BottomSheetMediaPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private BottomSheetMediaPickerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
