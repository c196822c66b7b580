/*
 * Binds the list_item_meal_daily layout to typed fields: its root ConstraintLayout, one ImageView
 * and thirteen TextViews. The inflate overloads create the view tree and pass its root to bind,
 * and bind can also take a view inflated elsewhere from the same layout. All fourteen child
 * lookups must succeed before the constructor runs, so a binding returned by bind holds every
 * view. A missing view ends in a NullPointerException that names it.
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

public final class ListItemMealDailyBinding implements ViewBinding {
  /**
   * Same object getRoot returns; bind obtains it by casting the view it was given, so it is the
   * layout's top-level view rather than a child found by id.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageThumbnail;

  @NonNull
  public final TextView textCalorie;

  @NonNull
  public final TextView textCalorieLabel;

  @NonNull
  public final TextView textCarbohydrateCalorie;

  @NonNull
  public final TextView textCarbohydrateCalorieLabel;

  @NonNull
  public final TextView textCarbohydrateLabel;

  @NonNull
  public final TextView textFatCalorie;

  @NonNull
  public final TextView textFatCalorieLabel;

  @NonNull
  public final TextView textFatLabel;

  @NonNull
  public final TextView textProteinCalorie;

  @NonNull
  public final TextView textProteinCalorieLabel;

  @NonNull
  public final TextView textProteinLabel;

  @NonNull
  public final TextView textThumbnailCount;

  @NonNull
  public final TextView textTitle;

  public ListItemMealDailyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageThumbnail, @NonNull TextView textCalorie,
      @NonNull TextView textCalorieLabel, @NonNull TextView textCarbohydrateCalorie,
      @NonNull TextView textCarbohydrateCalorieLabel, @NonNull TextView textCarbohydrateLabel,
      @NonNull TextView textFatCalorie, @NonNull TextView textFatCalorieLabel,
      @NonNull TextView textFatLabel, @NonNull TextView textProteinCalorie,
      @NonNull TextView textProteinCalorieLabel, @NonNull TextView textProteinLabel,
      @NonNull TextView textThumbnailCount, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imageThumbnail = imageThumbnail;
    this.textCalorie = textCalorie;
    this.textCalorieLabel = textCalorieLabel;
    this.textCarbohydrateCalorie = textCarbohydrateCalorie;
    this.textCarbohydrateCalorieLabel = textCarbohydrateCalorieLabel;
    this.textCarbohydrateLabel = textCarbohydrateLabel;
    this.textFatCalorie = textFatCalorie;
    this.textFatCalorieLabel = textFatCalorieLabel;
    this.textFatLabel = textFatLabel;
    this.textProteinCalorie = textProteinCalorie;
    this.textProteinCalorieLabel = textProteinCalorieLabel;
    this.textProteinLabel = textProteinLabel;
    this.textThumbnailCount = textThumbnailCount;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealDailyBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent: the root receives no layout params from a container
    // and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealDailyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root itself; a non-null parent is still
    // used to create layout params, and addView below does the attaching, so bind always gets the
    // layout root rather than the parent.
    View root = inflater.inflate(R.layout.list_item_meal_daily, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealDailyBinding bind(@NonNull View rootView) {
    // Each step below stores the id before looking it up, so when a lookup returns null and breaks
    // out of the labelled block, id still names the view that was absent.
    int id;
    missingId: {
      id = R.id.imageThumbnail;
      // findChildViewById is generic, so the result is cast to the declared type at assignment; a
      // view with this id but of another class fails with ClassCastException rather than reaching
      // the null check.
      ImageView imageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageThumbnail == null) {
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

      id = R.id.textCarbohydrateCalorie;
      TextView textCarbohydrateCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateCalorie == null) {
        break missingId;
      }

      id = R.id.textCarbohydrateCalorieLabel;
      TextView textCarbohydrateCalorieLabel = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateCalorieLabel == null) {
        break missingId;
      }

      id = R.id.textCarbohydrateLabel;
      TextView textCarbohydrateLabel = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateLabel == null) {
        break missingId;
      }

      id = R.id.textFatCalorie;
      TextView textFatCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textFatCalorie == null) {
        break missingId;
      }

      id = R.id.textFatCalorieLabel;
      TextView textFatCalorieLabel = ViewBindings.findChildViewById(rootView, id);
      if (textFatCalorieLabel == null) {
        break missingId;
      }

      id = R.id.textFatLabel;
      TextView textFatLabel = ViewBindings.findChildViewById(rootView, id);
      if (textFatLabel == null) {
        break missingId;
      }

      id = R.id.textProteinCalorie;
      TextView textProteinCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textProteinCalorie == null) {
        break missingId;
      }

      id = R.id.textProteinCalorieLabel;
      TextView textProteinCalorieLabel = ViewBindings.findChildViewById(rootView, id);
      if (textProteinCalorieLabel == null) {
        break missingId;
      }

      id = R.id.textProteinLabel;
      TextView textProteinLabel = ViewBindings.findChildViewById(rootView, id);
      if (textProteinLabel == null) {
        break missingId;
      }

      id = R.id.textThumbnailCount;
      TextView textThumbnailCount = ViewBindings.findChildViewById(rootView, id);
      if (textThumbnailCount == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ListItemMealDailyBinding((ConstraintLayout) rootView, imageThumbnail, textCalorie,
          textCalorieLabel, textCarbohydrateCalorie, textCarbohydrateCalorieLabel,
          textCarbohydrateLabel, textFatCalorie, textFatCalorieLabel, textFatLabel,
          textProteinCalorie, textProteinCalorieLabel, textProteinLabel, textThumbnailCount,
          textTitle);
    }
    // Example: if the first eleven views exist but textProteinLabel does not, the twelfth check
    // breaks out with id equal to R.id.textProteinLabel, and the exception message ends with that
    // id's full resource name; textThumbnailCount and textTitle are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
