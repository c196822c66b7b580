/*
 * Binds the list_item_meal_daily_empty_stomach layout to its root ConstraintLayout, one ImageView
 * and two TextViews. The inflate overloads and bind share one path: inflate creates the tree, and
 * bind checks the three children by id. bind then either returns the binding or throws a
 * NullPointerException naming the missing id.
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

public final class ListItemMealDailyEmptyStomachBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageEmptyStomach;

  @NonNull
  public final TextView textEmptyStomach;

  @NonNull
  public final TextView textTitle;

  public ListItemMealDailyEmptyStomachBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageEmptyStomach, @NonNull TextView textEmptyStomach,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imageEmptyStomach = imageEmptyStomach;
    this.textEmptyStomach = textEmptyStomach;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealDailyEmptyStomachBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller is responsible for placing
    // getRoot in a view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealDailyEmptyStomachBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_meal_daily_empty_stomach, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealDailyEmptyStomachBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path below, skipping
    // the constructor call.
    missingId: {
      id = R.id.imageEmptyStomach;
      ImageView imageEmptyStomach = ViewBindings.findChildViewById(rootView, id);
      if (imageEmptyStomach == null) {
        break missingId;
      }

      id = R.id.textEmptyStomach;
      TextView textEmptyStomach = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyStomach == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast assumes the bound view is the layout's ConstraintLayout root; any other root type
      // throws ClassCastException.
      return new ListItemMealDailyEmptyStomachBinding((ConstraintLayout) rootView,
          imageEmptyStomach, textEmptyStomach, textTitle);
    }
    // Example: if only textTitle is missing, the first two checks pass and the message reports the
    // full resource name of R.id.textTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
