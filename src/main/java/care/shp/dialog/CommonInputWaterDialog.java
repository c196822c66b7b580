/*
 * Shows a modal dialog for adjusting a water intake amount in millilitres, starting from the
 * amount passed to the constructor. The +100, +200 and +500 controls store a step in increment,
 * and the minus control lowers the amount by 50. All of them go through updateAmount, which clamps
 * the value, refreshes the formatted label and, for one connected band version, pushes a matching
 * content key to the band. The confirm button hands the current amount to the listener and closes
 * the dialog. There is no cancel button here, and touches outside the dialog are ignored.
 */
package care.shp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;

public class CommonInputWaterDialog extends Dialog {

	private final IDialog listener;
	private Context context;

	/**
	 * Current amount, both shown and returned. It is taken unclamped from the constructor, so it
	 * is held to 0..9800 only after the first button press.
	 */
	private int amount;
	/**
	 * Step of the last add button pressed. Only the increasing branch of updateAmount reads it, so
	 * each add listener must set it before calling.
	 */
	private int increment;
	private TextView amountView;

	public interface IDialog {
		void onRightClick(int amount);
	}

	public CommonInputWaterDialog(Context context, int amount, IDialog listener) {
		super(context);
		this.context = context;
		this.amount = amount;
		this.listener = listener;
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

		setContentView(R.layout.mm_time_statics_setting_input_water);

		setupViews();
	}

	private void setupViews() {
		Button okBtn = (Button) findViewById(R.id.mm_dialog_right_btn);
		TextView add100 = (TextView) findViewById(R.id.mm_setting_add_100);
		TextView add200 = (TextView) findViewById(R.id.mm_setting_add_200);
		TextView add500 = (TextView) findViewById(R.id.mm_setting_add_500);
		LinearLayout minus50 = (LinearLayout) findViewById(R.id.mm_setting_minus_50);
		amountView = (TextView) findViewById(R.id.mm_setting_water_amount);
		// The label is filled once here so the starting amount shows before any press.
		// updateAmount repeats the same formatting with the #,### pattern and the app locale.
		amountView.setText(String.format(CommonUtil.getLocale(),
				getContext().getString(R.string.mm_common_measure_water),
				CommonUtil.toNumFormatObject(amount, "#,###", "0")));

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the amount as it stands and only then closes the dialog.
				listener.onRightClick(amount);
				dismiss();
			}
		});
		add100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				increment = 100;
				updateAmount(true);
			}
		});
		add200.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				increment = 200;
				updateAmount(true);
			}
		});
		add500.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				increment = 500;
				updateAmount(true);
			}
		});
		minus50.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateAmount(false);
			}
		});
	}

	/**
	 * Applies one step and clamps the result: 9500 plus 500 gives 10000, which is capped to 9800,
	 * and 30 minus 50 gives -20, which is raised to 0.
	 */
	private void updateAmount(boolean isIncreased) {
		if(isIncreased) {
			amount += increment;

			if(amount >= 9800)
				amount = 9800;
		} else {
			amount -= 50;

			if(amount < 0)
				amount = 0;
		}

		// 갱신
		amountView.setText(String.format(CommonUtil.getLocale(),
				getContext().getString(R.string.mm_common_measure_water),
				CommonUtil.toNumFormatObject(amount, "#,###", "0")));

		// Something is sent only when a band is connected and its stored version equals C03101.
		// The chain picks the highest 100 ml bucket not above the amount, so 1250 sends
		// TAKE_WATER_1200ML and any value from 1600 to 9800 sends TAKE_WATER_1600ML.
		if (PreferencesUtil.getBandConnected(context)
				&& "C03101".equals(PreferencesUtil.getBandVersion(context))) {
			if (1600 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_1600ML");
			} else if (1500 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_1500ML");
			} else if (1400 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_1400ML");
			} else if (1300 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_1300ML");
			} else if (1200 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_1200ML");
			} else if (1100 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_1100ML");
			} else if (1000 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_1000ML");
			} else if (900 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_0900ML");
			} else if (800 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_0800ML");
			} else if (700 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_0700ML");
			} else if (600 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_0600ML");
			} else if (500 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_0500ML");
			} else if (400 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_0400ML");
			} else if (300 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_0300ML");
			} else if (200 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_0200ML");
			} else if (100 <= amount) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_0100ML");
			} else if (amount >= 0) {
				SHPApplication.getInstance().getStepCounterService().getBand()
						.requestSetCustomContent("TAKE_WATER_0000ML");
			}
		}
	}
}
