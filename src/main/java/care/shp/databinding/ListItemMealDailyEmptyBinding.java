/*
 * Binds the list_item_meal_daily_empty layout to typed fields: its root ConstraintLayout, three
 * ImageViews, a FrameLayout and two TextViews. inflate builds the view tree and forwards its root
 * to bind. bind finds the six children by id and constructs the binding, or throws a
 * NullPointerException naming the first child it could not find.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemMealDailyEmptyBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageEmptyStomach;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final ImageView imagePlus;

  @NonNull
  public final FrameLayout layoutImageIcon;

  @NonNull
  public final TextView textEmptyStomach;

  @NonNull
  public final TextView textTitle;

  public ListItemMealDailyEmptyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageEmptyStomach, @NonNull ImageView imageIcon,
      @NonNull ImageView imagePlus, @NonNull FrameLayout layoutImageIcon,
      @NonNull TextView textEmptyStomach, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imageEmptyStomach = imageEmptyStomach;
    this.imageIcon = imageIcon;
    this.imagePlus = imagePlus;
    this.layoutImageIcon = layoutImageIcon;
    this.textEmptyStomach = textEmptyStomach;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealDailyEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealDailyEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added afterwards, so the value passed to bind is the
    // layout root whatever attachToParent is.
    View root = inflater.inflate(R.layout.list_item_meal_daily_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealDailyEmptyBinding bind(@NonNull View rootView) {
    // Declared without a value but assigned before every possible break, so it is definitely
    // assigned when the error path reads it.
    int id;
    missingId: {
      id = R.id.imageEmptyStomach;
      ImageView imageEmptyStomach = ViewBindings.findChildViewById(rootView, id);
      if (imageEmptyStomach == null) {
        break missingId;
      }

      id = R.id.imageIcon;
      ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.imagePlus;
      ImageView imagePlus = ViewBindings.findChildViewById(rootView, id);
      if (imagePlus == null) {
        break missingId;
      }

      id = R.id.layoutImageIcon;
      // The lookup result is cast to FrameLayout at this assignment, so a view with this id of
      // another class throws ClassCastException instead of taking the null branch.
      FrameLayout layoutImageIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutImageIcon == null) {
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

      // The six checks passed in order, so every argument is non-null here.
      return new ListItemMealDailyEmptyBinding((ConstraintLayout) rootView, imageEmptyStomach,
          imageIcon, imagePlus, layoutImageIcon, textEmptyStomach, textTitle);
    }
    // Example: with imageEmptyStomach and imageIcon present but imagePlus absent, the third check
    // breaks out, id is R.id.imagePlus, and the later three views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
