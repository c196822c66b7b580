/*
 * Drives exercise sessions on a connected band. Each public method packs an exercise command,
 * sends it through the inherited sendCommand path and passes the band's reply to the caller's
 * OnCompleteListener. Bands whose UUID level is at or above PWB_600 share one command id, 0x20,
 * and are told apart by a leading sub-command byte. Older bands get a dedicated command id with
 * the bare arguments. Every reply handler calls checkRetry on the manager's band request thread
 * before it invokes the caller's callback. Most methods overwrite the inherited commandId field
 * just before buildCommand reads it, so that assignment must stay ahead of the send.
 */
package com.alronor.wearable.band.sdk.core;

import android.content.Context;

import com.alronor.wearable.band.sdk.L;
import com.alronor.wearable.band.sdk.core.interfaces.BandExerciseListener;
import com.alronor.wearable.band.sdk.core.interfaces.ExerciseMode;
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener;
import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;
import com.alronor.wearable.band.sdk.core.item.ExerciseGoalItem;

class ExerciseManager extends BaseBandManager implements ExerciseMode {

	public ExerciseManager(Context context, PWB_SDKManager manager) {
		super(context, manager);
	}

	@Override
	public void cancelExercise(ExerciseModeState exerciseMode,
			final OnCompleteListener callback) {

		commandId = (byte) 0x20;
		// The sub-command byte 0x18 selects cancel within command 0x20, and the mode follows it;
		// there is no level check, so older bands also receive the 0x20 form.
		Object[] data = new Object[] { (byte) 0x18, exerciseMode };

		try {
			sendCommand(commandId, buildCommand(commandId, data),
					new SDKRequest() {

						@Override
						public void onResult(int resultCode, Object obj) {
							// BLE 요청
							if (getManager() != null) {
								// Tells the request thread about the reply before the caller's
								// callback runs; a null manager skips only this step, and the
								// callback still fires.
								getManager()
										.getBandRequestThread().checkRetry();
							}
							// Callback
							if (callback != null) {
								callback.onResult(resultCode, obj);
							}
						}
					}, 3, 1000);

		} catch (Exception e) {
			// A failure while building or sending is reported to the caller as result code 1 with
			// null data.
			if (callback != null) {
				callback.onResult(1, null);
			}
		}
	}

	@Override
	public void getExerciseStatus(final OnCompleteListener callback) {
		L.e("getExerciseStatus");
		// On older bands data stays a one-element array holding null, and buildCommand receives it
		// that way under command 0x3E.
		Object[] data = new Object[1];
		// Example: a band at PWB_600 level or higher sends command 0x20 with sub-command 0x08, and
		// any lower level sends 0x3E.
		if (bandInfo.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			/* PWB-600 이상 */
			commandId = (byte) 0x20;
			data[0] = (byte) 0x08;
		} else {
			commandId = (byte) 0x3E;
		}
		try {
			sendCommand(commandId, buildCommand(commandId, data),
					new SDKRequest() {

						@Override
						public void onResult(int resultCode, Object obj) {
							L.d();
							// BLE 요청
							if (getManager() != null) {
								getManager()
										.getBandRequestThread().checkRetry();
							}
							// Callback
							if (callback != null) {
								callback.onResult(resultCode, obj);
							}
						}
					}, 3, 1000);
		} catch (Exception e) {
			if (callback != null) {
				callback.onResult(1, null);
			}
		}
	}

	@Override
	public void getExerciseSync(ExerciseModeState exerciseMode,
			final OnCompleteListener callback) {
		L.d("getExerciseSync");
		Object[] data;
		if (bandInfo.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			/* PWB-600 이상 */
			commandId = (byte) 0x20;
			data = new Object[] { (byte) 0x10, exerciseMode };
		} else {
			// Older bands take the mode alone under command 0x40, with no sub-command byte in
			// front.
			data = new Object[] { exerciseMode };
			commandId = (byte) 0x40;
		}
		try {
			sendCommand(commandId, buildCommand(commandId, data),
					new SDKRequest() {

						@Override
						public void onResult(int resultCode, Object obj) {
							L.d("OnCompleteListener : " + callback);
							// BLE 요청
							if (getManager() != null) {
								getManager()
										.getBandRequestThread().checkRetry();
								// The exercise sync request listener is cleared on every reply,
								// whatever the result code, so its slot is empty again afterwards.
								getManager()
										.getListenerManager()
										.removeExerciseSyncRequestListener();
							}
							// Callback
							if (callback != null) {
								callback.onResult(resultCode, obj);
							}
						}
					}, 3, 1000);

		} catch (Exception e) {
			if (callback != null) {
				callback.onResult(1, null);
			}
		}
	}

