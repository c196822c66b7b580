/*
 * Binds the views of the list_item_meal_album_detail_filter_4 layout. The root is a
 * ConstraintLayout holding a logo, an energy row, date/time and meal-type text, and title, value
 * and label text views for calories, carbohydrate, fat and protein. Callers can either inflate the
 * layout here or pass an already inflated root to bind. Both routes end in bind, which looks up
 * each of the seventeen children by id and builds an instance only when all of them are found. The
 * instance keeps final references to those views, so later code reads fields instead of repeating
 * lookups.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemMealAlbumDetailFilter4Binding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; every other field is a view found beneath it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Held as a plain View rather than an image type, so bind accepts whatever view class carries
   * this id in the layout.
   */
  @NonNull
  public final View imageLogo;

  @NonNull
  public final LinearLayout layoutEnergy;

  @NonNull
  public final TextView textCalorie;

  @NonNull
  public final TextView textCalorieLabel;

  @NonNull
  public final TextView textCalorieTitle;

  @NonNull
  public final TextView textCarbohydrateCalorie;

  @NonNull
  public final TextView textCarbohydrateCalorieLabel;

  @NonNull
  public final TextView textCarbohydrateTitle;

  @NonNull
  public final TextView textDateTime;

  @NonNull
  public final TextView textFatCalorie;

  @NonNull
  public final TextView textFatCalorieLabel;

  @NonNull
  public final TextView textFatTitle;

  @NonNull
  public final TextView textMealType;

  @NonNull
  public final TextView textProteinCalorie;

  @NonNull
  public final TextView textProteinCalorieLabel;

  @NonNull
  public final TextView textProteinTitle;

  /**
   * Also a plain View; bind only requires that some view with this id exists below the root.
   */
  @NonNull
  public final View viewShadow;

  /**
   * Stores the views as given without checking them; bind is the path that ensures they are
   * non-null and all come from one inflated tree.
   */
  public ListItemMealAlbumDetailFilter4Binding(@NonNull ConstraintLayout rootView,
      @NonNull View imageLogo, @NonNull LinearLayout layoutEnergy, @NonNull TextView textCalorie,
      @NonNull TextView textCalorieLabel, @NonNull TextView textCalorieTitle,
      @NonNull TextView textCarbohydrateCalorie, @NonNull TextView textCarbohydrateCalorieLabel,
      @NonNull TextView textCarbohydrateTitle, @NonNull TextView textDateTime,
      @NonNull TextView textFatCalorie, @NonNull TextView textFatCalorieLabel,
      @NonNull TextView textFatTitle, @NonNull TextView textMealType,
      @NonNull TextView textProteinCalorie, @NonNull TextView textProteinCalorieLabel,
      @NonNull TextView textProteinTitle, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.imageLogo = imageLogo;
    this.layoutEnergy = layoutEnergy;
    this.textCalorie = textCalorie;
    this.textCalorieLabel = textCalorieLabel;
    this.textCalorieTitle = textCalorieTitle;
    this.textCarbohydrateCalorie = textCarbohydrateCalorie;
    this.textCarbohydrateCalorieLabel = textCarbohydrateCalorieLabel;
    this.textCarbohydrateTitle = textCarbohydrateTitle;
    this.textDateTime = textDateTime;
    this.textFatCalorie = textFatCalorie;
    this.textFatCalorieLabel = textFatCalorieLabel;
    this.textFatTitle = textFatTitle;
    this.textMealType = textMealType;
    this.textProteinCalorie = textProteinCalorie;
    this.textProteinCalorieLabel = textProteinCalorieLabel;
    this.textProteinTitle = textProteinTitle;
    this.viewShadow = viewShadow;
  }

  /**
   * Satisfies ViewBinding by handing back the outermost view, the one callers attach to a
   * container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static ListItemMealAlbumDetailFilter4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent lets the inflater build layout params for the root; attachToParent true
   * needs a non-null parent, because parent.addView would otherwise throw NullPointerException.
   */
  @NonNull
  public static ListItemMealAlbumDetailFilter4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the inflater returns this layout's root rather than the
    // parent; the add below does the attaching, and bind still receives the right view.
    View root = inflater.inflate(R.layout.list_item_meal_album_detail_filter_4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout. Each child is looked up in field order,
   * and the first absent one ends the search, so the method either returns a binding with every
   * field set or throws.
   */
  @NonNull
  public static ListItemMealAlbumDetailFilter4Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that on break it holds the id of the view just found
      // missing; setting it after the lookup would report the previous view instead.
      id = R.id.imageLogo;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, and returns null when no view has the id.
      View imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.layoutEnergy;
      LinearLayout layoutEnergy = ViewBindings.findChildViewById(rootView, id);
      if (layoutEnergy == null) {
        break missingId;
      }

      id = R.id.textCalorie;
      TextView textCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textCalorie == null) {
        break missingId;
      }

      id = R.id.textCalorieLabel;
      TextView textCalorieLabel = ViewBindings.findChildViewById(rootView, id);
      if (textCalorieLabel == null) {
        break missingId;
      }

      id = R.id.textCalorieTitle;
      TextView textCalorieTitle = ViewBindings.findChildViewById(rootView, id);
      if (textCalorieTitle == null) {
        break missingId;
      }

      id = R.id.textCarbohydrateCalorie;
      TextView textCarbohydrateCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateCalorie == null) {
        break missingId;
      }

      id = R.id.textCarbohydrateCalorieLabel;
      TextView textCarbohydrateCalorieLabel = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateCalorieLabel == null) {
        break missingId;
      }

      id = R.id.textCarbohydrateTitle;
      TextView textCarbohydrateTitle = ViewBindings.findChildViewById(rootView, id);
      if (textCarbohydrateTitle == null) {
        break missingId;
      }

      id = R.id.textDateTime;
      TextView textDateTime = ViewBindings.findChildViewById(rootView, id);
      if (textDateTime == null) {
        break missingId;
      }

      id = R.id.textFatCalorie;
      TextView textFatCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textFatCalorie == null) {
        break missingId;
      }

      id = R.id.textFatCalorieLabel;
      TextView textFatCalorieLabel = ViewBindings.findChildViewById(rootView, id);
      if (textFatCalorieLabel == null) {
        break missingId;
      }

      id = R.id.textFatTitle;
      TextView textFatTitle = ViewBindings.findChildViewById(rootView, id);
      if (textFatTitle == null) {
        break missingId;
      }

      id = R.id.textMealType;
      TextView textMealType = ViewBindings.findChildViewById(rootView, id);
      if (textMealType == null) {
        break missingId;
      }

      id = R.id.textProteinCalorie;
      TextView textProteinCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textProteinCalorie == null) {
        break missingId;
      }

      id = R.id.textProteinCalorieLabel;
      TextView textProteinCalorieLabel = ViewBindings.findChildViewById(rootView, id);
      if (textProteinCalorieLabel == null) {
        break missingId;
      }

      id = R.id.textProteinTitle;
      TextView textProteinTitle = ViewBindings.findChildViewById(rootView, id);
      if (textProteinTitle == null) {
        break missingId;
      }

      id = R.id.viewShadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; the cast assumes the layout root is a
      // ConstraintLayout and throws ClassCastException if it is not.
      return new ListItemMealAlbumDetailFilter4Binding((ConstraintLayout) rootView, imageLogo,
          layoutEnergy, textCalorie, textCalorieLabel, textCalorieTitle, textCarbohydrateCalorie,
          textCarbohydrateCalorieLabel, textCarbohydrateTitle, textDateTime, textFatCalorie,
          textFatCalorieLabel, textFatTitle, textMealType, textProteinCalorie,
          textProteinCalorieLabel, textProteinTitle, viewShadow);
    }
    // Turns the numeric id into its package:type/entry resource name. For example, if layoutEnergy
    // and textCalorie are both absent, the block breaks at layoutEnergy, so the message ends in
    // id/layoutEnergy and textCalorie goes unreported.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null keeps the @NonNull promise on bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
