/*
 * Binds the fragment_exercise_controller layout, whose ConstraintLayout root holds start and stop
 * image buttons, a title-row LinearLayout and four TextViews for control state, control title,
 * exercise type and start label. inflate builds the tree and hands it to bind. bind resolves the
 * seven children in declaration order and returns a binding only when all are present. Otherwise
 * it throws a NullPointerException with the resource name of the first absent ID.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class FragmentExerciseControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnStart;

  @NonNull
  public final ImageButton btnStop;

  @NonNull
  public final LinearLayout llExerciseTitle;

  @NonNull
  public final TextView tvControlState;

  @NonNull
  public final TextView tvControlTitle;

  @NonNull
  public final TextView tvExerciseType;

  @NonNull
  public final TextView tvStart;

  private FragmentExerciseControllerBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ImageButton btnStart, @NonNull final ImageButton btnStop,
      @NonNull final LinearLayout llExerciseTitle, @NonNull final TextView tvControlState,
      @NonNull final TextView tvControlTitle, @NonNull final TextView tvExerciseType,
      @NonNull final TextView tvStart) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.llExerciseTitle = llExerciseTitle;
    this.tvControlState = tvControlState;
    this.tvControlTitle = tvControlTitle;
    this.tvExerciseType = tvExerciseType;
    this.tvStart = tvStart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExerciseControllerBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExerciseControllerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the manual addView below needs a non-null
    // parent when attachToParent is true.
    final View root = inflater.inflate(R.layout.fragment_exercise_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExerciseControllerBinding bind(@NonNull final View rootView) {
    final int id;
    // The labeled block gives one exit for every missing view: each failed check records its ID
    // and breaks, and control only reaches the return inside the block when all seven lookups
    // succeed.
    missingId: {
      final ImageButton btnStart = ViewBindings.findChildViewById(rootView, R.id.btn_start);
      if (btnStart == null) {
        id = R.id.btn_start;
        break missingId;
      }
      final ImageButton btnStop = ViewBindings.findChildViewById(rootView, R.id.btn_stop);
      if (btnStop == null) {
        id = R.id.btn_stop;
        break missingId;
      }
      final LinearLayout llExerciseTitle = ViewBindings.findChildViewById(rootView, R.id.ll_exercise_title);
      if (llExerciseTitle == null) {
        id = R.id.ll_exercise_title;
        break missingId;
      }
      final TextView tvControlState = ViewBindings.findChildViewById(rootView, R.id.tv_control_state);
      if (tvControlState == null) {
        id = R.id.tv_control_state;
        break missingId;
      }
      final TextView tvControlTitle = ViewBindings.findChildViewById(rootView, R.id.tv_control_title);
      if (tvControlTitle == null) {
        id = R.id.tv_control_title;
        break missingId;
      }
      final TextView tvExerciseType = ViewBindings.findChildViewById(rootView, R.id.tv_exercise_type);
      if (tvExerciseType == null) {
        id = R.id.tv_exercise_type;
        break missingId;
      }
      final TextView tvStart = ViewBindings.findChildViewById(rootView, R.id.tv_start);
      if (tvStart == null) {
        id = R.id.tv_start;
        break missingId;
      }
      // rootView is cast to ConstraintLayout without a check, so binding a view whose root is
      // another type throws ClassCastException rather than the missing-view error.
      return new FragmentExerciseControllerBinding((ConstraintLayout) rootView, btnStart, btnStop,
          llExerciseTitle, tvControlState, tvControlTitle, tvExerciseType, tvStart);
    }
    // Reached only through a break, so id is always assigned here; the message reads "Missing
    // required view with ID: " followed by the resource name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
