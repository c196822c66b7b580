/*
 * Wraps the view_pager_item layout, whose one required child is an image, together with its
 * FrameLayout root. inflate creates the layout and bind looks up the image by id. If the image is
 * missing, bind throws a NullPointerException with the id's resource name.
 */
package care.shp.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.library.R;

public final class ViewPagerItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivItem;

  private ViewPagerItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivItem) {
    this.rootView = rootView;
    this.ivItem = ivItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_pager_item, parent, false);
    // parent must be non-null here, since attachment is done through addView rather than by the
    // inflater.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerItemBinding bind(@NonNull View rootView) {
    // The image must sit below the root, because the lookup searches descendants and not the root
    // itself.
    int id = R.id.iv_item;
    ImageView ivItem = ViewBindings.findChildViewById(rootView, id);
    if (ivItem == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast assumes the layout's root element is a FrameLayout.
    return new ViewPagerItemBinding((FrameLayout) rootView, ivItem);
  }
}
