/*
 * Holds typed references to the views of the activity_diary_health_record layout, so callers reach
 * them through fields instead of repeated id lookups. A caller either inflates the layout through
 * one of the two inflate methods or passes an already inflated root to bind, and both inflate
 * paths end in bind. bind looks up each required id under the root in a fixed order. It stops at
 * the first id it cannot find and throws a NullPointerException naming that id; otherwise it
 * passes all the found views to the constructor. The resulting object never changes: every field
 * is final and set once, and getRoot returns the outer LinearLayout.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import care.shp.R;
import care.shp.common.customview.CustomActionBar;

/**
 * Implements ViewBinding, so getRoot can be used wherever the androidx interface is expected. bind
 * calls the public constructor only once every lookup has succeeded; a direct constructor call
 * skips those lookups entirely.
 */
public final class ActivityDiaryHealthRecordBinding implements ViewBinding {
  /**
   * The outermost view of the layout, obtained by casting the root passed to bind; unlike every
   * other field, it is never looked up by id.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout calendarLayout;

  @NonNull
  public final LinearLayout calendarNextLayout;

  @NonNull
  public final LinearLayout calendarPrevLayout;

  /**
   * Typed as the app's own CustomActionBar, so the view with id custom_actionbar must be that
   * class or a subclass for bind to succeed.
   */
  @NonNull
  public final CustomActionBar customActionbar;

  @NonNull
  public final LinearLayout dayTypeLayout;

  @NonNull
  public final FrameLayout flActionbar;

  /**
   * flDay through flYear share their id suffixes (day, two_week, week, month, year) with viewDay
   * through viewYear further down; nothing in this class ties those pairs together, so any pairing
   * lives in the code that uses the binding.
   */
  @NonNull
  public final FrameLayout flDay;

  @NonNull
  public final FrameLayout flMonth;

  @NonNull
  public final FrameLayout flTwoWeek;

  @NonNull
  public final FrameLayout flWeek;

  @NonNull
  public final FrameLayout flYear;

  @NonNull
  public final ImageView imageShare;

  @NonNull
  public final ImageView ivAddBtn;

  /**
   * A separate LinearLayout found by the id linear_root_view, and never the same object as
   * rootView, because the lookup in bind searches only below the root and never matches the root
   * itself.
   */
  @NonNull
  public final LinearLayout linearRootView;

  @NonNull
  public final LinearLayout llCenter;

  @NonNull
  public final LinearLayout llLeft;

  @NonNull
  public final LinearLayout llLegend;

  @NonNull
  public final LinearLayout llRight;

  @NonNull
  public final LinearLayout llSleepDeepHour;

  @NonNull
  public final LinearLayout llSleepDeepMinute;

  @NonNull
  public final LinearLayout llSleepLegend;

  @NonNull
  public final LinearLayout llSleepLightHour;

  @NonNull
  public final LinearLayout llSleepLightMinute;

  @NonNull
  public final LinearLayout llSleepTotalHour;

  @NonNull
  public final LinearLayout llSleepTotalMinute;

  @NonNull
  public final LinearLayout llTotalSleep;

  /**
   * Held alongside the five RadioButton fields rbCal through rbWalkCount; this class sets no
   * listener or checked state, so selection handling belongs to whoever holds the binding.
   */
  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton rbCal;

  @NonNull
  public final RadioButton rbHrm;

  @NonNull
  public final RadioButton rbIntakeWater;

  @NonNull
  public final RadioButton rbSleep;

  @NonNull
  public final RadioButton rbWalkCount;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView tvAchiveCount;

  @NonNull
  public final TextView tvCenterTitle;

  @NonNull
  public final TextView tvCenterValue;

  @NonNull
  public final TextView tvLeftTitle;

  @NonNull
  public final TextView tvLeftValue;

  @NonNull
  public final TextView tvRightTitle;

  @NonNull
  public final TextView tvRightValue;

  /**
   * The sleep TextViews form three groups, deep, light and total, each with an hour value, an hour
   * Text view, a minute value, a minute Text view and one overall Text view; the six ll_sleep_*
   * hour and minute LinearLayouts above follow the same deep, light and total split.
   */
  @NonNull
  public final TextView tvSleepDeepHour;

