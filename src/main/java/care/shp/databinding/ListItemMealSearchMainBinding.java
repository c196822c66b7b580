/*
 * Binds the list_item_meal_search_main layout, rooted in a FrameLayout, to a CheckBox and four
 * TextViews. Both inflate overloads inflate the layout and pass its root to bind. bind resolves
 * the five children by id and returns the binding, or throws a NullPointerException naming the
 * first child it could not find.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;

public final class ListItemMealSearchMainBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView textAmount;

  @NonNull
  public final TextView textCalorie;

  @NonNull
  public final TextView textCompany;

  @NonNull
  public final TextView textTitle;

  /**
   * Keeps the references as given, including the root typed as FrameLayout; bind is the path that
   * checks every child first.
   */
  public ListItemMealSearchMainBinding(@NonNull FrameLayout rootView, @NonNull CheckBox checkbox,
      @NonNull TextView textAmount, @NonNull TextView textCalorie, @NonNull TextView textCompany,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.textAmount = textAmount;
    this.textCalorie = textCalorie;
    this.textCompany = textCompany;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealSearchMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealSearchMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is this layout's root; when attachToParent is true,
    // addView then attaches it to parent, which must not be null in that case.
    View root = inflater.inflate(R.layout.list_item_meal_search_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealSearchMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.checkbox;
      // Checked first, so a layout missing both the checkbox and any text view reports the
      // checkbox.
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.textAmount;
      TextView textAmount = ViewBindings.findChildViewById(rootView, id);
      if (textAmount == null) {
        break missingId;
      }

      id = R.id.textCalorie;
      TextView textCalorie = ViewBindings.findChildViewById(rootView, id);
      if (textCalorie == null) {
        break missingId;
      }

      id = R.id.textCompany;
      TextView textCompany = ViewBindings.findChildViewById(rootView, id);
      if (textCompany == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast requires a FrameLayout root.
      return new ListItemMealSearchMainBinding((FrameLayout) rootView, checkbox, textAmount,
          textCalorie, textCompany, textTitle);
    }
    // Example: if textCompany is the only missing view, the fourth check breaks out and the
    // message ends with the full resource name of R.id.textCompany.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
