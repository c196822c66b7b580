/*
 * Sends measurement start and stop requests to the band and handles each reply in an SDKRequest
 * callback. Each request method builds a payload with buildRequest and passes it to sendRequest
 * with a command byte and two trailing numbers. In its callback, each one logs the reply and calls
 * checkRetry on the SDK manager's band request thread when a manager is present. The PPG requests
 * pick their command from the band's model level, so ppgMeasure and stopPPGMeasure both write the
 * inherited command field before sending. The PPG and thermometer starts register their listener
 * with the listener manager, while the stop and swing requests answer through an optional
 * OnCompleteListener.
 */
package com.alronor.wearable.band.sdk.core;

import android.content.Context;

import com.alronor.wearable.band.sdk.Logger;
import com.alronor.wearable.band.sdk.core.interfaces.BandUrbanMeasureListener;
import com.alronor.wearable.band.sdk.core.interfaces.BandUrbanThermoMeasureListener;
import com.alronor.wearable.band.sdk.core.interfaces.MeasureMode;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;
import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;

/**
 * This is the sdk interface provides operations to support health measurement features.
 */
class MeasureModeManager extends BaseBandManager implements MeasureMode {

	/**
	 * Passes both arguments to BaseBandManager; the callbacks below reach the manager through
	 * getSdkManager() and check it for null before each use.
	 */
	public MeasureModeManager(Context context, PWB_SDKManager sdkmanager) {
		super(context, sdkmanager);
	}

	/**
	 *  measurement request for the current altitude.
	 *
	 * @param referenceAltitude - reference altitude
	 * @param listener - BandUrbanMeasureListener
	 */
	@Override
	public void altitudeMeasure(float referenceAltitude,
			final BandUrbanMeasureListener listener) {

		// One-element arrays let the anonymous callback record the result code and payload, since
		// it can only capture effectively final locals.
		final boolean[] waitResult = { false };
		int[] result = new int[1];
		Object[] tempResult = new Object[1];

		Object[] data = new Object[1];
		// The float is autoboxed to a Float and becomes the only payload element for command 0x84.
		data[0] = referenceAltitude;

		try {

			// The trailing 2 and 5000 differ from the 3 and 1000 that most other requests in this
			// class pass.
			sendRequest((byte) 0x84, buildRequest((byte) 0x84, data),
					new SDKRequest() {
						@Override
						public void onResult(int results, Object data) {
							waitResult[0] = true;
							result[0] = results;
							tempResult[0] = data;

							int altitude = 0;
							// A null payload leaves altitude at 0, while a non-null payload must
							// be an Integer, or the cast throws ClassCastException inside the
							// callback.
							if (tempResult[0] != null) {
								altitude = (Integer) tempResult[0];
							}

							Logger.debug("altitude : " + altitude);

							// checkRetry runs only after the reply has been stored, and only while
							// the SDK manager is still available.
							if (getSdkManager() != null) {
								getSdkManager().getBandRequestThread()
										.checkRetry();
							}
						}
					}, 2, 5000);

		} catch (Exception ex) {
		}
	}


	/**
	 * - This will start the PPG measurement of current heart-rate, stress.
	 *
	 * @param listener - BandUrbanMeasureListener
	 */
	@Override
	public void ppgMeasure(final BandUrbanMeasureListener listener) {
		Object[] sendData = new Object[1];
		// Bands whose level is at least PWB_600's get command 0x50 with the byte 0x01 in
		// sendData[0]. Lower levels get 0x80 with sendData[0] left null.
		if (bandInfo.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			command = (byte) 0x50;
			sendData[0] = (byte) 0x01;
		} else {
			command = (byte) 0x80;
		}

		try {

			if (getSdkManager() != null) {
				// The listener is stored before the request goes out, so it stays registered even
				// if sendRequest then throws.
				getSdkManager().getListenerManager().setPPGMeasureRequestListner(listener);
			}

			sendRequest(command, buildRequest(command, sendData),
					new SDKRequest() {
						@Override
						public void onResult(int results, Object data) {
							int status = -1;
							int pulse = 0;
							int stress = 0;

							// data - [ 0 : Status, 1: Heart Rate , 2 : Stress Index ]
							int[] ppgData = (int[]) data;

							// Without a payload the log shows status -1 with pulse and stress 0,
							// and a non-null array must hold at least three ints.
							if (ppgData != null) {
								status = ppgData[0];
								pulse = ppgData[1];
								stress = ppgData[2];
							}

							Logger.debug("status : " + status + ",hrm : "+ pulse + ", stress : " + stress);

							if (getSdkManager() != null) {
								getSdkManager().getBandRequestThread()
										.checkRetry();
							}
						}
					}, 3, 1000);

		} catch (Exception ex) {
		}

	}


