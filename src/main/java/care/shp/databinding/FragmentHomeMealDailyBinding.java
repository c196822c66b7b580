/*
 * Holds typed references to the views of the daily meal screen layout, so callers reach them
 * without repeated lookups. Either inflate overload builds the view tree from
 * R.layout.fragment_home_meal_daily and hands it to bind. bind resolves each required child by ID,
 * checks that it is present and passes the full set to the constructor. Every field is final and
 * set once, and root and coordinator refer to the same CoordinatorLayout object. A missing child
 * stops construction with a NullPointerException that names the first absent ID.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.calendar.WeeklyProgressCalendarView;
import care.shp.common.customview.chart.progress.HorizontalProgressChartView;
import care.shp.services.dashboard.meal.customview.MealDailyIntakeCalorieSummaryView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Implements ViewBinding so code that only knows the interface can still call getRoot to obtain
 * the top of the inflated tree.
 */
public final class FragmentHomeMealDailyBinding implements ViewBinding {
  /**
   * Top-level view of the layout; bind sets it to the same CoordinatorLayout object as
   * coordinator, so either field reaches the root.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final HorizontalProgressChartView calorieProgress;

  /**
   * Not looked up by ID: bind casts the root view itself into this field, because the child search
   * never examines the root.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final MealDailyIntakeCalorieSummaryView layoutIntakeCalorieSummary;

  /**
   * Declared as an ImageView, so the view carrying this ID must be an ImageView or a subclass,
   * otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final ImageView layoutIntakeCalorieSummaryEmpty;

  @NonNull
  public final ConstraintLayout layoutIntakeMeal;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView textIntakeCalorie;

  @NonNull
  public final TextView textRemainIntakeCalorie;

  /**
   * Also typed ImageView; the same type rule applies to the view with this ID.
   */
  @NonNull
  public final ImageView textRemainIntakeCalorieLabel;

  @NonNull
  public final TextView textRemainIntakeCalorieUnit;

  @NonNull
  public final TextView textRequireIntakeCalorie;

  @NonNull
  public final TextView textTitleCalorie;

  @NonNull
  public final TextView textTitleIntakeCalorieSummary;

  @NonNull
  public final TextView textTitleIntakeMeal;

  @NonNull
  public final TextView textTitleMealAlbum;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WeeklyProgressCalendarView weeklyProgressCalendar;

