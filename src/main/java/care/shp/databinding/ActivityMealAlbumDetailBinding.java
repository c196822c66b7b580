/*
 * Binds the views of R.layout.activity_meal_album_detail to final fields: a save control, a share
 * control, an action bar, a photo view, two frame containers and a RecyclerView. The two inflate
 * overloads create the tree and both end in bind, which finds each required descendant by ID and
 * throws a NullPointerException naming the first missing one. Fields are assigned once in the
 * constructor and never change, so callers can hold the binding for as long as the root view
 * lives.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;

public final class ActivityMealAlbumDetailBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The save and share controls are LinearLayout containers rather than Button widgets, so their
   * click handling is attached to the container.
   */
  @NonNull
  public final LinearLayout buttonSave;

  @NonNull
  public final LinearLayout buttonShare;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final ImageView imagePhoto;

  @NonNull
  public final FrameLayout layoutFilter;

  @NonNull
  public final FrameLayout layoutPhoto;

  @NonNull
  public final RecyclerView recycler;

  public ActivityMealAlbumDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonSave, @NonNull LinearLayout buttonShare,
      @NonNull CustomSubActionBar customActionbar, @NonNull ImageView imagePhoto,
      @NonNull FrameLayout layoutFilter, @NonNull FrameLayout layoutPhoto,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.buttonSave = buttonSave;
    this.buttonShare = buttonShare;
    this.customActionbar = customActionbar;
    this.imagePhoto = imagePhoto;
    this.layoutFilter = layoutFilter;
    this.layoutPhoto = layoutPhoto;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMealAlbumDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; attachToParent is false, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMealAlbumDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when the caller asks to attach, so the inflater returns the
    // layout root instead of the parent; the attach is then done explicitly.
    View root = inflater.inflate(R.layout.activity_meal_album_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMealAlbumDetailBinding bind(@NonNull View rootView) {
    // Tracks the ID of the lookup in progress. Each failed lookup breaks out of missingId with id
    // unchanged, which is how the error below knows which view is absent.
    int id;
    missingId: {
      // Views are resolved in the same order as the constructor parameters; if several are absent,
      // the first in this order is the one reported.
      id = R.id.buttonSave;
      LinearLayout buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      LinearLayout buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.imagePhoto;
      ImageView imagePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto == null) {
        break missingId;
      }

      id = R.id.layoutFilter;
      FrameLayout layoutFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter == null) {
        break missingId;
      }

      id = R.id.layoutPhoto;
      FrameLayout layoutPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhoto == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new ActivityMealAlbumDetailBinding((LinearLayout) rootView, buttonSave, buttonShare,
          customActionbar, imagePhoto, layoutFilter, layoutPhoto, recycler);
    }
    // Example: if layoutFilter is missing, id equals R.id.layoutFilter at the break;
    // getResourceName turns it into the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