	/**
	 * Request to terminate the altitude measurement.
	 *
	 * @param callback - OnCompleteListener if need to receive sdk result on stop
	 */
	@Override
	public void stopAltitudeMeasure(final OnCompleteListener callback) {
		Logger.debug("stopAltitudeMeasure");
		final boolean[] waitResult = { false };
		int[] result = new int[1];
		Object[] tempResult = new Object[1];

		Object[] data = new Object[1];

		try {

			sendRequest((byte) 0x86, buildRequest((byte) 0x86, data),
					new SDKRequest() {
						@Override
						public void onResult(int results, Object data) {
							waitResult[0] = true;
							result[0] = results;
							tempResult[0] = data;

							Logger.debug();

							if (getSdkManager() != null) {
								getSdkManager().getBandRequestThread()
										.checkRetry();
							}

							// The caller receives the same result code and payload the callback
							// was given, unchanged.
							if (callback != null)
								callback.onResult(result[0], tempResult[0]);
						}
					}, 3, 1000);

		} catch (Exception ex) {
		}

	}


	/**
	 * Request to terminate the PPG measurement.
	 *
	 * @param callback - OnCompleteListener if need to receive sdk result on stop
	 */
	@Override
	public void stopPPGMeasure(final OnCompleteListener callback) {
		Logger.debug("stopPPGMeasure");
		Object[] data = new Object[1];
		// Mirrors ppgMeasure on the same level test. Newer bands reuse 0x50 but with 0x02 in
		// data[0], which separates stop from start, and older bands use 0x82 with data[0] null.
		if (bandInfo.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			command = (byte) 0x50;
			data[0] = (byte) 0x02;
		} else {
			command = (byte) 0x82;
		}

		try {

			sendRequest(command, buildRequest(command, data),
					new SDKRequest() {
						@Override
						public void onResult(int results, Object data) {
							Logger.debug();

							if (getSdkManager() != null) {
								getSdkManager().getBandRequestThread()
										.checkRetry();
							}

							if (callback != null)
								callback.onResult(results, data);
						}
					}, 3, 1000);

		} catch (Exception ex) {
			// Unlike stopAltitudeMeasure and stopThermometer, a failure to send is reported to the
			// caller here as result 1 with null data.
			if (callback != null)
				callback.onResult(1, null);
		}

	}


	/**
	 * Request to terminate the thermometer measurement.
	 *
	 * @param callback - OnCompleteListener if need to receive sdk result on stop
	 */
	@Override
	public void stopThermometer(final OnCompleteListener callback) {
		Logger.debug("thermoStop");
		final boolean[] waitResult = { false };
		int[] result = new int[1];
		Object[] tempResult = new Object[1];

		Object[] data = new Object[1];

		try {

			sendRequest((byte) 0x8A, buildRequest((byte) 0x8A, data),
					new SDKRequest() {
						@Override
						public void onResult(int results, Object data) {
							waitResult[0] = true;
							result[0] = results;
							tempResult[0] = data;

							Logger.debug();

							if (getSdkManager() != null) {
								getSdkManager().getBandRequestThread()
										.checkRetry();
							}

							if (callback != null)
								callback.onResult(result[0], tempResult[0]);
						}
					}, 3, 1000);

		} catch (Exception ex) {
		}

	}

