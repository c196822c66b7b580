/*
 * Binds the fragment_prepare layout, whose SwipeDismissFrameLayout root contains a ViewPager2, a
 * "preparing" TextView and a ScrollView. bind looks those three up in that order and throws a
 * NullPointerException with the resource name of the first missing one. It reuses the root as
 * swipeDismissLayout instead of searching for it, so getRoot() and swipeDismissLayout always refer
 * to the same view.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import androidx.wear.widget.SwipeDismissFrameLayout;

import care.shp.R;

public final class FragmentPrepareBinding implements ViewBinding {
  @NonNull
  private final SwipeDismissFrameLayout rootView;

  @NonNull
  public final ViewPager2 exerciseListPager;

  @NonNull
  public final TextView preparing;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final SwipeDismissFrameLayout swipeDismissLayout;

  private FragmentPrepareBinding(@NonNull final SwipeDismissFrameLayout rootView,
      @NonNull final ViewPager2 exerciseListPager, @NonNull final TextView preparing,
      @NonNull final ScrollView scrollview,
      @NonNull final SwipeDismissFrameLayout swipeDismissLayout) {
    this.rootView = rootView;
    this.exerciseListPager = exerciseListPager;
    this.preparing = preparing;
    this.scrollview = scrollview;
    this.swipeDismissLayout = swipeDismissLayout;
  }

  @Override
  @NonNull
  public SwipeDismissFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrepareBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrepareBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The inflater does not attach; the addView below does, and needs a non-null parent when
    // attachToParent is true.
    final View root = inflater.inflate(R.layout.fragment_prepare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrepareBinding bind(@NonNull final View rootView) {
    final int id;
    // A failed lookup sets id and breaks to the shared throw; e.g. with scrollview absent, the
    // pager and text are found first, then id becomes R.id.scrollview and that name appears in the
    // message.
    missingId: {
      final ViewPager2 exerciseListPager = ViewBindings.findChildViewById(rootView, R.id.exercise_list_pager);
      if (exerciseListPager == null) {
        id = R.id.exercise_list_pager;
        break missingId;
      }
      final TextView preparing = ViewBindings.findChildViewById(rootView, R.id.preparing);
      if (preparing == null) {
        id = R.id.preparing;
        break missingId;
      }
      final ScrollView scrollview = ViewBindings.findChildViewById(rootView, R.id.scrollview);
      if (scrollview == null) {
        id = R.id.scrollview;
        break missingId;
      }
      // Taken from the root rather than looked up, so it can never be reported missing; the cast
      // throws ClassCastException for a root of another type.
      final SwipeDismissFrameLayout swipeDismissLayout = (SwipeDismissFrameLayout) rootView;

      return new FragmentPrepareBinding((SwipeDismissFrameLayout) rootView, exerciseListPager,
          preparing, scrollview, swipeDismissLayout);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
