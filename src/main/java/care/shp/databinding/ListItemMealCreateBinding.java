/*
 * Binds the list_item_meal_create layout to typed fields: the root ConstraintLayout, a delete
 * ImageButton, a MealInputAmountView and three TextViews. Both inflate overloads inflate that
 * layout and hand the result to bind, and bind can also be called on its own for a view already
 * inflated from that layout. bind looks up each child by id and builds the binding only when all
 * five are present. Otherwise it throws a NullPointerException that names the first id it could
 * not find.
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
import care.shp.services.dashboard.meal.customview.MealInputAmountView;

public final class ListItemMealCreateBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imageButtonDelete;

  @NonNull
  public final MealInputAmountView mealInputAmount;

  @NonNull
  public final TextView textCalorie;

  @NonNull
  public final TextView textImageGroup;

  @NonNull
  public final TextView textTitle;

  public ListItemMealCreateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imageButtonDelete, @NonNull MealInputAmountView mealInputAmount,
      @NonNull TextView textCalorie, @NonNull TextView textImageGroup,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imageButtonDelete = imageButtonDelete;
    this.mealInputAmount = mealInputAmount;
    this.textCalorie = textCalorie;
    this.textImageGroup = textImageGroup;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of the parent, while a
    // non-null parent still supplies layout params; attaching by hand afterwards means bind always
    // works on the inflated root.
    View root = inflater.inflate(R.layout.list_item_meal_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealCreateBinding bind(@NonNull View rootView) {
    // id always holds the last id looked up, so after a break it identifies the missing view.
    int id;
    missingId: {
      id = R.id.imageButtonDelete;
      ImageButton imageButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonDelete == null) {
        break missingId;
      }

      id = R.id.mealInputAmount;
      MealInputAmountView mealInputAmount = ViewBindings.findChildViewById(rootView, id);
      if (mealInputAmount == null) {
        break missingId;
      }

      id = R.id.textCalorie;
      TextView textCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textCalorie == null) {
        break missingId;
      }

      id = R.id.textImageGroup;
      TextView textImageGroup = ViewBindings.findChildViewById(rootView, id);
      if (textImageGroup == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new ListItemMealCreateBinding((ConstraintLayout) rootView, imageButtonDelete,
          mealInputAmount, textCalorie, textImageGroup, textTitle);
    }
    // Example: if imageButtonDelete is found but mealInputAmount is not, id is
    // R.id.mealInputAmount here and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
