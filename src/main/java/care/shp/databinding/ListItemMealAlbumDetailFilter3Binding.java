/*
 * Binds a ConstraintLayout list item with six children: a logo view, calorie value and label,
 * date-time and meal-type text, and a shadow view. inflate creates
 * R.layout.list_item_meal_album_detail_filter_3 without attaching it during inflation, optionally
 * adds it to parent, and then calls bind. bind returns a binding only when every child is found.
 * Otherwise it throws a NullPointerException with the missing resource name.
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

public final class ListItemMealAlbumDetailFilter3Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View imageLogo;

  /**
   * textCalorie and textCalorieLabel are distinct views. This class sets no text on either, so
   * whatever they show comes from the layout or from callers.
   */
  @NonNull
  public final TextView textCalorie;

  @NonNull
  public final TextView textCalorieLabel;

  @NonNull
  public final TextView textDateTime;

  @NonNull
  public final TextView textMealType;

  @NonNull
  public final View viewShadow;

  /**
   * Assigns the root and six children exactly as given. Four children share the TextView type, so
   * arguments passed in the wrong order would not be caught.
   */
  public ListItemMealAlbumDetailFilter3Binding(@NonNull ConstraintLayout rootView,
      @NonNull View imageLogo, @NonNull TextView textCalorie, @NonNull TextView textCalorieLabel,
      @NonNull TextView textDateTime, @NonNull TextView textMealType, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.imageLogo = imageLogo;
    this.textCalorie = textCalorie;
    this.textCalorieLabel = textCalorieLabel;
    this.textDateTime = textDateTime;
    this.textMealType = textMealType;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealAlbumDetailFilter3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealAlbumDetailFilter3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from returning parent. bind therefore receives the item
    // root it expects.
    View root = inflater.inflate(R.layout.list_item_meal_album_detail_filter_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealAlbumDetailFilter3Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in this order: imageLogo, textCalorie, textCalorieLabel, textDateTime,
    // textMealType, viewShadow. Example: with textCalorieLabel absent, the third check breaks with
    // id equal to R.id.textCalorieLabel, and the last three ids are not looked up.
    missingId: {
      id = R.id.imageLogo;
      View imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.textCalorie;
      TextView textCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textCalorie == null) {
        break missingId;
      }

      id = R.id.textCalorieLabel;
      TextView textCalorieLabel = ViewBindings.findChildViewById(rootView, id);
      if (textCalorieLabel == null) {
        break missingId;
      }

      id = R.id.textDateTime;
      TextView textDateTime = ViewBindings.findChildViewById(rootView, id);
      if (textDateTime == null) {
        break missingId;
      }

      id = R.id.textMealType;
      TextView textMealType = ViewBindings.findChildViewById(rootView, id);
      if (textMealType == null) {
        break missingId;
      }

      id = R.id.viewShadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all six lookups pass.
      return new ListItemMealAlbumDetailFilter3Binding((ConstraintLayout) rootView, imageLogo,
          textCalorie, textCalorieLabel, textDateTime, textMealType, viewShadow);
    }
    // Converts the numeric id to its resource name, so the exception points at the layout entry
    // that lacks the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