	@Override
	public void getExerciseSyncHistory(ExerciseModeState msaStat,
			final OnCompleteListener callback) {
		L.d("getExerciseSyncHistory");
		final Object[] exerciseHistInfo = new Object[1];
		// This local commandId shadows the inherited field, so the call leaves the shared field
		// untouched; the command is 0xEE on every band level.
		byte commandId = (byte) 0xEE;

		// The payload is sub-command 0x10 followed by a null slot, whatever msaStat holds.
		Object[] data = new Object[] { (byte) 0x10, null };

		try {
			sendCommand(commandId, buildCommand(commandId, data),
					new SDKRequest() {

						@Override
						public void onResult(int resultCode, Object obj) {
							// The reply is held in a one-element array so the anonymous handler
							// can store it through a final local before forwarding it.
							exerciseHistInfo[0] = obj;

							L.e("c " + resultCode);
							// BLE 요청
							if (getManager() != null) {
								// Removes the head of the listener manager's SHP request queue, if
								// there is one, before checkRetry; setSHPRequestListener appends
								// to that queue and setReorderSHPRequestListener puts a request at
								// the front.
								getManager()
										.getListenerManager()
										.removeSHPRequestListener();
								getManager()
										.getBandRequestThread().checkRetry();
							}
							// Callback
							if (callback != null) {
								callback.onResult(resultCode,
										exerciseHistInfo[0]);
							}
						}
					}, 3, 1000);

		} catch (Exception e) {
		}
	}

	@Override
	public void getExercisingSync(ExerciseModeState exerciseMode,
			final OnCompleteListener callback) {
		L.d("getExercisingSync");
		Object[] data;
		if (bandInfo.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			/* PWB-600 이상 */
			commandId = (byte) 0x20;
			// Newer bands use sub-command 0x07, and older bands use 0x3C with the mode alone.
			// Unlike getExerciseSync, a send failure here is swallowed and the callback is not
			// called.
			data = new Object[] { (byte) 0x07, exerciseMode };
		} else {
			data = new Object[] { exerciseMode };
			commandId = (byte) 0x3C;
		}
		try {
			sendCommand(commandId, buildCommand(commandId, data),
					new SDKRequest() {

						@Override
						public void onResult(int resultCode, Object obj) {
							L.d();
							// BLE 요청
							if (getManager() != null) {
								getManager()
										.getBandRequestThread().checkRetry();
							}

							// Callback
							if (callback != null) {
								callback.onResult(resultCode, obj);
							}
						}
					}, 3, 1000);

		} catch (Exception e) {
		}
	}

	@Override
	public void pauseAtoBExercise(ExerciseModeState exerciseMode,
			final OnCompleteListener callback) {
		commandId = (byte) 0x20;
		// Sub-command 0x17 is sent as command 0x20 whatever the band level; exceptions are
		// swallowed, so the callback is not called if sending fails.
		Object[] data = new Object[] { (byte) 0x17, exerciseMode };

		try {
			sendCommand(commandId, buildCommand(commandId, data),
					new SDKRequest() {

						@Override
						public void onResult(int resultCode, Object obj) {
							// BLE 요청
							if (getManager() != null) {
								getManager()
										.getBandRequestThread().checkRetry();
							}
							// Callback
							if (callback != null) {
								callback.onResult(resultCode, obj);
							}
						}
					}, 3, 1000);

		} catch (Exception e) {
		}
	}

	@Override
	public void registerBandExerciseListener(BandExerciseListener listener) {
		if (getManager().getListenerManager() != null) {
			// Stores the listener in the listener manager's single exercise slot, replacing any
			// earlier one; unRegisterBandExerciseListener sets that slot back to null.
			getManager().getListenerManager()
					.regiterBandExcerciseListener(listener);
		}
	}

