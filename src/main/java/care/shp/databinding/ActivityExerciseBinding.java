/*
 * Gives typed references to the views of the activity_exercise layout: the page pager, its page
 * indicator and the scroll view. inflate builds the view tree and hands its root to bind, which
 * finds each required child by id or fails naming the first one it can't find.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import androidx.wear.widget.SwipeDismissFrameLayout;

import care.shp.R;
import care.shp.ui.custom.WatchIndicator;

public final class ActivityExerciseBinding implements ViewBinding {
  @NonNull
  private final SwipeDismissFrameLayout rootView;

  @NonNull
  public final ViewPager2 exerciseViewPager;

  @NonNull
  public final WatchIndicator pageIndicator;

  @NonNull
  public final ScrollView scrollview;

  private ActivityExerciseBinding(@NonNull SwipeDismissFrameLayout rootView,
      @NonNull ViewPager2 exerciseViewPager, @NonNull WatchIndicator pageIndicator,
      @NonNull ScrollView scrollview) {
    this.rootView = rootView;
    this.exerciseViewPager = exerciseViewPager;
    this.pageIndicator = pageIndicator;
    this.scrollview = scrollview;
  }

  @Override
  @NonNull
  public SwipeDismissFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExerciseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params; it is attached separately
    // below. With attachToParent true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_exercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExerciseBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: id is set before each lookup, so a break leaves it holding the first missing
    // view. For example, if page_indicator is absent, id stays R.id.page_indicator and the
    // exception names that resource.
    missingId: {
      id = R.id.exercise_view_pager;
      ViewPager2 exerciseViewPager = ViewBindings.findChildViewById(rootView, id);
      if (exerciseViewPager == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      WatchIndicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.scrollview;
      ScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      // Casts without checking, so a layout whose root is not a SwipeDismissFrameLayout fails here
      // with ClassCastException.
      return new ActivityExerciseBinding((SwipeDismissFrameLayout) rootView, exerciseViewPager,
          pageIndicator, scrollview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
