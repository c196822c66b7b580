/*
 * Binds a mission list row, giving typed access to its clear badge, thumbnail, count, period,
 * progress bar and title. Either inflate path produces a view tree and passes it to bind. bind
 * checks six children in a fixed order and throws on the first absent one. The wrapper field is
 * the root itself, so rootView and clMissionListItemWrapper always hold one object. Callers use
 * getRoot() or the fields afterwards; nothing here changes view state.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemMissionListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMissionListItemWrapper;

  @NonNull
  public final ImageView imgMissionClear;

  @NonNull
  public final ImageView imgThumb;

  @NonNull
  public final TextView listItemMissionCount;

  @NonNull
  public final TextView listItemMissionPeriod;

  @NonNull
  public final ProgressBar listItemMissionProgress;

  @NonNull
  public final TextView listItemMissionTitle;

  /**
   * Takes the views already resolved by bind and keeps them in final fields, so each binding
   * instance stays tied to the tree it was built from.
   */
  public ListItemMissionListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMissionListItemWrapper, @NonNull ImageView imgMissionClear,
      @NonNull ImageView imgThumb, @NonNull TextView listItemMissionCount,
      @NonNull TextView listItemMissionPeriod, @NonNull ProgressBar listItemMissionProgress,
      @NonNull TextView listItemMissionTitle) {
    this.rootView = rootView;
    this.clMissionListItemWrapper = clMissionListItemWrapper;
    this.imgMissionClear = imgMissionClear;
    this.imgThumb = imgThumb;
    this.listItemMissionCount = listItemMissionCount;
    this.listItemMissionPeriod = listItemMissionPeriod;
    this.listItemMissionProgress = listItemMissionProgress;
    this.listItemMissionTitle = listItemMissionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMissionListBinding inflate(@NonNull LayoutInflater inflater) {
    // Both a null parent and a false attach flag leave the root detached, with no
    // container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMissionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the attach step is done by hand so that the method can
    // still return the bound root. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.list_item_mission_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMissionListBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block by break is the only way to reach the throw below; a normal run
    // returns from inside it.
    missingId: {
      // The wrapper is taken from the root before any id is set. It cannot cause a missing-id
      // break; only the cast can fail, with ClassCastException, if the root is not a
      // ConstraintLayout.
      ConstraintLayout clMissionListItemWrapper = (ConstraintLayout) rootView;

      // Each id assignment comes before its lookup, so if, say, img_thumb is absent, id holds
      // R.id.img_thumb when the block is left. An earlier absent view is reported instead of later
      // ones.
      id = R.id.img_mission_clear;
      ImageView imgMissionClear = ViewBindings.findChildViewById(rootView, id);
      if (imgMissionClear == null) {
        break missingId;
      }

      id = R.id.img_thumb;
      ImageView imgThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgThumb == null) {
        break missingId;
      }

      id = R.id.list_item_mission_count;
      TextView listItemMissionCount = ViewBindings.findChildViewById(rootView, id);
      if (listItemMissionCount == null) {
        break missingId;
      }

      id = R.id.list_item_mission_period;
      TextView listItemMissionPeriod = ViewBindings.findChildViewById(rootView, id);
      if (listItemMissionPeriod == null) {
        break missingId;
      }

      // The progress bar is checked after the two text views, so it is reported only if count and
      // period were both found.
      id = R.id.list_item_mission_progress;
      ProgressBar listItemMissionProgress = ViewBindings.findChildViewById(rootView, id);
      if (listItemMissionProgress == null) {
        break missingId;
      }

      id = R.id.list_item_mission_title;
      TextView listItemMissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemMissionTitle == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as the wrapper already cast above.
      return new ListItemMissionListBinding((ConstraintLayout) rootView, clMissionListItemWrapper,
          imgMissionClear, imgThumb, listItemMissionCount, listItemMissionPeriod,
          listItemMissionProgress, listItemMissionTitle);
    }
    // id always holds one of the six looked-up ids here, because the wrapper step never breaks.
    // Its package-qualified name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