  /**
   * Stores each view as given with no checks; presence is verified only in bind, so a caller
   * building an instance directly must supply real views itself.
   */
  public FragmentHomeMealDailyBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull HorizontalProgressChartView calorieProgress,
      @NonNull CoordinatorLayout coordinator,
      @NonNull MealDailyIntakeCalorieSummaryView layoutIntakeCalorieSummary,
      @NonNull ImageView layoutIntakeCalorieSummaryEmpty,
      @NonNull ConstraintLayout layoutIntakeMeal, @NonNull NestedScrollView nestedScrollView,
      @NonNull RecyclerView recycler, @NonNull TextView textIntakeCalorie,
      @NonNull TextView textRemainIntakeCalorie, @NonNull ImageView textRemainIntakeCalorieLabel,
      @NonNull TextView textRemainIntakeCalorieUnit, @NonNull TextView textRequireIntakeCalorie,
      @NonNull TextView textTitleCalorie, @NonNull TextView textTitleIntakeCalorieSummary,
      @NonNull TextView textTitleIntakeMeal, @NonNull TextView textTitleMealAlbum,
      @NonNull Toolbar toolbar,
      @NonNull WeeklyProgressCalendarView weeklyProgressCalendar) {
    this.root = rootView;
    this.appbar = appbar;
    this.calorieProgress = calorieProgress;
    this.coordinator = coordinator;
    this.layoutIntakeCalorieSummary = layoutIntakeCalorieSummary;
    this.layoutIntakeCalorieSummaryEmpty = layoutIntakeCalorieSummaryEmpty;
    this.layoutIntakeMeal = layoutIntakeMeal;
    this.nestedScrollView = nestedScrollView;
    this.recycler = recycler;
    this.textIntakeCalorie = textIntakeCalorie;
    this.textRemainIntakeCalorie = textRemainIntakeCalorie;
    this.textRemainIntakeCalorieLabel = textRemainIntakeCalorieLabel;
    this.textRemainIntakeCalorieUnit = textRemainIntakeCalorieUnit;
    this.textRequireIntakeCalorie = textRequireIntakeCalorie;
    this.textTitleCalorie = textTitleCalorie;
    this.textTitleIntakeCalorieSummary = textTitleIntakeCalorieSummary;
    this.textTitleIntakeMeal = textTitleIntakeMeal;
    this.textTitleMealAlbum = textTitleMealAlbum;
    this.toolbar = toolbar;
    this.weeklyProgressCalendar = weeklyProgressCalendar;
  }

  /**
   * Narrows the ViewBinding return type to CoordinatorLayout, so callers need no cast to use
   * coordinator-specific methods.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout attributes from the XML
   * have no parent to be resolved against.
   */
  @NonNull
  public static FragmentHomeMealDailyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeMealDailyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is requested, so the returned View is
    // the layout's own root rather than parent; passing parent still lets layout params be created
    // for that parent type.
    View root = inflater.inflate(R.layout.fragment_home_meal_daily, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it; the
    // view is added after inflation and before binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required view under rootView in field order; rootView must be the
   * CoordinatorLayout that roots this layout, since it is cast to that type twice.
   */
  @NonNull
  public static FragmentHomeMealDailyBinding bind(@NonNull View rootView) {
    // Holds the ID most recently looked up, so after a break it names exactly the view that was
    // absent.
    int id;
    // Labeled block: each failed lookup breaks out of it to the error path below, and only a
    // complete set of views reaches the return inside it.
    missingId: {
      id = R.id.appbar;
      // findChildViewById searches through the children of rootView and their descendants, so it
      // returns null for an ID missing from the inflated layout or carried only by rootView
      // itself.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.calorieProgress;
      HorizontalProgressChartView calorieProgress = ViewBindings.findChildViewById(rootView, id);
      if (calorieProgress == null) {
        break missingId;
      }

      // No lookup or null check here; the cast throws ClassCastException if rootView is not a
      // CoordinatorLayout.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.layoutIntakeCalorieSummary;
      MealDailyIntakeCalorieSummaryView layoutIntakeCalorieSummary = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntakeCalorieSummary == null) {
        break missingId;
      }

      id = R.id.layoutIntakeCalorieSummaryEmpty;
      ImageView layoutIntakeCalorieSummaryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntakeCalorieSummaryEmpty == null) {
        break missingId;
      }

      id = R.id.layoutIntakeMeal;
      ConstraintLayout layoutIntakeMeal = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntakeMeal == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.textIntakeCalorie;
      TextView textIntakeCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textIntakeCalorie == null) {
        break missingId;
      }

      id = R.id.textRemainIntakeCalorie;
      TextView textRemainIntakeCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textRemainIntakeCalorie == null) {
        break missingId;
      }

      id = R.id.textRemainIntakeCalorieLabel;
      ImageView textRemainIntakeCalorieLabel = ViewBindings.findChildViewById(rootView, id);
      if (textRemainIntakeCalorieLabel == null) {
        break missingId;
      }

      id = R.id.textRemainIntakeCalorieUnit;
      TextView textRemainIntakeCalorieUnit = ViewBindings.findChildViewById(rootView, id);
      if (textRemainIntakeCalorieUnit == null) {
        break missingId;
      }

      id = R.id.textRequireIntakeCalorie;
      TextView textRequireIntakeCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textRequireIntakeCalorie == null) {
        break missingId;
      }

      id = R.id.textTitleCalorie;
      TextView textTitleCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textTitleCalorie == null) {
        break missingId;
      }

      id = R.id.textTitleIntakeCalorieSummary;
      TextView textTitleIntakeCalorieSummary = ViewBindings.findChildViewById(rootView, id);
      if (textTitleIntakeCalorieSummary == null) {
        break missingId;
      }

      id = R.id.textTitleIntakeMeal;
      TextView textTitleIntakeMeal = ViewBindings.findChildViewById(rootView, id);
      if (textTitleIntakeMeal == null) {
        break missingId;
      }

      id = R.id.textTitleMealAlbum;
      TextView textTitleMealAlbum = ViewBindings.findChildViewById(rootView, id);
      if (textTitleMealAlbum == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.weeklyProgressCalendar;
      WeeklyProgressCalendarView weeklyProgressCalendar = ViewBindings.findChildViewById(rootView, id);
      if (weeklyProgressCalendar == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; rootView is passed as root and, through the
      // earlier cast, again as coordinator.
      return new FragmentHomeMealDailyBinding((CoordinatorLayout) rootView, appbar,
          calorieProgress, coordinator, layoutIntakeCalorieSummary,
          layoutIntakeCalorieSummaryEmpty, layoutIntakeMeal, nestedScrollView, recycler,
          textIntakeCalorie, textRemainIntakeCalorie, textRemainIntakeCalorieLabel,
          textRemainIntakeCalorieUnit, textRequireIntakeCalorie, textTitleCalorie,
          textTitleIntakeCalorieSummary, textTitleIntakeMeal, textTitleMealAlbum, toolbar,
          weeklyProgressCalendar);
    }
    // Example: if textIntakeCalorie were absent, the seven lookups before it succeed, id still
    // holds R.id.textIntakeCalorie at the break, and getResourceName turns it into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID in lookup order is reported, even if later views are also absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
