package com.brasavio.store.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Binds a video card; getRoot returns the MaterialCardView passed as the first constructor
 * argument, and no other argument is stored.
 */
public final class ItemVideoCardBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  public ItemVideoCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView videoWrapper, @NonNull MaterialButton button,
      @NonNull ImageView quietButton, @NonNull TextView authorText,
      @NonNull TextView timeAgoText, @NonNull TextView titleText) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }
}
