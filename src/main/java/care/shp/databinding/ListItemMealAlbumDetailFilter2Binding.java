/*
 * Binds a ConstraintLayout list item that exposes two plain views and two text views. bind looks
 * up imageLogo, textDateKor, textTimeKor and viewShadow in that order. It returns a binding once
 * all four are found and otherwise throws a NullPointerException naming the first missing id.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemMealAlbumDetailFilter2Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * imageLogo and viewShadow are typed View. For these two, bind checks only that a view is
   * present, not its class.
   */
  @NonNull
  public final View imageLogo;

  @NonNull
  public final TextView textDateKor;

  @NonNull
  public final TextView textTimeKor;

  @NonNull
  public final View viewShadow;

  /**
   * textDateKor and textTimeKor share the TextView type, so this constructor cannot detect them
   * passed in swapped order.
   */
  public ListItemMealAlbumDetailFilter2Binding(@NonNull ConstraintLayout rootView,
      @NonNull View imageLogo, @NonNull TextView textDateKor, @NonNull TextView textTimeKor,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.imageLogo = imageLogo;
    this.textDateKor = textDateKor;
    this.textTimeKor = textTimeKor;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealAlbumDetailFilter2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealAlbumDetailFilter2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the returned view as the item root, which bind later
    // casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.list_item_meal_album_detail_filter_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealAlbumDetailFilter2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each break leaves id at the lookup that failed. Example: if only viewShadow is missing, the
    // first three lookups succeed, the fourth breaks, and the message names viewShadow's resource.
    missingId: {
      id = R.id.imageLogo;
      View imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.textDateKor;
      TextView textDateKor = ViewBindings.findChildViewById(rootView, id);
      if (textDateKor == null) {
        break missingId;
      }

      id = R.id.textTimeKor;
      TextView textTimeKor = ViewBindings.findChildViewById(rootView, id);
      if (textTimeKor == null) {
        break missingId;
      }

      id = R.id.viewShadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. The root cast to ConstraintLayout happens
      // here, last.
      return new ListItemMealAlbumDetailFilter2Binding((ConstraintLayout) rootView, imageLogo,
          textDateKor, textTimeKor, viewShadow);
    }
    // Builds the error from the last id tried. The message is the fixed prefix followed by the
    // name getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
