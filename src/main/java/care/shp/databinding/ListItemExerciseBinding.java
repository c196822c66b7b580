/*
 * Binds the list_item_exercise layout's three required children (an icon, a card container and a
 * name label) to typed final fields of one object. Both inflate overloads end in bind. bind looks
 * each child up by id below the root and throws at the first one that is missing; otherwise it
 * builds the binding. Callers then use the fields, and getRoot for the RelativeLayout root.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemExerciseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgExerciseIcon;

  @NonNull
  public final LinearLayout llCardView;

  @NonNull
  public final TextView tvExerciseName;

  private ListItemExerciseBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgExerciseIcon, @NonNull LinearLayout llCardView,
      @NonNull TextView tvExerciseName) {
    this.rootView = rootView;
    this.imgExerciseIcon = imgExerciseIcon;
    this.llCardView = llCardView;
    this.tvExerciseName = tvExerciseName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemExerciseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemExerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards lets parent supply layout
    // params while attaching only on request. parent must therefore be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_exercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemExerciseBinding bind(@NonNull View rootView) {
    // id holds the first required view that is missing, for the error message.
    int id;
    missingId: {
      id = R.id.img_exercise_icon;
      ImageView imgExerciseIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgExerciseIcon == null) {
        break missingId;
      }

      id = R.id.ll_card_view;
      LinearLayout llCardView = ViewBindings.findChildViewById(rootView, id);
      if (llCardView == null) {
        break missingId;
      }

      id = R.id.tv_exercise_name;
      TextView tvExerciseName = ViewBindings.findChildViewById(rootView, id);
      if (tvExerciseName == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout; any other root type
      // fails here with a ClassCastException.
      return new ListItemExerciseBinding((RelativeLayout) rootView, imgExerciseIcon, llCardView,
          tvExerciseName);
    }
    // getResourceName turns the int id into its full resource name, so the message names the
    // entry, such as ll_card_view, rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
