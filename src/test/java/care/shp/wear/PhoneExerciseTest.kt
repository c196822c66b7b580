/*
 * Plays the phone's side of a phone-started exercise and checks the host's report. awake_device
 * carries an exercise id and isAutoStart, and after the permission grant the watch must show
 * ExerciseActivity and report start_exercise. Two sensor samples 1.1 s apart must then produce
 * exercise_data under command type 2101, and the phone's stop_exercise leads to SummaryActivity.
 */
package care.shp.wear

import care.shp.ui.activity.ExerciseActivity
import care.shp.ui.activity.SummaryActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** An exercise the phone starts (awake_device), its data to the phone, and its stop from the phone. */
@RunWith(WearTestRunner::class)
class PhoneExerciseTest {
    @Test
    fun awakeDeviceStartsARealtimeExerciseThatThePhoneStops() = Watch.prepare("phone-exercise").run {
        step(Watch.phone(1, "awake_device", "{\"exrcsId\":\"EH0211\",\"exrcsNm\":\"달리기\",\"isAutoStart\":true}"))
        step("grant")
        step("wait:1000")
        assertTrue(current is ExerciseActivity)
        assertTrue(report("phone-exercise").contains("\"command\":\"start_exercise\""))
        step(sensors("HEART_RATE_BPM=120;DISTANCE=100;TOTAL_CALORIES=5"))
        step("wait:1100")
        step(sensors("HEART_RATE_BPM=125;DISTANCE=100;TOTAL_CALORIES=5"))
        assertTrue(report("phone-exercise").contains("\"commandType\":2101,\"command\":\"exercise_data\""))
        step(Watch.phone(21, "stop_exercise"))
        step("wait:500")
        assertTrue(current is SummaryActivity)
    }

    @Test
    fun readyOutsideAnExerciseIsAnswered42001() = Watch.prepare("phone-ready").run {
        // The phone connects first; with no exercise running, the ready_exercise that follows must
        // be answered with code 42001.
        step(Watch.phone(1, "connection_state"))
        step(Watch.phone(21, "ready_exercise"))
        assertTrue(report("phone-ready").contains("\"code\":42001"))
    }
}
