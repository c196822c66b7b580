/*
 * Binds a fitness-home header row whose only looked-up child is a title TextView inside a
 * LinearLayout root. inflate builds the tree and passes it to bind, which either returns the
 * binding or throws when the title is absent.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ViewHolderFitnessHomeHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView viewHolderHeaderTitle;

  public ViewHolderFitnessHomeHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView viewHolderHeaderTitle) {
    this.rootView = rootView;
    this.viewHolderHeaderTitle = viewHolderHeaderTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderFitnessHomeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderFitnessHomeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached; attaching happens below only on request and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_holder_fitness_home_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderFitnessHomeHeaderBinding bind(@NonNull View rootView) {
    int id;
    // There is a single lookup, so the only id that can reach the throw is the header title.
    missingId: {
      id = R.id.view_holder_header_title;
      TextView viewHolderHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewHolderHeaderTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after the title
      // lookup has already succeeded.
      return new ViewHolderFitnessHomeHeaderBinding((LinearLayout) rootView, viewHolderHeaderTitle);
    }
    // The message carries the package-qualified name of the header title id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
