/*
 * Binds the list_item_meal_image_slider layout, rooted in a FrameLayout, to a LinearLayout, a
 * MealImageView, a ProgressBar and an ImageView. inflate creates the tree and hands its root to
 * bind. bind resolves the four children by id and constructs the binding, and if any is absent it
 * throws a NullPointerException naming the first missing id.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.services.dashboard.meal.customview.MealImageView;

public final class ListItemMealImageSliderBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, matching the cast in bind and the return type of getRoot.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final MealImageView mealImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView textLoading;

  public ListItemMealImageSliderBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutLoading, @NonNull MealImageView mealImage,
      @NonNull ProgressBar progressBar, @NonNull ImageView textLoading) {
    this.rootView = rootView;
    this.layoutLoading = layoutLoading;
    this.mealImage = mealImage;
    this.progressBar = progressBar;
    this.textLoading = textLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealImageSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealImageSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_meal_image_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealImageSliderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutLoading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.mealImage;
      // The assignment casts the found view to MealImageView, so this step succeeds only if the
      // view with this id is that class or a subclass of it.
      MealImageView mealImage = ViewBindings.findChildViewById(rootView, id);
      if (mealImage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textLoading;
      ImageView textLoading = ViewBindings.findChildViewById(rootView, id);
      if (textLoading == null) {
        break missingId;
      }

      // The root must be a FrameLayout here, otherwise the cast throws ClassCastException.
      return new ListItemMealImageSliderBinding((FrameLayout) rootView, layoutLoading, mealImage,
          progressBar, textLoading);
    }
    // Example: if layoutLoading and mealImage are present but progressBar is not, id is
    // R.id.progressBar when the block is left and textLoading is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