	/**
	 *  MeasureMode for swing start request
	 *
	 * @param callback - OnCompleteListener if need to receive sdk result on swing-start
	 */
	@Override
	public void swingStart(final OnCompleteListener callback) {
		Logger.debug("swingStart");
		final boolean[] waitResult = { false };
		int[] result = new int[1];
		Object[] tempResult = new Object[1];

		try {

			// No payload array is built, so buildRequest gets null. The trailing 1000 * 60, that
			// is 60000, is sixty times the 1000 the stop requests use.
			sendRequest((byte) 0x8C, buildRequest((byte) 0x8C, null),
					new SDKRequest() {
						@Override
						public void onResult(int results, Object data) {
							waitResult[0] = true;
							result[0] = results;
							tempResult[0] = data;

							// The {0, 0} default gives the log and callback two values when the
							// reply has no payload. A non-null payload replaces it as the float[]
							// itself, so it needs at least two entries for the log line.
							float[] swingCount = { 0, 0 };
							if (tempResult[0] != null)
								swingCount = (float[]) tempResult[0];

							Logger.debug(swingCount[0] + " / " + swingCount[1]);

							if (getSdkManager() != null) {
								getSdkManager().getBandRequestThread()
										.checkRetry();
							}

							if (callback != null)
								callback.onResult(result[0], swingCount);
						}
					}, 3, 1000 * 60);

		} catch (Exception ex) {
			// A send failure reports result 1 with null rather than the {0, 0} default the
			// callback would use.
			if (callback != null)
				callback.onResult(1, null);
		}

	}

	/**
	 * MeasureMode for swing stop request
	 *
	 * @param callback - OnCompleteListener if need to receive sdk result on swing-stop
	 */
	@Override
	public void swingStop(final OnCompleteListener callback) {
		Logger.debug("swingStop");
		final boolean[] waitResult = { false };
		int[] result = new int[1];
		Object[] tempResult = new Object[1];

		Object[] data = new Object[1];

		try {

			sendRequest((byte) 0x8E, buildRequest((byte) 0x8E, data),
					new SDKRequest() {
						@Override
						public void onResult(int results, Object data) {
							waitResult[0] = true;
							result[0] = results;
							tempResult[0] = data;

							Logger.debug();

							if (getSdkManager() != null) {
								getSdkManager().getBandRequestThread()
										.checkRetry();
							}

							if (callback != null)
								callback.onResult(result[0], tempResult[0]);
						}
					}, 3, 1000);

		} catch (Exception ex) {
		}

	}

	/**
	 * MeasureMode for thermometer - it will start the thermometer measurement.
	 *
	 * @param listener - BandUrbanThermoMeasureListener
	 */
	@Override
	public void thermometerMeasure(
			final BandUrbanThermoMeasureListener listener) {
		Logger.debug("thermoStart");

		final boolean[] waitResult = { false };
		int[] result = new int[1];

		// An array of arrays lets the callback swap in the whole payload array; the starting
		// two-slot array is overwritten on every reply.
		Object[][] tempResult = { new Object[2] };

		try {

			if (getSdkManager() != null) {
				getSdkManager().getListenerManager().setThermometerMeasureRequestListener(listener);
			}

			// Like swingStart this sends no payload array, and its trailing 1000 * 10 works out to
			// 10000.
			sendRequest((byte) 0x88, buildRequest((byte) 0x88, null),
					new SDKRequest() {
						@Override
						public void onResult(int results, Object data) {
							waitResult[0] = true;
							result[0] = results;

							tempResult[0] = (Object[]) data;

							float temp = 0f;
							int mode = 0;
							if (tempResult[0] != null) {
								// A non-null payload must hold a Float at index 0 and an Integer
								// at index 1, while a null one leaves temp and mode at 0.
								temp = (Float) tempResult[0][0];
								mode = (Integer) tempResult[0][1];
							}

							Logger.debug("thermo : " + temp);

							if (getSdkManager() != null) {
								getSdkManager().getBandRequestThread()
										.checkRetry();
							}

						}
					}, 3, 1000 * 10);

		} catch (Exception ex) {
		}

	}



}
