/*
 * Inflates item_game_ranked and wraps its LinearLayout root, without looking up any child views.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.brasavio.store.R;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemGameRankedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemGameRankedBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGameRankedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_game_ranked, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGameRankedBinding bind(@NonNull View rootView) {
    // Casting null would succeed and store a null root. This check rejects a null root up front
    // with an exception whose message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ItemGameRankedBinding((LinearLayout) rootView);
  }
}
