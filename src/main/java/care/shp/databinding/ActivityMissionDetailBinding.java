/*
 * Gives typed access to the views of the activity_mission_detail layout. The inflate overloads
 * create the tree and pass it to bind, which looks up eleven children by id in a fixed order and
 * builds the binding from them and the root. If a child is absent, bind throws a
 * NullPointerException naming the first missing resource and returns nothing. Several ids use
 * snake case, such as btn_close or tv_mission_title, while the fields use camel case.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Fields are final and assigned once in the constructor, so the views they reference never change
 * for an instance.
 */
public final class ActivityMissionDetailBinding implements ViewBinding {
  /**
   * Root LinearLayout, returned by getRoot.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  /**
   * Declared as a plain View, so only View methods are reachable without a cast.
   */
  @NonNull
  public final View blurView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final Button btnGo;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ImageView imgMissionType;

  /**
   * The type is the AppCompat Toolbar, so the view under this id must be that class, otherwise the
   * lookup assignment throws ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvMissionCompleteUserCount;

  @NonNull
  public final TextView tvMissionDescription;

  @NonNull
  public final TextView tvMissionPeriod;

  @NonNull
  public final TextView tvMissionTitle;

  /**
   * Accepts the views without validation; bind is the path that ensures each one exists.
   */
  public ActivityMissionDetailBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appbarLayout, @NonNull View blurView, @NonNull ImageButton btnClose,
      @NonNull Button btnGo, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull ImageView imgMissionType, @NonNull Toolbar toolbar,
      @NonNull TextView tvMissionCompleteUserCount, @NonNull TextView tvMissionDescription,
      @NonNull TextView tvMissionPeriod, @NonNull TextView tvMissionTitle) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.blurView = blurView;
    this.btnClose = btnClose;
    this.btnGo = btnGo;
    this.coordinatorLayout = coordinatorLayout;
    this.imgMissionType = imgMissionType;
    this.toolbar = toolbar;
    this.tvMissionCompleteUserCount = tvMissionCompleteUserCount;
    this.tvMissionDescription = tvMissionDescription;
    this.tvMissionPeriod = tvMissionPeriod;
    this.tvMissionTitle = tvMissionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMissionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMissionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is left to the addView below.
    View root = inflater.inflate(R.layout.activity_mission_detail, parent, false);
    // Requires a non-null parent when true, otherwise addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMissionDetailBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // id is reassigned before each lookup, so a break leaves it holding the first missing view's
    // id. For example, if appbarLayout and blurView are found but btn_close is not, id equals
    // R.id.btn_close and that name is reported.
    missingId: {
      id = R.id.appbarLayout;
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.blurView;
      View blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_go;
      Button btnGo = ViewBindings.findChildViewById(rootView, id);
      if (btnGo == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.img_mission_type;
      ImageView imgMissionType = ViewBindings.findChildViewById(rootView, id);
      if (imgMissionType == null) {
        break missingId;
      }

      // The id toolbar is looked up only under rootView's tree, like every lookup in this block.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_mission_complete_user_count;
      TextView tvMissionCompleteUserCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMissionCompleteUserCount == null) {
        break missingId;
      }

      id = R.id.tv_mission_description;
      TextView tvMissionDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvMissionDescription == null) {
        break missingId;
      }

      id = R.id.tv_mission_period;
      TextView tvMissionPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvMissionPeriod == null) {
        break missingId;
      }

      id = R.id.tv_mission_title;
      TextView tvMissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMissionTitle == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null; the cast requires the root to be a
      // LinearLayout.
      return new ActivityMissionDetailBinding((LinearLayout) rootView, appbarLayout, blurView,
          btnClose, btnGo, coordinatorLayout, imgMissionType, toolbar, tvMissionCompleteUserCount,
          tvMissionDescription, tvMissionPeriod, tvMissionTitle);
    }
    // Converts the failing id into a package:id/entry name so the exception message names the
    // missing view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
