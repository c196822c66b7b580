/*
 * Wraps the activity_meal_search layout and exposes its views as typed, non-null fields, so
 * callers can reach them without their own id lookups. Either inflate overload builds the view
 * tree and passes it to bind. bind looks up each child by id in a fixed order and hands them all
 * to the constructor, and it can also be called on a tree inflated elsewhere. If any expected
 * child is absent, bind throws a NullPointerException naming that child's resource, and no binding
 * object is created. Two fields hold nested LayoutArticleListEmptyBinding objects rather than
 * plain views.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;
import care.shp.library.ui.component.CommonTabLayout;

/**
 * Every field is final and set only by the constructor, so an instance keeps pointing at the views
 * it was built with.
 */
public final class ActivityMealSearchBinding implements ViewBinding {
  /**
   * Top LinearLayout of the layout; it is the same object bind received and getRoot returns.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final Button buttonSearch;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final EditText editInputKeyword;

  @NonNull
  public final LinearLayout layoutButton;

  @NonNull
  public final LinearLayout layoutButtonSave;

  @NonNull
  public final FrameLayout layoutButtonTop;

  @NonNull
  public final LinearLayout layoutClearInputKeyword;

  /**
   * Both empty-state fields share one binding type, but each wraps a separate subtree found under
   * its own id, layout_empty_bookmark or layoutEmptyRecent.
   */
  @NonNull
  public final LayoutArticleListEmptyBinding layoutEmptyBookmark;

  @NonNull
  public final LayoutArticleListEmptyBinding layoutEmptyRecent;

  @NonNull
  public final RelativeLayout layoutInputSearch;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final CommonTabLayout tab;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View viewClearInputKeyword;

  /**
   * The constructor performs no checks of its own, so the non-null contract rests on callers; bind
   * reaches it only after every lookup has succeeded.
   */
  public ActivityMealSearchBinding(@NonNull LinearLayout rootView, @NonNull Button buttonSave,
      @NonNull Button buttonSearch, @NonNull CustomSubActionBar customActionbar,
      @NonNull EditText editInputKeyword, @NonNull LinearLayout layoutButton,
      @NonNull LinearLayout layoutButtonSave, @NonNull FrameLayout layoutButtonTop,
      @NonNull LinearLayout layoutClearInputKeyword,
      @NonNull LayoutArticleListEmptyBinding layoutEmptyBookmark,
      @NonNull LayoutArticleListEmptyBinding layoutEmptyRecent,
      @NonNull RelativeLayout layoutInputSearch, @NonNull RecyclerView recycler,
      @NonNull CommonTabLayout tab, @NonNull View viewClearInputKeyword) {
    this.rootView = rootView;
    this.buttonSave = buttonSave;
    this.buttonSearch = buttonSearch;
    this.customActionbar = customActionbar;
    this.editInputKeyword = editInputKeyword;
    this.layoutButton = layoutButton;
    this.layoutButtonSave = layoutButtonSave;
    this.layoutButtonTop = layoutButtonTop;
    this.layoutClearInputKeyword = layoutClearInputKeyword;
    this.layoutEmptyBookmark = layoutEmptyBookmark;
    this.layoutEmptyRecent = layoutEmptyRecent;
    this.layoutInputSearch = layoutInputSearch;
    this.recycler = recycler;
    this.tab = tab;
    this.viewClearInputKeyword = viewClearInputKeyword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes get no container to build layout params for, and
   * the view is left unattached.
   */
  @NonNull
  public static ActivityMealSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMealSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params match it; attaching is always false
    // here and is done by addView below when requested.
    View root = inflater.inflate(R.layout.activity_meal_search, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise this addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMealSearchBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Each step sets id before its lookup, so on a break id still names the view that was not
    // found, and the first missing view in this order is the one reported. For example, if
    // buttonSave is found but buttonSearch is not, id holds R.id.buttonSearch when the block
    // exits.
    missingId: {
      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.buttonSearch;
      Button buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      // The resource id is spelled custom_actionbar while the field is customActionbar; search for
      // the id form when editing the layout.
      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.editInputKeyword;
      EditText editInputKeyword = ViewBindings.findChildViewById(rootView, id);
      if (editInputKeyword == null) {
        break missingId;
      }

      id = R.id.layoutButton;
      LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      id = R.id.layoutButtonSave;
      LinearLayout layoutButtonSave = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtonSave == null) {
        break missingId;
      }

      id = R.id.layoutButtonTop;
      FrameLayout layoutButtonTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtonTop == null) {
        break missingId;
      }

      id = R.id.layoutClearInputKeyword;
      LinearLayout layoutClearInputKeyword = ViewBindings.findChildViewById(rootView, id);
      if (layoutClearInputKeyword == null) {
        break missingId;
      }

      id = R.id.layout_empty_bookmark;
      View layoutEmptyBookmark = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyBookmark == null) {
        break missingId;
      }
      // The included layout is found as a plain View and then passed to
      // LayoutArticleListEmptyBinding.bind; the field stores the resulting binding, not the view.
      LayoutArticleListEmptyBinding binding_layoutEmptyBookmark = LayoutArticleListEmptyBinding.bind(layoutEmptyBookmark);

      id = R.id.layoutEmptyRecent;
      View layoutEmptyRecent = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyRecent == null) {
        break missingId;
      }
      LayoutArticleListEmptyBinding binding_layoutEmptyRecent = LayoutArticleListEmptyBinding.bind(layoutEmptyRecent);

      id = R.id.layoutInputSearch;
      RelativeLayout layoutInputSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutInputSearch == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.tab;
      CommonTabLayout tab = ViewBindings.findChildViewById(rootView, id);
      if (tab == null) {
        break missingId;
      }

      id = R.id.viewClearInputKeyword;
      View viewClearInputKeyword = ViewBindings.findChildViewById(rootView, id);
      if (viewClearInputKeyword == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The cast requires the root to be a
      // LinearLayout and throws ClassCastException if it is not.
      return new ActivityMealSearchBinding((LinearLayout) rootView, buttonSave, buttonSearch,
          customActionbar, editInputKeyword, layoutButton, layoutButtonSave, layoutButtonTop,
          layoutClearInputKeyword, binding_layoutEmptyBookmark, binding_layoutEmptyRecent,
          layoutInputSearch, recycler, tab, viewClearInputKeyword);
    }
    // getResourceName turns the int id into a name of the form package:id/entry, for example one
    // ending in id/buttonSearch in the case above, and the exception message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
