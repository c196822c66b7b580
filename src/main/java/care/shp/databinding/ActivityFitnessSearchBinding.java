/*
 * Holds typed references to the views of the fitness search layout, whose root is a
 * RelativeLayout. The inflate overloads create the root and pass it to bind, which resolves each
 * child by id in a fixed order and throws a NullPointerException naming the first id it cannot
 * find. The included authLayout view is not stored directly: bind passes it to
 * LayoutFitnessAuthBinding.bind and keeps the resulting nested binding, so its inner views are
 * reached through that object. The constructor stores its arguments without checks, so only bind
 * ensures every field is non-null.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;

public final class ActivityFitnessSearchBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LayoutFitnessAuthBinding authLayout;

  @NonNull
  public final Button buttonSearch;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final EditText editInputKeyword;

  @NonNull
  public final LinearLayout linearClearInputKeyword;

  @NonNull
  public final LinearLayout listEmptyViewLayout;

  @NonNull
  public final LinearLayout listGuideViewLayout;

  @NonNull
  public final RelativeLayout listLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View viewClearInputKeyword;

  public ActivityFitnessSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull LayoutFitnessAuthBinding authLayout, @NonNull Button buttonSearch,
      @NonNull CustomSubActionBar customActionbar, @NonNull EditText editInputKeyword,
      @NonNull LinearLayout linearClearInputKeyword, @NonNull LinearLayout listEmptyViewLayout,
      @NonNull LinearLayout listGuideViewLayout, @NonNull RelativeLayout listLayout,
      @NonNull RecyclerView recyclerView, @NonNull View viewClearInputKeyword) {
    this.rootView = rootView;
    this.authLayout = authLayout;
    this.buttonSearch = buttonSearch;
    this.customActionbar = customActionbar;
    this.editInputKeyword = editInputKeyword;
    this.linearClearInputKeyword = linearClearInputKeyword;
    this.listEmptyViewLayout = listEmptyViewLayout;
    this.listGuideViewLayout = listGuideViewLayout;
    this.listLayout = listLayout;
    this.recyclerView = recyclerView;
    this.viewClearInputKeyword = viewClearInputKeyword;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFitnessSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFitnessSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; with attachToParent true the root is added below, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_fitness_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFitnessSearchBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out here with id still set to the id that failed, for the message
    // after the block.
    missingId: {
      id = R.id.authLayout;
      View authLayout = ViewBindings.findChildViewById(rootView, id);
      if (authLayout == null) {
        break missingId;
      }
      // The nested bind runs as soon as the include is found and before button_search is looked
      // up, so any exception it raises comes ahead of the checks on the later views.
      LayoutFitnessAuthBinding binding_authLayout = LayoutFitnessAuthBinding.bind(authLayout);

      id = R.id.button_search;
      Button buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.edit_input_keyword;
      // The generic lookup casts on assignment, so a view with this id that is not an EditText
      // throws ClassCastException instead of taking the missing-view path.
      EditText editInputKeyword = ViewBindings.findChildViewById(rootView, id);
      if (editInputKeyword == null) {
        break missingId;
      }

      id = R.id.linear_clear_input_keyword;
      LinearLayout linearClearInputKeyword = ViewBindings.findChildViewById(rootView, id);
      if (linearClearInputKeyword == null) {
        break missingId;
      }

      id = R.id.listEmptyViewLayout;
      LinearLayout listEmptyViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (listEmptyViewLayout == null) {
        break missingId;
      }

      id = R.id.listGuideViewLayout;
      LinearLayout listGuideViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (listGuideViewLayout == null) {
        break missingId;
      }

      id = R.id.listLayout;
      RelativeLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.view_clear_input_keyword;
      // Typed as plain View, so any view type with this id is accepted.
      View viewClearInputKeyword = ViewBindings.findChildViewById(rootView, id);
      if (viewClearInputKeyword == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root cast requires a RelativeLayout root.
      return new ActivityFitnessSearchBinding((RelativeLayout) rootView, binding_authLayout,
          buttonSearch, customActionbar, editInputKeyword, linearClearInputKeyword,
          listEmptyViewLayout, listGuideViewLayout, listLayout, recyclerView, viewClearInputKeyword);
    }
    // For example, if authLayout and button_search are found but custom_actionbar is not, id is
    // R.id.custom_actionbar and the message ends with package:id/custom_actionbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
