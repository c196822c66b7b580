/*
 * Binds the fragment_not_available layout: a SwipeDismissFrameLayout root with an ImageFilterView
 * and a title TextView. Both inflate overloads funnel into bind, which finds the image first and
 * the title second. It throws a NullPointerException naming the first missing ID, so a returned
 * binding has both fields set.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.SwipeDismissFrameLayout;

import care.shp.R;

public final class FragmentNotAvailableBinding implements ViewBinding {
  @NonNull
  private final SwipeDismissFrameLayout rootView;

  @NonNull
  public final ImageFilterView imgPhoneError;

  @NonNull
  public final TextView tvLoginTitle;

  private FragmentNotAvailableBinding(@NonNull final SwipeDismissFrameLayout rootView,
      @NonNull final ImageFilterView imgPhoneError, @NonNull final TextView tvLoginTitle) {
    this.rootView = rootView;
    this.imgPhoneError = imgPhoneError;
    this.tvLoginTitle = tvLoginTitle;
  }

  @Override
  @NonNull
  public SwipeDismissFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotAvailableBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotAvailableBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated detached so parent only affects layout params; when attachToParent is true parent
    // must be non-null for the addView below.
    final View root = inflater.inflate(R.layout.fragment_not_available, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotAvailableBinding bind(@NonNull final View rootView) {
    final int id;
    missingId: {
      // The generic lookup result is assigned to ImageFilterView, so a view with this ID of
      // another type fails with ClassCastException here rather than the missing-view error.
      final ImageFilterView imgPhoneError = ViewBindings.findChildViewById(rootView, R.id.img_phone_error);
      if (imgPhoneError == null) {
        id = R.id.img_phone_error;
        break missingId;
      }
      final TextView tvLoginTitle = ViewBindings.findChildViewById(rootView, R.id.tv_login_title);
      if (tvLoginTitle == null) {
        id = R.id.tv_login_title;
        break missingId;
      }
      // Unchecked cast of the root; a root that is not a SwipeDismissFrameLayout throws
      // ClassCastException.
      return new FragmentNotAvailableBinding((SwipeDismissFrameLayout) rootView, imgPhoneError,
          tvLoginTitle);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
