/*
 * Binds the views of R.layout.activity_meal_save to twenty-four final fields covering the action
 * bar, photo add and remove controls, an image slider, date and time text, a food search box with
 * its button, a food list, loading and empty states, and the save button. inflate builds the tree
 * and passes its root to bind, which resolves every required child by ID in a fixed order and
 * fails on the first one that is absent. The included empty-state section is wrapped in a
 * LayoutArticleListEmptyBinding. bind hands the views to the constructor positionally, in the
 * order of the fields, so adding a view means changing the field, the constructor and the bind
 * lookup together.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.CustomSubActionBar;
import care.shp.services.dashboard.meal.customview.MealDetailEnergyView;
import care.shp.services.dashboard.meal.customview.MealImageSliderView;

public final class ActivityMealSaveBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AutoCompleteTextView autoCompleteTextView;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final Button buttonSearch;

  @NonNull
  public final ConstraintLayout constraintImage;

  @NonNull
  public final CustomSubActionBar customActionbar;

  @NonNull
  public final FrameLayout layoutActionbar;

  @NonNull
  public final FrameLayout layoutAddPhoto;

  @NonNull
  public final LinearLayout layoutButton;

  @NonNull
  public final LinearLayout layoutDateTime;

  @NonNull
  public final LinearLayout layoutDateTimeInput;

  /**
   * A nested binding for the included empty-state section; its inner views are reached through it.
   */
  @NonNull
  public final LayoutArticleListEmptyBinding layoutEmpty;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final FrameLayout layoutRemovePhoto;

  @NonNull
  public final LinearLayout layoutScroll;

  /**
   * A separate container from layoutEmpty, found under its own ID, linear_empty.
   */
  @NonNull
  public final LinearLayout linearEmpty;

  @NonNull
  public final MealDetailEnergyView mealDetailEnergyView;

  @NonNull
  public final MealImageSliderView mealImageSlider;

  @NonNull
  public final RecyclerView recyclerFoodList;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textDateTime;

  @NonNull
  public final TextView textLoadingStep;

  @NonNull
  public final TextView textTime;

  @NonNull
  public final TextView textWhen;

  /**
   * Typed as a plain View, so any view class under this ID satisfies the lookup.
   */
  @NonNull
  public final View viewBarMealDetailEnergyView;

  /**
   * Parameters are positional and many share a type (several LinearLayout, FrameLayout and
   * TextView), so swapping two arguments still compiles but wires the wrong view to a field.
   */
  public ActivityMealSaveBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoCompleteTextView autoCompleteTextView, @NonNull Button buttonSave,
      @NonNull Button buttonSearch, @NonNull ConstraintLayout constraintImage,
      @NonNull CustomSubActionBar customActionbar, @NonNull FrameLayout layoutActionbar,
      @NonNull FrameLayout layoutAddPhoto, @NonNull LinearLayout layoutButton,
      @NonNull LinearLayout layoutDateTime, @NonNull LinearLayout layoutDateTimeInput,
      @NonNull LayoutArticleListEmptyBinding layoutEmpty, @NonNull LinearLayout layoutLoading,
      @NonNull FrameLayout layoutRemovePhoto, @NonNull LinearLayout layoutScroll,
      @NonNull LinearLayout linearEmpty, @NonNull MealDetailEnergyView mealDetailEnergyView,
      @NonNull MealImageSliderView mealImageSlider, @NonNull RecyclerView recyclerFoodList,
      @NonNull TextView textDate, @NonNull TextView textDateTime, @NonNull TextView textLoadingStep,
      @NonNull TextView textTime, @NonNull TextView textWhen,
      @NonNull View viewBarMealDetailEnergyView) {
    this.rootView = rootView;
    this.autoCompleteTextView = autoCompleteTextView;
    this.buttonSave = buttonSave;
    this.buttonSearch = buttonSearch;
    this.constraintImage = constraintImage;
    this.customActionbar = customActionbar;
    this.layoutActionbar = layoutActionbar;
    this.layoutAddPhoto = layoutAddPhoto;
    this.layoutButton = layoutButton;
    this.layoutDateTime = layoutDateTime;
    this.layoutDateTimeInput = layoutDateTimeInput;
    this.layoutEmpty = layoutEmpty;
    this.layoutLoading = layoutLoading;
    this.layoutRemovePhoto = layoutRemovePhoto;
    this.layoutScroll = layoutScroll;
    this.linearEmpty = linearEmpty;
    this.mealDetailEnergyView = mealDetailEnergyView;
    this.mealImageSlider = mealImageSlider;
    this.recyclerFoodList = recyclerFoodList;
    this.textDate = textDate;
    this.textDateTime = textDateTime;
    this.textLoadingStep = textLoadingStep;
    this.textTime = textTime;
    this.textWhen = textWhen;
    this.viewBarMealDetailEnergyView = viewBarMealDetailEnergyView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMealSaveBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, returning a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMealSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind casts to
    // RelativeLayout; attaching, when requested, is done below with addView.
    View root = inflater.inflate(R.layout.activity_meal_save, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMealSaveBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so when the labeled block is left early it
    // names the view that was not found.
    int id;
    missingId: {
      // Lookups run in field order; if several views are absent, only the first in this order is
      // reported, and fixing it may expose the next one.
      id = R.id.autoCompleteTextView;
      AutoCompleteTextView autoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (autoCompleteTextView == null) {
        break missingId;
      }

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

      id = R.id.constraint_image;
      ConstraintLayout constraintImage = ViewBindings.findChildViewById(rootView, id);
      if (constraintImage == null) {
        break missingId;
      }

      id = R.id.custom_actionbar;
      CustomSubActionBar customActionbar = ViewBindings.findChildViewById(rootView, id);
      if (customActionbar == null) {
        break missingId;
      }

      id = R.id.layoutActionbar;
      FrameLayout layoutActionbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionbar == null) {
        break missingId;
      }

      id = R.id.layoutAddPhoto;
      FrameLayout layoutAddPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddPhoto == null) {
        break missingId;
      }

      id = R.id.layoutButton;
      LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      id = R.id.layoutDateTime;
      LinearLayout layoutDateTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutDateTime == null) {
        break missingId;
      }

      id = R.id.layoutDateTimeInput;
      LinearLayout layoutDateTimeInput = ViewBindings.findChildViewById(rootView, id);
      if (layoutDateTimeInput == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      // The included root is looked up as a plain View first, because only its existence is
      // checked here; its children are resolved by the nested bind below.
      View layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so the included section is resolved
      // before layoutLoading and the views after it are checked.
      LayoutArticleListEmptyBinding binding_layoutEmpty = LayoutArticleListEmptyBinding.bind(layoutEmpty);

      id = R.id.layoutLoading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layoutRemovePhoto;
      FrameLayout layoutRemovePhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemovePhoto == null) {
        break missingId;
      }

      id = R.id.layoutScroll;
      LinearLayout layoutScroll = ViewBindings.findChildViewById(rootView, id);
      if (layoutScroll == null) {
        break missingId;
      }

      id = R.id.linear_empty;
      LinearLayout linearEmpty = ViewBindings.findChildViewById(rootView, id);
      if (linearEmpty == null) {
        break missingId;
      }

      // Custom view classes are matched by ID only; the result is assigned to the declared type,
      // so a view of another class under this ID would throw ClassCastException.
      id = R.id.mealDetailEnergyView;
      MealDetailEnergyView mealDetailEnergyView = ViewBindings.findChildViewById(rootView, id);
      if (mealDetailEnergyView == null) {
        break missingId;
      }

      id = R.id.mealImageSlider;
      MealImageSliderView mealImageSlider = ViewBindings.findChildViewById(rootView, id);
      if (mealImageSlider == null) {
        break missingId;
      }

      id = R.id.recycler_food_list;
      RecyclerView recyclerFoodList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerFoodList == null) {
        break missingId;
      }

      id = R.id.textDate;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.textDateTime;
      TextView textDateTime = ViewBindings.findChildViewById(rootView, id);
      if (textDateTime == null) {
        break missingId;
      }

      id = R.id.textLoadingStep;
      TextView textLoadingStep = ViewBindings.findChildViewById(rootView, id);
      if (textLoadingStep == null) {
        break missingId;
      }

      id = R.id.textTime;
      TextView textTime = ViewBindings.findChildViewById(rootView, id);
      if (textTime == null) {
        break missingId;
      }

      id = R.id.textWhen;
      TextView textWhen = ViewBindings.findChildViewById(rootView, id);
      if (textWhen == null) {
        break missingId;
      }

      id = R.id.viewBarMealDetailEnergyView;
      // Because the target type is View, this lookup fails only when the ID is absent, never on
      // the view's class.
      View viewBarMealDetailEnergyView = ViewBindings.findChildViewById(rootView, id);
      if (viewBarMealDetailEnergyView == null) {
        break missingId;
      }

      // Reached only after all twenty-four lookups succeed. The cast requires a RelativeLayout
      // root, and the argument order must match the constructor's parameter order exactly.
      return new ActivityMealSaveBinding((RelativeLayout) rootView, autoCompleteTextView, buttonSave,
          buttonSearch, constraintImage, customActionbar, layoutActionbar, layoutAddPhoto,
          layoutButton, layoutDateTime, layoutDateTimeInput, binding_layoutEmpty, layoutLoading,
          layoutRemovePhoto, layoutScroll, linearEmpty, mealDetailEnergyView, mealImageSlider,
          recyclerFoodList, textDate, textDateTime, textLoadingStep, textTime, textWhen,
          viewBarMealDetailEnergyView);
    }
    // Example: if textLoadingStep is absent, the block exits with id equal to
    // R.id.textLoadingStep, so the message ends with that resource's qualified name and textTime,
    // textWhen and the bar view are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
