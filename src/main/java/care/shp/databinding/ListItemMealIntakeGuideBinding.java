/*
 * Binds the list_item_meal_intake_guide layout, rooted in a NestedScrollView, to its single
 * ImageView. inflate creates the tree and bind checks that the image child exists, throwing a
 * NullPointerException naming its id if it does not.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemMealIntakeGuideBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final ImageView image;

  public ListItemMealIntakeGuideBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealIntakeGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealIntakeGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the NestedScrollView root rather than the parent.
    View root = inflater.inflate(R.layout.list_item_meal_intake_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealIntakeGuideBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block has a single exit by break, taken when the image lookup returns null.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The cast requires the bound view to be a NestedScrollView.
      return new ListItemMealIntakeGuideBinding((NestedScrollView) rootView, image);
    }
    // Only one lookup exists, so id here is always R.id.image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
