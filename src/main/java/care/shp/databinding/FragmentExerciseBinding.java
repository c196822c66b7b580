/*
 * Binds the fragment_exercise layout, a LinearLayout root holding icon and text views for
 * calories, distance and heart rate, plus elapsed time, heart-rate zone and an exercise icon.
 * Either inflate overload produces the tree and calls bind. bind looks up nine children by ID in
 * declaration order and throws a NullPointerException naming the first one it cannot find. The
 * swipeDismissLayout field is not looked up: it is the root itself, so it and getRoot() return the
 * same object.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class FragmentExerciseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView caloriesIcon;

  @NonNull
  public final TextView caloriesText;

  @NonNull
  public final ImageView distanceIcon;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final TextView elapsedTime;

  @NonNull
  public final ImageView heartRateIcon;

  @NonNull
  public final TextView heartRateText;

  @NonNull
  public final TextView heartRateZone;

  @NonNull
  public final ImageView imgExerciseIcon;

  /**
   * Same object as rootView; bind assigns the root to both, so this field holds no separate child
   * view.
   */
  @NonNull
  public final LinearLayout swipeDismissLayout;

  private FragmentExerciseBinding(@NonNull final LinearLayout rootView,
      @NonNull final ImageView caloriesIcon, @NonNull final TextView caloriesText,
      @NonNull final ImageView distanceIcon, @NonNull final TextView distanceText,
      @NonNull final TextView elapsedTime, @NonNull final ImageView heartRateIcon,
      @NonNull final TextView heartRateText, @NonNull final TextView heartRateZone,
      @NonNull final ImageView imgExerciseIcon, @NonNull final LinearLayout swipeDismissLayout) {
    this.rootView = rootView;
    this.caloriesIcon = caloriesIcon;
    this.caloriesText = caloriesText;
    this.distanceIcon = distanceIcon;
    this.distanceText = distanceText;
    this.elapsedTime = elapsedTime;
    this.heartRateIcon = heartRateIcon;
    this.heartRateText = heartRateText;
    this.heartRateZone = heartRateZone;
    this.imgExerciseIcon = imgExerciseIcon;
    this.swipeDismissLayout = swipeDismissLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExerciseBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExerciseBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The inflater never attaches; attachment is done by hand below, so attachToParent true
    // requires a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_exercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExerciseBinding bind(@NonNull final View rootView) {
    final int id;
    // Each lookup that returns null stores its ID in id and breaks out; id is final and assigned
    // exactly once on each break path, so the shared error code after the block always has the ID
    // of the failing view. Example: a layout lacking both distance_text and elapsed_time reports
    // only distance_text, since it is checked first.
    missingId: {
      final ImageView caloriesIcon = ViewBindings.findChildViewById(rootView, R.id.calories_icon);
      if (caloriesIcon == null) {
        id = R.id.calories_icon;
        break missingId;
      }
      final TextView caloriesText = ViewBindings.findChildViewById(rootView, R.id.calories_text);
      if (caloriesText == null) {
        id = R.id.calories_text;
        break missingId;
      }
      final ImageView distanceIcon = ViewBindings.findChildViewById(rootView, R.id.distance_icon);
      if (distanceIcon == null) {
        id = R.id.distance_icon;
        break missingId;
      }
      final TextView distanceText = ViewBindings.findChildViewById(rootView, R.id.distance_text);
      if (distanceText == null) {
        id = R.id.distance_text;
        break missingId;
      }
      final TextView elapsedTime = ViewBindings.findChildViewById(rootView, R.id.elapsed_time);
      if (elapsedTime == null) {
        id = R.id.elapsed_time;
        break missingId;
      }
      final ImageView heartRateIcon = ViewBindings.findChildViewById(rootView, R.id.heart_rate_icon);
      if (heartRateIcon == null) {
        id = R.id.heart_rate_icon;
        break missingId;
      }
      final TextView heartRateText = ViewBindings.findChildViewById(rootView, R.id.heart_rate_text);
      if (heartRateText == null) {
        id = R.id.heart_rate_text;
        break missingId;
      }
      final TextView heartRateZone = ViewBindings.findChildViewById(rootView, R.id.heart_rate_zone);
      if (heartRateZone == null) {
        id = R.id.heart_rate_zone;
        break missingId;
      }
      final ImageView imgExerciseIcon = ViewBindings.findChildViewById(rootView, R.id.img_exercise_icon);
      if (imgExerciseIcon == null) {
        id = R.id.img_exercise_icon;
        break missingId;
      }
      // No lookup for this one: the root is reused, so it cannot be reported missing, but the cast
      // throws ClassCastException if the root is not a LinearLayout.
      final LinearLayout swipeDismissLayout = (LinearLayout) rootView;

      return new FragmentExerciseBinding((LinearLayout) rootView, caloriesIcon, caloriesText,
          distanceIcon, distanceText, elapsedTime, heartRateIcon, heartRateText, heartRateZone,
          imgExerciseIcon, swipeDismissLayout);
    }
    // getResourceName turns the numeric ID into its package:type/name form so the message names
    // the view rather than a number.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
