package com.alronor.wearable.band.sdk.core.interfaces;

import com.alronor.wearable.band.sdk.core.ExerciseModeState;
import com.alronor.wearable.band.sdk.core.item.ExerciseGoalItem;

/**
 * The Interface ExerciseMode to set exercise functions to band.
 */
public interface ExerciseMode {

	/**
	 * The method for cancel exercise.
	 *
	 * @param exerciseItem the exercise item
	 * @param callback the callback
	 */
	public void cancelExercise(ExerciseModeState exerciseItem, OnCompleteListener callback);

	/**
	 * The method for starting exercise in band.
	 *
	 * @param exerciseItem the exercise item
	 * @param basePressure the base air pressure in hPa, such as 1013.2
	 * @param callback the callback
	 */
	public void startExercise(ExerciseGoalItem exerciseItem, float basePressure, OnCompleteListener callback);

	/**
	 * The method for stopping exercise in band.
	 *
	 * @param callback the callback
	 */
	public void stopExercise(OnCompleteListener callback);

	/**
	 * The method for resuming the paused exercise in band directly.
	 *
	 * @param exerciseItem the exercise item
	 * @param callback the callback
	 */
	public void resumeAtoBExercise(ExerciseModeState exerciseItem, OnCompleteListener callback);

	/**
	 * The method for pausing the exercise in band directly.
	 *
	 * @param exerciseItem the exercise item
	 * @param callback the callback
	 */
	public void pauseAtoBExercise(ExerciseModeState exerciseItem, OnCompleteListener callback);

	/**
	 * The method for requesting the real time exercise ppg value to band.
	 *
	 * @param callback the callback
	 */
	public void requestExercisePPG(OnCompleteListener callback);
	
	
	/**
	 * Unlike getExercisingSync, getExerciseSync and getExerciseSyncHistory, this takes no
	 * ExerciseModeState, so it cannot name a particular exercise. It returns void, so the status
	 * reaches the caller only through the callback and not as a return value.
	 */
	public void getExerciseStatus(OnCompleteListener callback);

	/**
	 * The method for receiving the synchronization data of your exercising mode.
	 *
	 * @param exerciseItem the exercise item
	 * @param callback the callback
	 */
	public void getExercisingSync(ExerciseModeState exerciseItem, OnCompleteListener callback);

	/**
	 * The method for receiving the synchronization data of your earlier exercising mode.
	 * It is getting your older exercise result.
	 *
	 * @param exerciseItem the exercise item
	 * @param callback the callback
	 */
	public void getExerciseSyncHistory(ExerciseModeState exerciseItem, OnCompleteListener callback);
	

	/**
	 * The method for receiving log data during your exercising mode.
	 * It is getting your basic exercise result.
	 *
	 * @param exerciseItem the exercise item
	 * @param callback the callback
	 */
	public void getExerciseSync(ExerciseModeState exerciseItem, OnCompleteListener callback);

	/**
	 * The method for register the BandExerciseListener for receiving information from band.
	 *
	 * @param listener the listener
	 */
	public void registerBandExerciseListener(BandExerciseListener listener);

	/**
	 * The method for unregister the BandExerciseListener.
	 */
	public void unRegisterBandExerciseListener();
	
}
