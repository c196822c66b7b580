/*
 * Binds a single fitness-name row: bind finds the name TextView below the RelativeLayout root, and
 * inflate produces the tree before calling it.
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

public final class ViewHolderFitnessItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView tvFitnessName;

  public ViewHolderFitnessItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvFitnessName) {
    this.rootView = rootView;
    this.tvFitnessName = tvFitnessName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderFitnessItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderFitnessItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached; the addView below attaches it only when asked, and only
    // with a non-null parent.
    View root = inflater.inflate(R.layout.view_holder_fitness_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderFitnessItemBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, tv_fitness_name is the only id this method can report as missing.
    missingId: {
      id = R.id.tv_fitness_name;
      TextView tvFitnessName = ViewBindings.findChildViewById(rootView, id);
      if (tvFitnessName == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs only after the name view was found.
      return new ViewHolderFitnessItemBinding((RelativeLayout) rootView, tvFitnessName);
    }
    // The package-qualified name of tv_fitness_name goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
