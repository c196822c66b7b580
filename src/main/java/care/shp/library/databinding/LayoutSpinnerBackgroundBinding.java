/*
 * Wraps the layout_spinner_background layout, whose single required child is the selected-item
 * label, together with its LinearLayout root. inflate creates the layout and bind looks the label
 * up by id. If the label is missing, bind throws a NullPointerException naming its resource id.
 */
package care.shp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.library.R;

public final class LayoutSpinnerBackgroundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSelectedItem;

  private LayoutSpinnerBackgroundBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvSelectedItem) {
    this.rootView = rootView;
    this.tvSelectedItem = tvSelectedItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSpinnerBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached; the caller places getRoot where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSpinnerBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_spinner_background, parent, false);
    // Attaching here instead of through the inflater means parent must be non-null when
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSpinnerBackgroundBinding bind(@NonNull View rootView) {
    // With one required view there is nothing to skip ahead over, so the check is inline instead
    // of a labeled block.
    int id = R.id.tv_selected_item;
    TextView tvSelectedItem = ViewBindings.findChildViewById(rootView, id);
    if (tvSelectedItem == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast assumes the layout's root element is a LinearLayout.
    return new LayoutSpinnerBackgroundBinding((LinearLayout) rootView, tvSelectedItem);
  }
}
