/*
 * Tests the watch app's background paths under Robolectric: passive health data reaching the
 * phone, the boot and package-replaced broadcasts starting the passive service through a worker,
 * and the main screen handing over to a running exercise. Each test opens a Watch session under a
 * name, drives it with step strings, then searches the report filed under that same name, so the
 * two names must match. The tests opened with Watch.start step "grant" first; the one opened with
 * Watch.prepare does not.
 */
package care.shp.wear

import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.PassiveMonitoringUpdate
import androidx.health.services.client.data.Value
import care.shp.manager.ExerciseManager
import care.shp.manager.receiver.PassiveDataReceiver
import care.shp.ui.activity.ExerciseActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/** Passive data to the phone (service and receiver), the boot and update receiver's worker, and the return to a running exercise. */
@RunWith(WearTestRunner::class)
class BackgroundTest {
    @Test
    fun passiveDataGoesToThePhone() = Watch.prepare("passive").run {
        step(Watch.phone(1, "connection_state"))
        step(sensors("DAILY_STEPS=4321;HEART_RATE_BPM=70"))
        step("wait:300")
        val report = report("passive")
        assertTrue(report.contains("\"command\":\"passive_data\""))
        assertTrue(report.contains("\"dailyStepCount\":4321"))
    }

    @Test
    fun receiverSendsPassiveDataWhenTheAppIsNotAlive() = Watch.start("passive-receiver").run {
        step("grant")
        step(Watch.phone(1, "connection_state"))
        // Health Services' intent to the receiver, as it sends it when the app's callback cannot be notified.
        val now = Duration.ofMillis(SystemClock.elapsedRealtime())
        // The start and end times are both the current elapsed realtime, so the point covers one
        // instant. Its 1234 steps must show up in the report as dailyStepCount 1234.
        val update = PassiveMonitoringUpdate(listOf(DataPoint(DataType.DAILY_STEPS, Value.ofLong(1234), now, now)))
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(update.putToIntent(Intent()).setComponent(ComponentName(app, PassiveDataReceiver::class.java)))
        step("wait:300")
        assertTrue(report("passive-receiver").contains("\"dailyStepCount\":1234"))
    }

    @Test
    fun bootStartsPassiveServiceThroughTheWorker() = Watch.start("boot").run {
        step("grant")
        step("broadcast:android.intent.action.BOOT_COMPLETED")
        // The 4000 ms wait gives the worker time to run before the report is searched for the
        // service start.
        step("wait:4000")
        assertTrue(report("boot").contains("(service started: care.shp.manager.service.PassiveService)"))
    }

    @Test
    fun packageReplacedStartsPassiveServiceThroughTheWorker() = Watch.start("replaced").run {
        step("grant")
        step("broadcast:android.intent.action.MY_PACKAGE_REPLACED")
        step("wait:4000")
        assertTrue(report("replaced").contains("(service started: care.shp.manager.service.PassiveService)"))
    }

    @Test
    fun mainDuringAnExerciseReturnsToIt() = Watch.start("return").run {
        step("grant")
        // This flag is set before MainActivity starts, so its launch finds an exercise running and
        // ExerciseActivity becomes current.
        ExerciseManager.isExercise = true
        step("intent:care.shp.ui.activity.MainActivity")
        assertTrue(current is ExerciseActivity)
    }
}
