/*
 * Binds the activity_summary layout to eight required child views: the baseline view, elapsed-time
 * and title text, exercise icon, page indicator, scroll view, summary pager and time row. inflate
 * builds the tree and passes the root to bind. bind looks the views up in a fixed order and stops
 * at the first one it cannot find, so one call reports at most one missing id. A caller keeps the
 * binding and reads its public fields, and getRoot gives the SwipeDismissFrameLayout to show.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import androidx.wear.widget.SwipeDismissFrameLayout;

import care.shp.R;
import care.shp.ui.custom.WatchIndicator;

public final class ActivitySummaryBinding implements ViewBinding {
  @NonNull
  private final SwipeDismissFrameLayout rootView;

  @NonNull
  public final View baseline;

  @NonNull
  public final TextView elapsedTime;

  @NonNull
  public final ImageView imgExerciseIcon;

  @NonNull
  public final WatchIndicator pageIndicator;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final ViewPager2 summaryViewPager;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final TextView tvTitle;

  private ActivitySummaryBinding(@NonNull SwipeDismissFrameLayout rootView,
      @NonNull View baseline, @NonNull TextView elapsedTime, @NonNull ImageView imgExerciseIcon,
      @NonNull WatchIndicator pageIndicator, @NonNull ScrollView scrollview,
      @NonNull ViewPager2 summaryViewPager, @NonNull LinearLayout timeLayout,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.baseline = baseline;
    this.elapsedTime = elapsedTime;
    this.imgExerciseIcon = imgExerciseIcon;
    this.pageIndicator = pageIndicator;
    this.scrollview = scrollview;
    this.summaryViewPager = summaryViewPager;
    this.timeLayout = timeLayout;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public SwipeDismissFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false lets the parent supply layout params without adding the view; the
    // optional add below requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySummaryBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order baseline, elapsed_time, img_exercise_icon, page_indicator,
    // scrollview, summary_view_pager, time_layout, tv_title, and id is updated before each one. If
    // both scrollview and tv_title are missing, the break happens at scrollview, so only that name
    // is reported.
    missingId: {
      id = R.id.baseline;
      View baseline = ViewBindings.findChildViewById(rootView, id);
      if (baseline == null) {
        break missingId;
      }

      id = R.id.elapsed_time;
      TextView elapsedTime = ViewBindings.findChildViewById(rootView, id);
      if (elapsedTime == null) {
        break missingId;
      }

      id = R.id.img_exercise_icon;
      ImageView imgExerciseIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgExerciseIcon == null) {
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

      id = R.id.summary_view_pager;
      ViewPager2 summaryViewPager = ViewBindings.findChildViewById(rootView, id);
      if (summaryViewPager == null) {
        break missingId;
      }

      id = R.id.time_layout;
      LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the root is cast unchecked, so a different
      // root type throws ClassCastException.
      return new ActivitySummaryBinding((SwipeDismissFrameLayout) rootView, baseline, elapsedTime,
          imgExerciseIcon, pageIndicator, scrollview, summaryViewPager, timeLayout, tvTitle);
    }
    // id still holds the failed lookup's resource id, which getResourceName turns into a readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
