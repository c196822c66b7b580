/*
 * Binds the views of R.layout.activity_health_connect_guide to typed final fields, so callers
 * reach them without their own lookups. The inflate overloads build the view tree and hand its
 * root to bind, which resolves each required child by ID and stops at the first one that is
 * absent. The included guide section is wrapped in its own LayoutSamsungHealthGuideBinding rather
 * than exposed as a plain view. Once built, an instance never changes which views it holds.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;

public final class ActivityHealthConnectGuideBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button btnRequest;

  @NonNull
  public final CustomSubActionBar customActionbar;

  /**
   * Holds a nested binding for the included guide section, so that section's children are reached
   * through this field rather than looked up again from rootView.
   */
  @NonNull
  public final LayoutSamsungHealthGuideBinding samsungHealthGuideLayout;

  @NonNull
  public final TextView tvInfoMessage;

  public ActivityHealthConnectGuideBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull Button btnRequest,
      @NonNull CustomSubActionBar customActionbar,
      @NonNull LayoutSamsungHealthGuideBinding samsungHealthGuideLayout,
      @NonNull TextView tvInfoMessage) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnRequest = btnRequest;
    this.customActionbar = customActionbar;
    this.samsungHealthGuideLayout = samsungHealthGuideLayout;
    this.tvInfoMessage = tvInfoMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHealthConnectGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is created unattached and its layout params are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHealthConnectGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and any attaching is done by hand below, so root
    // is the layout's own top view, the one bind casts to RelativeLayout.
    View root = inflater.inflate(R.layout.activity_health_connect_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHealthConnectGuideBinding bind(@NonNull View rootView) {
    // id is set before every lookup, so after a break it still holds the ID that was not found,
    // and the error below names exactly that view.
    int id;
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btn_request;
      Button btnRequest = ViewBindings.findChildViewById(rootView, id);
      if (btnRequest == null) {
        break missingId;
      }

      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.samsungHealthGuideLayout;
      View samsungHealthGuideLayout = ViewBindings.findChildViewById(rootView, id);
      if (samsungHealthGuideLayout == null) {
        break missingId;
      }
      // Runs only once the included root has been found; the nested bind then resolves that
      // section's own children.
      LayoutSamsungHealthGuideBinding binding_samsungHealthGuideLayout = LayoutSamsungHealthGuideBinding.bind(samsungHealthGuideLayout);

      id = R.id.tv_info_message;
      TextView tvInfoMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoMessage == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ActivityHealthConnectGuideBinding((RelativeLayout) rootView, bottomLayout,
          btnRequest, customActionbar, binding_samsungHealthGuideLayout, tvInfoMessage);
    }
    // Example: if btn_request is absent, the block exits with id equal to R.id.btn_request, and
    // the message ends with that resource's qualified name. The later lookups never run, so only
    // the first absent view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
