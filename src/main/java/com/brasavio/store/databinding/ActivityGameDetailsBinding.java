/*
 * Binds the game details layout to typed fields, so screen code can reach its buttons, images and
 * text views without looking each one up again. The static inflate builds the view tree with no
 * parent and then finds each of the seventeen required children by resource id, in a fixed order.
 * The private constructor runs only when all seventeen are found, so a built binding never holds
 * an absent child. Every field is final and set once, so a binding always refers to the one tree
 * it was built from.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasavio.store.R;

public final class ActivityGameDetailsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;
  @NonNull
  public final Button btnBack;
  @NonNull
  public final ImageView ivGameCover;
  @NonNull
  public final ImageView ivVideoThumbnail;
  @NonNull
  public final Button btnPlayVideo;
  @NonNull
  public final TextView tvGameName;
  @NonNull
  public final TextView tvCategory;
  @NonNull
  public final TextView tvRating;
  @NonNull
  public final TextView tvDownloads;
  @NonNull
  public final TextView tvSize;
  @NonNull
  public final TextView tvVersion;
  @NonNull
  public final Button btnAction;
  @NonNull
  public final Button btnReinstall;
  @NonNull
  public final Button btnReport;
  @NonNull
  public final Button btnPlayStore;
  @NonNull
  public final Button btnProxyToggle;
  @NonNull
  public final TextView tvDescription;
  @NonNull
  public final TextView tvFeatures;
  /**
   * Private and free of checks: inflate is the only caller, and it passes only views it has
   * already found.
   */
  private ActivityGameDetailsBinding(@NonNull ScrollView rootView,
      @NonNull Button btnBack,
      @NonNull ImageView ivGameCover,
      @NonNull ImageView ivVideoThumbnail,
      @NonNull Button btnPlayVideo,
      @NonNull TextView tvGameName,
      @NonNull TextView tvCategory,
      @NonNull TextView tvRating,
      @NonNull TextView tvDownloads,
      @NonNull TextView tvSize,
      @NonNull TextView tvVersion,
      @NonNull Button btnAction,
      @NonNull Button btnReinstall,
      @NonNull Button btnReport,
      @NonNull Button btnPlayStore,
      @NonNull Button btnProxyToggle,
      @NonNull TextView tvDescription,
      @NonNull TextView tvFeatures) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.ivGameCover = ivGameCover;
    this.ivVideoThumbnail = ivVideoThumbnail;
    this.btnPlayVideo = btnPlayVideo;
    this.tvGameName = tvGameName;
    this.tvCategory = tvCategory;
    this.tvRating = tvRating;
    this.tvDownloads = tvDownloads;
    this.tvSize = tvSize;
    this.tvVersion = tvVersion;
    this.btnAction = btnAction;
    this.btnReinstall = btnReinstall;
    this.btnReport = btnReport;
    this.btnPlayStore = btnPlayStore;
    this.btnProxyToggle = btnProxyToggle;
    this.tvDescription = tvDescription;
    this.tvFeatures = tvFeatures;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates the game details screen and looks up each required child; a missing one is reported
   * by its resource name.
   */
  @NonNull
  public static ActivityGameDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attach false leaves the layout root without LayoutParams from a
    // container; the caller supplies them when it attaches getRoot() to a window or parent.
    View root = inflater.inflate(R.layout.activity_game_details, null, false);
    // Declared outside the labeled block, so after a break it still holds the id whose lookup
    // failed; the code after the block turns that id into a name.
    int id;
    // Every failed lookup breaks out of this block and skips the return. Lookups after the first
    // failure never run, so if both tvRating and tvSize are absent, only tvRating is reported.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById takes its result type from this variable. A child that has this id but
      // is of another class therefore throws ClassCastException here instead of taking the
      // missing-view path.
      Button btnBack = ViewBindings.findChildViewById(root, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.ivGameCover;
      ImageView ivGameCover = ViewBindings.findChildViewById(root, id);
      if (ivGameCover == null) {
        break missingId;
      }

      id = R.id.ivVideoThumbnail;
      ImageView ivVideoThumbnail = ViewBindings.findChildViewById(root, id);
      if (ivVideoThumbnail == null) {
        break missingId;
      }

      id = R.id.btnPlayVideo;
      Button btnPlayVideo = ViewBindings.findChildViewById(root, id);
      if (btnPlayVideo == null) {
        break missingId;
      }

      id = R.id.tvGameName;
      TextView tvGameName = ViewBindings.findChildViewById(root, id);
      if (tvGameName == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView tvCategory = ViewBindings.findChildViewById(root, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvRating;
      TextView tvRating = ViewBindings.findChildViewById(root, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tvDownloads;
      TextView tvDownloads = ViewBindings.findChildViewById(root, id);
      if (tvDownloads == null) {
        break missingId;
      }

      id = R.id.tvSize;
      TextView tvSize = ViewBindings.findChildViewById(root, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(root, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(root, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnReinstall;
      Button btnReinstall = ViewBindings.findChildViewById(root, id);
      if (btnReinstall == null) {
        break missingId;
      }

      id = R.id.btnReport;
      Button btnReport = ViewBindings.findChildViewById(root, id);
      if (btnReport == null) {
        break missingId;
      }

      id = R.id.btnPlayStore;
      Button btnPlayStore = ViewBindings.findChildViewById(root, id);
      if (btnPlayStore == null) {
        break missingId;
      }

      id = R.id.btnProxyToggle;
      Button btnProxyToggle = ViewBindings.findChildViewById(root, id);
      if (btnProxyToggle == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(root, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvFeatures;
      TextView tvFeatures = ViewBindings.findChildViewById(root, id);
      if (tvFeatures == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ScrollView; any other root type throws
      // ClassCastException even when every child was found.
      return new ActivityGameDetailsBinding((ScrollView) root, btnBack, ivGameCover,
          ivVideoThumbnail, btnPlayVideo, tvGameName, tvCategory, tvRating, tvDownloads, tvSize,
          tvVersion, btnAction, btnReinstall, btnReport, btnPlayStore, btnProxyToggle,
          tvDescription, tvFeatures);
    }
    // This String can share the label's name because Java keeps labels and variables in separate
    // namespaces. getResourceName turns the int id into a readable "package:type/entry" name.
    String missingId = root.getResources().getResourceName(id);
    // Throwing here means a caller never gets a binding with an absent view; the failure surfaces
    // as soon as the screen inflates.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
