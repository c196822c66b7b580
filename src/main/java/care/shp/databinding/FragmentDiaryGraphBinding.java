/*
 * Binds the diary graph fragment layout from R.layout.fragment_diary_graph to typed fields along
 * the same inflate-then-bind path as the food detail binding. inflate creates the view tree, and
 * bind looks up ten ids beneath the root in a fixed order. It then either builds the instance or
 * throws a NullPointerException naming the first missing id. The fields hold the graph, two circle
 * views, hour and minute text views and a no-data layout side by side; this class only exposes
 * them and decides nothing about which are shown.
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
import care.shp.common.customview.CustomCircleView;
import care.shp.services.dashboard.diary.customview.DiaryGraphView;

public final class FragmentDiaryGraphBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout circleGraphLayout;

  /**
   * deepSleepView and lightSleepView share the CustomCircleView type, so swapping their ids in the
   * layout or their arguments in the constructor would still compile.
   */
  @NonNull
  public final CustomCircleView deepSleepView;

  /**
   * Bound from R.id.diary_graph, the only id here whose spelling differs from its field name, so
   * search the layout for diary_graph when changing this view.
   */
  @NonNull
  public final DiaryGraphView diaryGraph;

  @NonNull
  public final CustomCircleView lightSleepView;

  @NonNull
  public final ImageView noDataImageView;

  @NonNull
  public final LinearLayout noDataLayout;

  @NonNull
  public final LinearLayout totalHourLayout;

  @NonNull
  public final TextView totalHourTextView;

  @NonNull
  public final LinearLayout totalMinuteLayout;

  @NonNull
  public final TextView totalMinuteTextView;

  /**
   * Assigns the references in parameter order without checks; bind ensures each one was found
   * before calling this.
   */
  public FragmentDiaryGraphBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout circleGraphLayout, @NonNull CustomCircleView deepSleepView,
      @NonNull DiaryGraphView diaryGraph, @NonNull CustomCircleView lightSleepView,
      @NonNull ImageView noDataImageView, @NonNull LinearLayout noDataLayout,
      @NonNull LinearLayout totalHourLayout, @NonNull TextView totalHourTextView,
      @NonNull LinearLayout totalMinuteLayout, @NonNull TextView totalMinuteTextView) {
    this.rootView = rootView;
    this.circleGraphLayout = circleGraphLayout;
    this.deepSleepView = deepSleepView;
    this.diaryGraph = diaryGraph;
    this.lightSleepView = lightSleepView;
    this.noDataImageView = noDataImageView;
    this.noDataLayout = noDataLayout;
    this.totalHourLayout = totalHourLayout;
    this.totalHourTextView = totalHourTextView;
    this.totalMinuteLayout = totalMinuteLayout;
    this.totalMinuteTextView = totalMinuteTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaryGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, and the root is added to it before bind can
   * throw on a missing id.
   */
  @NonNull
  public static FragmentDiaryGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_diary_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires the given root to be a LinearLayout with all ten ids among its descendants; a missing
   * id stops the lookups at that point, and later ids are not checked.
   */
  @NonNull
  public static FragmentDiaryGraphBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      id = R.id.circleGraphLayout;
      LinearLayout circleGraphLayout = ViewBindings.findChildViewById(rootView, id);
      if (circleGraphLayout == null) {
        break missingId;
      }

      id = R.id.deepSleepView;
      CustomCircleView deepSleepView = ViewBindings.findChildViewById(rootView, id);
      if (deepSleepView == null) {
        break missingId;
      }

      id = R.id.diary_graph;
      DiaryGraphView diaryGraph = ViewBindings.findChildViewById(rootView, id);
      if (diaryGraph == null) {
        break missingId;
      }

      id = R.id.lightSleepView;
      CustomCircleView lightSleepView = ViewBindings.findChildViewById(rootView, id);
      if (lightSleepView == null) {
        break missingId;
      }

      id = R.id.noDataImageView;
      ImageView noDataImageView = ViewBindings.findChildViewById(rootView, id);
      if (noDataImageView == null) {
        break missingId;
      }

      id = R.id.noDataLayout;
      LinearLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = R.id.totalHourLayout;
      LinearLayout totalHourLayout = ViewBindings.findChildViewById(rootView, id);
      if (totalHourLayout == null) {
        break missingId;
      }

      id = R.id.totalHourTextView;
      TextView totalHourTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalHourTextView == null) {
        break missingId;
      }

      id = R.id.totalMinuteLayout;
      LinearLayout totalMinuteLayout = ViewBindings.findChildViewById(rootView, id);
      if (totalMinuteLayout == null) {
        break missingId;
      }

      id = R.id.totalMinuteTextView;
      TextView totalMinuteTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalMinuteTextView == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all lookups succeed, so a wrong root type
      // surfaces as a ClassCastException rather than the missing-view message.
      return new FragmentDiaryGraphBinding((LinearLayout) rootView, circleGraphLayout,
          deepSleepView, diaryGraph, lightSleepView, noDataImageView, noDataLayout, totalHourLayout,
          totalHourTextView, totalMinuteLayout, totalMinuteTextView);
    }
    // Turns the id last assigned before the break into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
