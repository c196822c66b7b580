/*
 * Binds the fragment_update layout: a SwipeDismissFrameLayout root containing TextViews btnUpdate
 * and tvLoginTitle. inflate builds the tree and calls bind, which finds btn_update first and
 * tv_login_title second. It throws a NullPointerException with the resource name of the first one
 * missing, so a returned binding has both set.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.SwipeDismissFrameLayout;

import care.shp.R;

public final class FragmentUpdateBinding implements ViewBinding {
  @NonNull
  private final SwipeDismissFrameLayout rootView;

  @NonNull
  public final TextView btnUpdate;

  @NonNull
  public final TextView tvLoginTitle;

  private FragmentUpdateBinding(@NonNull final SwipeDismissFrameLayout rootView,
      @NonNull final TextView btnUpdate, @NonNull final TextView tvLoginTitle) {
    this.rootView = rootView;
    this.btnUpdate = btnUpdate;
    this.tvLoginTitle = tvLoginTitle;
  }

  @Override
  @NonNull
  public SwipeDismissFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated detached so parent only shapes layout params; with attachToParent true the addView
    // below needs a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateBinding bind(@NonNull final View rootView) {
    final int id;
    // If both views are absent only btn_update is named, since its break skips the second lookup.
    missingId: {
      final TextView btnUpdate = ViewBindings.findChildViewById(rootView, R.id.btn_update);
      if (btnUpdate == null) {
        id = R.id.btn_update;
        break missingId;
      }
      final TextView tvLoginTitle = ViewBindings.findChildViewById(rootView, R.id.tv_login_title);
      if (tvLoginTitle == null) {
        id = R.id.tv_login_title;
        break missingId;
      }
      // Unchecked cast of the root to SwipeDismissFrameLayout; another root type throws
      // ClassCastException.
      return new FragmentUpdateBinding((SwipeDismissFrameLayout) rootView, btnUpdate, tvLoginTitle);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
