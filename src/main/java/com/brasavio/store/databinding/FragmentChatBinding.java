/*
 * Binds the chat fragment's layout: the message list, the input field, send, attach and remove
 * buttons, an image preview area, two status texts and a loading indicator. inflate takes an
 * optional parent, so the root gets that container's layout parameters. It adds the root to the
 * parent only when asked, then finds each of the ten children in order. It returns a binding only
 * when every child is found; otherwise a NullPointerException reports the first absent id. Unlike
 * the other bindings here, the root field and the constructor are public.
 */
package com.brasavio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasavio.store.R;

public final class FragmentChatBinding implements ViewBinding {
  /**
   * Public final, so callers can read the root directly as well as through getRoot(); both give
   * the same LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerMessages;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final ImageButton btnSend;

  @NonNull
  public final ImageButton btnAttach;

  @NonNull
  public final ImageButton btnRemoveImage;

  @NonNull
  public final LinearLayout imagePreviewContainer;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final TextView txtImageStatus;

  @NonNull
  public final TextView txtOnlineCount;

  @NonNull
  public final ProgressBar progressLoading;

  /**
   * Public and free of lookups or checks: the views passed in are stored as they are. Building a
   * binding this way skips inflate's test for absent views.
   */
  public FragmentChatBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerMessages, @NonNull EditText etMessage,
      @NonNull ImageButton btnSend, @NonNull ImageButton btnAttach,
      @NonNull ImageButton btnRemoveImage, @NonNull LinearLayout imagePreviewContainer,
      @NonNull ImageView imagePreview, @NonNull TextView txtImageStatus,
      @NonNull TextView txtOnlineCount, @NonNull ProgressBar progressLoading) {
    this.rootView = rootView;
    this.recyclerMessages = recyclerMessages;
    this.etMessage = etMessage;
    this.btnSend = btnSend;
    this.btnAttach = btnAttach;
    this.btnRemoveImage = btnRemoveImage;
    this.imagePreviewContainer = imagePreviewContainer;
    this.imagePreview = imagePreview;
    this.txtImageStatus = txtImageStatus;
    this.txtOnlineCount = txtOnlineCount;
    this.progressLoading = progressLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build LayoutParams that suit the parent
    // type without adding the view to it yet.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException. Attachment happens before the lookups, so if a child is absent, the
    // root is already in parent when the exception is thrown.
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    // A failed lookup breaks out with id still set to that view's id; the lookups after it do not
    // run.
    missingId: {
      id = R.id.recyclerMessages;
      RecyclerView recyclerMessages = ViewBindings.findChildViewById(root, id);
      if (recyclerMessages == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = ViewBindings.findChildViewById(root, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.btnSend;
      ImageButton btnSend = ViewBindings.findChildViewById(root, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnAttach;
      ImageButton btnAttach = ViewBindings.findChildViewById(root, id);
      if (btnAttach == null) {
        break missingId;
      }

      id = R.id.btnRemoveImage;
      ImageButton btnRemoveImage = ViewBindings.findChildViewById(root, id);
      if (btnRemoveImage == null) {
        break missingId;
      }

      id = R.id.imagePreviewContainer;
      LinearLayout imagePreviewContainer = ViewBindings.findChildViewById(root, id);
      if (imagePreviewContainer == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ImageView imagePreview = ViewBindings.findChildViewById(root, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.txtImageStatus;
      TextView txtImageStatus = ViewBindings.findChildViewById(root, id);
      if (txtImageStatus == null) {
        break missingId;
      }

      id = R.id.txtOnlineCount;
      TextView txtOnlineCount = ViewBindings.findChildViewById(root, id);
      if (txtOnlineCount == null) {
        break missingId;
      }

      id = R.id.progressLoading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(root, id);
      if (progressLoading == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new FragmentChatBinding((LinearLayout) root, recyclerMessages, etMessage, btnSend,
          btnAttach, btnRemoveImage, imagePreviewContainer, imagePreview, txtImageStatus,
          txtOnlineCount, progressLoading);
    }
    // getResourceName turns the failing id into a readable name for the exception message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
