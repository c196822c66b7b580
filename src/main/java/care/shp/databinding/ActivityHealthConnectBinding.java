/*
 * Holds typed references to the views of the health connect layout, whose root is a
 * RelativeLayout. Both inflate overloads end in bind, which looks up six child views by id in a
 * fixed order and constructs the binding only when every one is present; the first missing one
 * ends the lookup with a NullPointerException naming its id.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;
import care.shp.common.customview.CustomSwitch;

public final class ActivityHealthConnectBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button btnLink;

  @NonNull
  public final ImageButton btnRefresh;

  @NonNull
  public final CustomSwitch csDataEnableYn;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final TextView tvRefreshTime;

  public ActivityHealthConnectBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull Button btnLink,
      @NonNull ImageButton btnRefresh, @NonNull CustomSwitch csDataEnableYn,
      @NonNull CustomSubActionBar customActionbar, @NonNull TextView tvRefreshTime) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnLink = btnLink;
    this.btnRefresh = btnRefresh;
    this.csDataEnableYn = csDataEnableYn;
    this.customActionbar = customActionbar;
    this.tvRefreshTime = tvRefreshTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHealthConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHealthConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching happens below, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_health_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHealthConnectBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id left on the view that was not found.
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btn_link;
      Button btnLink = ViewBindings.findChildViewById(rootView, id);
      if (btnLink == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      ImageButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.cs_data_enable_yn;
      // The generic lookup casts to CustomSwitch on assignment, so a view with this id of another
      // type throws ClassCastException rather than the missing-view exception.
      CustomSwitch csDataEnableYn = ViewBindings.findChildViewById(rootView, id);
      if (csDataEnableYn == null) {
        break missingId;
      }

      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.tv_refresh_time;
      TextView tvRefreshTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRefreshTime == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout.
      return new ActivityHealthConnectBinding((RelativeLayout) rootView, bottomLayout, btnLink,
          btnRefresh, csDataEnableYn, customActionbar, tvRefreshTime);
    }
    // Example: if only tv_refresh_time is absent, the first five lookups pass, id is
    // R.id.tv_refresh_time and the message ends with package:id/tv_refresh_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
