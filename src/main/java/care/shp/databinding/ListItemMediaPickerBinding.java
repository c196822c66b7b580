/*
 * Wraps one inflated media-picker list item so callers reach its views through typed fields
 * instead of repeated lookups. Both inflate overloads end in bind, which looks up each required
 * child by id, stops at the first one that is absent, and passes the found views to the
 * constructor. The root also serves as viewSelector, so those two fields hold the same
 * ConstraintLayout.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemMediaPickerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonDetail;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final ImageView imageVideo;

  @NonNull
  public final TextView textCount;

  @NonNull
  public final ConstraintLayout viewSelector;

  /**
   * Stores the views exactly as given, with no checks of its own; bind is the path that confirms
   * each view exists before it calls this.
   */
  public ListItemMediaPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonDetail, @NonNull ImageView imageBackground,
      @NonNull ImageView imageVideo, @NonNull TextView textCount,
      @NonNull ConstraintLayout viewSelector) {
    this.rootView = rootView;
    this.buttonDetail = buttonDetail;
    this.imageBackground = imageBackground;
    this.imageVideo = imageVideo;
    this.textCount = textCount;
    this.viewSelector = viewSelector;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMediaPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout params from a container until some later
    // addView supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMediaPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params. Attaching
    // happens separately below, which means a true attachToParent needs a non-null parent or
    // addView fails.
    View root = inflater.inflate(R.layout.list_item_media_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMediaPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup, so when a null result breaks out of the block, id still
    // names the missing view. Lookups run in this order, so the first absent view is the one
    // reported.
    missingId: {
      id = R.id.button_detail;
      ImageButton buttonDetail = ViewBindings.findChildViewById(rootView, id);
      if (buttonDetail == null) {
        break missingId;
      }

      id = R.id.image_background;
      ImageView imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }

      id = R.id.image_video;
      ImageView imageVideo = ViewBindings.findChildViewById(rootView, id);
      if (imageVideo == null) {
        break missingId;
      }

      id = R.id.textCount;
      TextView textCount = ViewBindings.findChildViewById(rootView, id);
      if (textCount == null) {
        break missingId;
      }

      // This is not a lookup: the selector is the root itself, cast to ConstraintLayout, so a root
      // of any other type fails here with ClassCastException.
      ConstraintLayout viewSelector = (ConstraintLayout) rootView;

      return new ListItemMediaPickerBinding((ConstraintLayout) rootView, buttonDetail,
          imageBackground, imageVideo, textCount, viewSelector);
    }
    // getResourceName returns the package-qualified name, for example package:id/textCount after
    // the textCount lookup failed. The message therefore names the exact view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
