/*
 * Binds the media picker layout, a FrameLayout holding a ProgressBar and a RecyclerView for the
 * media list. inflate builds the tree from R.layout.layout_media_picker, and bind requires both
 * children to be present. If either is missing, bind throws a NullPointerException that names the
 * first missing ID.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class LayoutMediaPickerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Typed as ProgressBar, so the view carrying this ID must be a ProgressBar or a subclass,
   * otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ProgressBar emptyView;

  @NonNull
  public final RecyclerView recyclerMediaList;

  public LayoutMediaPickerBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar emptyView,
      @NonNull RecyclerView recyclerMediaList) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recyclerMediaList = recyclerMediaList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMediaPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMediaPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_media_picker, parent, false);
    // parent must be non-null whenever attachToParent is true, because the inflated root is added
    // to it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMediaPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.emptyView;
      ProgressBar emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recyclerMediaList;
      RecyclerView recyclerMediaList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMediaList == null) {
        break missingId;
      }

      // Only reached when both lookups succeed; the root is cast to FrameLayout without any
      // lookup.
      return new LayoutMediaPickerBinding((FrameLayout) rootView, emptyView, recyclerMediaList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
