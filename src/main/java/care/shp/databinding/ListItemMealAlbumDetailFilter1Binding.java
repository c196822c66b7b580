/*
 * Binds a ConstraintLayout list item with one image, two plain views and four text views.
 * Inflating R.layout.list_item_meal_album_detail_filter_1 goes through bind. bind resolves seven
 * child ids in a fixed order and builds the binding only if all of them are present. Otherwise it
 * throws a NullPointerException naming the first absent id.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemMealAlbumDetailFilter1Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed ImageView. A view of another class under R.id.imageCenter fails the assignment in bind
   * with ClassCastException.
   */
  @NonNull
  public final ImageView imageCenter;

  /**
   * Declared as View, so the lookup never fails on type for this id. Callers that need methods of
   * a narrower class must cast it themselves.
   */
  @NonNull
  public final View imageLogo;

  @NonNull
  public final TextView textApm;

  @NonNull
  public final TextView textDateDot;

  /**
   * textHH and textMM are separate TextViews. Nothing in this binding joins or formats their
   * contents.
   */
  @NonNull
  public final TextView textHH;

  @NonNull
  public final TextView textMM;

  @NonNull
  public final View viewShadow;

  /**
   * Stores the root and seven children as given. Four of them share the TextView type, so swapped
   * arguments would not be caught.
   */
  public ListItemMealAlbumDetailFilter1Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageCenter, @NonNull View imageLogo, @NonNull TextView textApm,
      @NonNull TextView textDateDot, @NonNull TextView textHH, @NonNull TextView textMM,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.imageCenter = imageCenter;
    this.imageLogo = imageLogo;
    this.textApm = textApm;
    this.textDateDot = textDateDot;
    this.textHH = textHH;
    this.textMM = textMM;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealAlbumDetailFilter1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealAlbumDetailFilter1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout parameters and never attaches. The returned view is
    // the item root that bind casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.list_item_meal_album_detail_filter_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: for a row whose textHH is missing, the lookups for imageCenter, imageLogo, textApm
   * and textDateDot succeed. The fifth check then breaks with id set to R.id.textHH, and textMM
   * and viewShadow are never searched.
   */
  @NonNull
  public static ListItemMealAlbumDetailFilter1Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.imageCenter;
      ImageView imageCenter = ViewBindings.findChildViewById(rootView, id);
      if (imageCenter == null) {
        break missingId;
      }

      id = R.id.imageLogo;
      View imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.textApm;
      TextView textApm = ViewBindings.findChildViewById(rootView, id);
      if (textApm == null) {
        break missingId;
      }

      id = R.id.textDateDot;
      TextView textDateDot = ViewBindings.findChildViewById(rootView, id);
      if (textDateDot == null) {
        break missingId;
      }

      id = R.id.textHH;
      TextView textHH = ViewBindings.findChildViewById(rootView, id);
      if (textHH == null) {
        break missingId;
      }

      id = R.id.textMM;
      TextView textMM = ViewBindings.findChildViewById(rootView, id);
      if (textMM == null) {
        break missingId;
      }

      id = R.id.viewShadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Only this return builds an instance. It needs all seven children and a ConstraintLayout
      // root.
      return new ListItemMealAlbumDetailFilter1Binding((ConstraintLayout) rootView, imageCenter,
          imageLogo, textApm, textDateDot, textHH, textMM, viewShadow);
    }
    // Resolves the failed id to its resource name for the message. An id without a name would
    // instead throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
