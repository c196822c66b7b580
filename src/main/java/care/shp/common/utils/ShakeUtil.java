/*
 * Detects device shakes from accelerometer samples and reports each one once to a registered
 * listener, and can also play vibration patterns. setOnOff starts or stops listening, but only
 * when the shake preference in PreferencesUtil allows it. A detected shake turns listening off
 * before the listener is called, so the caller must call setOnOff(true) again to detect the next
 * one. A Handler plays a timed vibration sequence driven by a shared counter.
 */
package care.shp.common.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

public class ShakeUtil implements SensorEventListener {
	private Context context;
	/**
	 * getInstance keeps the first instance it builds, along with that first Context. The
	 * constructor is public, so other instances can still be created directly.
	 */
	private static ShakeUtil instance;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private ShakeItListener shakeItListener;

	private boolean enabled;
	private long lastUpdateTime;
	private float lastX, lastY, lastZ;                   //value of lastshake

	private int shakeCount;                                    //count shake

	/**
	 * Counts handler steps across messages. It is reset to 0 only when a sequence finishes.
	 */
	int vibrateCount;

	public static ShakeUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ShakeUtil(context);
		}

		return instance;
	}

	public ShakeUtil(Context context) {
		this.context = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		// Only reads the preference. No listener is registered until setOnOff(true) is called.
		enabled = PreferencesUtil.getShakeYN(context);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();

		float[] euler_angles = event.values;

		// Handles at most one sample per 100 ms. On the first event lastUpdateTime is 0, so the
		// gap is huge and the computed speed is close to zero.
		if ((currentTime - lastUpdateTime) > 100) {
			long diffTime = (currentTime - lastUpdateTime);
			lastUpdateTime = currentTime;

			float x = euler_angles[0];
			float y = euler_angles[1];
			float z = euler_angles[2];
			// Only the change in x plus y counts. For example, a change of 40 over 125 ms gives 40
			// / 125 × 10000 = 3200, which passes the 3000 threshold; over that gap a change needs
			// to exceed 37.5.
			float speed = Math.abs(x + y - lastX - lastY) / diffTime * 10000;

			System.out.println("Shake It Count Speed ==> " + speed);

			if (speed > 3000) {
				System.out.println("Shake It Shake It Shake It Shake It Shake It Shake It Shake It Shake It Shake It Shake It Shake It Shake It Shake It Shake It");

				shakeCount++;

				// With no listener set, shakeCount just keeps growing. With a listener, the method
				// returns before lastX and lastY are updated.
				if (shakeItListener != null) {
					setOnOff(false);

					shakeCount = 0;

					shakeItListener.onShake();

					return;
				}
			} else {
				shakeCount = 0;
			}

			lastX = x;
			lastY = y;
			lastZ = z;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
		System.out.println("onAccuracyChanged ==> " + sensor.getType() + ":" + i);
	}

	public void setOnOff(boolean enable) {
		// A true request is downgraded to false when the shake preference is off, so the listener
		// is then unregistered instead.
		enabled = PreferencesUtil.getShakeYN(context) ? enable : false;

		if (enabled) {
			Sensor accelerometerSensor
					= sensorManager.getDefaultSensor(
					Sensor.TYPE_ACCELEROMETER);

			sensorManager.registerListener(this,
					accelerometerSensor,
					SensorManager.SENSOR_DELAY_GAME);
		} else {
			sensorManager.unregisterListener(this);
		}
	}

	public ShakeUtil setShakeItListener(ShakeItListener listener) {
		this.shakeItListener = listener;

		return this;
	}

	public void vibration() {
		// Single 500 ms pulse, separate from the handler sequence below.
		vibrator.vibrate(500);
	}

	// Plays a vibration pattern: message 0 for the opening pulses, message 1 for the following series
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			vibrateCount++;

			System.out.println("handleMessage ==> vibrate count ? " + vibrateCount);

			// The counter is incremented before this switch runs. Starting from 0 with message 0,
			// the sequence is two 150 ms pulses 350 ms apart. Then short 100 ms pulses follow at
			// 150 ms steps: three pulses, a 350 ms pause at count 6, four pulses, a pause at count
			// 11 and two pulses. At count 14 the counter resets and the sequence stops.
			switch (msg.what) {
				case 0: {
					vibrator.vibrate(150);

					handler.sendEmptyMessageDelayed(vibrateCount == 2 ? 1 : 0, 350);

					break;
				}

				case 1: {
					if (vibrateCount > 13) {
						vibrateCount = 0;

						return;
					}

					if (vibrateCount == 11) {
						handler.sendEmptyMessageDelayed(1, 350);

						return;
					}

					if (vibrateCount == 6) {
						handler.sendEmptyMessageDelayed(1, 350);

						return;
					}

					vibrator.vibrate(100);

					handler.sendEmptyMessageDelayed(1, 150);

					break;
				}
			}
		}
	};

	/**
	 * Called from onSensorChanged after listening has already been switched off.
	 */
	public interface ShakeItListener {
		void onShake();
	}
}
