/*
 * Holds a MaterialCardView root for a ViewBinding and hands it back from getRoot. No child views
 * are kept, and the private constructor limits creation to this class.
 */
package com.brasavio.store.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

public final class DialogFreeVipOfferBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  private DialogFreeVipOfferBinding(@NonNull MaterialCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }
}
