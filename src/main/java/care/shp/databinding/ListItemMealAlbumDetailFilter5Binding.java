/*
 * Binds the views of the list_item_meal_album_detail_filter_5 layout. The ConstraintLayout root
 * holds image views for carbohydrate, fat and protein, a StackedBarChartView, text for date/time,
 * meal type and total calories, and value, percent and unit text for each of the three nutrients.
 * Both inflate overloads funnel into bind, which finds all twenty children by id in field order
 * and throws on the first one that is absent. The resulting object only holds final view
 * references and does no drawing or data work of its own; filling the chart and the text is left
 * to callers.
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
import care.shp.common.customview.chart.StackedBarChartView;

public final class ListItemMealAlbumDetailFilter5Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageCarbohydrate;

  @NonNull
  public final ImageView imageFat;

  /**
   * Declared as a plain View, unlike the three nutrient images, so any view class may carry this
   * id.
   */
  @NonNull
  public final View imageLogo;

  @NonNull
  public final ImageView imageProtein;

  /**
   * Typed as the app's StackedBarChartView, so the view with this id must be that class or a
   * subclass; otherwise the assignment from the generic lookup in bind throws ClassCastException.
   */
  @NonNull
  public final StackedBarChartView stackedBarChart;

  @NonNull
  public final TextView textCalorie;

  @NonNull
  public final TextView textCalorieTitle;

  @NonNull
  public final TextView textCalorieUnit;

  @NonNull
  public final TextView textCarbohydrateCalorie;

  /**
   * Each nutrient has a calorie, percent and unit text view, and bind checks all three, so
   * removing any one from the layout makes binding fail.
   */
  @NonNull
  public final TextView textCarbohydrateCaloriePercent;

  @NonNull
  public final TextView textCarbohydrateCalorieUnit;

  @NonNull
  public final TextView textDateTime;

  @NonNull
  public final TextView textFatCalorie;

  @NonNull
  public final TextView textFatCaloriePercent;

  @NonNull
  public final TextView textFatCalorieUnit;

  @NonNull
  public final TextView textMealType;

  @NonNull
  public final TextView textProteinCalorie;

  @NonNull
  public final TextView textProteinCaloriePercent;

  @NonNull
  public final TextView textProteinCalorieUnit;

  @NonNull
  public final View viewShadow;

  /**
   * Assigns the root and the twenty views without validation; use bind, not direct construction,
   * to get the non-null state the annotations promise.
   */
  public ListItemMealAlbumDetailFilter5Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageCarbohydrate, @NonNull ImageView imageFat, @NonNull View imageLogo,
      @NonNull ImageView imageProtein, @NonNull StackedBarChartView stackedBarChart,
      @NonNull TextView textCalorie, @NonNull TextView textCalorieTitle,
      @NonNull TextView textCalorieUnit, @NonNull TextView textCarbohydrateCalorie,
      @NonNull TextView textCarbohydrateCaloriePercent,
      @NonNull TextView textCarbohydrateCalorieUnit, @NonNull TextView textDateTime,
      @NonNull TextView textFatCalorie, @NonNull TextView textFatCaloriePercent,
      @NonNull TextView textFatCalorieUnit, @NonNull TextView textMealType,
      @NonNull TextView textProteinCalorie, @NonNull TextView textProteinCaloriePercent,
      @NonNull TextView textProteinCalorieUnit, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.imageCarbohydrate = imageCarbohydrate;
    this.imageFat = imageFat;
    this.imageLogo = imageLogo;
    this.imageProtein = imageProtein;
    this.stackedBarChart = stackedBarChart;
    this.textCalorie = textCalorie;
    this.textCalorieTitle = textCalorieTitle;
    this.textCalorieUnit = textCalorieUnit;
    this.textCarbohydrateCalorie = textCarbohydrateCalorie;
    this.textCarbohydrateCaloriePercent = textCarbohydrateCaloriePercent;
    this.textCarbohydrateCalorieUnit = textCarbohydrateCalorieUnit;
    this.textDateTime = textDateTime;
    this.textFatCalorie = textFatCalorie;
    this.textFatCaloriePercent = textFatCaloriePercent;
    this.textFatCalorieUnit = textFatCalorieUnit;
    this.textMealType = textMealType;
    this.textProteinCalorie = textProteinCalorie;
    this.textProteinCaloriePercent = textProteinCaloriePercent;
    this.textProteinCalorieUnit = textProteinCalorieUnit;
    this.viewShadow = viewShadow;
  }

  /**
   * Returns the ConstraintLayout root as its concrete type, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for a detached view, with no parent and no layout params taken from a
   * container.
   */
  @NonNull
  public static ListItemMealAlbumDetailFilter5Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent without attaching still lets the inflater size the root for that container;
   * attachToParent true requires parent to be non-null.
   */
  @NonNull
  public static ListItemMealAlbumDetailFilter5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag stays false so that the returned view is this layout's root, which bind
    // needs; attaching happens explicitly just after.
    View root = inflater.inflate(R.layout.list_item_meal_album_detail_filter_5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root inflated from this layout and checks its children in the order the fields are
   * declared; it returns only when every lookup has found a view.
   */
  @NonNull
  public static ListItemMealAlbumDetailFilter5Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Updating id before each lookup is what lets the code after the block name the view that
      // was not found.
      id = R.id.imageCarbohydrate;
      ImageView imageCarbohydrate = ViewBindings.findChildViewById(rootView, id);
      if (imageCarbohydrate == null) {
        break missingId;
      }

      id = R.id.imageFat;
      ImageView imageFat = ViewBindings.findChildViewById(rootView, id);
      if (imageFat == null) {
        break missingId;
      }

      id = R.id.imageLogo;
      View imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.imageProtein;
      ImageView imageProtein = ViewBindings.findChildViewById(rootView, id);
      if (imageProtein == null) {
        break missingId;
      }

      id = R.id.stackedBarChart;
      StackedBarChartView stackedBarChart = ViewBindings.findChildViewById(rootView, id);
      if (stackedBarChart == null) {
        break missingId;
      }

      id = R.id.textCalorie;
      TextView textCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textCalorie == null) {
        break missingId;
      }

      id = R.id.textCalorieTitle;
      TextView textCalorieTitle = ViewBindings.findChildViewById(rootView, id);
      if (textCalorieTitle == null) {
        break missingId;
      }

      id = R.id.textCalorieUnit;
      TextView textCalorieUnit = ViewBindings.findChildViewById(rootView, id);
      if (textCalorieUnit == null) {
        break missingId;
      }

      id = R.id.textCarbohydrateCalorie;
      TextView textCarbohydrateCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateCalorie == null) {
        break missingId;
      }

      id = R.id.textCarbohydrateCaloriePercent;
      TextView textCarbohydrateCaloriePercent = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateCaloriePercent == null) {
        break missingId;
      }

      id = R.id.textCarbohydrateCalorieUnit;
      TextView textCarbohydrateCalorieUnit = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateCalorieUnit == null) {
        break missingId;
      }

      id = R.id.textDateTime;
      TextView textDateTime = ViewBindings.findChildViewById(rootView, id);
      if (textDateTime == null) {
        break missingId;
      }

      id = R.id.textFatCalorie;
      TextView textFatCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textFatCalorie == null) {
        break missingId;
      }

      id = R.id.textFatCaloriePercent;
      TextView textFatCaloriePercent = ViewBindings.findChildViewById(rootView, id);
      if (textFatCaloriePercent == null) {
        break missingId;
      }

      id = R.id.textFatCalorieUnit;
      TextView textFatCalorieUnit = ViewBindings.findChildViewById(rootView, id);
      if (textFatCalorieUnit == null) {
        break missingId;
      }

      id = R.id.textMealType;
      TextView textMealType = ViewBindings.findChildViewById(rootView, id);
      if (textMealType == null) {
        break missingId;
      }

      id = R.id.textProteinCalorie;
      TextView textProteinCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textProteinCalorie == null) {
        break missingId;
      }

      id = R.id.textProteinCaloriePercent;
      TextView textProteinCaloriePercent = ViewBindings.findChildViewById(rootView, id);
      if (textProteinCaloriePercent == null) {
        break missingId;
      }

      id = R.id.textProteinCalorieUnit;
      TextView textProteinCalorieUnit = ViewBindings.findChildViewById(rootView, id);
      if (textProteinCalorieUnit == null) {
        break missingId;
      }

      id = R.id.viewShadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; a different root type throws ClassCastException
      // even though every child was found.
      return new ListItemMealAlbumDetailFilter5Binding((ConstraintLayout) rootView,
          imageCarbohydrate, imageFat, imageLogo, imageProtein, stackedBarChart, textCalorie,
          textCalorieTitle, textCalorieUnit, textCarbohydrateCalorie,
          textCarbohydrateCaloriePercent, textCarbohydrateCalorieUnit, textDateTime,
          textFatCalorie, textFatCaloriePercent, textFatCalorieUnit, textMealType,
          textProteinCalorie, textProteinCaloriePercent, textProteinCalorieUnit, viewShadow);
    }
    // For example, if stackedBarChart is absent, the four image lookups before it succeed, id
    // holds R.id.stackedBarChart, and the exception message ends in id/stackedBarChart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
