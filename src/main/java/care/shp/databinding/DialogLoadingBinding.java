/*
 * Wraps the dialog_loading layout, whose root is a SwipeDismissFrameLayout holding one ImageView
 * with ID img_rotate. Both inflate overloads build the view tree and hand it to bind. bind looks
 * up that child and throws a NullPointerException naming the ID if it is absent, so a returned
 * binding always holds a non-null imgRotate.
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

public final class DialogLoadingBinding implements ViewBinding {
  @NonNull
  private final SwipeDismissFrameLayout rootView;

  @NonNull
  public final ImageView imgRotate;

  private DialogLoadingBinding(@NonNull final SwipeDismissFrameLayout rootView,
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
  public static DialogLoadingBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflates with attachToParent false so parent only supplies layout params; attaching is done
    // by hand below, which requires parent to be non-null whenever attachToParent is true.
    final View root = inflater.inflate(R.layout.dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingBinding bind(@NonNull final View rootView) {
    final int id;
    // The labeled block lets a failed lookup record its ID and jump to the shared error path below
    // instead of returning.
    missingId: {
      final ImageView imgRotate = ViewBindings.findChildViewById(rootView, R.id.img_rotate);
      if (imgRotate == null) {
        id = R.id.img_rotate;
        break missingId;
      }
      return new DialogLoadingBinding((SwipeDismissFrameLayout) rootView, imgRotate);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
