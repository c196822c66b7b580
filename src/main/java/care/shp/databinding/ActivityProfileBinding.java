/*
 * Binds the activity_profile layout, keeping its LinearLayout top view and four child views found
 * by id. inflate creates the tree and hands it to bind, which looks up each child in field order
 * and then either builds the binding or throws an exception naming the first id it could not find.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;

public final class ActivityProfileBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final LinearLayout layoutProfile;

  @NonNull
  public final LinearLayout layoutProfileUpdate;

  @NonNull
  public final ScrollView scrollProfile;

  public ActivityProfileBinding(@NonNull LinearLayout rootView,
      @NonNull CustomSubActionBar customActionbar, @NonNull LinearLayout layoutProfile,
      @NonNull LinearLayout layoutProfileUpdate, @NonNull ScrollView scrollProfile) {
    this.rootView = rootView;
    this.customActionbar = customActionbar;
    this.layoutProfile = layoutProfile;
    this.layoutProfileUpdate = layoutProfileUpdate;
    this.scrollProfile = scrollProfile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the layout's own root, which bind needs for its
    // LinearLayout cast. When asked, attaching is done by addView, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The lookup order decides which id is reported: if custom_actionbar is found but
      // layout_profile is not, id still holds layout_profile when the break happens.
      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.layout_profile;
      LinearLayout layoutProfile = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfile == null) {
        break missingId;
      }

      id = R.id.layout_profile_update;
      LinearLayout layoutProfileUpdate = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileUpdate == null) {
        break missingId;
      }

      id = R.id.scroll_profile;
      ScrollView scrollProfile = ViewBindings.findChildViewById(rootView, id);
      if (scrollProfile == null) {
        break missingId;
      }

      // The cast succeeds only if the view passed to bind is a LinearLayout; any other top view
      // fails here even when all four children exist.
      return new ActivityProfileBinding((LinearLayout) rootView, customActionbar, layoutProfile,
          layoutProfileUpdate, scrollProfile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