	@Override
	public void requestExercisePPG(final OnCompleteListener callback) {
		L.e("requestExercisePPG");
		// Uses local command 0x46 with null data on every band level, so buildCommand gets no
		// payload array.
		byte commandId = (byte) 0x46;
		final boolean[] recallFlag = { false };
		final int[] recallStat = new int[1];
		final Object[] recallData = new Object[1];

		try {
			sendCommand(commandId, buildCommand(commandId, null),
					new SDKRequest() {

						@Override
						public void onResult(int resultCode, Object obj) {

							// The flag, status and data arrays record the reply, and only status
							// and data are passed on to the callback.
							recallFlag[0] = true;
							recallStat[0] = resultCode;
							recallData[0] = obj;
							L.d();
							// BLE 요청
							if (getManager() != null) {
								getManager()
										.getBandRequestThread().checkRetry();
							}
							// Callback
							if (callback != null) {
								callback.onResult(recallStat[0], recallData[0]);
							}
						}
					}, 3, 1000);

		} catch (Exception e) {
		}
	}

	@Override
	public void resumeAtoBExercise(ExerciseModeState exerciseMode,
			final OnCompleteListener callback) {
		commandId = (byte) 0x20;
		// Sub-command 0x16, next to 0x17 in pauseAtoBExercise, is also sent as command 0x20 on
		// every band level.
		Object[] data = new Object[] { (byte) 0x16, exerciseMode };

		try {
			sendCommand(commandId, buildCommand(commandId, data),
					new SDKRequest() {

						@Override
						public void onResult(int resultCode, Object obj) {
							// BLE 요청
							if (getManager() != null) {
								getManager()
										.getBandRequestThread().checkRetry();
							}
							// Callback
							if (callback != null) {
								callback.onResult(resultCode, obj);
							}
						}
					}, 3, 1000);

		} catch (Exception e) {
		}
	}

	@Override
	public void startExercise(ExerciseGoalItem goalItem, float basePressure,
			final OnCompleteListener callback) {

		Object[] data;
		// Newer bands get command 0x20 with sub-command 0x03, and older bands get 0x34. Example:
		// goal G and pressure 1.5f become {0x03, G, 1.5f} or {G, 1.5f}.
		if (bandInfo.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			/* PWB-600 이상 */
			commandId = (byte) 0x20;
			// Payload order is sub-command, goal, then base pressure. Older bands drop the sub-command
			// and keep goal before base pressure.
			data = new Object[] { (byte) 0x03, goalItem, basePressure };
		} else {
			data = new Object[] { goalItem, basePressure };
			commandId = (byte) 0x34;
		}
		try {
			sendCommand(commandId, buildCommand(commandId, data),
					new SDKRequest() {

						@Override
						public void onResult(int resultCode, Object obj) {
							if (getManager() != null) {
								getManager()
										.getBandRequestThread().checkRetry();
							}
							// Callback
							if (callback != null) {
								callback.onResult(resultCode, obj);
							}
						}
					}, 3, 1000);

		} catch (Exception e) {
			if (callback != null) {
				callback.onResult(1, null);
			}
		}
	}

	@Override
	public void stopExercise(final OnCompleteListener callback) {

		Object[] data = new Object[1];
		// Stop carries no arguments: newer bands send 0x20 with sub-command 0x04, and older bands
		// send 0x36 with a single null slot.
		if (bandInfo.getBandUUID().level() >= BandUUID.PWB_600.level()) {
			/* PWB-600 이상 */
			commandId = (byte) 0x20;
			data[0] = (byte) 0x04;
		} else {
			commandId = (byte) 0x36;
		}
		// This call is not wrapped in try, so an exception from buildCommand or sendCommand
		// reaches the caller instead of the callback.
		sendCommand(commandId, buildCommand(commandId, data), new SDKRequest() {

			@Override
			public void onResult(int resultCode, Object obj) {
				if (getManager() != null) {
					getManager().getBandRequestThread()
							.checkRetry();
				}
				// Callback
				if (callback != null) {
					callback.onResult(resultCode, obj);
				}
			}
		}, 3, 1000);
	}

	@Override
	public void unRegisterBandExerciseListener() {
		if (getManager().getListenerManager() != null) {
			getManager().getListenerManager()
					.unRegisterBandExcerciseListener();
		}
	}

}
