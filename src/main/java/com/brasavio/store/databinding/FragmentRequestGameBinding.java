/*
 * Binds the game-request screen: a submit button, an empty-state text, two edit texts, a progress
 * bar and the list of requests. inflate creates the layout against an optional parent, attaches it
 * when asked, and hands the root to bind. bind finds the six children in order and returns a
 * binding only when all are present. The constructor is public, so a binding can also be built
 * from views directly, without any lookup.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brasavio.store.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentRequestGameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSubmit;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final EditText etPlayStoreLink;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView requestsList;

  /**
   * Public and free of checks: the arguments are stored as they are, without the test for absent
   * views that bind performs.
   */
  public FragmentRequestGameBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSubmit,
      @NonNull TextView emptyState,
      @NonNull EditText etComment,
      @NonNull EditText etPlayStoreLink,
      @NonNull ProgressBar progressBar,
      @NonNull RecyclerView requestsList) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.emptyState = emptyState;
    this.etComment = etComment;
    this.etPlayStoreLink = etPlayStoreLink;
    this.progressBar = progressBar;
    this.requestsList = requestsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRequestGameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach false gives the root LayoutParams suited to the parent's type
    // without adding it.
    View root = inflater.inflate(R.layout.fragment_request_game, parent, false);
    // parent must be non-null when attachToParent is true. The root is added before bind, so it
    // stays attached if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRequestGameBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id set to that view's id; the lookups after it do not run.
    missingId: {
      id = R.id.btnSubmit;
      // The result type comes from this variable, so a view with this id but of another class
      // throws ClassCastException instead of breaking out.
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.emptyState;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.etComment;
      EditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.etPlayStoreLink;
      EditText etPlayStoreLink = ViewBindings.findChildViewById(rootView, id);
      if (etPlayStoreLink == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.requestsList;
      RecyclerView requestsList = ViewBindings.findChildViewById(rootView, id);
      if (requestsList == null) {
        break missingId;
      }

      // The cast requires the passed root to be a LinearLayout.
      return new FragmentRequestGameBinding((LinearLayout) rootView, btnSubmit, emptyState, etComment, etPlayStoreLink, progressBar, requestsList);
    }
    // getResourceName turns the failing int id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
