/*
 * Connects the views of the meal detail energy layout to typed final fields, so callers reach each
 * child without repeated lookups. Both inflate overloads end in bind, and bind can also take a
 * root that was inflated elsewhere. bind looks up the children in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. As a result, an instance exists only
 * when all fourteen children were found.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.chart.StackedBarChartView;

/**
 * Because bind refuses to build a partial object, every field below stays non-null for the life of
 * the instance; getRoot satisfies ViewBinding.
 */
public final class ViewMealDetailEnergyBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageCarbohydrate;

  @NonNull
  public final ImageView imageFat;

  @NonNull
  public final ImageView imageProtein;

  @NonNull
  public final LinearLayout layoutFat;

  @NonNull
  public final StackedBarChartView stackedBarChart;

  @NonNull
  public final TextView textCalorie;

  @NonNull
  public final TextView textCalorieUnit;

  @NonNull
  public final TextView textCarbohydrateCalorie;

  @NonNull
  public final TextView textCarbohydrateCaloriePercent;

  @NonNull
  public final TextView textFatCalorie;

  @NonNull
  public final TextView textFatCaloriePercent;

  @NonNull
  public final TextView textProteinCalorie;

  @NonNull
  public final TextView textProteinCaloriePercent;

  @NonNull
  public final TextView textTitle;

  /**
   * Stores each view as given, with no checks; a caller using this constructor directly takes on
   * the non-null guarantee that bind otherwise provides.
   */
  public ViewMealDetailEnergyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageCarbohydrate, @NonNull ImageView imageFat,
      @NonNull ImageView imageProtein, @NonNull LinearLayout layoutFat,
      @NonNull StackedBarChartView stackedBarChart, @NonNull TextView textCalorie,
      @NonNull TextView textCalorieUnit, @NonNull TextView textCarbohydrateCalorie,
      @NonNull TextView textCarbohydrateCaloriePercent, @NonNull TextView textFatCalorie,
      @NonNull TextView textFatCaloriePercent, @NonNull TextView textProteinCalorie,
      @NonNull TextView textProteinCaloriePercent, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imageCarbohydrate = imageCarbohydrate;
    this.imageFat = imageFat;
    this.imageProtein = imageProtein;
    this.layoutFat = layoutFat;
    this.stackedBarChart = stackedBarChart;
    this.textCalorie = textCalorie;
    this.textCalorieUnit = textCalorieUnit;
    this.textCarbohydrateCalorie = textCarbohydrateCalorie;
    this.textCarbohydrateCaloriePercent = textCarbohydrateCaloriePercent;
    this.textFatCalorie = textFatCalorie;
    this.textFatCaloriePercent = textFatCaloriePercent;
    this.textProteinCalorie = textProteinCalorie;
    this.textProteinCaloriePercent = textProteinCaloriePercent;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMealDetailEnergyBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMealDetailEnergyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, so parent serves only to build the root's layout
    // parameters; attaching happens separately below, so bind still receives the layout's own root
    // rather than the parent that inflate would return when attaching.
    View root = inflater.inflate(R.layout.view_meal_detail_energy, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMealDetailEnergyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each step stores the id before its lookup. If imageCarbohydrate and imageFat are found but
    // imageProtein is not, the block exits with id equal to R.id.imageProtein and the remaining
    // lookups never run.
    missingId: {
      id = R.id.imageCarbohydrate;
      // A null result means no view under rootView carries this id, and that is the only case that
      // triggers the break.
      ImageView imageCarbohydrate = ViewBindings.findChildViewById(rootView, id);
      if (imageCarbohydrate == null) {
        break missingId;
      }

      id = R.id.imageFat;
      ImageView imageFat = ViewBindings.findChildViewById(rootView, id);
      if (imageFat == null) {
        break missingId;
      }

      id = R.id.imageProtein;
      ImageView imageProtein = ViewBindings.findChildViewById(rootView, id);
      if (imageProtein == null) {
        break missingId;
      }

      id = R.id.layoutFat;
      LinearLayout layoutFat = ViewBindings.findChildViewById(rootView, id);
      if (layoutFat == null) {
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

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the cast expects the layout's root to be
      // a ConstraintLayout and throws ClassCastException otherwise.
      return new ViewMealDetailEnergyBinding((ConstraintLayout) rootView, imageCarbohydrate,
          imageFat, imageProtein, layoutFat, stackedBarChart, textCalorie, textCalorieUnit,
          textCarbohydrateCalorie, textCarbohydrateCaloriePercent, textFatCalorie,
          textFatCaloriePercent, textProteinCalorie, textProteinCaloriePercent, textTitle);
    }
    // Converts the numeric id into its full resource name, so the message tells which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
