/*
 * Binds the fragment_app_exit layout: a SwipeDismissFrameLayout root with cancel and OK image
 * buttons and a message TextView. inflate builds the tree and passes it to bind, which resolves
 * the three children in a fixed order. bind stops at the first missing one and throws a
 * NullPointerException that carries that view's resource name. Callers get either a binding with
 * every field non-null or no binding at all.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.SwipeDismissFrameLayout;

import care.shp.R;

public final class FragmentAppExitBinding implements ViewBinding {
  @NonNull
  private final SwipeDismissFrameLayout rootView;

  @NonNull
  public final ImageButton btnDialogCancel;

  @NonNull
  public final ImageButton btnDialogOk;

  @NonNull
  public final TextView tvAppExitMessage;

  private FragmentAppExitBinding(@NonNull final SwipeDismissFrameLayout rootView,
      @NonNull final ImageButton btnDialogCancel, @NonNull final ImageButton btnDialogOk,
      @NonNull final TextView tvAppExitMessage) {
    this.rootView = rootView;
    this.btnDialogCancel = btnDialogCancel;
    this.btnDialogOk = btnDialogOk;
    this.tvAppExitMessage = tvAppExitMessage;
  }

  @Override
  @NonNull
  public SwipeDismissFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppExitBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppExitBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent only provides layout params here; attaching happens next, so passing attachToParent
    // true with a null parent fails.
    final View root = inflater.inflate(R.layout.fragment_app_exit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppExitBinding bind(@NonNull final View rootView) {
    final int id;
    // Lookups run cancel, OK, then message; if, say, both buttons are missing, only
    // btn_dialog_cancel is reported because the first break skips the rest.
    missingId: {
      final ImageButton btnDialogCancel = ViewBindings.findChildViewById(rootView, R.id.btn_dialog_cancel);
      if (btnDialogCancel == null) {
        id = R.id.btn_dialog_cancel;
        break missingId;
      }
      final ImageButton btnDialogOk = ViewBindings.findChildViewById(rootView, R.id.btn_dialog_ok);
      if (btnDialogOk == null) {
        id = R.id.btn_dialog_ok;
        break missingId;
      }
      final TextView tvAppExitMessage = ViewBindings.findChildViewById(rootView, R.id.tv_app_exit_message);
      if (tvAppExitMessage == null) {
        id = R.id.tv_app_exit_message;
        break missingId;
      }
      // The root is cast without a check, so a layout whose root is not a SwipeDismissFrameLayout
      // throws ClassCastException here.
      return new FragmentAppExitBinding((SwipeDismissFrameLayout) rootView, btnDialogCancel,
          btnDialogOk, tvAppExitMessage);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
