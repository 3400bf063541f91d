/*
 * Binds item_screenshot_viewpager, whose root is itself an ImageView. The binding is just that
 * view, with no child lookups.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.brasavio.store.R;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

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

  @NonNull
  public static ItemScreenshotViewpagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_screenshot_viewpager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScreenshotViewpagerBinding bind(@NonNull View rootView) {
    // A null root would otherwise pass the cast and leave the binding holding null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not an ImageView fails here with a ClassCastException.
    return new ItemScreenshotViewpagerBinding((ImageView) rootView);
  }
}
