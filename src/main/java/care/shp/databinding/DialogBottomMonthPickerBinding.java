/*
 * Binds the dialog_bottom_month_picker layout: a LinearLayout top view holding cancel and OK
 * buttons and two WheelStringPicker views, all found by id. The inflate methods build the tree and
 * pass it to bind, which either returns a binding with all four views set or throws a
 * NullPointerException naming the first missing id.
 */
package care.shp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import care.shp.R;
import care.shp.common.customview.WheelStringPicker;

public final class DialogBottomMonthPickerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final WheelStringPicker pickerMonth;

  @NonNull
  public final WheelStringPicker pickerYear;

  public DialogBottomMonthPickerBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonOk,
      @NonNull WheelStringPicker pickerMonth, @NonNull WheelStringPicker pickerYear) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.pickerMonth = pickerMonth;
    this.pickerYear = pickerYear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomMonthPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomMonthPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the picker layout's own root rather than the
    // parent, which bind needs. With attachToParent true, the parent must not be null.
    View root = inflater.inflate(R.layout.dialog_bottom_month_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomMonthPickerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The buttons are looked up before the pickers, so when a button and a picker are both
      // absent the message names the button's id.
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_ok;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.picker_month;
      WheelStringPicker pickerMonth = ViewBindings.findChildViewById(rootView, id);
      if (pickerMonth == null) {
        break missingId;
      }

      id = R.id.picker_year;
      WheelStringPicker pickerYear = ViewBindings.findChildViewById(rootView, id);
      if (pickerYear == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the view passed to bind must be a
      // LinearLayout or this cast throws ClassCastException.
      return new DialogBottomMonthPickerBinding((LinearLayout) rootView, buttonCancel, buttonOk,
          pickerMonth, pickerYear);
    }
    // Runs only after a break, when id holds the failed lookup; getResourceName gives that id's
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
