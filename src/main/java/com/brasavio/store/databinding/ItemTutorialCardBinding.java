/*
 * Binds one tutorial card, a MaterialCardView holding a thumbnail plus featured, title and
 * view-count text. inflate builds the view from item_tutorial_card and may attach it; bind then
 * finds the four children. Both paths end in bind, which either returns a binding with every view
 * set or throws for the first one missing. The references are final, and no other state is held.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brasavio.store.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemTutorialCardBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final TextView tvFeatured;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvViews;

  public ItemTutorialCardBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ivThumbnail,
      @NonNull TextView tvFeatured,
      @NonNull TextView tvTitle,
      @NonNull TextView tvViews) {
    this.rootView = rootView;
    this.ivThumbnail = ivThumbnail;
    this.tvFeatured = tvFeatured;
    this.tvTitle = tvTitle;
    this.tvViews = tvViews;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTutorialCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates against the parent for layout params only; attaching is done by hand in the next
    // step.
    View root = inflater.inflate(R.layout.item_tutorial_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTutorialCardBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so the error message can name the view that failed.
    int id;
    missingId: {
      // Order matters only for which missing view gets reported: if several are absent, the first
      // one in this order is named.
      id = R.id.ivThumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.tvFeatured;
      TextView tvFeatured = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatured == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvViews;
      TextView tvViews = ViewBindings.findChildViewById(rootView, id);
      if (tvViews == null) {
        break missingId;
      }

      // Requires the passed root to be a MaterialCardView.
      return new ItemTutorialCardBinding((MaterialCardView) rootView, ivThumbnail, tvFeatured, tvTitle, tvViews);
    }
    // Reports the resource name of the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
