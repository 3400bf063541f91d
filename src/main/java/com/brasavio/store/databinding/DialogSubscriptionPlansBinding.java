/*
 * Wraps a NestedScrollView as a ViewBinding root and returns it from getRoot. Its private
 * constructor keeps instance creation within this class.
 */
package com.brasavio.store.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class DialogSubscriptionPlansBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  private DialogSubscriptionPlansBinding(@NonNull NestedScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }
}
