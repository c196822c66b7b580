/*
 * Holds typed references to the three child views of the fitness info layout, rooted at a
 * LinearLayout. Both inflate overloads end in bind, which looks up btn_resign, custom_actionbar
 * and recyclerView in that order and builds the binding only when all are found; the first absent
 * one ends the lookup with a NullPointerException naming its id.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;

public final class ActivityFitnessInfoBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnResign;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final RecyclerView recyclerView;

  public ActivityFitnessInfoBinding(@NonNull LinearLayout rootView, @NonNull Button btnResign,
      @NonNull CustomSubActionBar customActionbar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.btnResign = btnResign;
    this.customActionbar = customActionbar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFitnessInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFitnessInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; with attachToParent true the root is added below, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_fitness_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFitnessInfoBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id set to it; for example, if only recyclerView is missing,
    // the message names package:id/recyclerView.
    missingId: {
      id = R.id.btn_resign;
      Button btnResign = ViewBindings.findChildViewById(rootView, id);
      if (btnResign == null) {
        break missingId;
      }

      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityFitnessInfoBinding((LinearLayout) rootView, btnResign, customActionbar,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
