/*
 * Binds a fitness-home content row, exposing its title and value text views. inflate creates the
 * tree and calls bind, which requires both views and throws a NullPointerException naming the
 * first one absent. The root is expected to be a RelativeLayout.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ViewHolderFitnessHomeContentBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView viewHolderContentTitle;

  @NonNull
  public final TextView viewHolderContentValue;

  public ViewHolderFitnessHomeContentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView viewHolderContentTitle, @NonNull TextView viewHolderContentValue) {
    this.rootView = rootView;
    this.viewHolderContentTitle = viewHolderContentTitle;
    this.viewHolderContentValue = viewHolderContentValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderFitnessHomeContentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is involved, so the returned root is detached and has no container-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderFitnessHomeContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params because attachToRoot is false. The addView below
    // attaches the root when asked, and in that case parent cannot be null.
    View root = inflater.inflate(R.layout.view_holder_fitness_home_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderFitnessHomeContentBinding bind(@NonNull View rootView) {
    int id;
    // id is kept current before each lookup, so a break leaves it pointing at the missing view.
    // The title is checked before the value.
    missingId: {
      id = R.id.view_holder_content_title;
      TextView viewHolderContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewHolderContentTitle == null) {
        break missingId;
      }

      id = R.id.view_holder_content_value;
      TextView viewHolderContentValue = ViewBindings.findChildViewById(rootView, id);
      if (viewHolderContentValue == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after both lookups succeed, so a wrong root type
      // surfaces as ClassCastException rather than as a missing id.
      return new ViewHolderFitnessHomeContentBinding((RelativeLayout) rootView,
          viewHolderContentTitle, viewHolderContentValue);
    }
    // The resource name of the missing id is appended to a fixed prefix to form the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
