/*
 * Binds the profile fragment: text views for user and license details, a license card, five action
 * buttons and five card views. Unlike the bindings above, inflation and lookup are split. inflate
 * creates the layout, optionally attaches it to a parent and delegates to bind, which finds all
 * nineteen children of a given root. bind can therefore also be used on a tree inflated elsewhere,
 * as long as its root is a ScrollView and it contains every id. The first absent child stops the
 * lookups, and a NullPointerException reports it.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasavio.store.R;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;
  @NonNull
  public final TextView tvUserName;
  @NonNull
  public final TextView tvUserDevice;
  @NonNull
  public final TextView tvUserPlan;
  @NonNull
  public final TextView tvUserKey;
  @NonNull
  public final TextView tvDaysRemaining;
  @NonNull
  public final TextView tvExpiryDate;
  @NonNull
  public final TextView tvLicenseKeyDisplay;
  /**
   * Declared as TextView, so the element with this id must be a TextView or a subclass of it. A
   * view of another class throws ClassCastException during bind.
   */
  @NonNull
  public final TextView ivStatus;
  /**
   * A CardView found on its own; the text views above are stored separately and are not reached
   * through this card.
   */
  @NonNull
  public final CardView cardLicenseInfo;
  @NonNull
  public final Button btnCopyLicenseKey;
  @NonNull
  public final Button btnEditProfile;
  @NonNull
  public final Button btnResetDevice;
  @NonNull
  public final Button btnSupport;
  @NonNull
  public final Button btnLogout;
  /**
   * The five entries from here on are CardViews, not Buttons, so their layout elements must be
   * CardViews or a subclass; click handling is attached to the cards themselves.
   */
  @NonNull
  public final CardView btnSocialDiscord;
  @NonNull
  public final CardView btnYoutube;
  @NonNull
  public final CardView btnWhatsapp;
  @NonNull
  public final CardView btnFacebook;
  @NonNull
  public final CardView btnTelegram;
  /**
   * Private; bind is its only caller, so every binding has passed all nineteen lookups.
   */
  private FragmentProfileBinding(@NonNull ScrollView rootView, @NonNull TextView tvUserName, @NonNull TextView tvUserDevice, @NonNull TextView tvUserPlan, @NonNull TextView tvUserKey, @NonNull TextView tvDaysRemaining, @NonNull TextView tvExpiryDate, @NonNull TextView tvLicenseKeyDisplay, @NonNull TextView ivStatus, @NonNull CardView cardLicenseInfo, @NonNull Button btnCopyLicenseKey, @NonNull Button btnEditProfile, @NonNull Button btnResetDevice, @NonNull Button btnSupport, @NonNull Button btnLogout, @NonNull CardView btnSocialDiscord, @NonNull CardView btnYoutube, @NonNull CardView btnWhatsapp, @NonNull CardView btnFacebook, @NonNull CardView btnTelegram) {
    this.rootView = rootView;
    this.tvUserName = tvUserName;
    this.tvUserDevice = tvUserDevice;
    this.tvUserPlan = tvUserPlan;
    this.tvUserKey = tvUserKey;
    this.tvDaysRemaining = tvDaysRemaining;
    this.tvExpiryDate = tvExpiryDate;
    this.tvLicenseKeyDisplay = tvLicenseKeyDisplay;
    this.ivStatus = ivStatus;
    this.cardLicenseInfo = cardLicenseInfo;
    this.btnCopyLicenseKey = btnCopyLicenseKey;
    this.btnEditProfile = btnEditProfile;
    this.btnResetDevice = btnResetDevice;
    this.btnSupport = btnSupport;
    this.btnLogout = btnLogout;
    this.btnSocialDiscord = btnSocialDiscord;
    this.btnYoutube = btnYoutube;
    this.btnWhatsapp = btnWhatsapp;
    this.btnFacebook = btnFacebook;
    this.btnTelegram = btnTelegram;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false builds LayoutParams for the parent's type without adding
    // the view yet.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // Requires a non-null parent when attachToParent is true. The view is added before bind runs,
    // so it stays attached if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // Delegating keeps a single lookup sequence, shared by views this class inflates and views
    // inflated elsewhere.
    return bind(root);
  }

  /** Looks up each required child; a missing one is reported by its resource name. */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View root) {
    // Declared outside the labeled block so that after a break it holds the id that failed.
    int id;
    // Each failed lookup breaks out of this block and skips the return; lookups after the first
    // absent view do not run.
    missingId: {
      id = R.id.tvUserName;
      // The result type comes from this variable, so a child that has this id but is of another
      // class throws ClassCastException instead of breaking out.
      TextView tvUserName = ViewBindings.findChildViewById(root, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tvUserDevice;
      TextView tvUserDevice = ViewBindings.findChildViewById(root, id);
      if (tvUserDevice == null) {
        break missingId;
      }

      id = R.id.tvUserPlan;
      TextView tvUserPlan = ViewBindings.findChildViewById(root, id);
      if (tvUserPlan == null) {
        break missingId;
      }

      id = R.id.tvUserKey;
      TextView tvUserKey = ViewBindings.findChildViewById(root, id);
      if (tvUserKey == null) {
        break missingId;
      }

      id = R.id.tvDaysRemaining;
      TextView tvDaysRemaining = ViewBindings.findChildViewById(root, id);
      if (tvDaysRemaining == null) {
        break missingId;
      }

      id = R.id.tvExpiryDate;
      TextView tvExpiryDate = ViewBindings.findChildViewById(root, id);
      if (tvExpiryDate == null) {
        break missingId;
      }

      id = R.id.tvLicenseKeyDisplay;
      TextView tvLicenseKeyDisplay = ViewBindings.findChildViewById(root, id);
      if (tvLicenseKeyDisplay == null) {
        break missingId;
      }

      id = R.id.ivStatus;
      TextView ivStatus = ViewBindings.findChildViewById(root, id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.cardLicenseInfo;
      CardView cardLicenseInfo = ViewBindings.findChildViewById(root, id);
      if (cardLicenseInfo == null) {
        break missingId;
      }

      id = R.id.btnCopyLicenseKey;
      Button btnCopyLicenseKey = ViewBindings.findChildViewById(root, id);
      if (btnCopyLicenseKey == null) {
        break missingId;
      }

      id = R.id.btnEditProfile;
      Button btnEditProfile = ViewBindings.findChildViewById(root, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btnResetDevice;
      Button btnResetDevice = ViewBindings.findChildViewById(root, id);
      if (btnResetDevice == null) {
        break missingId;
      }

      id = R.id.btnSupport;
      Button btnSupport = ViewBindings.findChildViewById(root, id);
      if (btnSupport == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(root, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnSocialDiscord;
      CardView btnSocialDiscord = ViewBindings.findChildViewById(root, id);
      if (btnSocialDiscord == null) {
        break missingId;
      }

      id = R.id.btnYoutube;
      CardView btnYoutube = ViewBindings.findChildViewById(root, id);
      if (btnYoutube == null) {
        break missingId;
      }

      id = R.id.btnWhatsapp;
      CardView btnWhatsapp = ViewBindings.findChildViewById(root, id);
      if (btnWhatsapp == null) {
        break missingId;
      }

      id = R.id.btnFacebook;
      CardView btnFacebook = ViewBindings.findChildViewById(root, id);
      if (btnFacebook == null) {
        break missingId;
      }

      id = R.id.btnTelegram;
      CardView btnTelegram = ViewBindings.findChildViewById(root, id);
      if (btnTelegram == null) {
        break missingId;
      }

      // The cast requires root to be a ScrollView. A view of any other type passed to bind fails
      // here, even after all nineteen lookups have succeeded.
      return new FragmentProfileBinding((ScrollView) root, tvUserName, tvUserDevice, tvUserPlan, tvUserKey, tvDaysRemaining, tvExpiryDate, tvLicenseKeyDisplay, ivStatus, cardLicenseInfo, btnCopyLicenseKey, btnEditProfile, btnResetDevice, btnSupport, btnLogout, btnSocialDiscord, btnYoutube, btnWhatsapp, btnFacebook, btnTelegram);
    }
    // getResourceName turns the int id left by the break into a readable name for the message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
