/*
 * Holds typed references to the views that the activity_mission_home layout contains under 29 ids,
 * so callers use fields instead of repeated lookups. A caller either inflates the layout through
 * one of the inflate methods or passes an already inflated tree to bind. Both routes end in bind,
 * which looks up each child view in turn and only then calls the constructor. If any lookup
 * returns null, bind throws instead of returning a partly filled object, so every field of an
 * instance built by bind was found in the tree. The top view must be a LinearLayout, because bind
 * casts it to one.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import care.shp.R;
import care.shp.common.customview.CustomActionBar;
import care.shp.common.customview.CustomSwitch;

import com.google.android.material.appbar.AppBarLayout;

/**
 * All fields are final and set once in the constructor, so a binding stays tied to the one view
 * tree it was built from.
 */
public final class ActivityMissionHomeBinding implements ViewBinding {
  /**
   * Top view of the inflated layout and the same object getRoot returns; bind gets it by casting
   * the view it was given, so it is never looked up by id.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final CustomSwitch csMissionPushYn;

  @NonNull
  public final CustomActionBar customActionbar;

  @NonNull
  public final FrameLayout flActionbar;

  @NonNull
  public final ImageView imgMissionReward;

  @NonNull
  public final ImageView imgMissionRewardArrow;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RelativeLayout layoutRewardTitle;

  @NonNull
  public final LinearLayout llCalendar;

  @NonNull
  public final LinearLayout llFixView;

  @NonNull
  public final LinearLayout llIndicator;

  @NonNull
  public final LinearLayout llMissionCaution;

  @NonNull
  public final LinearLayout llMissionRank;

  @NonNull
  public final LinearLayout llMissionReward;

  @NonNull
  public final LinearLayout llMissionRewardInfo;

  @NonNull
  public final NestedScrollView nestedScroll;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton rdoComplete;

  @NonNull
  public final RadioButton rdoFuture;

  @NonNull
  public final RadioButton rdoToday;

  @NonNull
  public final RecyclerView recyclerMissionList;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RelativeLayout rlInfoView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvMissionCautionInfo;

  @NonNull
  public final TextView tvMissionRewardInfo;

  @NonNull
  public final TextView tvStartDate;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Only stores the arguments, in the same order bind passes them. The NonNull annotations are not
   * checked at run time, so a caller that skips bind can leave nulls in the fields.
   */
  public ActivityMissionHomeBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appbarLayout, @NonNull CustomSwitch csMissionPushYn,
      @NonNull CustomActionBar customActionbar, @NonNull FrameLayout flActionbar,
      @NonNull ImageView imgMissionReward, @NonNull ImageView imgMissionRewardArrow,
      @NonNull LinearLayout layoutEmpty, @NonNull RelativeLayout layoutRewardTitle,
      @NonNull LinearLayout llCalendar, @NonNull LinearLayout llFixView,
      @NonNull LinearLayout llIndicator, @NonNull LinearLayout llMissionCaution,
      @NonNull LinearLayout llMissionRank, @NonNull LinearLayout llMissionReward,
      @NonNull LinearLayout llMissionRewardInfo, @NonNull NestedScrollView nestedScroll,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton rdoComplete,
      @NonNull RadioButton rdoFuture, @NonNull RadioButton rdoToday,
      @NonNull RecyclerView recyclerMissionList, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull RelativeLayout rlInfoView, @NonNull Toolbar toolbar, @NonNull TextView tvEndDate,
      @NonNull TextView tvMissionCautionInfo, @NonNull TextView tvMissionRewardInfo,
      @NonNull TextView tvStartDate, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.csMissionPushYn = csMissionPushYn;
    this.customActionbar = customActionbar;
    this.flActionbar = flActionbar;
    this.imgMissionReward = imgMissionReward;
    this.imgMissionRewardArrow = imgMissionRewardArrow;
    this.layoutEmpty = layoutEmpty;
    this.layoutRewardTitle = layoutRewardTitle;
    this.llCalendar = llCalendar;
    this.llFixView = llFixView;
    this.llIndicator = llIndicator;
    this.llMissionCaution = llMissionCaution;
    this.llMissionRank = llMissionRank;
    this.llMissionReward = llMissionReward;
    this.llMissionRewardInfo = llMissionRewardInfo;
    this.nestedScroll = nestedScroll;
    this.radioGroup = radioGroup;
    this.rdoComplete = rdoComplete;
    this.rdoFuture = rdoFuture;
    this.rdoToday = rdoToday;
    this.recyclerMissionList = recyclerMissionList;
    this.refreshLayout = refreshLayout;
    this.rlInfoView = rlInfoView;
    this.toolbar = toolbar;
    this.tvEndDate = tvEndDate;
    this.tvMissionCautionInfo = tvMissionCautionInfo;
    this.tvMissionRewardInfo = tvMissionRewardInfo;
    this.tvStartDate = tvStartDate;
    this.viewPager = viewPager;
  }

  /**
   * Overrides the ViewBinding method with the narrower LinearLayout return type, which Java allows
   * as a covariant override, so callers get the LinearLayout without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root gets no parent layout params and is attached nowhere; the
   * caller must place getRoot() in a window or parent itself.
   */
  @NonNull
  public static ActivityMissionHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMissionHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater can still use parent, if one is given, to build layout
    // params for the root, and it returns the root itself rather than the parent; attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.activity_mission_home, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths finish here, so a layout that lacks any expected id fails with the
    // exception thrown by bind.
    return bind(root);
  }

  /**
   * Also accepts a tree inflated elsewhere. Each lookup searches the views under rootView, and the
   * first id in the order below that is not found ends the method with an exception.
   */
  @NonNull
  public static ActivityMissionHomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // id is overwritten before each lookup, so after a break it holds exactly the id that
      // failed. Because lookups run in field order, only the first absent view is reported: if
      // both cs_mission_push_yn and toolbar are absent, the message names cs_mission_push_yn.
      id = R.id.appbarLayout;
      // findChildViewById casts its result to the variable's type through a generic, so a view
      // under this id with an incompatible class fails with ClassCastException at this assignment
      // instead of returning null.
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.cs_mission_push_yn;
      CustomSwitch csMissionPushYn = ViewBindings.findChildViewById(rootView, id);
      if (csMissionPushYn == null) {
        break missingId;
      }

      id = R.id.custom_actionbar;
      CustomActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.fl_actionbar;
      FrameLayout flActionbar = ViewBindings.findChildViewById(rootView, id);
      if (flActionbar == null) {
        break missingId;
      }

      id = R.id.img_mission_reward;
      ImageView imgMissionReward = ViewBindings.findChildViewById(rootView, id);
      if (imgMissionReward == null) {
        break missingId;
      }

      id = R.id.img_mission_reward_arrow;
      ImageView imgMissionRewardArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgMissionRewardArrow == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_reward_title;
      RelativeLayout layoutRewardTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutRewardTitle == null) {
        break missingId;
      }

      id = R.id.ll_calendar;
      LinearLayout llCalendar = ViewBindings.findChildViewById(rootView, id);
      if (llCalendar == null) {
        break missingId;
      }

      id = R.id.ll_fix_view;
      LinearLayout llFixView = ViewBindings.findChildViewById(rootView, id);
      if (llFixView == null) {
        break missingId;
      }

      id = R.id.ll_indicator;
      LinearLayout llIndicator = ViewBindings.findChildViewById(rootView, id);
      if (llIndicator == null) {
        break missingId;
      }

      id = R.id.ll_mission_caution;
      LinearLayout llMissionCaution = ViewBindings.findChildViewById(rootView, id);
      if (llMissionCaution == null) {
        break missingId;
      }

      id = R.id.ll_mission_rank;
      LinearLayout llMissionRank = ViewBindings.findChildViewById(rootView, id);
      if (llMissionRank == null) {
        break missingId;
      }

      id = R.id.ll_mission_reward;
      LinearLayout llMissionReward = ViewBindings.findChildViewById(rootView, id);
      if (llMissionReward == null) {
        break missingId;
      }

      id = R.id.ll_mission_reward_info;
      LinearLayout llMissionRewardInfo = ViewBindings.findChildViewById(rootView, id);
      if (llMissionRewardInfo == null) {
        break missingId;
      }

      id = R.id.nestedScroll;
      NestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
      if (nestedScroll == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rdo_complete;
      RadioButton rdoComplete = ViewBindings.findChildViewById(rootView, id);
      if (rdoComplete == null) {
        break missingId;
      }

      id = R.id.rdo_future;
      RadioButton rdoFuture = ViewBindings.findChildViewById(rootView, id);
      if (rdoFuture == null) {
        break missingId;
      }

      id = R.id.rdo_today;
      RadioButton rdoToday = ViewBindings.findChildViewById(rootView, id);
      if (rdoToday == null) {
        break missingId;
      }

      id = R.id.recycler_mission_list;
      RecyclerView recyclerMissionList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMissionList == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rl_info_view;
      RelativeLayout rlInfoView = ViewBindings.findChildViewById(rootView, id);
      if (rlInfoView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_end_date;
      TextView tvEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = R.id.tv_mission_caution_info;
      TextView tvMissionCautionInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMissionCautionInfo == null) {
        break missingId;
      }

      id = R.id.tv_mission_reward_info;
      TextView tvMissionRewardInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMissionRewardInfo == null) {
        break missingId;
      }

      id = R.id.tv_start_date;
      TextView tvStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      // This is the last lookup; after it the labeled block falls through to the return, so the
      // code after the block is reached only through a break.
      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all 29 lookups succeeded. The cast requires the top view to be a
      // LinearLayout; any other top view throws ClassCastException here instead of the
      // missing-view error.
      return new ActivityMissionHomeBinding((LinearLayout) rootView, appbarLayout, csMissionPushYn,
          customActionbar, flActionbar, imgMissionReward, imgMissionRewardArrow, layoutEmpty,
          layoutRewardTitle, llCalendar, llFixView, llIndicator, llMissionCaution, llMissionRank,
          llMissionReward, llMissionRewardInfo, nestedScroll, radioGroup, rdoComplete, rdoFuture,
          rdoToday, recyclerMissionList, refreshLayout, rlInfoView, toolbar, tvEndDate,
          tvMissionCautionInfo, tvMissionRewardInfo, tvStartDate, viewPager);
    }
    // getResourceName turns the numeric id into its package:type/name form, for example
    // care.shp:id/toolbar, so the message shows the layout's id name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces when the layout is inflated or bound, not later when a field is first
    // used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
