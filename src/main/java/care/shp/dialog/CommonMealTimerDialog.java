/*
 * Shows a meal timer dialog that counts up seconds while a loading image rotates. Tapping the
 * overlay reveals the timer and the start button, and starts both the one-second tick loop in
 * TimeHandler and the rotation animator. After that, the start button toggles between stopping and
 * resuming them, using its own label to tell which state it is in. The confirm button passes the
 * elapsed seconds to the listener and closes the dialog, while the left button only closes it.
 */
package care.shp.dialog;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import care.shp.R;
import care.shp.library.util.AppUtil;

import java.lang.ref.WeakReference;

public class CommonMealTimerDialog extends Dialog {
	private final IDialog listener;
	private final Context context;

	/**
	 * Elapsed seconds, shared with TimeHandler, which displays the value and then increments it
	 * once per tick. Pausing keeps the value, so counting resumes from the same number.
	 */
	private int seconds;

	private TextView timerText;
	private ImageView loadingImg;
	/**
	 * Animator play time saved by pauseTimer and restored by startTimer, so the rotation resumes
	 * where it stopped.
	 */
	private long currentTime;

	private ObjectAnimator animator;

	/**
	 * Holds the dialog only through a WeakReference, so queued messages do not by themselves keep
	 * the dialog strongly reachable.
	 */
	private final TimeHandler timeHandler = new TimeHandler(this);

	public interface IDialog {
		void onRightClick(int time);
	}

	public CommonMealTimerDialog(Context context, IDialog listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;

		if (getWindow() != null)
			getWindow().setAttributes(params);

		setContentView(R.layout.mm_time_statics_setting_timer);

		// Loaded here because startTimer and pauseTimer only guard against a null animator and
		// never load one themselves.
		animator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.rotate_anim);

		setupViews();
	}

	private void setupViews() {
		final ImageView overlayImg = findViewById(R.id.mm_meal_timer_overlay_view);
		final Button startBtn = findViewById(R.id.mm_meal_timer_start_btn);
		startBtn.setEnabled(false);

		timerText = findViewById(R.id.mm_meal_timer_text);
		loadingImg = findViewById(R.id.mm_meal_timer_loading_img);

		Button confirmBtn = findViewById(R.id.mm_meal_timer_confirm_timer_btn);
		Button cancelBtn = findViewById(R.id.mm_dialog_left_btn);

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRightClick(seconds);
				dismiss();
			}
		});
		overlayImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeHandler.sendEmptyMessage(0);
				overlayImg.setVisibility(View.GONE);
				timerText.setVisibility(View.VISIBLE);
				loadingImg.setVisibility(View.VISIBLE);
				startBtn.setEnabled(true);
				startBtn.setVisibility(View.VISIBLE);

				startTimer();
			}
		});
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button text decides the action. The start label begins ticking and switches
				// the text to the reset label. Any other label removes pending ticks, switches the
				// text back to start and pauses the animation.
				if(context.getResources().getString(R.string.mm_timer_dialog_start)
						.equals(startBtn.getText().toString())) {
					timeHandler.sendEmptyMessage(0);
					startBtn.setText(context.getResources().getString(R.string.mm_timer_dialog_reset));

					startTimer();
				} else {
					timeHandler.removeMessages(0);
					startBtn.setText(context.getResources().getString(R.string.mm_timer_dialog_start));

					pauseTimer();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void pauseTimer() {
		if (null != animator) {
			currentTime = animator.getCurrentPlayTime();
			animator.cancel();
		}
	}

	private void startTimer() {
		if (null != animator) {
			animator.setTarget(loadingImg);
			animator.setCurrentPlayTime(currentTime);
			animator.start();
		}
	}

	private static final class TimeHandler extends Handler {
		private final WeakReference<CommonMealTimerDialog> weakReference;
		private String timeString;

		TimeHandler(CommonMealTimerDialog activity) {
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CommonMealTimerDialog dialog = weakReference.get();
			if (dialog != null) {
				// The next tick is queued before the display update, which keeps the loop running
				// until removeMessages(0) clears it.
				sendEmptyMessageDelayed(0, 1000);

				// Hours are dropped from the display: 3725 seconds becomes 125 after % 3600, which
				// is shown as 02:05.
				int minutes = (dialog.seconds % 3600) / 60;
				int seconds = (dialog.seconds % 3600) % 60;

				timeString = String.format(
						AppUtil.INSTANCE.getLocale(), "%02d:%02d", minutes, seconds
				);
				dialog.timerText.setText(String.valueOf(timeString));

				// The counter is incremented after it is displayed, so the first tick shows 00:00.
				dialog.seconds += 1;
			}
		}
	}
}
