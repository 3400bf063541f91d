/*
 * Holds typed references to the splash screen's views: a fade view, five particle images, the
 * logo, four text views and a progress fill view. inflate creates the layout without a parent,
 * then finds all thirteen children in the order they are declared. The first absent id is reported
 * through a NullPointerException. Because fadeInView and progressFill are declared as plain View,
 * any widget class satisfies those two lookups, while the other fields require ImageView or
 * TextView. The root is a ConstraintLayout, and getRoot returns it as that type.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasavio.store.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as View, so any element with this id is accepted, and code using it gets only View
   * methods unless it casts.
   */
  @NonNull
  public final View fadeInView;

  /**
   * The five particles are separate fields, not an array. A sixth needs its own field, constructor
   * parameter, lookup and constructor argument, kept in the same order in each place.
   */
  @NonNull
  public final ImageView particle1;

  @NonNull
  public final ImageView particle2;

  @NonNull
  public final ImageView particle3;

  @NonNull
  public final ImageView particle4;

  @NonNull
  public final ImageView particle5;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView delayedFadeView;

  @NonNull
  public final TextView loadingText;

  /**
   * Also typed as plain View, so the layout may use any view class for it.
   */
  @NonNull
  public final View progressFill;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView secondDelayedFadeView;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private; inflate calls it only after all thirteen lookups succeed, passing the arguments in
   * the order of the parameters.
   */
  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull View fadeInView,
      @NonNull ImageView particle1, @NonNull ImageView particle2, @NonNull ImageView particle3,
      @NonNull ImageView particle4, @NonNull ImageView particle5, @NonNull ImageView logoImage,
      @NonNull TextView delayedFadeView, @NonNull TextView loadingText,
      @NonNull View progressFill, @NonNull TextView progressText,
      @NonNull TextView secondDelayedFadeView, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.fadeInView = fadeInView;
    this.particle1 = particle1;
    this.particle2 = particle2;
    this.particle3 = particle3;
    this.particle4 = particle4;
    this.particle5 = particle5;
    this.logoImage = logoImage;
    this.delayedFadeView = delayedFadeView;
    this.loadingText = loadingText;
    this.progressFill = progressFill;
    this.progressText = progressText;
    this.secondDelayedFadeView = secondDelayedFadeView;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attach false, the root ConstraintLayout gets no container
    // LayoutParams until the caller attaches it.
    View root = inflater.inflate(R.layout.activity_splash, null, false);
    int id;
    // Each break jumps past the return with id holding the failed lookup, so only the first absent
    // child in this order is reported.
    missingId: {
      id = R.id.fadeInView;
      // The variable type drives findChildViewById's generic result. Here any View subclass is
      // accepted; for the ImageView and TextView lookups below, a view of another class throws
      // ClassCastException instead of breaking out.
      View fadeInView = ViewBindings.findChildViewById(root, id);
      if (fadeInView == null) {
        break missingId;
      }

      id = R.id.particle1;
      ImageView particle1 = ViewBindings.findChildViewById(root, id);
      if (particle1 == null) {
        break missingId;
      }

      id = R.id.particle2;
      ImageView particle2 = ViewBindings.findChildViewById(root, id);
      if (particle2 == null) {
        break missingId;
      }

      id = R.id.particle3;
      ImageView particle3 = ViewBindings.findChildViewById(root, id);
      if (particle3 == null) {
        break missingId;
      }

      id = R.id.particle4;
      ImageView particle4 = ViewBindings.findChildViewById(root, id);
      if (particle4 == null) {
        break missingId;
      }

      id = R.id.particle5;
      ImageView particle5 = ViewBindings.findChildViewById(root, id);
      if (particle5 == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(root, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.delayedFadeView;
      TextView delayedFadeView = ViewBindings.findChildViewById(root, id);
      if (delayedFadeView == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(root, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.progressFill;
      View progressFill = ViewBindings.findChildViewById(root, id);
      if (progressFill == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(root, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.secondDelayedFadeView;
      TextView secondDelayedFadeView = ViewBindings.findChildViewById(root, id);
      if (secondDelayedFadeView == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(root, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout, or it throws
      // ClassCastException after all the lookups have succeeded.
      return new ActivitySplashBinding((ConstraintLayout) root, fadeInView, particle1, particle2,
          particle3, particle4, particle5, logoImage, delayedFadeView, loadingText, progressFill,
          progressText, secondDelayedFadeView, tvVersion);
    }
    // getResourceName turns the int id left by the break into a readable name for the message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
