/*
 * Binds the list_item_meal_detail layout to its root ConstraintLayout and five TextViews. Each
 * inflate overload inflates that layout and passes the root to bind. bind resolves the five
 * children by id in a fixed order and returns a binding that holds all of them, or throws a
 * NullPointerException for the first one missing.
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

public final class ListItemMealDetailBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView textAmount;

  @NonNull
  public final TextView textCalorie;

  @NonNull
  public final TextView textCalorieLabel;

  @NonNull
  public final TextView textCompany;

  @NonNull
  public final TextView textTitle;

  /**
   * Stores the references as given; bind is the caller that ensures they are non-null.
   */
  public ListItemMealDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textAmount, @NonNull TextView textCalorie,
      @NonNull TextView textCalorieLabel, @NonNull TextView textCompany,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.textAmount = textAmount;
    this.textCalorie = textCalorie;
    this.textCalorieLabel = textCalorieLabel;
    this.textCompany = textCompany;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root, which is what bind
    // expects; a supplied parent only shapes its layout params until addView runs.
    View root = inflater.inflate(R.layout.list_item_meal_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealDetailBinding bind(@NonNull View rootView) {
    // Tracks the id being checked so the error path can report it.
    int id;
    missingId: {
      id = R.id.textAmount;
      TextView textAmount = ViewBindings.findChildViewById(rootView, id);
      if (textAmount == null) {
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

      id = R.id.textCompany;
      TextView textCompany = ViewBindings.findChildViewById(rootView, id);
      if (textCompany == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views.
      return new ListItemMealDetailBinding((ConstraintLayout) rootView, textAmount, textCalorie,
          textCalorieLabel, textCompany, textTitle);
    }
    // Example: with textAmount and textCalorie found but textCalorieLabel missing, the third check
    // breaks out and the message names R.id.textCalorieLabel; textCompany and textTitle are not
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
