/*
 * Receives messages from a paired watch, decodes each into a Payload and routes it to the app's
 * GalaxyWearManager, to stored preferences or to the database. onMessageReceived hands each event
 * to a coroutine on the main dispatcher. There, handleMessageEvent reads the "data" string from
 * the DataMap with Gson and first handles launch requests and the case with no stored profile. It
 * then dispatches on message path, command type and command. Data sent in chunks is gathered in
 * TemporaryDataStore under its identifier and only passed on when a chunk has code 0. onDestroy
 * cancels the scope, so handlers that have not run yet are cancelled.
 */
package care.shp.background.wearable.galaxy

import android.app.PendingIntent
import android.content.Intent
import care.shp.SHPApplication
import care.shp.common.utils.DeLog
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.Constants
import care.shp.library.util.StringUtil
import care.shp.library.wearable.Payload
import care.shp.library.wearable.TemporaryDataStore
import care.shp.library.wearable.WearableNetworkManager
import care.shp.services.auth.activity.IntroActivity
import care.shp.services.dashboard.menu.activity.SettingWearableActivity
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class GalaxyWearService : WearableListenerService() {
    /**
     * SupervisorJob keeps one failing message handler from cancelling the scope and every later
     * handler. Main.immediate runs the handlers on the main thread, so activity launches and
     * manager callbacks happen there.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    override fun onCreate() {
        println(GalaxyWearService::class.java.simpleName + " ==> onCreate()")
        super.onCreate()
    }

    override fun onDestroy() {
        scope.cancel()
        println(GalaxyWearService::class.java.simpleName + " ==> onDestroy()")
        super.onDestroy()
    }

    /**
     * The wearable library calls this off the main thread, so the work is posted to the scope
     * rather than done here.
     */
    override fun onMessageReceived(messageEvent: MessageEvent) {
        println(GalaxyWearService::class.java.simpleName + " onMessageReceived(): " + messageEvent.path)
        scope.launch {
            handleMessageEvent(messageEvent)
        }
    }

    /**
     * Asks the watch to disconnect by sending a REQUEST_ACTION payload whose command is
     * "disconnect". It is used when command types 21 or 2101 arrive while galaxyWearServiceCanSend
     * is false.
     */
    private fun disconnect() {
        WearableNetworkManager.sendMessage(Payload(Constants.Wearable.REQUEST_ACTION, "disconnect").asDataMap())
    }

    /**
     * The order of checks matters. Launch requests and the no-profile case return before any
     * routing, so nothing reaches GalaxyWearManager until a profile is stored.
     */
    private fun handleMessageEvent(messageEvent: MessageEvent) {
        val app = SHPApplication.getInstance()
        val dataMap = DataMap.fromByteArray(messageEvent.data)
        val strData = dataMap.getString("data")
        val payload = Gson().fromJson(strData, Payload::class.java)
        val commandLaunchApplication = "launch_application" == payload.command
        val commandType = payload.commandType
        // This is true only when the current wearable manager's getType() equals "C03199".
        // Otherwise data commands are dropped and real-time commands trigger disconnect().
        val galaxyWearServiceCanSend =
            "C03199" == SHPApplication.getInstance().mWearableManager.getType()
        println("--------------------------------------------------------------------------------------" + GalaxyWearService::class.java.simpleName + " :: handleMessageEvent" + "\nname:" + PreferencesUtil.getDeviceName(
            applicationContext
        ) + "\nversion:" + PreferencesUtil.getBandVersion(
            applicationContext
        ) + "\nmac:" + PreferencesUtil.getBandMacAddress(
            applicationContext
        ) + "\nconnected:" + PreferencesUtil.getBandConnected(
            applicationContext
        ) + "\nhandleMessageEvent() ==> strData:" + strData + "\n--------------------------------------------------------------------------------------")
        // With no stored profile, the only action is opening IntroActivity for a launch request.
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        if (PreferencesUtil.getProfile(applicationContext).isNullOrEmpty()) {
            println(
                GalaxyWearService::class.java.simpleName + " :: handleMessageEvent() ==>  currentActivity:" + SHPApplication.getInstance().currentActivity
            )
            if (commandLaunchApplication) {
                val launch =
                    Intent(applicationContext, IntroActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(launch)
            }
            return
        }
        if (commandLaunchApplication) {
            val lastActivity = SHPApplication.getInstance().lastActivity
            val profile = PreferencesUtil.getProfile(applicationContext)
            println(GalaxyWearService::class.java.simpleName + " :: request connect ==> lastActivity:" + lastActivity + ", profile:" + profile)
            // If there is no last activity, or it is destroyed, the intro screen is started.
            // Otherwise the wearable settings screen opens. Both use a PendingIntent with request
            // code 0, sent from the service context.
            if (lastActivity == null || lastActivity.isDestroyed) {
                PendingIntent.getActivity(
                    applicationContext,
                    0,
                    Intent(applicationContext, IntroActivity::class.java),
                    IntentUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)
                ).send()
                println(GalaxyWearService::class.java.simpleName + " :: startActivity ==> IntroActivity")
            } else if (StringUtil.isNotNullAndEmpty(profile)) {
                PendingIntent.getActivity(
                    applicationContext,
                    0,
                    Intent(applicationContext, SettingWearableActivity::class.java),
                    IntentUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)
                ).send()
                println(GalaxyWearService::class.java.simpleName + " :: startActivity ==> SettingWearableActivity")
            }
            return
        }
        // Routing needs callbacks specific to GalaxyWearManager, so with any other manager type
        // the message is ignored. Only the "/app_capability_path" path is handled.
        if (app.mWearableManager is GalaxyWearManager) {
            val manager: GalaxyWearManager = app.mWearableManager as GalaxyWearManager
            when (messageEvent.path) {
                "/app_capability_path" -> {
                    println(GalaxyWearService::class.java.simpleName + " handleMessageEvent() data=" + strData)
                    when (commandType) {
                        Constants.Wearable.RESPONSE_ACTION -> {
                            // Only connection_state responses are forwarded. Other RESPONSE_ACTION
                            // commands are ignored.
                            if (payload.command == "connection_state") {
                                manager.onUpdateConnectionState(payload.code, payload.command)
                            }
                        }

                        Constants.Wearable.REQUEST_DATA, Constants.Wearable.RESPONSE_DATA -> {
                            // This return leaves handleMessageEvent entirely, not just this
                            // branch.
                            if (!galaxyWearServiceCanSend) {
                                return
                            }

                            when (payload.command) {
                                "stop_exercise" -> {
                                    onSyncExercise(manager, payload)
                                }

                                "sync_exercise_split_data" -> {
                                    // Every chunk is stored under payload.identifier. Chunks with
                                    // a nonzero code are only stored. A chunk with code 0 reads
                                    // back the stored data for that identifier, puts it into
                                    // strJson and syncs the exercise. Nothing is sent if the read
                                    // gives null.
                                    TemporaryDataStore.instant
                                        .setSplitData(payload.identifier, payload.strJson)
                                    if (payload.code == 0) {
                                        val data =
                                            TemporaryDataStore.instant.getSplitData(payload.identifier)
                                        if (data != null) {
                                            payload.strJson = data
                                            onSyncExercise(manager, payload)
                                        }
                                    }
                                }

                                "passive_data" -> {
                                    // A passive_data message without a data block is ignored.
                                    payload.data?.let { updatePassiveData(it) }
                                }

                                "get_version" -> {
                                    // A missing or non-numeric versionCode is stored as null; the
                                    // callback takes the value as a Double and is skipped without one.
                                    val versionCode = payload.header.getOrDefault("versionCode", null)
                                    PreferencesUtil.setWearVersion(
                                        applicationContext,
                                        versionCode as? Number
                                    )
                                    (versionCode as? Double)?.let { manager.onVersionCallback(0, it) }
                                }

                                "get_favorite_exercise_list" -> {
                                    // Gives the manager the favorites saved in preferences,
                                    // falling back to ExerciseUtil.defaultWatchFavoriteExercises,
                                    // with null as the second argument.
                                    manager.setFavoriteExerciseList(
                                        PreferencesUtil.getFavoriteExercises(
                                            applicationContext,
                                            ExerciseUtil.defaultWatchFavoriteExercises
                                        ), null
                                    )
                                }

                                "set_favorite_exercise_list_response" -> {
                                    // The request's timeout runs under the request's command.
                                    manager.onFavoriteExerciseListCallback(0, "set_favorite_exercise_list")
                                }

                                "get_exercise_log_list" -> {
                                    // Uses the same chunk handling as the split exercise data.
                                    // Once a chunk with code 0 arrives, the stored result goes to
                                    // onExerciseListCallback with code 0.
                                    TemporaryDataStore.instant
                                        .setSplitData(payload.identifier, payload.strJson)
                                    if (payload.code == 0) {
                                        val data =
                                            TemporaryDataStore.instant.getSplitData(payload.identifier)
                                        if (data != null) {
                                            payload.strJson = data
                                            manager.onExerciseListCallback(0, payload.strJson)
                                        }
                                    }

                                }
                            }

                        }

                        // For command types 21 and 2101, location and real-time exercise samples
                        // go to their own handlers. Every other command goes to the manager's
                        // general onMessageReceived.
                        21, 2101 -> {
                            if (!galaxyWearServiceCanSend) {
                                disconnect()
                                return
                            }

                            when (payload.command) {
                                "exercise_location" -> {
                                    manager.onLocation(payload)
                                }

                                "exercise_data" -> {
                                    manager.onExerciseRealtimeData(payload)
                                }

                                else -> {
                                    manager.onMessageReceived(payload)
                                }
                            }
                        }

                        // A profile response is acknowledged to the manager with code 0 and the
                        // payload's command.
                        Constants.Wearable.RESPONSE_PROFILE -> {
                            manager.onUpdateProfileCallback(0, payload.command)
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Picks the path for exercise data from the watch. It checks whether the real-time exercise
     * service exists and reports isRealtimeExercise. If so, the payload goes through the manager's
     * live onMessageReceived; otherwise it goes to onBackgroundSyncExercise.
     */
    private fun onSyncExercise(manager: GalaxyWearManager, payload: Payload) {
        val serviceIsRunningRealtimeExercise = SHPApplication.getInstance().mRealtimeExerciseService != null && SHPApplication.getInstance().mRealtimeExerciseService!!.isRealtimeExercise
        if (serviceIsRunningRealtimeExercise) {
            manager.onMessageReceived(payload)
            println(GalaxyWearService::class.java.simpleName + " :: onSyncExercise == onMessageReceived()")
        } else {
            manager.onBackgroundSyncExercise(payload)
            println(GalaxyWearService::class.java.simpleName + " :: onSyncExercise == onSyncExercise()")
        }
    }

    private fun updatePassiveData(data: Payload.Data) {
        try {
            val heartRate = data.heartRate
            // Heart rate is forwarded only when positive. A reading of 0 updates nothing here but
            // is still logged and saved with the record.
            if (heartRate > 0) {
                SHPApplication.getInstance().mWearableManager.onUpdateHeartRate?.invoke(heartRate.toInt())
            }
            val prevStepCount = PreferencesUtil.getWearableStepCount(applicationContext)
            val prevStepCountDate = PreferencesUtil.getWearableStepCountDate(applicationContext)
            val dailyStepCount = data.dailyStepCount
            val dailyStepCountDate = data.createDate
            // Without a createDate, nothing after the heart rate is done: no date or step update
            // and no database write.
            if (dailyStepCountDate == null) {
                return
            }
            // Both dates are compared as integers, so a non-numeric value throws. Like any
            // exception in this method, that ends the update silently in the catch block.
            val dailyStepCountDateValue = dailyStepCountDate.toInt()
            // The stored date only moves forward. For example, stored 11 and incoming 12 updates
            // it, but an incoming 10 or 11 leaves it as it is.
            if (dailyStepCountDateValue > prevStepCountDate.toInt()) {
                PreferencesUtil.setWearableStepCountDate(applicationContext, dailyStepCountDate)
            }
            DeLog.d(
                GalaxyWearService::class.java.simpleName,
                "updatePassiveData ==> prevStepCount:" + prevStepCount + ", dailyStepCount:" + dailyStepCount
            )
            DeLog.d(
                GalaxyWearService::class.java.simpleName,
                "updatePassiveData ==> prevStepCountDate:" + prevStepCountDate + ", dailyStepCountDate:" + dailyStepCountDate
            )
            // The whole passive record is saved with the current device name before the step count
            // is checked, so records with negative step counts are still stored.
            SHPApplication.getInstance().db.wear
                .setWearablePassiveData(data, PreferencesUtil.getDeviceName(applicationContext))
            // A negative daily step count is neither stored nor sent to listeners, while 0 is. A
            // valid count updates preferences, the step callback and the step counter's foreground
            // notification.
            if (dailyStepCount >= 0) {
                PreferencesUtil.setWearableStepCount(applicationContext, dailyStepCount)
                SHPApplication.getInstance().mWearableManager.onUpdateStepCount?.invoke(dailyStepCount)
                SHPApplication.getInstance().stepCounterService?.updateForegroundNotification(false)
            }
            DeLog.logWearable("--------------------------------------------")
            DeLog.logWearable("--------------Wearable Passive--------------")
            DeLog.logWearable("")
            DeLog.logWearable(
                "HEART_RATE:"
                        + heartRate + ", DAILY_STEP_COUNT:"
                        + dailyStepCount + ", DAILY_DISTANCE:"
                        + data.dailyDistance
            )
            DeLog.logWearable("")
            DeLog.logWearable("--------------------------------------------")
            DeLog.logWearable("--------------------------------------------")
        } catch (e: Exception) {
        }
    }
}
