/*
 * Inflates the activity_main layout and exposes its ConstraintLayout root and its bottom
 * navigation view. inflate is the only way in: it fails fast when the navigation child is absent,
 * and the cast expects the layout's root to be a ConstraintLayout.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasavio.store.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  public ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigation) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the root's own layout_* attributes are not resolved against
    // anything here. The caller is responsible for attaching getRoot() where it belongs.
    View root = inflater.inflate(R.layout.activity_main, null, false);
    int id = R.id.bottomNavigation;
    BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(root, id);
    // Without this check the @NonNull field would hold null. The numeric id is turned back into
    // its resource name so the message says which view the layout lacks.
    if (bottomNavigation == null) {
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ActivityMainBinding((ConstraintLayout) root, bottomNavigation);
  }
}
