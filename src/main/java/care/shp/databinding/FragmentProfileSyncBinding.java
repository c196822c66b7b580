/*
 * Binds the fragment_profile_sync layout: a SwipeDismissFrameLayout root with TextViews btnJustRun
 * and btnRequestRunShpApp, a ScrollView, and TextViews tvGuide and tvLoginTitle. bind looks up the
 * five children in a fixed order and throws a NullPointerException with the first missing ID's
 * resource name. swipeDismissLayout is the root itself, so it needs no lookup and matches
 * getRoot().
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
import androidx.wear.widget.SwipeDismissFrameLayout;

import care.shp.R;

public final class FragmentProfileSyncBinding implements ViewBinding {
  @NonNull
  private final SwipeDismissFrameLayout rootView;

  @NonNull
  public final TextView btnJustRun;

  @NonNull
  public final TextView btnRequestRunShpApp;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final SwipeDismissFrameLayout swipeDismissLayout;

  @NonNull
  public final TextView tvGuide;

  @NonNull
  public final TextView tvLoginTitle;

  private FragmentProfileSyncBinding(@NonNull final SwipeDismissFrameLayout rootView,
      @NonNull final TextView btnJustRun, @NonNull final TextView btnRequestRunShpApp,
      @NonNull final ScrollView scrollview,
      @NonNull final SwipeDismissFrameLayout swipeDismissLayout, @NonNull final TextView tvGuide,
      @NonNull final TextView tvLoginTitle) {
    this.rootView = rootView;
    this.btnJustRun = btnJustRun;
    this.btnRequestRunShpApp = btnRequestRunShpApp;
    this.scrollview = scrollview;
    this.swipeDismissLayout = swipeDismissLayout;
    this.tvGuide = tvGuide;
    this.tvLoginTitle = tvLoginTitle;
  }

  @Override
  @NonNull
  public SwipeDismissFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileSyncBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileSyncBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated detached; attachToParent true needs a non-null parent for the addView below.
    final View root = inflater.inflate(R.layout.fragment_profile_sync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileSyncBinding bind(@NonNull final View rootView) {
    final int id;
    // Check order is btn_just_run, btn_request_run_shp_app, scrollview, tv_guide, tv_login_title;
    // only the first missing one is reported because its break skips the remaining lookups.
    missingId: {
      final TextView btnJustRun = ViewBindings.findChildViewById(rootView, R.id.btn_just_run);
      if (btnJustRun == null) {
        id = R.id.btn_just_run;
        break missingId;
      }
      final TextView btnRequestRunShpApp = ViewBindings.findChildViewById(rootView, R.id.btn_request_run_shp_app);
      if (btnRequestRunShpApp == null) {
        id = R.id.btn_request_run_shp_app;
        break missingId;
      }
      final ScrollView scrollview = ViewBindings.findChildViewById(rootView, R.id.scrollview);
      if (scrollview == null) {
        id = R.id.scrollview;
        break missingId;
      }
      // Assigned from the root between lookups; its position has no effect on which view is
      // reported, since it cannot fail, and a wrong root type throws ClassCastException here
      // before any later lookup.
      final SwipeDismissFrameLayout swipeDismissLayout = (SwipeDismissFrameLayout) rootView;

      final TextView tvGuide = ViewBindings.findChildViewById(rootView, R.id.tv_guide);
      if (tvGuide == null) {
        id = R.id.tv_guide;
        break missingId;
      }
      final TextView tvLoginTitle = ViewBindings.findChildViewById(rootView, R.id.tv_login_title);
      if (tvLoginTitle == null) {
        id = R.id.tv_login_title;
        break missingId;
      }
      // Every field passed here is non-null because each null result left the block through a
      // break.
      return new FragmentProfileSyncBinding((SwipeDismissFrameLayout) rootView, btnJustRun,
          btnRequestRunShpApp, scrollview, swipeDismissLayout, tvGuide, tvLoginTitle);
    }
    // Reached only through a break with id set; the message names the view in package:type/name
    // form.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
