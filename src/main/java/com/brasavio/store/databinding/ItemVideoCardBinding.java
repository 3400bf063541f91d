/*
 * Checks that a video card view contains its wrapper card, button, quiet button and three text
 * views, then keeps only the MaterialCardView root. bind is the only factory: it verifies each id
 * in turn and throws, naming the first id that is absent.
 */
package com.brasavio.store.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brasavio.store.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ItemVideoCardBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  /**
   * Only rootView is stored. The six child arguments are accepted but not kept, so callers that
   * need them must find them again from getRoot.
   */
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

  @NonNull
  public static ItemVideoCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order matters only for the error message. If both button and titleText are absent,
      // the message names button because it is checked first.
      id = R.id.videoWrapper;
      MaterialCardView videoWrapper = ViewBindings.findChildViewById(rootView, id);
      if (videoWrapper == null) {
        break missingId;
      }

      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.quietButton;
      ImageView quietButton = ViewBindings.findChildViewById(rootView, id);
      if (quietButton == null) {
        break missingId;
      }

      id = R.id.authorText;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.timeAgoText;
      TextView timeAgoText = ViewBindings.findChildViewById(rootView, id);
      if (timeAgoText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ItemVideoCardBinding((MaterialCardView) rootView, videoWrapper, button, quietButton, authorText, timeAgoText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
