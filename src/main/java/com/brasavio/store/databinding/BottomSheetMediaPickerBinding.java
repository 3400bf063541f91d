/*
 * Inflates the bottom_sheet_media_picker layout and wraps its LinearLayout root. No child views
 * are looked up, so the only failures are inflation itself or a root of another type failing the
 * cast.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brasavio.store.R;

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

  @NonNull
  public static BottomSheetMediaPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_media_picker, parent, false);
    // A null parent with attachToParent true throws here on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return new BottomSheetMediaPickerBinding((LinearLayout) root);
  }
}
