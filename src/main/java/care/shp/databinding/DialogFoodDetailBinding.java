/*
 * Holds typed references to the views of the food detail dialog layout that this class names, so
 * callers reach them through fields instead of repeated lookups. Either inflate overload creates
 * the layout from R.layout.dialog_food_detail and hands its root to bind. bind resolves each id
 * beneath that root, builds the instance through the constructor, or fails with a
 * NullPointerException naming the first id it cannot find. Every field is final and set once, so
 * an instance never changes after construction. getRoot always returns the same LinearLayout,
 * which is the view a caller attaches or shows as the dialog content.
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
import care.shp.services.dashboard.meal.customview.MealInputAmountView;

/**
 * Implements ViewBinding so code that only knows the interface can still reach the root through
 * getRoot; every other member is specific to this layout.
 */
public final class DialogFoodDetailBinding implements ViewBinding {
  /**
   * The layout's outermost view: bind casts the view it was given to LinearLayout and stores it
   * here, so this is the same object passed to bind and the one getRoot returns.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final TextView buttonSave;

  @NonNull
  public final ImageButton imageButtonFavorite;

  @NonNull
  public final LinearLayout layoutAmountDetail;

  @NonNull
  public final LinearLayout layoutAmountEdit;

  @NonNull
  public final LinearLayout layoutButton;

  /**
   * Found by id beneath the root rather than being the root itself, so this ConstraintLayout is a
   * descendant inside rootView.
   */
  @NonNull
  public final ConstraintLayout main;

  /**
   * bind assigns the lookup result for R.id.mealInputAmount to this custom view type, so if the
   * layout put a different view class under that id the assignment would fail with a
   * ClassCastException.
   */
  @NonNull
  public final MealInputAmountView mealInputAmount;

  @NonNull
  public final TextView textBrand;

  /**
   * Each nutrient appears as a trio of Title, Amount and Unit text views. The trio here is for
   * calories, and the same pattern repeats below for carbohydrate, cholesterol, fat, fatty, fiber,
   * natrium, protein, sugar and trans fatty.
   */
  @NonNull
  public final TextView textCalorieAmount;

  @NonNull
  public final TextView textCalorieTitle;

  @NonNull
  public final TextView textCalorieUnit;

  @NonNull
  public final TextView textCarbohydrateAmount;

  @NonNull
  public final TextView textCarbohydrateTitle;

  @NonNull
  public final TextView textCarbohydrateUnit;

  @NonNull
  public final TextView textCholesterolAmount;

  @NonNull
  public final TextView textCholesterolTitle;

  @NonNull
  public final TextView textCholesterolUnit;

  @NonNull
  public final TextView textContentValue;

  @NonNull
  public final TextView textFatAmount;

  @NonNull
  public final TextView textFatTitle;

  @NonNull
  public final TextView textFatUnit;

  @NonNull
  public final TextView textFattyAmount;

  @NonNull
  public final TextView textFattyTitle;

  @NonNull
  public final TextView textFattyUnit;

  @NonNull
  public final TextView textFiberAmount;

  @NonNull
  public final TextView textFiberTitle;

  @NonNull
  public final TextView textFiberUnit;

  /**
   * The intake amount follows the same Amount, Title and Unit naming as the nutrient rows, with
   * the title and unit fields named after it.
   */
  @NonNull
  public final TextView textIntakeAmount;

  @NonNull
  public final TextView textIntakeAmountTitle;

  @NonNull
  public final TextView textIntakeAmountUnit;

  @NonNull
  public final TextView textNatriumAmount;

  @NonNull
  public final TextView textNatriumTitle;

  @NonNull
  public final TextView textNatriumUnit;

  @NonNull
  public final TextView textProteinAmount;

  @NonNull
  public final TextView textProteinTitle;

  @NonNull
  public final TextView textProteinUnit;

  @NonNull
  public final TextView textSugarAmount;

  @NonNull
  public final TextView textSugarTitle;

  @NonNull
  public final TextView textSugarUnit;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textTransFattyAmount;

  @NonNull
  public final TextView textTransFattyTitle;

  @NonNull
  public final TextView textTransFattyUnit;

  /**
   * Typed as a plain View, so bind accepts any view class under R.id.viewLineHeader.
   */
  @NonNull
  public final View viewLineHeader;

