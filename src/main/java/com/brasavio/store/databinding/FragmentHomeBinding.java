/*
 * Gives the home fragment typed access to a loading overlay, a banner ViewPager2, two
 * RecyclerViews, a search field, five filter chips and two text views. inflate builds the layout
 * against an optional parent, attaches it only when asked, and finds all twelve children in a
 * fixed order before the private constructor runs. Any absent child ends the chain, and a
 * NullPointerException reports it by its resource name. The root FrameLayout is kept private and
 * reached through getRoot().
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.brasavio.store.R;
import com.google.android.material.chip.Chip;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A child FrameLayout found by id, separate from the FrameLayout root; the two are different
   * views.
   */
  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final ViewPager2 bannerPager;

  @NonNull
  public final RecyclerView popularRecycler;

  @NonNull
  public final RecyclerView moreGamesRecycler;

  @NonNull
  public final EditText searchEdit;

  /**
   * The five chips are stored on their own; this class keeps no link or selection state between
   * them.
   */
  @NonNull
  public final Chip chipAll;

  @NonNull
  public final Chip chipApkMod;

  @NonNull
  public final Chip chipRoot;

  @NonNull
  public final Chip chipOther;

  @NonNull
  public final Chip chipZygisk;

  /**
   * Typed as TextView, so the layout element with this id must be a TextView or a subclass of it.
   */
  @NonNull
  public final TextView viewAllButton;

  @NonNull
  public final TextView titleText;

  /**
   * Private; only inflate calls it, after every lookup has succeeded.
   */
  private FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout loadingOverlay,
      @NonNull ViewPager2 bannerPager, @NonNull RecyclerView popularRecycler,
      @NonNull RecyclerView moreGamesRecycler, @NonNull EditText searchEdit,
      @NonNull Chip chipAll, @NonNull Chip chipApkMod, @NonNull Chip chipRoot,
      @NonNull Chip chipOther, @NonNull Chip chipZygisk, @NonNull TextView viewAllButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.loadingOverlay = loadingOverlay;
    this.bannerPager = bannerPager;
    this.popularRecycler = popularRecycler;
    this.moreGamesRecycler = moreGamesRecycler;
    this.searchEdit = searchEdit;
    this.chipAll = chipAll;
    this.chipApkMod = chipApkMod;
    this.chipRoot = chipRoot;
    this.chipOther = chipOther;
    this.chipZygisk = chipZygisk;
    this.viewAllButton = viewAllButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root LayoutParams that match the
    // parent's type.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    // The root is added before the lookups, so it stays attached even if a later lookup fails.
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    // A break leaves id naming the first failed lookup; later views in this sequence are not
    // checked.
    missingId: {
      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(root, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.bannerPager;
      ViewPager2 bannerPager = ViewBindings.findChildViewById(root, id);
      if (bannerPager == null) {
        break missingId;
      }

      id = R.id.popularRecycler;
      RecyclerView popularRecycler = ViewBindings.findChildViewById(root, id);
      if (popularRecycler == null) {
        break missingId;
      }

      id = R.id.moreGamesRecycler;
      RecyclerView moreGamesRecycler = ViewBindings.findChildViewById(root, id);
      if (moreGamesRecycler == null) {
        break missingId;
      }

      id = R.id.searchEdit;
      EditText searchEdit = ViewBindings.findChildViewById(root, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.chipAll;
      Chip chipAll = ViewBindings.findChildViewById(root, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chipApkMod;
      Chip chipApkMod = ViewBindings.findChildViewById(root, id);
      if (chipApkMod == null) {
        break missingId;
      }

      id = R.id.chipRoot;
      Chip chipRoot = ViewBindings.findChildViewById(root, id);
      if (chipRoot == null) {
        break missingId;
      }

      id = R.id.chipOther;
      Chip chipOther = ViewBindings.findChildViewById(root, id);
      if (chipOther == null) {
        break missingId;
      }

      id = R.id.chipZygisk;
      Chip chipZygisk = ViewBindings.findChildViewById(root, id);
      if (chipZygisk == null) {
        break missingId;
      }

      id = R.id.viewAllButton;
      TextView viewAllButton = ViewBindings.findChildViewById(root, id);
      if (viewAllButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(root, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout.
      return new FragmentHomeBinding((FrameLayout) root, loadingOverlay, bannerPager,
          popularRecycler, moreGamesRecycler, searchEdit, chipAll, chipApkMod, chipRoot, chipOther,
          chipZygisk, viewAllButton, titleText);
    }
    // getResourceName turns the int id into a readable name for the exception message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
