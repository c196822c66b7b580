/*
 * Binds the fragment_startup layout, a SwipeDismissFrameLayout root holding an ImageView with ID
 * img_rotate, the same ID and shape as DialogLoadingBinding. bind either returns a binding with
 * imgRotate set or throws a NullPointerException naming img_rotate.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.SwipeDismissFrameLayout;

import care.shp.R;

public final class FragmentStartupBinding implements ViewBinding {
  @NonNull
  private final SwipeDismissFrameLayout rootView;

  @NonNull
  public final ImageView imgRotate;

  private FragmentStartupBinding(@NonNull final SwipeDismissFrameLayout rootView,
      @NonNull final ImageView imgRotate) {
    this.rootView = rootView;
    this.imgRotate = imgRotate;
  }

  @Override
  @NonNull
  public SwipeDismissFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartupBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartupBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Attaching is done by hand after inflating detached, so attachToParent true needs a non-null
    // parent.
    final View root = inflater.inflate(R.layout.fragment_startup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartupBinding bind(@NonNull final View rootView) {
    final int id;
    missingId: {
      final ImageView imgRotate = ViewBindings.findChildViewById(rootView, R.id.img_rotate);
      if (imgRotate == null) {
        id = R.id.img_rotate;
        break missingId;
      }
      // The root is cast without a check; a root of another type throws ClassCastException.
      return new FragmentStartupBinding((SwipeDismissFrameLayout) rootView, imgRotate);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
