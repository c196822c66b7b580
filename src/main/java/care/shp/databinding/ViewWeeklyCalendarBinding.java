/*
 * Connects the weekly calendar layout to typed fields: a calendar icon and its frame, fold and
 * day-row containers, a title, one TextView per weekday and a ViewPager2. The inflate overloads
 * inflate the layout and hand its root to bind, or callers pass an existing root to bind. bind
 * resolves all thirteen children in a fixed order and builds the object only if none is missing.
 * Otherwise it throws a NullPointerException naming the first absent id. The fields are set once
 * in the constructor.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import care.shp.R;

/**
 * Every field is non-null once an instance exists, because bind throws rather than return a
 * partial binding.
 */
public final class ViewWeeklyCalendarBinding implements ViewBinding {
  /**
   * The object handed to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageCalendar;

  @NonNull
  public final LinearLayout layoutDayInWeek;

  @NonNull
  public final LinearLayout layoutFold;

  @NonNull
  public final FrameLayout layoutImageCalendar;

  @NonNull
  public final TextView textFri;

  @NonNull
  public final TextView textMon;

  @NonNull
  public final TextView textSat;

  @NonNull
  public final TextView textSun;

  @NonNull
  public final TextView textThu;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textTue;

  @NonNull
  public final TextView textWed;

  @NonNull
  public final ViewPager2 viewPagerWeek;

  /**
   * Assigns the views exactly as passed; only bind verifies that they exist, so direct callers
   * must supply non-null views themselves.
   */
  public ViewWeeklyCalendarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageCalendar, @NonNull LinearLayout layoutDayInWeek,
      @NonNull LinearLayout layoutFold, @NonNull FrameLayout layoutImageCalendar,
      @NonNull TextView textFri, @NonNull TextView textMon, @NonNull TextView textSat,
      @NonNull TextView textSun, @NonNull TextView textThu, @NonNull TextView textTitle,
      @NonNull TextView textTue, @NonNull TextView textWed, @NonNull ViewPager2 viewPagerWeek) {
    this.rootView = rootView;
    this.imageCalendar = imageCalendar;
    this.layoutDayInWeek = layoutDayInWeek;
    this.layoutFold = layoutFold;
    this.layoutImageCalendar = layoutImageCalendar;
    this.textFri = textFri;
    this.textMon = textMon;
    this.textSat = textSat;
    this.textSun = textSun;
    this.textThu = textThu;
    this.textTitle = textTitle;
    this.textTue = textTue;
    this.textWed = textWed;
    this.viewPagerWeek = viewPagerWeek;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWeeklyCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout parameters come from no container and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewWeeklyCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attaching off, so the returned view is the layout's own root and parent
    // only shapes its layout parameters. Attaching happens below, and requires a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.view_weekly_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWeeklyCalendarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Lookups run in this order: imageCalendar, layoutDayInWeek, layoutFold, layoutImageCalendar,
    // textFri, textMon, textSat, textSun, textThu, textTitle, textTue, textWed, viewPagerWeek. If
    // textMon and textWed were both absent, only textMon is reported: it is checked sixth, and the
    // block is left before textWed, the twelfth, is tried.
    missingId: {
      id = R.id.imageCalendar;
      // The result is cast to the declared type, so a view that has this id but a different class
      // fails with ClassCastException rather than the missing-view error.
      ImageView imageCalendar = ViewBindings.findChildViewById(rootView, id);
      if (imageCalendar == null) {
        break missingId;
      }

      id = R.id.layoutDayInWeek;
      LinearLayout layoutDayInWeek = ViewBindings.findChildViewById(rootView, id);
      if (layoutDayInWeek == null) {
        break missingId;
      }

      id = R.id.layoutFold;
      LinearLayout layoutFold = ViewBindings.findChildViewById(rootView, id);
      if (layoutFold == null) {
        break missingId;
      }

      id = R.id.layoutImageCalendar;
      FrameLayout layoutImageCalendar = ViewBindings.findChildViewById(rootView, id);
      if (layoutImageCalendar == null) {
        break missingId;
      }

      id = R.id.textFri;
      TextView textFri = ViewBindings.findChildViewById(rootView, id);
      if (textFri == null) {
        break missingId;
      }

      id = R.id.textMon;
      TextView textMon = ViewBindings.findChildViewById(rootView, id);
      if (textMon == null) {
        break missingId;
      }

      id = R.id.textSat;
      TextView textSat = ViewBindings.findChildViewById(rootView, id);
      if (textSat == null) {
        break missingId;
      }

      id = R.id.textSun;
      TextView textSun = ViewBindings.findChildViewById(rootView, id);
      if (textSun == null) {
        break missingId;
      }

      id = R.id.textThu;
      TextView textThu = ViewBindings.findChildViewById(rootView, id);
      if (textThu == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.textTue;
      TextView textTue = ViewBindings.findChildViewById(rootView, id);
      if (textTue == null) {
        break missingId;
      }

      id = R.id.textWed;
      TextView textWed = ViewBindings.findChildViewById(rootView, id);
      if (textWed == null) {
        break missingId;
      }

      id = R.id.viewPagerWeek;
      ViewPager2 viewPagerWeek = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerWeek == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed; the layout's root must be a
      // ConstraintLayout for this cast to pass.
      return new ViewWeeklyCalendarBinding((ConstraintLayout) rootView, imageCalendar,
          layoutDayInWeek, layoutFold, layoutImageCalendar, textFri, textMon, textSat, textSun,
          textThu, textTitle, textTue, textWed, viewPagerWeek);
    }
    // Turns the id left by the break into its resource name, so the message identifies the exact
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