  @NonNull
  public final TextView tvSleepDeepHourText;

  @NonNull
  public final TextView tvSleepDeepMinute;

  @NonNull
  public final TextView tvSleepDeepMinuteText;

  @NonNull
  public final TextView tvSleepDeepText;

  @NonNull
  public final TextView tvSleepLightHour;

  @NonNull
  public final TextView tvSleepLightHourText;

  @NonNull
  public final TextView tvSleepLightMinute;

  @NonNull
  public final TextView tvSleepLightMinuteText;

  @NonNull
  public final TextView tvSleepLightText;

  @NonNull
  public final TextView tvSleepTotalHour;

  @NonNull
  public final TextView tvSleepTotalHourText;

  @NonNull
  public final TextView tvSleepTotalMinute;

  @NonNull
  public final TextView tvSleepTotalMinuteText;

  @NonNull
  public final TextView tvSleepTotalText;

  @NonNull
  public final View viewDay;

  @NonNull
  public final View viewMonth;

  /**
   * The androidx ViewPager2; the binding only holds the reference and sets no adapter or page
   * callback on it.
   */
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final View viewTwoWeek;

  @NonNull
  public final View viewWeek;

  @NonNull
  public final View viewYear;

  public ActivityDiaryHealthRecordBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout calendarLayout, @NonNull LinearLayout calendarNextLayout,
      @NonNull LinearLayout calendarPrevLayout, @NonNull CustomActionBar customActionbar,
      @NonNull LinearLayout dayTypeLayout, @NonNull FrameLayout flActionbar,
      @NonNull FrameLayout flDay, @NonNull FrameLayout flMonth, @NonNull FrameLayout flTwoWeek,
      @NonNull FrameLayout flWeek, @NonNull FrameLayout flYear, @NonNull ImageView imageShare,
      @NonNull ImageView ivAddBtn, @NonNull LinearLayout linearRootView,
      @NonNull LinearLayout llCenter, @NonNull LinearLayout llLeft, @NonNull LinearLayout llLegend,
      @NonNull LinearLayout llRight, @NonNull LinearLayout llSleepDeepHour,
      @NonNull LinearLayout llSleepDeepMinute, @NonNull LinearLayout llSleepLegend,
      @NonNull LinearLayout llSleepLightHour, @NonNull LinearLayout llSleepLightMinute,
      @NonNull LinearLayout llSleepTotalHour, @NonNull LinearLayout llSleepTotalMinute,
      @NonNull LinearLayout llTotalSleep, @NonNull RadioGroup radioGroup, @NonNull RadioButton rbCal,
      @NonNull RadioButton rbHrm, @NonNull RadioButton rbIntakeWater, @NonNull RadioButton rbSleep,
      @NonNull RadioButton rbWalkCount, @NonNull TextView textDate,
      @NonNull TextView tvAchiveCount, @NonNull TextView tvCenterTitle,
      @NonNull TextView tvCenterValue, @NonNull TextView tvLeftTitle, @NonNull TextView tvLeftValue,
      @NonNull TextView tvRightTitle, @NonNull TextView tvRightValue,
      @NonNull TextView tvSleepDeepHour, @NonNull TextView tvSleepDeepHourText,
      @NonNull TextView tvSleepDeepMinute, @NonNull TextView tvSleepDeepMinuteText,
      @NonNull TextView tvSleepDeepText, @NonNull TextView tvSleepLightHour,
      @NonNull TextView tvSleepLightHourText, @NonNull TextView tvSleepLightMinute,
      @NonNull TextView tvSleepLightMinuteText, @NonNull TextView tvSleepLightText,
      @NonNull TextView tvSleepTotalHour, @NonNull TextView tvSleepTotalHourText,
      @NonNull TextView tvSleepTotalMinute, @NonNull TextView tvSleepTotalMinuteText,
      @NonNull TextView tvSleepTotalText, @NonNull View viewDay, @NonNull View viewMonth,
      @NonNull ViewPager2 viewPager, @NonNull View viewTwoWeek, @NonNull View viewWeek,
      @NonNull View viewYear) {
    this.rootView = rootView;
    this.calendarLayout = calendarLayout;
    this.calendarNextLayout = calendarNextLayout;
    this.calendarPrevLayout = calendarPrevLayout;
    this.customActionbar = customActionbar;
    this.dayTypeLayout = dayTypeLayout;
    this.flActionbar = flActionbar;
    this.flDay = flDay;
    this.flMonth = flMonth;
    this.flTwoWeek = flTwoWeek;
    this.flWeek = flWeek;
    this.flYear = flYear;
    this.imageShare = imageShare;
    this.ivAddBtn = ivAddBtn;
    this.linearRootView = linearRootView;
    this.llCenter = llCenter;
    this.llLeft = llLeft;
    this.llLegend = llLegend;
    this.llRight = llRight;
    this.llSleepDeepHour = llSleepDeepHour;
    this.llSleepDeepMinute = llSleepDeepMinute;
    this.llSleepLegend = llSleepLegend;
    this.llSleepLightHour = llSleepLightHour;
    this.llSleepLightMinute = llSleepLightMinute;
    this.llSleepTotalHour = llSleepTotalHour;
    this.llSleepTotalMinute = llSleepTotalMinute;
    this.llTotalSleep = llTotalSleep;
    this.radioGroup = radioGroup;
    this.rbCal = rbCal;
    this.rbHrm = rbHrm;
    this.rbIntakeWater = rbIntakeWater;
    this.rbSleep = rbSleep;
    this.rbWalkCount = rbWalkCount;
    this.textDate = textDate;
    this.tvAchiveCount = tvAchiveCount;
    this.tvCenterTitle = tvCenterTitle;
    this.tvCenterValue = tvCenterValue;
    this.tvLeftTitle = tvLeftTitle;
    this.tvLeftValue = tvLeftValue;
    this.tvRightTitle = tvRightTitle;
    this.tvRightValue = tvRightValue;
    this.tvSleepDeepHour = tvSleepDeepHour;
    this.tvSleepDeepHourText = tvSleepDeepHourText;
    this.tvSleepDeepMinute = tvSleepDeepMinute;
    this.tvSleepDeepMinuteText = tvSleepDeepMinuteText;
    this.tvSleepDeepText = tvSleepDeepText;
    this.tvSleepLightHour = tvSleepLightHour;
    this.tvSleepLightHourText = tvSleepLightHourText;
    this.tvSleepLightMinute = tvSleepLightMinute;
    this.tvSleepLightMinuteText = tvSleepLightMinuteText;
    this.tvSleepLightText = tvSleepLightText;
    this.tvSleepTotalHour = tvSleepTotalHour;
    this.tvSleepTotalHourText = tvSleepTotalHourText;
    this.tvSleepTotalMinute = tvSleepTotalMinute;
    this.tvSleepTotalMinuteText = tvSleepTotalMinuteText;
    this.tvSleepTotalText = tvSleepTotalText;
    this.viewDay = viewDay;
    this.viewMonth = viewMonth;
    this.viewPager = viewPager;
    this.viewTwoWeek = viewTwoWeek;
    this.viewWeek = viewWeek;
    this.viewYear = viewYear;
  }

  /**
   * The covariant return type narrows ViewBinding's View to LinearLayout, so callers get the
   * concrete root type without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so LayoutInflater has no container to build LayoutParams from the
   * root's layout attributes; the caller adds the returned root to a container or window itself.
   */
  @NonNull
  public static ActivityDiaryHealthRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is then called on
   * it directly.
   */
  @NonNull
  public static ActivityDiaryHealthRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here even when attaching keeps inflate returning the inflated layout itself;
    // with true, LayoutInflater would return parent instead and bind would receive the wrong root.
    // A non-null parent still supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_diary_health_record, parent, false);
    if (attachToParent) {
      // Adding the view by hand after inflation gives the same tree as inflating with attachToRoot
      // true, while root keeps pointing at the new layout.
      parent.addView(root);
    }
    // Both inflate paths funnel into bind, so a layout missing a required id fails here, right
    // after inflation.
    return bind(root);
  }

  /**
   * Accepts a root from any source, such as a layout inflated elsewhere, and repeats all lookups
   * on every call; nothing is cached between calls.
   */
  @NonNull
  public static ActivityDiaryHealthRecordBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported below.
    int id;
    // missingId labels a plain block, not a loop. Each break missingId jumps past the return to
    // the throw after the block, so reaching that throw means some lookup returned null while id
    // still holds that lookup's resource id.
    missingId: {
      id = R.id.calendarLayout;
      // findChildViewById searches the descendants of rootView child by child and returns the
      // first match, so if two children contain the same id, the view under the earlier child is
      // the one bound. It returns null when no descendant has the id or when rootView is not a
      // ViewGroup.
      FrameLayout calendarLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarLayout == null) {
        break missingId;
      }

      id = R.id.calendarNextLayout;
      LinearLayout calendarNextLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarNextLayout == null) {
        break missingId;
      }

      id = R.id.calendarPrevLayout;
      LinearLayout calendarPrevLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarPrevLayout == null) {
        break missingId;
      }

      id = R.id.custom_actionbar;
      // findChildViewById is generic with an unchecked cast inside, so a view of another class
      // under this id surfaces as a ClassCastException at this assignment, not as a null.
      CustomActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.dayTypeLayout;
      LinearLayout dayTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (dayTypeLayout == null) {
        break missingId;
      }

      id = R.id.fl_actionbar;
      FrameLayout flActionbar = ViewBindings.findChildViewById(rootView, id);
      if (flActionbar == null) {
        break missingId;
      }

      id = R.id.fl_day;
      FrameLayout flDay = ViewBindings.findChildViewById(rootView, id);
      if (flDay == null) {
        break missingId;
      }

      id = R.id.fl_month;
      FrameLayout flMonth = ViewBindings.findChildViewById(rootView, id);
      if (flMonth == null) {
        break missingId;
      }

      id = R.id.fl_two_week;
      FrameLayout flTwoWeek = ViewBindings.findChildViewById(rootView, id);
      if (flTwoWeek == null) {
        break missingId;
      }

      id = R.id.fl_week;
      FrameLayout flWeek = ViewBindings.findChildViewById(rootView, id);
      if (flWeek == null) {
        break missingId;
      }

      id = R.id.fl_year;
      FrameLayout flYear = ViewBindings.findChildViewById(rootView, id);
      if (flYear == null) {
        break missingId;
      }

      id = R.id.image_share;
      ImageView imageShare = ViewBindings.findChildViewById(rootView, id);
      if (imageShare == null) {
        break missingId;
      }

      id = R.id.iv_add_btn;
      ImageView ivAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivAddBtn == null) {
        break missingId;
      }

      id = R.id.linear_root_view;
      LinearLayout linearRootView = ViewBindings.findChildViewById(rootView, id);
      if (linearRootView == null) {
        break missingId;
      }

      id = R.id.ll_center;
      LinearLayout llCenter = ViewBindings.findChildViewById(rootView, id);
      if (llCenter == null) {
        break missingId;
      }

      id = R.id.ll_left;
      LinearLayout llLeft = ViewBindings.findChildViewById(rootView, id);
      if (llLeft == null) {
        break missingId;
      }

      id = R.id.ll_legend;
      LinearLayout llLegend = ViewBindings.findChildViewById(rootView, id);
      if (llLegend == null) {
        break missingId;
      }

      id = R.id.ll_right;
      LinearLayout llRight = ViewBindings.findChildViewById(rootView, id);
      if (llRight == null) {
        break missingId;
      }

      id = R.id.ll_sleep_deep_hour;
      LinearLayout llSleepDeepHour = ViewBindings.findChildViewById(rootView, id);
      if (llSleepDeepHour == null) {
        break missingId;
      }

      id = R.id.ll_sleep_deep_minute;
      LinearLayout llSleepDeepMinute = ViewBindings.findChildViewById(rootView, id);
      if (llSleepDeepMinute == null) {
        break missingId;
      }

      id = R.id.ll_sleep_legend;
      LinearLayout llSleepLegend = ViewBindings.findChildViewById(rootView, id);
      if (llSleepLegend == null) {
        break missingId;
      }

      id = R.id.ll_sleep_light_hour;
      LinearLayout llSleepLightHour = ViewBindings.findChildViewById(rootView, id);
      if (llSleepLightHour == null) {
        break missingId;
      }

      id = R.id.ll_sleep_light_minute;
      LinearLayout llSleepLightMinute = ViewBindings.findChildViewById(rootView, id);
      if (llSleepLightMinute == null) {
        break missingId;
      }

      id = R.id.ll_sleep_total_hour;
      LinearLayout llSleepTotalHour = ViewBindings.findChildViewById(rootView, id);
      if (llSleepTotalHour == null) {
        break missingId;
      }

      id = R.id.ll_sleep_total_minute;
      LinearLayout llSleepTotalMinute = ViewBindings.findChildViewById(rootView, id);
      if (llSleepTotalMinute == null) {
        break missingId;
      }

      id = R.id.ll_total_sleep;
      LinearLayout llTotalSleep = ViewBindings.findChildViewById(rootView, id);
      if (llTotalSleep == null) {
        break missingId;
      }

      // The same lookup-then-break step applies here as for every id; a found view of the wrong
      // type fails at assignment, while an absent one reaches the throw after the block.
      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rb_cal;
      RadioButton rbCal = ViewBindings.findChildViewById(rootView, id);
      if (rbCal == null) {
        break missingId;
      }

      id = R.id.rb_hrm;
      RadioButton rbHrm = ViewBindings.findChildViewById(rootView, id);
      if (rbHrm == null) {
        break missingId;
      }

      id = R.id.rb_intake_water;
      RadioButton rbIntakeWater = ViewBindings.findChildViewById(rootView, id);
      if (rbIntakeWater == null) {
        break missingId;
      }

      id = R.id.rb_sleep;
      RadioButton rbSleep = ViewBindings.findChildViewById(rootView, id);
      if (rbSleep == null) {
        break missingId;
      }

      id = R.id.rb_walk_count;
      RadioButton rbWalkCount = ViewBindings.findChildViewById(rootView, id);
      if (rbWalkCount == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.tv_achive_count;
      TextView tvAchiveCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAchiveCount == null) {
        break missingId;
      }

      id = R.id.tv_center_title;
      TextView tvCenterTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCenterTitle == null) {
        break missingId;
      }

      id = R.id.tv_center_value;
      TextView tvCenterValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCenterValue == null) {
        break missingId;
      }

      id = R.id.tv_left_title;
      TextView tvLeftTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTitle == null) {
        break missingId;
      }

      id = R.id.tv_left_value;
      TextView tvLeftValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftValue == null) {
        break missingId;
      }

      id = R.id.tv_right_title;
      TextView tvRightTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRightTitle == null) {
        break missingId;
      }

      id = R.id.tv_right_value;
      TextView tvRightValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRightValue == null) {
        break missingId;
      }

      id = R.id.tv_sleep_deep_hour;
      TextView tvSleepDeepHour = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDeepHour == null) {
        break missingId;
      }

      // Label views such as tv_sleep_deep_hour_text are required just like the value views, so a
      // layout that drops even a static label still makes bind throw.
      id = R.id.tv_sleep_deep_hour_text;
      TextView tvSleepDeepHourText = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDeepHourText == null) {
        break missingId;
      }

      id = R.id.tv_sleep_deep_minute;
      TextView tvSleepDeepMinute = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDeepMinute == null) {
        break missingId;
      }

      id = R.id.tv_sleep_deep_minute_text;
      TextView tvSleepDeepMinuteText = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDeepMinuteText == null) {
        break missingId;
      }

      id = R.id.tv_sleep_deep_text;
      TextView tvSleepDeepText = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDeepText == null) {
        break missingId;
      }

      id = R.id.tv_sleep_light_hour;
      TextView tvSleepLightHour = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepLightHour == null) {
        break missingId;
      }

      id = R.id.tv_sleep_light_hour_text;
      TextView tvSleepLightHourText = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepLightHourText == null) {
        break missingId;
      }

      id = R.id.tv_sleep_light_minute;
      TextView tvSleepLightMinute = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepLightMinute == null) {
        break missingId;
      }

      id = R.id.tv_sleep_light_minute_text;
      TextView tvSleepLightMinuteText = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepLightMinuteText == null) {
        break missingId;
      }

      id = R.id.tv_sleep_light_text;
      TextView tvSleepLightText = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepLightText == null) {
        break missingId;
      }

      id = R.id.tv_sleep_total_hour;
      TextView tvSleepTotalHour = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepTotalHour == null) {
        break missingId;
      }

      id = R.id.tv_sleep_total_hour_text;
      TextView tvSleepTotalHourText = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepTotalHourText == null) {
        break missingId;
      }

      id = R.id.tv_sleep_total_minute;
      TextView tvSleepTotalMinute = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepTotalMinute == null) {
        break missingId;
      }

      id = R.id.tv_sleep_total_minute_text;
      TextView tvSleepTotalMinuteText = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepTotalMinuteText == null) {
        break missingId;
      }

      id = R.id.tv_sleep_total_text;
      TextView tvSleepTotalText = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepTotalText == null) {
        break missingId;
      }

      // Lookups run in field order and the first null ends the block. For example, if both fl_day
      // and view_year were absent, only fl_day would be reported, because the break skips every
      // later lookup.
      id = R.id.view_day;
      View viewDay = ViewBindings.findChildViewById(rootView, id);
      if (viewDay == null) {
        break missingId;
      }

      id = R.id.view_month;
      View viewMonth = ViewBindings.findChildViewById(rootView, id);
      if (viewMonth == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // Found like any other view; being a ViewPager2 puts no extra requirement on bind beyond the
      // type matching.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.view_two_week;
      View viewTwoWeek = ViewBindings.findChildViewById(rootView, id);
      if (viewTwoWeek == null) {
        break missingId;
      }

      id = R.id.view_week;
      View viewWeek = ViewBindings.findChildViewById(rootView, id);
      if (viewWeek == null) {
        break missingId;
      }

      // The last lookup; if it succeeds, every local passed to the constructor below has been
      // checked non-null.
      id = R.id.view_year;
      View viewYear = ViewBindings.findChildViewById(rootView, id);
      if (viewYear == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a LinearLayout throws ClassCastException
      // at this point, after all lookups have already succeeded.
      return new ActivityDiaryHealthRecordBinding((LinearLayout) rootView, calendarLayout,
          calendarNextLayout, calendarPrevLayout, customActionbar, dayTypeLayout, flActionbar,
          flDay, flMonth, flTwoWeek, flWeek, flYear, imageShare, ivAddBtn, linearRootView, llCenter,
          llLeft, llLegend, llRight, llSleepDeepHour, llSleepDeepMinute, llSleepLegend,
          llSleepLightHour, llSleepLightMinute, llSleepTotalHour, llSleepTotalMinute, llTotalSleep,
          radioGroup, rbCal, rbHrm, rbIntakeWater, rbSleep, rbWalkCount, textDate, tvAchiveCount,
          tvCenterTitle, tvCenterValue, tvLeftTitle, tvLeftValue, tvRightTitle, tvRightValue,
          tvSleepDeepHour, tvSleepDeepHourText, tvSleepDeepMinute, tvSleepDeepMinuteText,
          tvSleepDeepText, tvSleepLightHour, tvSleepLightHourText, tvSleepLightMinute,
          tvSleepLightMinuteText, tvSleepLightText, tvSleepTotalHour, tvSleepTotalHourText,
          tvSleepTotalMinute, tvSleepTotalMinuteText, tvSleepTotalText, viewDay, viewMonth,
          viewPager, viewTwoWeek, viewWeek, viewYear);
    }
    // getResourceName turns the int id into its full name of the form package:type/entry. For
    // example, a missing view_year would read care.shp:id/view_year, so the message points at the
    // exact view.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers of bind and inflate need no try block, and a
    // layout missing any required id fails on its first bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
