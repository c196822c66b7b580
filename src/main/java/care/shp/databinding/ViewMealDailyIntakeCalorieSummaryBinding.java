/*
 * Binds the daily intake calorie summary view, giving typed access to eighteen child views plus
 * the root. These include two HorizontalProgressChartView bars, their amount and label texts and
 * over-limit images, three nutrient texts, and a nested bubble-graph layout with its bubbles.
 * inflate creates the tree and calls bind. bind looks up every child in one fixed sequence and
 * throws on the first one absent, so a successful binding guarantees all of these views are
 * present. The fields are final and only refer to views; no values are set here.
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
import care.shp.common.customview.chart.progress.HorizontalProgressChartView;

public final class ViewMealDailyIntakeCalorieSummaryBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageGlucoseAmountOver;

  @NonNull
  public final ImageView imageNatriumAmountOver;

  /**
   * This is a separate ConstraintLayout found below the root, not the root itself, unlike the
   * selector fields in the list-item bindings.
   */
  @NonNull
  public final ConstraintLayout layoutBubbleGraph;

  /**
   * This uses the app's HorizontalProgressChartView type, so the view with this id must be that
   * class, or a subclass, for the typed lookup to succeed.
   */
  @NonNull
  public final HorizontalProgressChartView progressGlucose;

  @NonNull
  public final HorizontalProgressChartView progressNatrium;

  @NonNull
  public final TextView textCarbohydrate;

  @NonNull
  public final TextView textFat;

  @NonNull
  public final TextView textGlucose;

  @NonNull
  public final TextView textGlucoseAmount;

  @NonNull
  public final TextView textGlucoseAmountLabel;

  @NonNull
  public final TextView textNatrium;

  @NonNull
  public final TextView textNatriumAmount;

  @NonNull
  public final TextView textNatriumAmountLabel;

  @NonNull
  public final TextView textProtein;

  @NonNull
  public final TextView viewBubbleCarbohydrate;

  /**
   * The bubble center is held as a plain View, so any view type under this id is accepted and only
   * View methods are available without a cast.
   */
  @NonNull
  public final View viewBubbleCenter;

  @NonNull
  public final TextView viewBubbleFat;

  @NonNull
  public final TextView viewBubbleProtein;

  /**
   * Receives the nineteen views already resolved by bind. Arguments are positional, so swapping
   * two parameters of the same type, such as two TextViews, would compile but point the fields at
   * the wrong views.
   */
  public ViewMealDailyIntakeCalorieSummaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageGlucoseAmountOver, @NonNull ImageView imageNatriumAmountOver,
      @NonNull ConstraintLayout layoutBubbleGraph,
      @NonNull HorizontalProgressChartView progressGlucose,
      @NonNull HorizontalProgressChartView progressNatrium, @NonNull TextView textCarbohydrate,
      @NonNull TextView textFat, @NonNull TextView textGlucose, @NonNull TextView textGlucoseAmount,
      @NonNull TextView textGlucoseAmountLabel, @NonNull TextView textNatrium,
      @NonNull TextView textNatriumAmount, @NonNull TextView textNatriumAmountLabel,
      @NonNull TextView textProtein, @NonNull TextView viewBubbleCarbohydrate,
      @NonNull View viewBubbleCenter, @NonNull TextView viewBubbleFat,
      @NonNull TextView viewBubbleProtein) {
    this.rootView = rootView;
    this.imageGlucoseAmountOver = imageGlucoseAmountOver;
    this.imageNatriumAmountOver = imageNatriumAmountOver;
    this.layoutBubbleGraph = layoutBubbleGraph;
    this.progressGlucose = progressGlucose;
    this.progressNatrium = progressNatrium;
    this.textCarbohydrate = textCarbohydrate;
    this.textFat = textFat;
    this.textGlucose = textGlucose;
    this.textGlucoseAmount = textGlucoseAmount;
    this.textGlucoseAmountLabel = textGlucoseAmountLabel;
    this.textNatrium = textNatrium;
    this.textNatriumAmount = textNatriumAmount;
    this.textNatriumAmountLabel = textNatriumAmountLabel;
    this.textProtein = textProtein;
    this.viewBubbleCarbohydrate = viewBubbleCarbohydrate;
    this.viewBubbleCenter = viewBubbleCenter;
    this.viewBubbleFat = viewBubbleFat;
    this.viewBubbleProtein = viewBubbleProtein;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMealDailyIntakeCalorieSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is returned detached, with no layout params derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMealDailyIntakeCalorieSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; with attachToParent true the parent must be non-null for
    // the addView below.
    View root = inflater.inflate(R.layout.view_meal_daily_intake_calorie_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMealDailyIntakeCalorieSummaryBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup follows the same pattern: set id, look up, break on null. When the block is
    // left, id holds the first absent id in this sequence. For example, if textFat and textProtein
    // are both missing, textFat is reported because it is checked earlier.
    missingId: {
      id = R.id.imageGlucoseAmountOver;
      ImageView imageGlucoseAmountOver = ViewBindings.findChildViewById(rootView, id);
      if (imageGlucoseAmountOver == null) {
        break missingId;
      }

      id = R.id.imageNatriumAmountOver;
      ImageView imageNatriumAmountOver = ViewBindings.findChildViewById(rootView, id);
      if (imageNatriumAmountOver == null) {
        break missingId;
      }

      id = R.id.layoutBubbleGraph;
      // findChildViewById is generic, so the requested type comes from the variable. If the view
      // under this id is not a ConstraintLayout, the assignment fails with ClassCastException
      // instead of the missing-id path.
      ConstraintLayout layoutBubbleGraph = ViewBindings.findChildViewById(rootView, id);
      if (layoutBubbleGraph == null) {
        break missingId;
      }

      id = R.id.progressGlucose;
      // Both progress charts are checked before any text view, so a missing chart is reported
      // ahead of missing labels.
      HorizontalProgressChartView progressGlucose = ViewBindings.findChildViewById(rootView, id);
      if (progressGlucose == null) {
        break missingId;
      }

      id = R.id.progressNatrium;
      HorizontalProgressChartView progressNatrium = ViewBindings.findChildViewById(rootView, id);
      if (progressNatrium == null) {
        break missingId;
      }

      id = R.id.textCarbohydrate;
      TextView textCarbohydrate = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrate == null) {
        break missingId;
      }

      id = R.id.textFat;
      TextView textFat = ViewBindings.findChildViewById(rootView, id);
      if (textFat == null) {
        break missingId;
      }

      id = R.id.textGlucose;
      TextView textGlucose = ViewBindings.findChildViewById(rootView, id);
      if (textGlucose == null) {
        break missingId;
      }

      id = R.id.textGlucoseAmount;
      TextView textGlucoseAmount = ViewBindings.findChildViewById(rootView, id);
      if (textGlucoseAmount == null) {
        break missingId;
      }

      id = R.id.textGlucoseAmountLabel;
      TextView textGlucoseAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (textGlucoseAmountLabel == null) {
        break missingId;
      }

      id = R.id.textNatrium;
      TextView textNatrium = ViewBindings.findChildViewById(rootView, id);
      if (textNatrium == null) {
        break missingId;
      }

      id = R.id.textNatriumAmount;
      TextView textNatriumAmount = ViewBindings.findChildViewById(rootView, id);
      if (textNatriumAmount == null) {
        break missingId;
      }

      id = R.id.textNatriumAmountLabel;
      TextView textNatriumAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (textNatriumAmountLabel == null) {
        break missingId;
      }

      id = R.id.textProtein;
      TextView textProtein = ViewBindings.findChildViewById(rootView, id);
      if (textProtein == null) {
        break missingId;
      }

      id = R.id.viewBubbleCarbohydrate;
      TextView viewBubbleCarbohydrate = ViewBindings.findChildViewById(rootView, id);
      if (viewBubbleCarbohydrate == null) {
        break missingId;
      }

      id = R.id.viewBubbleCenter;
      // Only presence is checked here, because the variable's type is plain View and any view type
      // under this id passes.
      View viewBubbleCenter = ViewBindings.findChildViewById(rootView, id);
      if (viewBubbleCenter == null) {
        break missingId;
      }

      id = R.id.viewBubbleFat;
      TextView viewBubbleFat = ViewBindings.findChildViewById(rootView, id);
      if (viewBubbleFat == null) {
        break missingId;
      }

      id = R.id.viewBubbleProtein;
      TextView viewBubbleProtein = ViewBindings.findChildViewById(rootView, id);
      if (viewBubbleProtein == null) {
        break missingId;
      }

      // The order of arguments must follow the constructor's parameter list, which is alphabetical
      // by field name rather than the lookup order above.
      return new ViewMealDailyIntakeCalorieSummaryBinding((ConstraintLayout) rootView,
          imageGlucoseAmountOver, imageNatriumAmountOver, layoutBubbleGraph, progressGlucose,
          progressNatrium, textCarbohydrate, textFat, textGlucose, textGlucoseAmount,
          textGlucoseAmountLabel, textNatrium, textNatriumAmount, textNatriumAmountLabel,
          textProtein, viewBubbleCarbohydrate, viewBubbleCenter, viewBubbleFat, viewBubbleProtein);
    }
    // getResourceName produces the package-qualified name, for example package:id/textFat when the
    // textFat lookup failed. That name is appended to the fixed prefix of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
