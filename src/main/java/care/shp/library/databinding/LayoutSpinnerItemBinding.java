/*
 * Binds the layout_spinner_item layout's required children to final fields: a divider image, an
 * upper line and an item title label. Both inflate overloads feed bind. bind looks up each id
 * below the FrameLayout root in a fixed order and throws at the first one not found. If all three
 * are found, it returns a binding whose fields are all non-null.
 */
package care.shp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.library.R;

public final class LayoutSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivDivider;

  @NonNull
  public final View ivSpinnerUpLine;

  @NonNull
  public final TextView tvItemTitle;

  private LayoutSpinnerItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivDivider,
      @NonNull View ivSpinnerUpLine, @NonNull TextView tvItemTitle) {
    this.rootView = rootView;
    this.ivDivider = ivDivider;
    this.ivSpinnerUpLine = ivSpinnerUpLine;
    this.tvItemTitle = tvItemTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attachment; useful when the caller attaches the root later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; the addView below is the only attachment path, and it
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSpinnerItemBinding bind(@NonNull View rootView) {
    // id holds the first required view that is missing, for the error message.
    int id;
    missingId: {
      id = R.id.iv_divider;
      ImageView ivDivider = ViewBindings.findChildViewById(rootView, id);
      if (ivDivider == null) {
        break missingId;
      }

      id = R.id.iv_spinner_up_line;
      // Requested as View, so this lookup succeeds for any view under the id, and only a missing
      // id breaks out.
      View ivSpinnerUpLine = ViewBindings.findChildViewById(rootView, id);
      if (ivSpinnerUpLine == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      // Only reached after all three lookups succeed. The cast requires a FrameLayout root.
      return new LayoutSpinnerItemBinding((FrameLayout) rootView, ivDivider, ivSpinnerUpLine,
          tvItemTitle);
    }
    // id is whichever of the three was last assigned before the break, so it names the first
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
