/*
 * Keeps the step counter service running in the background through exact alarms and one-time
 * WorkManager jobs. Alarms deliver broadcasts to SettingAlarmReceiver, either the midnight action
 * or the step count notification action. The one-time job picks a worker class by API level, and
 * either worker starts StepCounterService when a profile is stored, or cancels all of the app's
 * queued work when none is. Both workers return success even after an exception, so WorkManager
 * never retries them; any later check has to come from an alarm or another enqueue.
 */
package care.shp.background.worker

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock

import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import care.shp.R
import care.shp.SHPApplication
import care.shp.background.receiver.SettingAlarmReceiver
import care.shp.background.service.StepCounterService
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.IntentUtil

import java.util.Calendar

object BackgroundManager {

    /**
     * Minutes added to the current time for the service check alarm.
     */
    private const val WORKER_DELAY_TIME: Int = 15
    private const val PENDING_INTENT_REQUEST_CODE = 1048832

    /**
     * Uses the same receiver and action on every call with a fixed request code, so the
     * PendingIntent matches the earlier one and setExact replaces the pending alarm instead of
     * adding a second.
     */
    fun resistServiceCheckAlarm(context: Context) {
        Calendar.getInstance().apply {
            // Calendar rolls the date over, so a call at 23:50 gives an alarm at 00:05 the next
            // day.
            add(Calendar.MINUTE, WORKER_DELAY_TIME)
        }.timeInMillis.let { startAlarmTime ->
            val alarmIntent = Intent(
                context,
                SettingAlarmReceiver::class.java
            ).apply {
                // Shares the midnight action with setForegroundAlarmService, but the request code
                // differs from 365, so the two alarms do not replace each other.
                action = "care.shp.notification.MID_NIGHT"
            }

            val pendingIntent = PendingIntent.getBroadcast(
                context,
                PENDING_INTENT_REQUEST_CODE,
                alarmIntent,
                PendingIntent.FLAG_IMMUTABLE
            )

            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).run {
                // RTC_WAKEUP takes a wall-clock time and wakes the device when the alarm fires.
                setExact(AlarmManager.RTC_WAKEUP, startAlarmTime, pendingIntent)
            }
        }
    }

    /**
     * BackgroundWorker : One time work request
     * @param context Context
     */
    fun runOneTimeWorker(context: Context) {
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On S and above a plain Worker is used. Below S the CoroutineWorker is used, because
            // expedited work on those versions runs as a foreground service and needs the
            // getForegroundInfo it overrides.
            OneTimeWorkRequest.Builder(ServiceCheckWorker::class.java)
        } else {
            OneTimeWorkRequest.Builder(ListenableServiceCheckWorker::class.java)
        }).apply {
            // When the app's expedited quota is used up, the request runs as ordinary work instead
            // of being rejected.
            setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            setInputData(
                Data.Builder().apply {
                    // The only input is type=oneTimeWork, which both workers read into keys and
                    // use only in their log lines.
                    arrayOf("type" to "oneTimeWork").forEach {
                        put(it.first, it.second)
                    }
                }.build()
            )
        }
            .build()
            .let { oneTimeWork ->
                WorkManager.getInstance(context).apply {
                    // The enqueue is not awaited, so the log line shows the Operation's result
                    // future as text, not the final outcome.
                    enqueue(oneTimeWork).apply {
                        "${this@BackgroundManager::class.java.simpleName} :: runOneTimeWorker ==> $result".let {
                            DeLog.logCrash(it)
                        }
                    }
                }
            }
    }

    /**
     * Sets the alarm for the next midnight or for the step count notification 15 minutes later.
     * @param context Context
     * @param isMidnight Midnight UDM data flag.
     */
    fun setForegroundAlarmService(context: Context, isMidnight: Boolean) {
        //set alarm at next midnight or after 15 minutes
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).apply {
            // The action tells SettingAlarmReceiver which of the two alarms has fired.
            Intent(context, SettingAlarmReceiver::class.java).apply {
                action =
                    if (isMidnight) "care.shp.notification.MID_NIGHT" else "care.shp.notification.STEP_COUNT_NOTIFICATION_ALARM"
            }.also { intent ->
                PendingIntent.getBroadcast(
                    context,
                    if (isMidnight) {
                        // Request codes 365 and 1 keep the two modes as separate PendingIntents,
                        // so each call replaces only the earlier alarm of the same mode.
                        365
                    } else {
                        1
                    },
                    intent,
                    IntentUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)
                ).also {
                    // For example, a call at 14:30 sets the calendar to 00:00:00 that day, and
                    // adding 86,400,000 ms gives the next midnight.
                    if (isMidnight) {
                        Calendar.getInstance()
                            .apply {
                                timeInMillis = System.currentTimeMillis()
                                set(Calendar.HOUR_OF_DAY, 0)
                                set(Calendar.MINUTE, 0)
                                set(Calendar.SECOND, 0)
                            }.timeInMillis.let { startAlarmTime ->
                                setExact(
                                    AlarmManager.RTC_WAKEUP,
                                    startAlarmTime + (1000 * 60 * 60 * 24L),
                                    it
                                )
                            }
                    } else {
                        // Elapsed realtime plus 900,000 ms fires 15 minutes from now and is not
                        // affected by changes to the wall clock.
                        setExact(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + (1000 * 60 * 15L),
                            it
                        )
                    }
                }
            }
        }
        DeLog.d("${this::class.java.name}", "init midnight alarm : $isMidnight")
    }


    /**
     * In the background, check the service connection.
     * @property context Context
     * @property workerParameters WorkerParameters
     */
    class ServiceCheckWorker(
        private val context: Context,
        private val workerParameters: WorkerParameters
    ) : Worker(context, workerParameters) {
        /**
         * Null when the work was enqueued without a type entry.
         */
        private val keys: String? = workerParameters.inputData.getString("type")

        override fun doWork(): Result {
            DeLog.logCrash("${this::class.java.simpleName} :: doWork ==> keys:$keys")

            return try {
                // Login means only that CommonUtil.getProfile returned a non-null profile.
                val isLogin = CommonUtil.getProfile(context)?.let { true } ?: false
                // cancelAllWork clears every request in this app's WorkManager, not just this
                // worker.
                if (isLogin) {
                    //Start step counter service.
                    IntentUtil.startService(context, StepCounterService::class.java)
                } else {
                    //cancel ServiceCheckWorker
                    WorkManager.getInstance(context).cancelAllWork()
                }

                "${this::class.java.simpleName} :: doWork ==> isLogin:$isLogin, keys:$keys, StepCounterService:${SHPApplication.getInstance().stepCounterService}"
                    .apply {
                        // Goes to standard output, not to DeLog.
                        println(this)
                    }

                // Success is returned whatever the branch, so WorkManager does not reschedule this
                // one-time request.
                Result.success()
            } catch (e: Exception) {
                DeLog.logCrash("javaClass :: type:$keys, exception:${e.stackTraceToString()}")
                // An exception is logged but still reported as success, so a failed check is not
                // retried.
                Result.success()
            }
        }
    }

    /**
     * In the background, check the service connection.
     * @property context Context
     * @property workerParameters WorkerParameters
     */
    class ListenableServiceCheckWorker(
        private val context: Context,
        private val workerParameters: WorkerParameters
    ) : CoroutineWorker(context, workerParameters) {
        private val keys: String? = workerParameters.inputData.getString("type")

        override suspend fun doWork(): Result {
            DeLog.logCrash("${this::class.java.simpleName} :: doWork ==> keys:$keys")

            return try {
                val isLogin = CommonUtil.getProfile(context)?.let { true } ?: false
                if (isLogin) {
                    //Start step counter service.
                    IntentUtil.startService(context, StepCounterService::class.java)
                } else {
                    //cancel ListenableServiceCheckWorker
                    WorkManager.getInstance(context).cancelAllWork()
                }

                "${this::class.java.simpleName} :: doWork ==> isLogin:$isLogin, keys:$keys, StepCounterService:${SHPApplication.getInstance().stepCounterService}"
                    .apply {
                        println(this)
                    }

                Result.success()
            } catch (e: Exception) {
                DeLog.logCrash("javaClass :: type:$keys, exception:${e.stackTraceToString()}")
                Result.success()
            }
        }

        /**
         * Creates the channel before building the notification that the notification ID in the
         * returned ForegroundInfo refers to. The notification is silent, minimum priority and
         * secret on the lock screen, so the foreground run stays as unobtrusive as possible.
         */
        override suspend fun getForegroundInfo(): ForegroundInfo {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "CHANNEL_ID_EXERCISE_SERVICE_CHECK",
                    "SERVICE_CHECK",
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
            val notification = NotificationCompat.Builder(
                applicationContext, "CHANNEL_ID_EXERCISE_SERVICE_CHECK"
            ).setOngoing(true)
                .setAutoCancel(true)
                .setSilent(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setLocalOnly(true)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setSmallIcon(R.drawable.shp_app_icon_36)
            // 474 is the notification ID for this foreground run.
            return ForegroundInfo(474, notification.build())
        }
    }
}
