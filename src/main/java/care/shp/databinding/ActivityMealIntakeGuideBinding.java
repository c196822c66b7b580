/*
 * Binds the views of R.layout.activity_meal_intake_guide to typed fields: an action bar, a
 * CommonTabView and a ViewPager2. inflate creates the view tree and passes the root to bind, which
 * looks up the three children by ID in order and throws on the first one it does not find. The
 * binding only holds references; pairing the tab view with the pager is left to the caller.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;
import care.shp.library.ui.component.CommonTabView;

public final class ActivityMealIntakeGuideBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final CommonTabView tab;

  @NonNull
  public final ViewPager2 viewPager;

  public ActivityMealIntakeGuideBinding(@NonNull LinearLayout rootView,
      @NonNull CustomSubActionBar customActionbar, @NonNull CommonTabView tab,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.customActionbar = customActionbar;
    this.tab = tab;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMealIntakeGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMealIntakeGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so root is always the layout's own LinearLayout; when
    // attachToParent is true, it is added to parent afterwards.
    View root = inflater.inflate(R.layout.activity_meal_intake_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMealIntakeGuideBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so a break leaves it equal to the ID that failed.
    int id;
    missingId: {
      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.tab;
      CommonTabView tab = ViewBindings.findChildViewById(rootView, id);
      if (tab == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // All three views were found; the cast requires the top view to be a LinearLayout.
      return new ActivityMealIntakeGuideBinding((LinearLayout) rootView, customActionbar, tab,
          viewPager);
    }
    // Example: if viewPager is absent, the loop exits with id equal to R.id.viewPager and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
