/*
 * Binds one game request card: a MaterialCardView holding text for the comment, creation time,
 * game name, Play Store link and status. inflate inflates item_game_request without attaching it,
 * adds it to the parent only when asked, and then passes the root to bind. bind finds the five
 * text views in a set order, and the binding it returns holds them as final fields. A layout
 * missing any one of them makes bind throw instead of returning a partial binding.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brasavio.store.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemGameRequestBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView comment;

  @NonNull
  public final TextView createdAt;

  @NonNull
  public final TextView gameName;

  @NonNull
  public final TextView playStoreLink;

  @NonNull
  public final TextView status;

  public ItemGameRequestBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView comment,
      @NonNull TextView createdAt,
      @NonNull TextView gameName,
      @NonNull TextView playStoreLink,
      @NonNull TextView status) {
    this.rootView = rootView;
    this.comment = comment;
    this.createdAt = createdAt;
    this.gameName = gameName;
    this.playStoreLink = playStoreLink;
    this.status = status;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGameRequestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params; attaching
    // happens in the next step.
    View root = inflater.inflate(R.layout.item_game_request, parent, false);
    if (attachToParent) {
      // With attachToParent false the caller must add the view itself, for example a list adapter
      // returning it as a row.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGameRequestBinding bind(@NonNull View rootView) {
    // Each lookup first stores its ID in id, which is the only value still known once the block is
    // left.
    int id;
    missingId: {
      // The first view that cannot be found ends the lookups, and the views after it are never
      // checked.
      id = R.id.comment;
      TextView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.createdAt;
      TextView createdAt = ViewBindings.findChildViewById(rootView, id);
      if (createdAt == null) {
        break missingId;
      }

      id = R.id.gameName;
      TextView gameName = ViewBindings.findChildViewById(rootView, id);
      if (gameName == null) {
        break missingId;
      }

      id = R.id.playStoreLink;
      TextView playStoreLink = ViewBindings.findChildViewById(rootView, id);
      if (playStoreLink == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // rootView must be a MaterialCardView for this cast to succeed.
      return new ItemGameRequestBinding((MaterialCardView) rootView, comment, createdAt, gameName, playStoreLink, status);
    }
    // Names the missing view by its resource name in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
