/*
 * Binds the list_item_meal_album_detail_item layout, whose root is a LinearLayout holding two
 * image views, two FrameLayouts, a title text view and a plain stroke view. inflate builds the
 * view tree and passes it to bind. bind finds the six children by id and either returns them
 * bundled or throws, naming the first one missing.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemMealAlbumDetailItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageOverlay;

  @NonNull
  public final FrameLayout layoutFilter;

  @NonNull
  public final FrameLayout layoutImage;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final View viewStroke;

  /**
   * Keeps the given references unchecked; bind is the route that guarantees all six children were
   * found under this root.
   */
  public ListItemMealAlbumDetailItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView image, @NonNull ImageView imageOverlay, @NonNull FrameLayout layoutFilter,
      @NonNull FrameLayout layoutImage, @NonNull TextView textTitle, @NonNull View viewStroke) {
    this.rootView = rootView;
    this.image = image;
    this.imageOverlay = imageOverlay;
    this.layoutFilter = layoutFilter;
    this.layoutImage = layoutImage;
    this.textTitle = textTitle;
    this.viewStroke = viewStroke;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealAlbumDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealAlbumDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is false so the inflater returns this layout's root; adding to the parent
    // happens explicitly below and needs parent to be non-null.
    View root = inflater.inflate(R.layout.list_item_meal_album_detail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealAlbumDetailItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookup order, image, imageOverlay, layoutFilter, layoutImage, textTitle and then
      // viewStroke, decides which id is reported when more than one is absent.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imageOverlay;
      ImageView imageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlay == null) {
        break missingId;
      }

      id = R.id.layoutFilter;
      FrameLayout layoutFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter == null) {
        break missingId;
      }

      id = R.id.layoutImage;
      FrameLayout layoutImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutImage == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.viewStroke;
      View viewStroke = ViewBindings.findChildViewById(rootView, id);
      if (viewStroke == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; a different root type throws ClassCastException
      // even though every child was found.
      return new ListItemMealAlbumDetailItemBinding((LinearLayout) rootView, image, imageOverlay,
          layoutFilter, layoutImage, textTitle, viewStroke);
    }
    // If only textTitle is missing, the four earlier lookups pass, id is R.id.textTitle, and the
    // message ends in id/textTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
