/*
 * Binds the dialog_progress_layout views to one object: a container, two progress bars (one named
 * circular) and message and percent labels. inflate creates the layout, optionally adds it to a
 * parent, and hands the root to bind. bind fetches the five views by id in a fixed order and stops
 * at the first absent one, throwing with its resource name. When all are present, it wraps them
 * with the LinearLayout root. The resulting fields are final and non-null for the life of the
 * binding.
 */
package care.shp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.library.R;

public final class DialogProgressLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llProgressBar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressCircular;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvPercent;

  private DialogProgressLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llProgressBar, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar progressCircular, @NonNull TextView tvMessage,
      @NonNull TextView tvPercent) {
    this.rootView = rootView;
    this.llProgressBar = llProgressBar;
    this.progressBar = progressBar;
    this.progressCircular = progressCircular;
    this.tvMessage = tvMessage;
    this.tvPercent = tvPercent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so layout params from a container are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so inflation can create matching layout params; the separate addView
    // below controls whether the view is attached.
    View root = inflater.inflate(R.layout.dialog_progress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressLayoutBinding bind(@NonNull View rootView) {
    // id holds the first required view that is missing, for the error message.
    int id;
    missingId: {
      // findChildViewById searches below rootView rather than matching rootView itself, so each id
      // must belong to a descendant of the root.
      id = R.id.ll_progress_bar;
      LinearLayout llProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (llProgressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      // progressBar and progressCircular are distinct required views; either one being absent
      // aborts the bind.
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_percent;
      TextView tvPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvPercent == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; a layout with a different root
      // element throws ClassCastException here instead of the missing-view error.
      return new DialogProgressLayoutBinding((LinearLayout) rootView, llProgressBar, progressBar,
          progressCircular, tvMessage, tvPercent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The required-view failure is reported as a NullPointerException carrying the full resource
    // name of the first absent id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
