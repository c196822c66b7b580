/*
 * Routes each payload from the paired device to a handler by its command type, and sends requests
 * and replies back through WearableNetworkManager. The handlers are onAction, onProfile,
 * onExercise and onData. They switch on `payload.command`, and most handlers reply by changing the
 * incoming payload's commandType, code or command and sending that same object back. UI callbacks
 * live in nullable single-slot fields. Each request method stores its callback before sending, so
 * the reply that arrives later through a handler can reach it. Commands that start or accept an
 * exercise are refused while `ExerciseManager.isExercise` is true.
 */
package care.shp.manager

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import care.shp.SHPWearApplication
import care.shp.library.Constants
import care.shp.library.util.AppUtil
import care.shp.library.wearable.MessageCallback
import care.shp.library.wearable.Payload
import care.shp.library.wearable.WearableNetworkManager
import care.shp.manager.model.ExerciseItemModel
import care.shp.manager.repo.DataStoreManager
import care.shp.manager.service.PassiveService
import care.shp.ui.activity.ExerciseActivity
import care.shp.ui.activity.MainActivity
import care.shp.ui.activity.SummaryActivity
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object WearableManager {
    /**
     * Receives exercise commands from onExercise. When it is null, ready and cancel commands are
     * dropped silently, while stop and all other exercise commands are dropped with a log line.
     */
    private var messageCallback: MessageCallback? = null
    /**
     * Each of these callback slots holds one callback only: a new registration replaces the old
     * one, and nothing in this object clears them.
     */
    private var onLaunchApplicationCallback: ((String) -> Unit)? = null
    private var onProfileCallback: ((String) -> Unit)? = null
    private var onFavoriteExerciseCallback: ((String) -> Unit)? = null

    fun setMessageCallback(callback: MessageCallback?) {
        WearableManager.messageCallback = callback
        println("MessageCallback ==> set message callback")
    }

    /**
     * The callback is stored before the request goes out, so a reply routed to the
     * "launch_application" case of onAction can find it.
     */
    fun requestLaunchApplication(onLaunchApplicationCallback: (String) -> Unit) {
        this.onLaunchApplicationCallback = onLaunchApplicationCallback
        this.requestSendMessage(Payload(commandType = Constants.Wearable.REQUEST_ACTION, command = "launch_application"))
    }

    /**
     * Shares its slot with setProfileCallback, so whichever call is made last receives the profile
     * that onProfile handles under "set_profile".
     */
    fun requestUserProfile(onProfileCallback: (String) -> Unit) {
        this.onProfileCallback = onProfileCallback
        this.requestSendMessage(Payload(commandType = Constants.Wearable.REQUEST_PROFILE, command = "get_profile"))
    }

    fun setProfileCallback(onProfileCallback: (String) -> Unit) {
        this.onProfileCallback = onProfileCallback
    }

    /**
     * Takes no callback. A list that arrives as "set_favorite_exercise_list" in onData goes to the
     * callback registered through setFavoriteExerciseCallback.
     */
    fun requestFavoriteExercise() {
        this.requestSendMessage(Payload(commandType = Constants.Wearable.REQUEST_DATA, command = "get_favorite_exercise_list"))
    }

    fun setFavoriteExerciseCallback(onFavoriteExerciseCallback: (String) -> Unit) {
        this.onFavoriteExerciseCallback = onFavoriteExerciseCallback
    }

    /**
     * Sent without a context, so the payload carries no version headers.
     */
    fun responseAwakeDevice() {
        this.requestSendMessage(Payload(commandType = Constants.Wearable.RESPONSE_ACTION, command = "awake_device"))
    }

    /**
     * Commands not listed below are ignored without a reply.
     */
    fun onAction(context: Context, payload: Payload) {
        when (payload.command) {
            "launch_application" -> {
                onLaunchApplicationCallback?.invoke(payload.strJson)
            }

            "awake_device" -> {

                // The wake lock is taken before the exercise check, so it is acquired even when
                // the request is refused.
                AppUtil.wakeLockOn(context)

                if (ExerciseManager.isExercise) {
                    WearableNetworkManager.sendFailMessage(payload, Constants.Wearable.RESPONSE_EXERCISE, Constants.Wearable.ERROR.ERROR_IS_EXERCISE, context)
                    return
                }

                val gson = Gson()
                // Gson throws JsonSyntaxException out of onAction if strJson is malformed.
                val exerciseItemModel =
                    gson.fromJson(payload.strJson, ExerciseItemModel::class.java)

                val activity = SHPWearApplication.instance.getCurrentActivity()
                if (activity != null) {
                    println("${activity.javaClass.simpleName} :: AWAKE DEVICE ==> strJson:${payload.strJson}, activity:$activity, state ${SHPWearApplication.instance.isForeground}")
                    // When the app is in the background, MainActivity is launched and the branch
                    // below still runs, so a backgrounded MainActivity can be both relaunched and
                    // told to start the exercise.
                    if(!SHPWearApplication.instance.isForeground){
                        runWearApplication(context, exerciseItemModel)
                    }

                    if (activity is MainActivity) {
                        println("${activity.javaClass.simpleName} :: this is IntroActivity ==> isDestroyed:${activity.isDestroyed}, isRunning:${activity.isRunning}")
                        activity.startRealtimeExercise(exerciseItemModel)
                    } else {
                        // Summary and exercise screens are finished so that MainActivity can
                        // become the current activity. Any other activity type is left open.
                        if (activity is SummaryActivity || activity is ExerciseActivity) {
                            activity.finishAndRemoveTask()
                        }

                        // The one-second delay lets the finish take effect before the current
                        // activity is read again. For example, if ExerciseActivity is finished and
                        // MainActivity is current after one second, the exercise starts there; if
                        // no activity remains, the value is null and the app is relaunched.
                        Handler(Looper.getMainLooper()).postDelayed({
                            val currentActivity = SHPWearApplication.instance.getCurrentActivity()

                            if (currentActivity is MainActivity) {
                                currentActivity.startRealtimeExercise(exerciseItemModel)
                                println("${activity.javaClass.simpleName} :: this is not IntroActivity But current, current:${currentActivity}")
                            } else if (currentActivity is ExerciseActivity) {
                                // If an ExerciseActivity is still current after the delay, it gets
                                // the new model instead of a restart.
                                currentActivity.updateExerciseItemModel(exerciseItemModel)
                            } else if (currentActivity is SummaryActivity || currentActivity == null) {
                                // Uses the captured activity's applicationContext, since that
                                // activity may be finished by now. Any other current activity type
                                // leads to no action.
                                runWearApplication(activity.applicationContext, exerciseItemModel)
                                println("${activity.javaClass.simpleName} :: this is not IntroActivity, current:${currentActivity}")
                            }
                        }, 1000)
                    }
                } else {
                    // No tracked activity means no UI exists, so MainActivity is started directly.
                    runWearApplication(context, exerciseItemModel)
                }
            }

            "passive_service_check" -> {
                // Starts the service only if it is not already running, so an existing service
                // does not get a second start request.
                if (!AppUtil.isServiceRunning(context, PassiveService::class.java)) {
                    val intent = Intent(context, PassiveService::class.java)
                    context.startService(intent)
                }
            }

            "start_play_store" -> {
                // The market: scheme is tried first, and the https store page is the fallback if
                // no app handles it. NEW_TASK is required because the context may not be an
                // Activity.
                try {
                    val intent =
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=${context.packageName}")
                        )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }

            }

            "connection_state" -> {
                // Echoes the same payload back as an action response. The error code is set only
                // during an exercise; otherwise the payload keeps whatever code it arrived with.
                payload.commandType = Constants.Wearable.RESPONSE_ACTION
                if (ExerciseManager.isExercise) {
                    payload.code = Constants.Wearable.ERROR.ERROR_IS_EXERCISE
                }
                // Passing the context makes the reply carry the watch app's version headers.
                this.requestSendMessage(context, payload)
            }
        }
    }

    /**
     * putExtra only compiles here if ExerciseItemModel is Serializable or Parcelable. NEW_TASK
     * allows starting from a non-Activity context such as a service.
     */
    private fun runWearApplication(context: Context, exerciseItemModel: ExerciseItemModel) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("isRealtimeExercise", true)
        intent.putExtra("exercise_item_model", exerciseItemModel)
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        println("${intent.javaClass.simpleName} handleMessageEvent() ==> isRealtimeExercise:true")
        context.startActivity(intent)
    }

    /**
     * Handles only "set_profile". It stores the profile first, then notifies the callback, then
     * echoes the payload back as a profile response with version headers.
     */
    fun onProfile(context: Context, payload: Payload) {
        when (payload.command) {
            "set_profile" -> {
                DataStoreManager.setProfile(context, payload.strJson)
                onProfileCallback?.invoke(payload.strJson)

                payload.commandType = Constants.Wearable.RESPONSE_PROFILE
                requestSendMessage(context, payload)
            }
        }
    }

    /**
     * Takes no context, so every reply sent from here goes out without version headers.
     */
    fun onExercise(payload: Payload) {
        when (payload.command) {
            "ready_exercise" -> {
                val activity = SHPWearApplication.instance.getCurrentActivity()
                println("${this.javaClass.simpleName} :: onExercise ==> currentActivity:${activity}")
                if (ExerciseManager.isExercise) {
                    // 운동 중일 때,
                    WearableNetworkManager.sendFailMessage(payload, Constants.Wearable.RESPONSE_EXERCISE, Constants.Wearable.ERROR.ERROR_IS_EXERCISE)
                    return
                } else {
                    // A ready request is passed to the UI only when ExerciseActivity is in front.
                    // Otherwise the payload goes back unchanged except for a still-loading code,
                    // so the sender can try again.
                    if (activity is ExerciseActivity) {
                        messageCallback?.onMessageReceived(payload)
                    } else {
                        payload.code = Constants.Wearable.ERROR.ERROR_EXERCISE_STILL_LOADING
                        requestSendMessage(payload)
                    }
                }
            }

            "cancel_exercise" -> {
                messageCallback?.onMessageReceived(payload)
                // The acknowledgement is a new payload that carries only RESPONSE_EXERCISE and the
                // command, not the incoming data.
                responseMessage(payload.command)
            }

            "stop_exercise" -> {
                // The same command name works in both directions. As a RESPONSE_EXERCISE it
                // acknowledges a sent record, whose key is in strJson and logged as the start
                // time, and the local copy is deleted. Otherwise it is a stop request for the UI.
                if (Constants.Wearable.RESPONSE_EXERCISE == payload.commandType) {
                    val applicationContext = SHPWearApplication.instance.applicationContext
                    // If the application context is null, the deletion is skipped without any
                    // reply.
                    if (applicationContext != null) {
                        println("${this.javaClass.simpleName} :: RESPONSE_EXERCISE ==> startTime:${payload.strJson}")
                        ExerciseManager.deleteExerciseData(applicationContext, payload.strJson)
                    }
                } else {
                    // The elvis branch runs only when messageCallback is null, because
                    // onMessageReceived returns Unit.
                    messageCallback?.onMessageReceived(payload)
                        ?: println("MessageCallback ==> no message callback")
                }
            }

            else -> {
                messageCallback?.onMessageReceived(payload)
                    ?: println("MessageCallback ==> no message callback")
            }
        }
    }

    fun onData(context: Context, payload: Payload) {
        println("onData :: ${payload.command} ==> ${payload.strJson}")
        when (payload.command) {
            "get_exercise_log_list" -> CoroutineScope(Dispatchers.IO).launch {
                ExerciseManager.getAllLocalExerciseData(context, callback = {
                    val gson = Gson()
                    payload.strJson = gson.toJson(it)
                    ExerciseManager.sendExerciseData(payload, payload.command)
                })
            }

            "sync_exercise_data" -> {
                ExerciseManager.syncExercise(context)
            }

            "sync_exercise_data_response" -> {
                println("${this.javaClass.simpleName} :: RESPONSE_EXERCISE ==> startTime:${payload.strJson}")
                // Acknowledgement of synced data: the record identified by strJson is removed from
                // local storage.
                ExerciseManager.deleteExerciseData(context, payload.strJson)
            }

            "get_version" -> {
                // The reply needs no body, because requestSendMessage adds the version headers
                // when it has a context.
                this.requestSendMessage(context, payload)
            }

            "set_favorite_exercise_list" -> {
                println("${this.javaClass.simpleName} :: ${payload.command} ==> ${payload.strJson}")
                DataStoreManager.setFavoriteExercise(context, payload.strJson)

                // The command is renamed before the reply so the sender sees a response. strJson
                // is unchanged, so the callback gets the same list that was stored.
                payload.command = "set_favorite_exercise_list_response"
                this.requestSendMessage(context, payload)

                onFavoriteExerciseCallback?.invoke(payload.strJson)
            }
        }
    }

    private fun requestSendMessage(payload: Payload) {
        this.requestSendMessage(null, payload)
    }

    /**
     * Version headers are added only when a context is given. The context-less path sends the
     * payload exactly as it is.
     */
    private fun requestSendMessage(context: Context?, payload: Payload) {
        if (context == null) {
            WearableNetworkManager.sendMessage(payload.asDataMap())
        } else {
            payload.header.put("versionCode", AppUtil.getLocalAppVersionCode(context))
            payload.header.put("versionName", AppUtil.getLocalAppVersionName(context))
            WearableNetworkManager.sendMessage(context, payload.asDataMap());
        }
    }

    private fun responseMessage(command: String) {
        // Uses the context-less send, so this acknowledgement also carries no version headers.
        WearableNetworkManager.sendMessage(Payload(Constants.Wearable.RESPONSE_EXERCISE, command).asDataMap())
    }
}
