/*
 * Holds direct references to the views of one chat message row: a bubble holding a username,
 * message text and time, and an image card with an image. The static bind method looks up each
 * child below an existing root and builds the binding, or stops at the first view it cannot find.
 * There is no inflate method here, so the caller must inflate the layout and pass in its root.
 * Every field is set once in the constructor and never changes.
 */
package com.brasavio.store.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasavio.store.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemChatMessageBinding implements ViewBinding {
  /**
   * Unlike the other bindings, the root is a public field here; getRoot returns this same view.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout bubble;

  @NonNull
  public final TextView username;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView time;

  @NonNull
  public final MaterialCardView imageCard;

  @NonNull
  public final ImageView ivMessageImage;

  public ItemChatMessageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bubble,
      @NonNull TextView username, @NonNull TextView message, @NonNull TextView time,
      @NonNull MaterialCardView imageCard, @NonNull ImageView ivMessageImage) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.username = username;
    this.message = message;
    this.time = time;
    this.imageCard = imageCard;
    this.ivMessageImage = ivMessageImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMessageBinding bind(@NonNull View root) {
    // Before each lookup, id is set to the view being sought, so after a break it names the view
    // that was missing.
    int id;
    missingId: {
      id = R.id.bubble;
      // Lookups run in declaration order, and the first null leaves the labelled block, so the
      // later views are never searched for.
      LinearLayout bubble = ViewBindings.findChildViewById(root, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(root, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(root, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(root, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.imageCard;
      MaterialCardView imageCard = ViewBindings.findChildViewById(root, id);
      if (imageCard == null) {
        break missingId;
      }

      id = R.id.ivMessageImage;
      ImageView ivMessageImage = ViewBindings.findChildViewById(root, id);
      if (ivMessageImage == null) {
        break missingId;
      }

      // Only reached when all six views were found; root must itself be a LinearLayout, or this
      // cast throws ClassCastException.
      return new ItemChatMessageBinding((LinearLayout) root, bubble, username, message, time,
          imageCard, ivMessageImage);
    }
    // Turns the numeric ID into its resource name so the exception says which view is absent from
    // the layout.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
