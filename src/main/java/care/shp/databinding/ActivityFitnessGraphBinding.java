/*
 * Holds typed references to the views of the fitness graph layout, whose root is a LinearLayout.
 * Either inflate overload produces the root and hands it to bind, which resolves the eleven child
 * views by id in declaration order and constructs the binding only when all are present. A missing
 * view stops the lookup at once and raises a NullPointerException naming that id, so later views
 * are never checked. The public constructor stores whatever it is given without checks, so bind is
 * the path that ensures every field is non-null.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;
import care.shp.proto.pi.AngleGraphView;

public final class ActivityFitnessGraphBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CheckBox chkAverage;

  @NonNull
  public final CheckBox chkCurrent;

  @NonNull
  public final CheckBox chkSelect;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final AngleGraphView healthGraph;

  @NonNull
  public final LinearLayout layoutCenterAverage;

  @NonNull
  public final LinearLayout layoutCurrent;

  @NonNull
  public final LinearLayout layoutSelect;

  @NonNull
  public final TextView tvCenterAverage;

  @NonNull
  public final TextView tvCurrentDate;

  @NonNull
  public final TextView tvSelectDate;

  public ActivityFitnessGraphBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox chkAverage, @NonNull CheckBox chkCurrent, @NonNull CheckBox chkSelect,
      @NonNull CustomSubActionBar customActionbar, @NonNull AngleGraphView healthGraph,
      @NonNull LinearLayout layoutCenterAverage, @NonNull LinearLayout layoutCurrent,
      @NonNull LinearLayout layoutSelect, @NonNull TextView tvCenterAverage,
      @NonNull TextView tvCurrentDate, @NonNull TextView tvSelectDate) {
    this.rootView = rootView;
    this.chkAverage = chkAverage;
    this.chkCurrent = chkCurrent;
    this.chkSelect = chkSelect;
    this.customActionbar = customActionbar;
    this.healthGraph = healthGraph;
    this.layoutCenterAverage = layoutCenterAverage;
    this.layoutCurrent = layoutCurrent;
    this.layoutSelect = layoutSelect;
    this.tvCenterAverage = tvCenterAverage;
    this.tvCurrentDate = tvCurrentDate;
    this.tvSelectDate = tvSelectDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root reference that bind received.
    return rootView;
  }

  @NonNull
  public static ActivityFitnessGraphBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-derived layout params and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFitnessGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the explicit addView below means attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_fitness_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFitnessGraphBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup that returns null breaks out of this block, leaving id set to that lookup's id
    // for the message after it.
    missingId: {
      id = R.id.chk_average;
      CheckBox chkAverage = ViewBindings.findChildViewById(rootView, id);
      if (chkAverage == null) {
        break missingId;
      }

      id = R.id.chk_current;
      CheckBox chkCurrent = ViewBindings.findChildViewById(rootView, id);
      if (chkCurrent == null) {
        break missingId;
      }

      id = R.id.chk_select;
      CheckBox chkSelect = ViewBindings.findChildViewById(rootView, id);
      if (chkSelect == null) {
        break missingId;
      }

      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.healthGraph;
      // findChildViewById is generic, so the result is cast to AngleGraphView on assignment; a
      // view with this id of another type throws ClassCastException rather than breaking out.
      AngleGraphView healthGraph = ViewBindings.findChildViewById(rootView, id);
      if (healthGraph == null) {
        break missingId;
      }

      id = R.id.layoutCenterAverage;
      LinearLayout layoutCenterAverage = ViewBindings.findChildViewById(rootView, id);
      if (layoutCenterAverage == null) {
        break missingId;
      }

      id = R.id.layoutCurrent;
      LinearLayout layoutCurrent = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurrent == null) {
        break missingId;
      }

      id = R.id.layoutSelect;
      LinearLayout layoutSelect = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelect == null) {
        break missingId;
      }

      id = R.id.tv_center_average;
      TextView tvCenterAverage = ViewBindings.findChildViewById(rootView, id);
      if (tvCenterAverage == null) {
        break missingId;
      }

      id = R.id.tv_current_date;
      TextView tvCurrentDate = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentDate == null) {
        break missingId;
      }

      id = R.id.tv_select_date;
      TextView tvSelectDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectDate == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the root cast requires the layout root to
      // be a LinearLayout.
      return new ActivityFitnessGraphBinding((LinearLayout) rootView, chkAverage, chkCurrent,
          chkSelect, customActionbar, healthGraph, layoutCenterAverage, layoutCurrent, layoutSelect,
          tvCenterAverage, tvCurrentDate, tvSelectDate);
    }
    // Example: if the three check boxes are found but custom_actionbar is not, id is
    // R.id.custom_actionbar and the message names it as package:id/custom_actionbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
