/*
 * Holds typed references to the views of the camera result layout so callers reach them without
 * their own id lookups. Both inflate overloads end in bind, and bind can also be called directly
 * on a root that was inflated elsewhere. bind looks up every required child by id in a fixed order
 * and builds the instance only if all five are found; otherwise it throws, naming the first
 * missing id.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;

public final class ActivityCameraResultBinding implements ViewBinding {
  /**
   * The layout root; bind casts it to ConstraintLayout, so a root of another type throws
   * ClassCastException there.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button buttonImageSelect;

  @NonNull
  public final Button buttonRetry;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final ImageView image;

  @NonNull
  public final View viewBottom;

  public ActivityCameraResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonImageSelect, @NonNull Button buttonRetry,
      @NonNull CustomSubActionBar customActionbar, @NonNull ImageView image,
      @NonNull View viewBottom) {
    this.rootView = rootView;
    this.buttonImageSelect = buttonImageSelect;
    this.buttonRetry = buttonRetry;
    this.customActionbar = customActionbar;
    this.image = image;
    this.viewBottom = viewBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent supply layout params while the attach itself
    // is done below; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_camera_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraResultBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonImageSelect;
      Button buttonImageSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonImageSelect == null) {
        break missingId;
      }

      id = R.id.buttonRetry;
      Button buttonRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      return new ActivityCameraResultBinding((ConstraintLayout) rootView, buttonImageSelect,
          buttonRetry, customActionbar, image, viewBottom);
    }
    // Each break leaves id on the lookup that failed; for example, if only buttonRetry is absent,
    // id is R.id.buttonRetry and the message ends with its resource name of the form
    // package:id/buttonRetry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
