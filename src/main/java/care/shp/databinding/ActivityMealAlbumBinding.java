/*
 * Binds the views of R.layout.activity_meal_album to typed fields: an action bar, a go-to-top
 * button, a RecyclerView and an included empty-state section. inflate builds the tree and passes
 * its root to bind, which looks up each child by ID in a fixed order and throws on the first one
 * it cannot find. The empty-state section is wrapped in a LayoutArticleListEmptyBinding, so its
 * inner views come through that object.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;

public final class ActivityMealAlbumBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final ImageButton imageButtonGoToTop;

  /**
   * A nested binding for the included empty-state section, not the section's root view itself.
   */
  @NonNull
  public final LayoutArticleListEmptyBinding layoutEmpty;

  @NonNull
  public final RecyclerView recycler;

  public ActivityMealAlbumBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomSubActionBar customActionbar, @NonNull ImageButton imageButtonGoToTop,
      @NonNull LayoutArticleListEmptyBinding layoutEmpty, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.customActionbar = customActionbar;
    this.imageButtonGoToTop = imageButtonGoToTop;
    this.layoutEmpty = layoutEmpty;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMealAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMealAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and calling addView afterwards keeps the return value as the inflated root,
    // while parent still supplies the layout params.
    View root = inflater.inflate(R.layout.activity_meal_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMealAlbumBinding bind(@NonNull View rootView) {
    // Holds the ID being resolved; when a lookup fails, the labeled block is left with this value
    // intact for the error message.
    int id;
    missingId: {
      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.imageButtonGoToTop;
      ImageButton imageButtonGoToTop = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonGoToTop == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      View layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }
      // The included root is looked up as a plain View and then handed to the nested bind, which
      // resolves the section's own children.
      LayoutArticleListEmptyBinding binding_layoutEmpty = LayoutArticleListEmptyBinding.bind(layoutEmpty);

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The cast assumes the top view is a ConstraintLayout; another root type fails with
      // ClassCastException.
      return new ActivityMealAlbumBinding((ConstraintLayout) rootView, customActionbar,
          imageButtonGoToTop, binding_layoutEmpty, recycler);
    }
    // Example: with layoutEmpty absent, id is R.id.layoutEmpty when the break happens, so the
    // message names that resource and recycler is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
