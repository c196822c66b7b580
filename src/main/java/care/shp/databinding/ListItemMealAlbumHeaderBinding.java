/*
 * Binds the list_item_meal_album_header layout, a ConstraintLayout root with a filter ImageButton
 * and a month text view. inflate creates the tree and hands it to bind. bind checks
 * imageButtonFilter first and textMonth second, and throws before any instance exists, naming the
 * first absent id.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemMealAlbumHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imageButtonFilter;

  @NonNull
  public final TextView textMonth;

  public ListItemMealAlbumHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imageButtonFilter, @NonNull TextView textMonth) {
    this.rootView = rootView;
    this.imageButtonFilter = imageButtonFilter;
    this.textMonth = textMonth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealAlbumHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealAlbumHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as this layout's root; attaching afterwards requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.list_item_meal_album_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealAlbumHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.imageButtonFilter;
      ImageButton imageButtonFilter = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonFilter == null) {
        break missingId;
      }

      id = R.id.textMonth;
      TextView textMonth = ViewBindings.findChildViewById(rootView, id);
      if (textMonth == null) {
        break missingId;
      }

      // Reached only with both views present; the root cast assumes a ConstraintLayout.
      return new ListItemMealAlbumHeaderBinding((ConstraintLayout) rootView, imageButtonFilter,
          textMonth);
    }
    // If both views are missing, the block breaks at imageButtonFilter, so only that id is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
