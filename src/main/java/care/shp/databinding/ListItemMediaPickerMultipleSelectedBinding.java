/*
 * Binds the list item that shows one already-selected media entry, exposing its delete button and
 * background image as typed fields. inflate builds the view tree and then calls bind, which
 * requires both children and throws on the first one missing. viewSelector is not looked up; it is
 * the root ConstraintLayout itself.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemMediaPickerMultipleSelectedBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonDelete;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final ConstraintLayout viewSelector;

  public ListItemMediaPickerMultipleSelectedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonDelete, @NonNull ImageView imageBackground,
      @NonNull ConstraintLayout viewSelector) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.imageBackground = imageBackground;
    this.viewSelector = viewSelector;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMediaPickerMultipleSelectedBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the caller is responsible for adding getRoot() to a
    // container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMediaPickerMultipleSelectedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params because attachToRoot is false. The
    // explicit addView below does the attaching, and it needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_media_picker_multiple_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMediaPickerMultipleSelectedBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so on a break it identifies the view that was absent.
    // buttonDelete is checked first: if both views are missing, the message names buttonDelete.
    missingId: {
      id = R.id.buttonDelete;
      ImageButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.imageBackground;
      ImageView imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }

      // The selector shares the root object, so rootView and viewSelector end up referring to the
      // same view.
      ConstraintLayout viewSelector = (ConstraintLayout) rootView;

      return new ListItemMediaPickerMultipleSelectedBinding((ConstraintLayout) rootView,
          buttonDelete, imageBackground, viewSelector);
    }
    // The missing id is turned into its package-qualified resource name for the
    // NullPointerException message, for example package:id/imageBackground.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
