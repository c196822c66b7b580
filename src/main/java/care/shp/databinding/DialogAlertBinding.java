/*
 * Binds the dialog_alert layout: cancel and OK image buttons, their row, the message and title
 * text, and the root frame. inflate creates the tree and calls bind, which checks the required
 * children in order and throws naming the first one missing. The frame field is the same object as
 * the root, since it is taken from the root without a lookup.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.SwipeDismissFrameLayout;

import care.shp.R;

public final class DialogAlertBinding implements ViewBinding {
  @NonNull
  private final SwipeDismissFrameLayout rootView;

  @NonNull
  public final ImageButton btnDialogCancel;

  @NonNull
  public final ImageButton btnDialogOk;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final SwipeDismissFrameLayout swipeDismissFrameLayout;

  @NonNull
  public final TextView tvDialogMessage;

  @NonNull
  public final TextView tvLoginTitle;

  private DialogAlertBinding(@NonNull SwipeDismissFrameLayout rootView,
      @NonNull ImageButton btnDialogCancel, @NonNull ImageButton btnDialogOk,
      @NonNull LinearLayout llButtons, @NonNull SwipeDismissFrameLayout swipeDismissFrameLayout,
      @NonNull TextView tvDialogMessage, @NonNull TextView tvLoginTitle) {
    this.rootView = rootView;
    this.btnDialogCancel = btnDialogCancel;
    this.btnDialogOk = btnDialogOk;
    this.llButtons = llButtons;
    this.swipeDismissFrameLayout = swipeDismissFrameLayout;
    this.tvDialogMessage = tvDialogMessage;
    this.tvLoginTitle = tvLoginTitle;
  }

  @Override
  @NonNull
  public SwipeDismissFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to the parent only on request; that path needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAlertBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so if ll_buttons is missing after both buttons were found, the
    // error names ll_buttons.
    missingId: {
      id = R.id.btn_dialog_cancel;
      ImageButton btnDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogCancel == null) {
        break missingId;
      }

      id = R.id.btn_dialog_ok;
      ImageButton btnDialogOk = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogOk == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      // The root view itself is also exposed as swipeDismissFrameLayout
      SwipeDismissFrameLayout swipeDismissFrameLayout = (SwipeDismissFrameLayout) rootView;

      // The frame above is cast from the root before these two text lookups, so a root of the
      // wrong type throws ClassCastException even when a text view is also missing. It is never
      // looked up by id, so it can never be the reported missing view.
      id = R.id.tv_dialog_message;
      TextView tvDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogMessage == null) {
        break missingId;
      }

      id = R.id.tv_login_title;
      TextView tvLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginTitle == null) {
        break missingId;
      }

      // rootView and swipeDismissFrameLayout refer to one object, so getRoot and the public field
      // return the same view.
      return new DialogAlertBinding((SwipeDismissFrameLayout) rootView, btnDialogCancel,
          btnDialogOk, llButtons, swipeDismissFrameLayout, tvDialogMessage, tvLoginTitle);
    }
    // Turns the id left by the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