  public DialogFoodDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView buttonCancel,
      @NonNull TextView buttonSave, @NonNull ImageButton imageButtonFavorite,
      @NonNull LinearLayout layoutAmountDetail, @NonNull LinearLayout layoutAmountEdit,
      @NonNull LinearLayout layoutButton, @NonNull ConstraintLayout main,
      @NonNull MealInputAmountView mealInputAmount, @NonNull TextView textBrand,
      @NonNull TextView textCalorieAmount, @NonNull TextView textCalorieTitle,
      @NonNull TextView textCalorieUnit, @NonNull TextView textCarbohydrateAmount,
      @NonNull TextView textCarbohydrateTitle, @NonNull TextView textCarbohydrateUnit,
      @NonNull TextView textCholesterolAmount, @NonNull TextView textCholesterolTitle,
      @NonNull TextView textCholesterolUnit, @NonNull TextView textContentValue,
      @NonNull TextView textFatAmount, @NonNull TextView textFatTitle,
      @NonNull TextView textFatUnit, @NonNull TextView textFattyAmount,
      @NonNull TextView textFattyTitle, @NonNull TextView textFattyUnit,
      @NonNull TextView textFiberAmount, @NonNull TextView textFiberTitle,
      @NonNull TextView textFiberUnit, @NonNull TextView textIntakeAmount,
      @NonNull TextView textIntakeAmountTitle, @NonNull TextView textIntakeAmountUnit,
      @NonNull TextView textNatriumAmount, @NonNull TextView textNatriumTitle,
      @NonNull TextView textNatriumUnit, @NonNull TextView textProteinAmount,
      @NonNull TextView textProteinTitle, @NonNull TextView textProteinUnit,
      @NonNull TextView textSugarAmount, @NonNull TextView textSugarTitle,
      @NonNull TextView textSugarUnit, @NonNull TextView textTitle,
      @NonNull TextView textTransFattyAmount, @NonNull TextView textTransFattyTitle,
      @NonNull TextView textTransFattyUnit, @NonNull View viewLineHeader) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSave = buttonSave;
    this.imageButtonFavorite = imageButtonFavorite;
    this.layoutAmountDetail = layoutAmountDetail;
    this.layoutAmountEdit = layoutAmountEdit;
    this.layoutButton = layoutButton;
    this.main = main;
    this.mealInputAmount = mealInputAmount;
    this.textBrand = textBrand;
    this.textCalorieAmount = textCalorieAmount;
    this.textCalorieTitle = textCalorieTitle;
    this.textCalorieUnit = textCalorieUnit;
    this.textCarbohydrateAmount = textCarbohydrateAmount;
    this.textCarbohydrateTitle = textCarbohydrateTitle;
    this.textCarbohydrateUnit = textCarbohydrateUnit;
    this.textCholesterolAmount = textCholesterolAmount;
    this.textCholesterolTitle = textCholesterolTitle;
    this.textCholesterolUnit = textCholesterolUnit;
    this.textContentValue = textContentValue;
    this.textFatAmount = textFatAmount;
    this.textFatTitle = textFatTitle;
    this.textFatUnit = textFatUnit;
    this.textFattyAmount = textFattyAmount;
    this.textFattyTitle = textFattyTitle;
    this.textFattyUnit = textFattyUnit;
    this.textFiberAmount = textFiberAmount;
    this.textFiberTitle = textFiberTitle;
    this.textFiberUnit = textFiberUnit;
    this.textIntakeAmount = textIntakeAmount;
    this.textIntakeAmountTitle = textIntakeAmountTitle;
    this.textIntakeAmountUnit = textIntakeAmountUnit;
    this.textNatriumAmount = textNatriumAmount;
    this.textNatriumTitle = textNatriumTitle;
    this.textNatriumUnit = textNatriumUnit;
    this.textProteinAmount = textProteinAmount;
    this.textProteinTitle = textProteinTitle;
    this.textProteinUnit = textProteinUnit;
    this.textSugarAmount = textSugarAmount;
    this.textSugarTitle = textSugarTitle;
    this.textSugarUnit = textSugarUnit;
    this.textTitle = textTitle;
    this.textTransFattyAmount = textTransFattyAmount;
    this.textTransFattyTitle = textTransFattyTitle;
    this.textTransFattyUnit = textTransFattyUnit;
    this.viewLineHeader = viewLineHeader;
  }

  /**
   * Returns the root narrowed to LinearLayout rather than the interface's View type, so callers
   * need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's own layout attributes get no
   * parent-typed LayoutParams; the caller supplies them when placing the view, for example as a
   * dialog's content.
   */
  @NonNull
  public static DialogFoodDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to the inflater while still asking it not to attach lets the root's layout
   * attributes become LayoutParams of the parent's type; attaching is then done by hand just
   * before bind. When attachToParent is true, parent must be non-null because addView is called on
   * it.
   */
  @NonNull
  public static DialogFoodDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_food_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws on a missing id, the root has already been added to parent when
    // attachToParent was true.
    return bind(root);
  }

  /**
   * Works on any inflated view, not only one from inflate, provided the views beneath it carry all
   * the ids below and the root itself is a LinearLayout. Each lookup goes through
   * ViewBindings.findChildViewById, which searches the root's descendants, so the root's own id is
   * never matched.
   */
  @NonNull
  public static DialogFoodDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so only that one id is
      // reported. For example, with buttonCancel present and buttonSave absent, id still holds
      // R.id.buttonSave at the break, the message names it, and no later view is looked up.
      id = R.id.buttonCancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      TextView buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.imageButtonFavorite;
      ImageButton imageButtonFavorite = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonFavorite == null) {
        break missingId;
      }

      id = R.id.layoutAmountDetail;
      LinearLayout layoutAmountDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutAmountDetail == null) {
        break missingId;
      }

      id = R.id.layoutAmountEdit;
      LinearLayout layoutAmountEdit = ViewBindings.findChildViewById(rootView, id);
      if (layoutAmountEdit == null) {
        break missingId;
      }

      id = R.id.layoutButton;
      LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      id = R.id.main;
      ConstraintLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.mealInputAmount;
      MealInputAmountView mealInputAmount = ViewBindings.findChildViewById(rootView, id);
      if (mealInputAmount == null) {
        break missingId;
      }

      id = R.id.textBrand;
      TextView textBrand = ViewBindings.findChildViewById(rootView, id);
      if (textBrand == null) {
        break missingId;
      }

      id = R.id.textCalorieAmount;
      TextView textCalorieAmount = ViewBindings.findChildViewById(rootView, id);
      if (textCalorieAmount == null) {
        break missingId;
      }

      id = R.id.textCalorieTitle;
      TextView textCalorieTitle = ViewBindings.findChildViewById(rootView, id);
      if (textCalorieTitle == null) {
        break missingId;
      }

      id = R.id.textCalorieUnit;
      TextView textCalorieUnit = ViewBindings.findChildViewById(rootView, id);
      if (textCalorieUnit == null) {
        break missingId;
      }

      id = R.id.textCarbohydrateAmount;
      TextView textCarbohydrateAmount = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateAmount == null) {
        break missingId;
      }

      id = R.id.textCarbohydrateTitle;
      TextView textCarbohydrateTitle = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateTitle == null) {
        break missingId;
      }

      id = R.id.textCarbohydrateUnit;
      TextView textCarbohydrateUnit = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateUnit == null) {
        break missingId;
      }

      id = R.id.textCholesterolAmount;
      TextView textCholesterolAmount = ViewBindings.findChildViewById(rootView, id);
      if (textCholesterolAmount == null) {
        break missingId;
      }

      id = R.id.textCholesterolTitle;
      TextView textCholesterolTitle = ViewBindings.findChildViewById(rootView, id);
      if (textCholesterolTitle == null) {
        break missingId;
      }

      id = R.id.textCholesterolUnit;
      TextView textCholesterolUnit = ViewBindings.findChildViewById(rootView, id);
      if (textCholesterolUnit == null) {
        break missingId;
      }

      id = R.id.textContentValue;
      TextView textContentValue = ViewBindings.findChildViewById(rootView, id);
      if (textContentValue == null) {
        break missingId;
      }

      id = R.id.textFatAmount;
      TextView textFatAmount = ViewBindings.findChildViewById(rootView, id);
      if (textFatAmount == null) {
        break missingId;
      }

      id = R.id.textFatTitle;
      TextView textFatTitle = ViewBindings.findChildViewById(rootView, id);
      if (textFatTitle == null) {
        break missingId;
      }

      id = R.id.textFatUnit;
      TextView textFatUnit = ViewBindings.findChildViewById(rootView, id);
      if (textFatUnit == null) {
        break missingId;
      }

      id = R.id.textFattyAmount;
      TextView textFattyAmount = ViewBindings.findChildViewById(rootView, id);
      if (textFattyAmount == null) {
        break missingId;
      }

      id = R.id.textFattyTitle;
      TextView textFattyTitle = ViewBindings.findChildViewById(rootView, id);
      if (textFattyTitle == null) {
        break missingId;
      }

      id = R.id.textFattyUnit;
      TextView textFattyUnit = ViewBindings.findChildViewById(rootView, id);
      if (textFattyUnit == null) {
        break missingId;
      }

      id = R.id.textFiberAmount;
      TextView textFiberAmount = ViewBindings.findChildViewById(rootView, id);
      if (textFiberAmount == null) {
        break missingId;
      }

      id = R.id.textFiberTitle;
      TextView textFiberTitle = ViewBindings.findChildViewById(rootView, id);
      if (textFiberTitle == null) {
        break missingId;
      }

      id = R.id.textFiberUnit;
      TextView textFiberUnit = ViewBindings.findChildViewById(rootView, id);
      if (textFiberUnit == null) {
        break missingId;
      }

      id = R.id.textIntakeAmount;
      TextView textIntakeAmount = ViewBindings.findChildViewById(rootView, id);
      if (textIntakeAmount == null) {
        break missingId;
      }

      id = R.id.textIntakeAmountTitle;
      TextView textIntakeAmountTitle = ViewBindings.findChildViewById(rootView, id);
      if (textIntakeAmountTitle == null) {
        break missingId;
      }

      id = R.id.textIntakeAmountUnit;
      TextView textIntakeAmountUnit = ViewBindings.findChildViewById(rootView, id);
      if (textIntakeAmountUnit == null) {
        break missingId;
      }

      id = R.id.textNatriumAmount;
      TextView textNatriumAmount = ViewBindings.findChildViewById(rootView, id);
      if (textNatriumAmount == null) {
        break missingId;
      }

      id = R.id.textNatriumTitle;
      TextView textNatriumTitle = ViewBindings.findChildViewById(rootView, id);
      if (textNatriumTitle == null) {
        break missingId;
      }

      id = R.id.textNatriumUnit;
      TextView textNatriumUnit = ViewBindings.findChildViewById(rootView, id);
      if (textNatriumUnit == null) {
        break missingId;
      }

      id = R.id.textProteinAmount;
      TextView textProteinAmount = ViewBindings.findChildViewById(rootView, id);
      if (textProteinAmount == null) {
        break missingId;
      }

      id = R.id.textProteinTitle;
      TextView textProteinTitle = ViewBindings.findChildViewById(rootView, id);
      if (textProteinTitle == null) {
        break missingId;
      }

      id = R.id.textProteinUnit;
      TextView textProteinUnit = ViewBindings.findChildViewById(rootView, id);
      if (textProteinUnit == null) {
        break missingId;
      }

      id = R.id.textSugarAmount;
      TextView textSugarAmount = ViewBindings.findChildViewById(rootView, id);
      if (textSugarAmount == null) {
        break missingId;
      }

      id = R.id.textSugarTitle;
      TextView textSugarTitle = ViewBindings.findChildViewById(rootView, id);
      if (textSugarTitle == null) {
        break missingId;
      }

      id = R.id.textSugarUnit;
      TextView textSugarUnit = ViewBindings.findChildViewById(rootView, id);
      if (textSugarUnit == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.textTransFattyAmount;
      TextView textTransFattyAmount = ViewBindings.findChildViewById(rootView, id);
      if (textTransFattyAmount == null) {
        break missingId;
      }

      id = R.id.textTransFattyTitle;
      TextView textTransFattyTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTransFattyTitle == null) {
        break missingId;
      }

      id = R.id.textTransFattyUnit;
      TextView textTransFattyUnit = ViewBindings.findChildViewById(rootView, id);
      if (textTransFattyUnit == null) {
        break missingId;
      }

      id = R.id.viewLineHeader;
      View viewLineHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewLineHeader == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view. The cast is the last check: a root
      // that is not a LinearLayout fails here with a ClassCastException instead of the
      // missing-view error.
      return new DialogFoodDetailBinding((LinearLayout) rootView, buttonCancel, buttonSave,
          imageButtonFavorite, layoutAmountDetail, layoutAmountEdit, layoutButton, main,
          mealInputAmount, textBrand, textCalorieAmount, textCalorieTitle, textCalorieUnit,
          textCarbohydrateAmount, textCarbohydrateTitle, textCarbohydrateUnit, textCholesterolAmount,
          textCholesterolTitle, textCholesterolUnit, textContentValue, textFatAmount, textFatTitle,
          textFatUnit, textFattyAmount, textFattyTitle, textFattyUnit, textFiberAmount,
          textFiberTitle, textFiberUnit, textIntakeAmount, textIntakeAmountTitle, textIntakeAmountUnit,
          textNatriumAmount, textNatriumTitle, textNatriumUnit, textProteinAmount, textProteinTitle,
          textProteinUnit, textSugarAmount, textSugarTitle, textSugarUnit, textTitle,
          textTransFattyAmount, textTransFattyTitle, textTransFattyUnit, viewLineHeader);
    }
    // id holds the resource id of the view that was not found; getResourceName turns it into its
    // full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull result of bind and of both inflate
    // overloads true whenever they return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
