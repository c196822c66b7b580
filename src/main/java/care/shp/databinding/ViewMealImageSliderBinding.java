/*
 * Connects the meal image slider layout to three typed fields: a background image, a photo count
 * label and a ViewPager2. Callers inflate through either overload or pass an existing root to
 * bind. bind returns an instance only when every child is found, and otherwise throws with the
 * name of the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import care.shp.R;

public final class ViewMealImageSliderBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final TextView textPhotoCount;

  @NonNull
  public final ViewPager2 viewPager;

  public ViewMealImageSliderBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imageBackground, @NonNull TextView textPhotoCount,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.imageBackground = imageBackground;
    this.textPhotoCount = textPhotoCount;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMealImageSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMealImageSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout parameters; attaching is done manually, so bind
    // receives the layout root itself. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.view_meal_image_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMealImageSliderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The lookup order is imageBackground, textPhotoCount, viewPager. If the first two are found
    // and viewPager is not, the error names viewPager.
    missingId: {
      id = R.id.imageBackground;
      ImageView imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }

      id = R.id.textPhotoCount;
      TextView textPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (textPhotoCount == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout.
      return new ViewMealImageSliderBinding((FrameLayout) rootView, imageBackground, textPhotoCount,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
