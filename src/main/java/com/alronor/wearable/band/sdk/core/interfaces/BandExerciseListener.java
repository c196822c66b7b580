package com.alronor.wearable.band.sdk.core.interfaces;

import com.alronor.wearable.band.sdk.core.ExerciseModeState;
import com.alronor.wearable.band.sdk.core.item.ExerciseInfoItem;

/**
 * The Interface to deliver exercise information to application from band.
 */
public interface BandExerciseListener {
	/**
	 * The method for callback about information of exercise after exercise is
	 * stopped.
	 *
	 * @param exerciseInfo
	 *            the exercise info
	 */
	void exerciseInfo(ExerciseInfoItem exerciseInfo);

	/**
	 * The method for callback when application requests ppg during exercise.
	 *
	 * @param ppg
	 *            the ppg
	 */
	void exercisePPGInfo(int ppg);

	/**
	 * Overload of exercisePPGInfo(int) that also carries a mode value. Neither overload has a
	 * default body, so an implementer must provide both.
	 */
	void exercisePPGInfo(int ppg, int mode);

	/**
	 * The method for callback about real time status during exercise. When
	 * application start exercise, this callback is continuously called.
	 *
	 * @param heartRate
	 *            the heart rate
	 * @param step
	 *            the step
	 * @param calory
	 *            the calory
	 * @param distance
	 *            the distance
	 * @param pace
	 *            the pace
	 */
	void exerciseRealTimeInfo(int heartRate, int step, int calory,
			int distance, int pace);

	/**
	 * Four-argument form of exerciseRealTimeInfo with no pace value. It is abstract like the five-
	 * and three-argument forms, so all three must be implemented.
	 */
	void exerciseRealTimeInfo(int heartRate, int step, int calory, int distance);

	/**
	 * Three-argument form carrying only heart rate, step and calory; distance and pace are absent
	 * from this signature.
	 */
	void exerciseRealTimeInfo(int heartRate, int step, int calory);

	/**
	 * The method for callback when A to B exercise is paused.
	 *
	 * @param exerciseState
	 *            the exercise state
	 */
	void exerciseBtoAPause(ExerciseModeState exerciseState);

	/**
	 * The method for callback when band start A to B exercise.
	 *
	 * @param exerciseState
	 *            the exercise state
	 */
	void exerciseBtoAResume(ExerciseModeState exerciseState);

	/**
	 * The method for callback when receives altitude and temperature of
	 * hiking from band.
	 *
	 * @param type
	 *            the type
	 * @param altitude
	 *            the altitude
	 * @param temperature
	 *            the temperature
	 */
	void exerciseDBInfo(int type, int altitude, int temperature);

	/**
	 * The method for callback when receives altitude during hiking.
	 *
	 * @param altitude
	 *            the altitude
	 */
	void exerciseBaroInfo(int altitude);

	/**
	 * The method for callback when band start exercise.
	 *
	 * @param exerciseType
	 *            the exercise type
	 * @return the object[]
	 */
	Object[] startExerciseFromBand(int exerciseType);

	/**
	 * The method for callback when band stop exercise.
	 *
	 * @param exerciseInfo
	 *            the exercise info
	 */
	void stopExerciseFromBand(ExerciseInfoItem exerciseInfo);
}
