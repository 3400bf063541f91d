/*
 * Inflates one item_app_small card and binds its icon, title, subtitle, downloads and rating views
 * in a single inflate call, with no separate bind method. The card root is a public field and is
 * also returned by getRoot. The view found under the icon id is stored in the ivAppIcon field.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasavio.store.R;

import com.google.android.material.card.MaterialCardView;

public final class ItemAppSmallBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView downloads;

  @NonNull
  public final TextView rating;

  public ItemAppSmallBinding(@NonNull MaterialCardView rootView, @NonNull ImageView icon,
      @NonNull TextView title, @NonNull TextView subtitle, @NonNull TextView downloads,
      @NonNull TextView rating) {
    this.rootView = rootView;
    this.ivAppIcon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.downloads = downloads;
    this.rating = rating;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * parent is marked non-null here because it is handed to inflate as the parent for layout
   * params, and it may also receive the view.
   */
  @NonNull
  public static ItemAppSmallBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_app_small, parent, false);
    // The root is attached before any lookup. If a child then turns out to be missing, the
    // exception is thrown after the view has already been added to parent.
    if (attachToParent) parent.addView(root);
    int id;
    missingId: {
      // The view is looked up under the icon id but stored in ivAppIcon. Only the id value has to
      // match the layout, not the field name.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(root, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(root, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(root, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.downloads;
      TextView downloads = ViewBindings.findChildViewById(root, id);
      if (downloads == null) {
        break missingId;
      }

      id = R.id.rating;
      TextView rating = ViewBindings.findChildViewById(root, id);
      if (rating == null) {
        break missingId;
      }

      // title, subtitle, downloads and rating are all TextViews, so their argument order must
      // follow the constructor exactly; a swap would compile and put views in the wrong fields.
      return new ItemAppSmallBinding((MaterialCardView) root, icon, title, subtitle, downloads,
          rating);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
