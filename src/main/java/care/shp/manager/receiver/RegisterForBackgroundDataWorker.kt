/*
 * A WorkManager worker that starts PassiveService as a foreground service and reports success.
 */
package care.shp.manager.receiver

import android.content.Context
import android.content.Intent

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import care.shp.manager.service.PassiveService

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

class RegisterForBackgroundDataWorker @AssistedInject constructor(@Assisted appContext: Context, @Assisted workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): ListenableWorker.Result {
        // When started this way, Android requires the service to call startForeground soon after
        // it starts.
        applicationContext.startForegroundService(Intent(applicationContext, PassiveService::class.java))
        println("${this.javaClass.simpleName} :: doWork ==>")
        // Success is reported once the start request returns, whatever the service does
        // afterwards.
        return ListenableWorker.Result.success()
    }
}
