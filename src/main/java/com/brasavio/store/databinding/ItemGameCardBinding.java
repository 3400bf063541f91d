/*
 * Binds one game card, a MaterialCardView holding favourite and install buttons, a featured badge,
 * text for developers, rating, size and title, and a cover image. The caller either calls inflate,
 * which inflates item_game_card and hands its root to bind, or calls bind with a view it already
 * has. bind looks up eight children in a fixed order and either returns a fully populated binding
 * or throws, naming the first view it could not find. The binding keeps only final references and
 * holds no other state.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brasavio.store.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ItemGameCardBinding implements ViewBinding {
  /**
   * Private, so callers reach the card only through getRoot.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnFavorite;

  @NonNull
  public final MaterialButton btnInstall;

  @NonNull
  public final TextView featuredBadge;

  @NonNull
  public final TextView gameDevelopers;

  @NonNull
  public final TextView gameRating;

  @NonNull
  public final TextView gameSize;

  @NonNull
  public final TextView gameTitle;

  @NonNull
  public final ImageView ivGameCover;

  public ItemGameCardBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnFavorite,
      @NonNull MaterialButton btnInstall,
      @NonNull TextView featuredBadge,
      @NonNull TextView gameDevelopers,
      @NonNull TextView gameRating,
      @NonNull TextView gameSize,
      @NonNull TextView gameTitle,
      @NonNull ImageView ivGameCover) {
    this.rootView = rootView;
    this.btnFavorite = btnFavorite;
    this.btnInstall = btnInstall;
    this.featuredBadge = featuredBadge;
    this.gameDevelopers = gameDevelopers;
    this.gameRating = gameRating;
    this.gameSize = gameSize;
    this.gameTitle = gameTitle;
    this.ivGameCover = ivGameCover;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGameCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed so the inflated root gets layout params suited to it, but with
    // attachToRoot false; whether to attach is decided below.
    View root = inflater.inflate(R.layout.item_game_card, parent, false);
    if (attachToParent) {
      // Attached only when asked, as a list adapter normally leaves attaching to its list; bind
      // runs on the root either way.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGameCardBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step, so the error after a break names the exact
    // missing view.
    int id;
    missingId: {
      // A null from any lookup skips all later lookups and goes straight to the error below.
      id = R.id.btnFavorite;
      ImageButton btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.btnInstall;
      MaterialButton btnInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnInstall == null) {
        break missingId;
      }

      id = R.id.featuredBadge;
      TextView featuredBadge = ViewBindings.findChildViewById(rootView, id);
      if (featuredBadge == null) {
        break missingId;
      }

      id = R.id.gameDevelopers;
      TextView gameDevelopers = ViewBindings.findChildViewById(rootView, id);
      if (gameDevelopers == null) {
        break missingId;
      }

      id = R.id.gameRating;
      TextView gameRating = ViewBindings.findChildViewById(rootView, id);
      if (gameRating == null) {
        break missingId;
      }

      id = R.id.gameSize;
      TextView gameSize = ViewBindings.findChildViewById(rootView, id);
      if (gameSize == null) {
        break missingId;
      }

      id = R.id.gameTitle;
      TextView gameTitle = ViewBindings.findChildViewById(rootView, id);
      if (gameTitle == null) {
        break missingId;
      }

      id = R.id.ivGameCover;
      ImageView ivGameCover = ViewBindings.findChildViewById(rootView, id);
      if (ivGameCover == null) {
        break missingId;
      }

      // Every view was found; rootView must be a MaterialCardView, or this cast throws
      // ClassCastException.
      return new ItemGameCardBinding((MaterialCardView) rootView, btnFavorite, btnInstall, featuredBadge, gameDevelopers, gameRating, gameSize, gameTitle, ivGameCover);
    }
    // The resource name, not the raw integer, goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
