/*
 * Binds a layout whose root is itself the only exposed view, a TextView. bind does no id lookup
 * and returns a binding whose two fields refer to the same object.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import care.shp.R;

public final class ListItemMealAlbumDayBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView textDate;

  /**
   * rootView and textDate are meant to be the same TextView. Setting text through either one
   * changes what both show.
   */
  public ListItemMealAlbumDayBinding(@NonNull TextView rootView, @NonNull TextView textDate) {
    this.rootView = rootView;
    this.textDate = textDate;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMealAlbumDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMealAlbumDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_meal_album_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMealAlbumDayBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at runtime. This check makes a null root fail with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is reused as textDate rather than searched for. A root that is not a TextView
    // throws ClassCastException here, before the binding is built.
    TextView textDate = (TextView) rootView;

    return new ListItemMealAlbumDayBinding((TextView) rootView, textDate);
  }
}
