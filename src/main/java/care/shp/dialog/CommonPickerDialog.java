/*
 * Shows a two-wheel number picker whose selections form a decimal string such as 3.5. Each wheel's
 * click callback stores the clicked position in integerPart or decimalPart. The right button joins
 * the two parts with a dot and passes the text to IEditTextListener, while the left button reports
 * onLeftClick and closes the dialog. The message line is hidden when no message is given.
 */
package care.shp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.customview.WheelNumberPicker;
import care.shp.interfaces.IEditTextListener;
import care.shp.interfaces.IListClickCallback;

public class CommonPickerDialog extends Dialog {
	private final IEditTextListener listener;

	private final String title;
	private final String leftButtonText;
	private final String rightButtonText;
	private final String message;

	/**
	 * Both are set to the wheel defaults in setupViews and then change only through the
	 * wheel click callbacks.
	 */
	private int integerPart;
	/**
	 * Starts at 0 as the int default, matching the default the decimal wheel is given.
	 */
	private int decimalPart;

	public CommonPickerDialog(Context context, String title, String leftButtonText,
							  String rightButtonText, String message, IEditTextListener listener) {
		super(context);
		this.title = title;
		this.listener = listener;
		this.leftButtonText = leftButtonText;
		this.rightButtonText = rightButtonText;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;

		if (getWindow() != null)
			getWindow().setAttributes(params);

		setContentView(R.layout.mm_time_statics_setting_picker);

		setupViews();
	}

	private void setupViews() {
		final WheelNumberPicker integerPicker = findViewById(R.id.mm_picker_integer);
		final WheelNumberPicker decimalPicker = findViewById(R.id.mm_picker_decimal);

		TextView titleView = findViewById(R.id.mm_label_title);
		titleView.setText(title);

		TextView messageView = findViewById(R.id.mm_text_picker_message);
		if(!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}

		// The stored parts must match the wheel defaults, because they change only when a wheel
		// item is clicked; confirming without touching either wheel yields 1.0.
		integerPicker.setDefaultNumber(1);
		integerPart = 1;
		decimalPicker.setDefaultNumber(0);

		integerPicker.setOnItemClickListener(new IListClickCallback() {
			@Override
			public void onItemClicked(int position) {
				// The clicked position is used directly as the digit value.
				integerPart = position;
			}
		});
		decimalPicker.setOnItemClickListener(new IListClickCallback() {
			@Override
			public void onItemClicked(int position) {
				decimalPart = position;
			}
		});

		Button leftButton = findViewById(R.id.mm_dialog_left_btn);
		Button rightButton = findViewById(R.id.mm_dialog_right_btn);
		leftButton.setText(leftButtonText);
		rightButton.setText(rightButtonText);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLeftClick();
				dismiss();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An integer part of 3 and a decimal part of 5 give 3.5. Unlike the left button,
				// this button does not dismiss the dialog.
				String result = integerPart + "." + decimalPart;
				listener.onRightClick(result);
			}
		});
	}
}
