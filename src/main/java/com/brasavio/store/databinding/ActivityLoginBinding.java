/*
 * Gives the login screen typed access to its username input and its five MaterialButtons. inflate
 * builds the layout without a parent, then finds the TextInputLayout, the edit text inside it and
 * each button, in the order they are declared. The private constructor runs only when all seven
 * are found; otherwise a NullPointerException names the first absent id. Nothing here reads the
 * input or handles clicks; the fields are only final references into one inflated tree.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasavio.store.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputLayout tilUsername;

  /**
   * Looked up by its own id, separately from tilUsername. The layout must therefore give the inner
   * TextInputEditText an id; finding the outer layout does not supply this field.
   */
  @NonNull
  public final TextInputEditText etUsername;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final MaterialButton btnBuyLicense;

  @NonNull
  public final MaterialButton btnRecoverLicense;

  @NonNull
  public final MaterialButton btnGoogleLogin;

  @NonNull
  public final MaterialButton btnDiscordLogin;

  /**
   * Private; inflate is its only caller and passes only views it has found.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextInputLayout tilUsername,
      @NonNull TextInputEditText etUsername, @NonNull MaterialButton btnLogin,
      @NonNull MaterialButton btnBuyLicense, @NonNull MaterialButton btnRecoverLicense,
      @NonNull MaterialButton btnGoogleLogin, @NonNull MaterialButton btnDiscordLogin) {
    this.rootView = rootView;
    this.tilUsername = tilUsername;
    this.etUsername = etUsername;
    this.btnLogin = btnLogin;
    this.btnBuyLicense = btnBuyLicense;
    this.btnRecoverLicense = btnRecoverLicense;
    this.btnGoogleLogin = btnGoogleLogin;
    this.btnDiscordLogin = btnDiscordLogin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and not attached, so the caller attaches getRoot() itself, for
    // example as the activity's content view.
    View root = inflater.inflate(R.layout.activity_login, null, false);
    int id;
    // A break leaves id set to the lookup that failed, so only the first absent view in this order
    // is named; the views after it are not checked.
    missingId: {
      id = R.id.tilUsername;
      // The result type comes from this variable, so a view with this id of another class throws
      // ClassCastException instead of breaking out.
      TextInputLayout tilUsername = ViewBindings.findChildViewById(root, id);
      if (tilUsername == null) {
        break missingId;
      }

      id = R.id.etUsername;
      TextInputEditText etUsername = ViewBindings.findChildViewById(root, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      MaterialButton btnLogin = ViewBindings.findChildViewById(root, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnBuyLicense;
      MaterialButton btnBuyLicense = ViewBindings.findChildViewById(root, id);
      if (btnBuyLicense == null) {
        break missingId;
      }

      id = R.id.btnRecoverLicense;
      MaterialButton btnRecoverLicense = ViewBindings.findChildViewById(root, id);
      if (btnRecoverLicense == null) {
        break missingId;
      }

      id = R.id.btnGoogleLogin;
      MaterialButton btnGoogleLogin = ViewBindings.findChildViewById(root, id);
      if (btnGoogleLogin == null) {
        break missingId;
      }

      id = R.id.btnDiscordLogin;
      MaterialButton btnDiscordLogin = ViewBindings.findChildViewById(root, id);
      if (btnDiscordLogin == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView.
      return new ActivityLoginBinding((ScrollView) root, tilUsername, etUsername, btnLogin,
          btnBuyLicense, btnRecoverLicense, btnGoogleLogin, btnDiscordLogin);
    }
    // getResourceName turns the failing int id into a readable name for the exception message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
