/*
 * Holds typed references to the views of the fitness home layout, whose root is a RelativeLayout.
 * The inflate overloads create the root and pass it to bind; bind can also take a root inflated
 * elsewhere. bind resolves the ten child views by id in a fixed order, stops at the first one that
 * is absent and throws a NullPointerException naming it, and otherwise builds the binding with all
 * of them. The constructor itself checks nothing, so only bind guarantees that every field is
 * non-null.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;

public final class ActivityFitnessHomeBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * Declared as a LinearLayout, so the layout's btn_graph element must be a LinearLayout or a
   * subclass for bind to succeed.
   */
  @NonNull
  public final LinearLayout btnGraph;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final LinearLayout listEmptyViewLayout;

  @NonNull
  public final LinearLayout myInfoLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView spinnerIcon;

  @NonNull
  public final RelativeLayout spinnerLayout;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvFitnessName;

  public ActivityFitnessHomeBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull LinearLayout btnGraph,
      @NonNull CustomSubActionBar customActionbar, @NonNull LinearLayout listEmptyViewLayout,
      @NonNull LinearLayout myInfoLayout, @NonNull RecyclerView recyclerView,
      @NonNull ImageView spinnerIcon, @NonNull RelativeLayout spinnerLayout,
      @NonNull TextView tvDate, @NonNull TextView tvFitnessName) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnGraph = btnGraph;
    this.customActionbar = customActionbar;
    this.listEmptyViewLayout = listEmptyViewLayout;
    this.myInfoLayout = myInfoLayout;
    this.recyclerView = recyclerView;
    this.spinnerIcon = spinnerIcon;
    this.spinnerLayout = spinnerLayout;
    this.tvDate = tvDate;
    this.tvFitnessName = tvFitnessName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFitnessHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFitnessHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false, so parent only shapes the layout params; when attachToParent is true the
    // root is added below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_fitness_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFitnessHomeBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still holding the id that was not found, which the code
    // after the block turns into the exception message.
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btn_graph;
      LinearLayout btnGraph = ViewBindings.findChildViewById(rootView, id);
      if (btnGraph == null) {
        break missingId;
      }

      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.listEmptyViewLayout;
      LinearLayout listEmptyViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (listEmptyViewLayout == null) {
        break missingId;
      }

      id = R.id.myInfoLayout;
      LinearLayout myInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (myInfoLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // The generic lookup casts on assignment, so a view with this id that is not a RecyclerView
      // throws ClassCastException instead of reaching the missing-view path.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.spinner_icon;
      ImageView spinnerIcon = ViewBindings.findChildViewById(rootView, id);
      if (spinnerIcon == null) {
        break missingId;
      }

      id = R.id.spinnerLayout;
      RelativeLayout spinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLayout == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_fitness_name;
      TextView tvFitnessName = ViewBindings.findChildViewById(rootView, id);
      if (tvFitnessName == null) {
        break missingId;
      }

      // Only reached when all ten lookups returned a view; the cast needs the layout root to be a
      // RelativeLayout.
      return new ActivityFitnessHomeBinding((RelativeLayout) rootView, bottomLayout, btnGraph,
          customActionbar, listEmptyViewLayout, myInfoLayout, recyclerView, spinnerIcon,
          spinnerLayout, tvDate, tvFitnessName);
    }
    // For example, if only tv_fitness_name is absent, nine lookups pass, id is
    // R.id.tv_fitness_name, and getResourceName gives package:id/tv_fitness_name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
