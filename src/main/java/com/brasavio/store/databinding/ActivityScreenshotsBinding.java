/*
 * Builds a typed view holder for the activity_screenshots layout. inflate creates the view tree,
 * and bind finds the floating action button, the label and the ViewPager2 by id and packs them
 * with the ConstraintLayout root. Both inflate overloads end in bind, so every instance has passed
 * the same presence checks.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.brasavio.store.R;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityScreenshotsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView label;

  @NonNull
  public final ViewPager2 viewPager;

  public ActivityScreenshotsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull TextView label, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.fab = fab;
    this.label = label;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScreenshotsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent is fine here because attachToParent is false, so addView is never
    // reached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScreenshotsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is always inflated unattached and then added by hand, so the method returns the
    // inflated view rather than the parent. A null parent combined with attachToParent true throws
    // on addView.
    View root = inflater.inflate(R.layout.activity_screenshots, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScreenshotsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a break leaves the labeled block, id
    // names the first child that was not found. For example, if fab is found but label is not, id
    // still holds the label id at the throw.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityScreenshotsBinding((ConstraintLayout) rootView, fab, label, viewPager);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
