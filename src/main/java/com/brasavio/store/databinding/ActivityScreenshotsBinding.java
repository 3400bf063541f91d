package com.brasavio.store.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * View references for the screenshots screen. The constructor only stores the given views and
 * never checks that they are children of rootView, so callers must pass matching views.
 */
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
}
