/*
 * Hosts a two-page watch exercise screen: a controller page at position 0 and a metrics page at 1,
 * which an inner pager adapter records by position so the activity can call them. onCreate loads
 * the launch extras into the view model and binds the exercise service. Once the service connects,
 * a handler drives the UI, and state changes start or stop a chronometer loop. Ambient callbacks
 * pass through the view model back to an inner handler, and while ambient an exact alarm broadcast
 * redraws the screen once a second. Messages from the phone become start, pause, resume or stop
 * calls on the controller page.
 */
package care.shp.ui.activity

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.view.ViewConfigurationCompat
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.health.services.client.data.ExerciseState
import androidx.health.services.client.data.LocationAvailability
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import androidx.wear.ambient.AmbientModeSupport
import care.shp.R
import care.shp.getDataStore
import care.shp.databinding.ActivityExerciseBinding
import care.shp.library.Constants
import care.shp.library.crash.LogUtil
import care.shp.library.util.IntentUtil
import care.shp.library.util.PermissionUtil
import care.shp.library.wearable.MessageCallback
import care.shp.library.wearable.Payload
import care.shp.library.wearable.WearableNetworkManager
import care.shp.manager.ExerciseManager
import care.shp.manager.WearableManager
import care.shp.manager.model.ExerciseItemModel
import care.shp.manager.service.ActiveDurationUpdate
import care.shp.manager.service.ExerciseService
import care.shp.manager.service.ExerciseServiceConnection
import care.shp.ui.fragment.ExerciseControllerFragment
import care.shp.ui.fragment.ExerciseFragment
import care.shp.ui.viewmodel.AmbientEvent
import care.shp.ui.viewmodel.ExerciseViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

@AndroidEntryPoint(BaseActivity::class)
class ExerciseActivity : Hilt_ExerciseActivity(R.layout.activity_exercise),
    AmbientModeSupport.AmbientCallbackProvider {

    /**
     * Backing reference for the view binding. It is set in onCreate and cleared in onDestroy, so
     * reading binding after onDestroy throws a NullPointerException.
     */
    private var _binding: ActivityExerciseBinding? = null
    private val binding: ActivityExerciseBinding
        get() = _binding!!

    val viewModel: ExerciseViewModel by viewModels()

    /**
     * Guards bindViewsToService: while this job is non-null, later calls return without launching
     * a second collector.
     */
    private var uiBindingJob: Job? = null
    /**
     * Non-null only while the chronometer loop runs. startChronometer checks it to avoid a second
     * loop, and stopChronometer resets it to null.
     */
    private var chronicTickJob: Job? = null

    /**
     * One second, the period that refreshDisplayAndSetNextUpdate aligns the ambient alarm to.
     */
    private val AMBIENT_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1)

    private lateinit var ambientUpdateAlarmManager: AlarmManager
    private lateinit var ambientUpdatePendingIntent: PendingIntent
    private lateinit var ambientUpdateBroadcastReceiver: BroadcastReceiver

    private lateinit var ambientController: AmbientModeSupport.AmbientController

    internal lateinit var ambientModeHandler: AmbientModeHandler

    /**
     * Pager position saved when ambient mode starts. The rotary listener uses its own local of the
     * same name.
     */
    private var currentItemIndex = 0
    var isAmbient = false

    var isStarted = false
    var isCancel = false

    /**
     * Latest duration snapshot copied from the service by performOneTimeUiUpdate.
     */
    internal var activeDurationUpdate = ActiveDurationUpdate()

    var serviceConnection = ExerciseServiceConnection()

    var isRealtimeExercise = false
    /**
     * These lateinit fields are filled by the exerciseInfo observer, and reading them before it
     * first runs throws UninitializedPropertyAccessException.
     */
    lateinit var exerciseId: String
    var isAutoStart = false

    lateinit var exerciseName: String

    /**
     * Starts as USER_ENDED, an ended state, so the first non-ended state passed to
     * updateExerciseStatus resets the metrics page.
     */
    var cachedExerciseState: ExerciseState = ExerciseState.USER_ENDED
    /**
     * Start identifier taken from the phone's start_exercise message. Empty means none is
     * recorded, which turns off the identifier check in the wearable callback.
     */
    var startExerciseDateTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the slide animation applies to this activity's entry.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        super.onCreate(savedInstanceState)

        _binding = ActivityExerciseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // LiveData delivers to this observer only once the activity is at least STARTED, so the
        // fields below are filled after onCreate returns.
        viewModel.exerciseInfo.observe(this) {
            isRealtimeExercise = it.isRealtimeExercise
            exerciseId = it.exerciseId
            exerciseName = it.exerciseName
            isAutoStart = it.isAutoStart
            LogUtil.print(this::class.java, "onCreate", "isRealtimeExercise:$isRealtimeExercise, exerciseName:$exerciseName")
        }

        // Missing extras fall back to fixed defaults, so the view model gets a complete model even
        // when the launch intent carries none.
        val isRealtimeExercise = intent.getBooleanExtra("isRealtimeExercise", false)
        val exerciseId = intent.getStringExtra("exerciseId") ?: "EH0211"
        val exerciseName = intent.getStringExtra("exerciseName") ?: "Running"
        val isAutoStart = intent.getBooleanExtra("isAutoStart", false)
        viewModel.updateExerciseItemModel(
            isRealtimeExercise = isRealtimeExercise,
            exerciseId = exerciseId,
            exerciseName = exerciseName,
            isAutoStart = isAutoStart
        )

        // Binds with the application context. The service is unbound and stopped explicitly in onDestroy.
        ExerciseService.bindService(applicationContext, serviceConnection)

        bindViewsToService()
        setWearableCallback()

        // The pending intent and receiver below form a self-rescheduling loop: an alarm broadcasts
        // ACTION_AMBIENT_UPDATE, and the receiver redraws and sets the next alarm. Request code 0
        // with FLAG_UPDATE_CURRENT makes every use refer to the same pending intent, so setting or
        // cancelling acts on one alarm.
        ambientUpdateAlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val ambientUpdateIntent = Intent(ACTION_AMBIENT_UPDATE)
        ambientUpdatePendingIntent =
            PendingIntent.getBroadcast(this, 0, ambientUpdateIntent, IntentUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT))

        ambientUpdateBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                refreshDisplayAndSetNextUpdate()
            }
        }

        ambientModeHandler = AmbientModeHandler()

        // Attaching makes the support library ask getAmbientCallback for the object that receives
        // enter, update and exit.
        ambientController = AmbientModeSupport.attach(this)

        // Collection stops when the activity drops below STARTED and restarts on return, so
        // ambient events are handled only while visible.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Forwards ambient events from the view model to the handler.
                viewModel.ambientEventFlow.collect {
                    ambientModeHandler.onAmbientEvent(it)
                }
            }
        }

        // Routes system back to the overridden onBackPressed, which switches pages instead of
        // finishing.
        onBackPressedDispatcher.addCallback {
            onBackPressed()
        }
        // Uses the local value read from the intent, since the exerciseInfo observer has not run
        // yet.
        initView(isRealtimeExercise)
    }

    fun updateExerciseItemModel(exerciseItemModel: ExerciseItemModel) {
        // Always marks the exercise as realtime, whatever the current value.
        viewModel.updateExerciseItemModel(isRealtimeExercise = true, exerciseId = exerciseItemModel.exrcsId, exerciseName = exerciseItemModel.exrcsNm)
    }

    /**
     * Returns false when the device lacks GPS hardware or when any entry of REQUIRED_PERMISSIONS
     * is not granted, and true otherwise. The log text refers to location callback registration.
     */
    private fun checkPermissions(): Boolean {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            LogUtil.print(
                this::class.java,
                "registerLocationCallback()",
                "setLocationCallback fail ==> reason:no gps"
            )
            return false
        }

        val permissionResult = PermissionUtil.checkEachPermission(this, REQUIRED_PERMISSIONS)

        if (permissionResult.contains(false)) {
            LogUtil.print(
                this::class.java,
                "registerLocationCallback()",
                "setLocationCallback fail ==> reason:no permission"
            )
            return false
        }
        return true
    }

    /**
     * Binds the UI's views ([ExerciseFragment], [ExerciseControllerFragment]) to the service's
     * flows. Re-registers the UI bindings if the service connection changes.
     */
    private fun bindViewsToService() {
        if (uiBindingJob != null) {
            return
        }

        uiBindingJob = lifecycleScope.launch {
            serviceConnection.repeatWhenConnected { service ->
                ServiceConnectedHandler(this@ExerciseActivity)(this, service)
            }
        }
    }

    /**
     * Updated the UI to reflect the new [ExerciseState].
     *
     * The [ExerciseControllerFragment] and [ExerciseFragment] (only in a start or end state) are
     * also updated to reflect the current user flow.
     */
    internal fun updateExerciseStatus(exerciseState: ExerciseState) {
        val controlFragment = getControlFragment()
        controlFragment?.onExerciseState(exerciseState)

        // Example: the cache holds USER_ENDED and ACTIVE arrives, so the old metrics are cleared
        // before the new exercise shows.
        if (cachedExerciseState.isEnded && !exerciseState.isEnded) {
            // On a previously completed exercise, a new exercise has begun. Display the new
            // exercise metrics without the previous states (state, heart rate).
            getExerciseFragment()?.resetDisplayedFields()
        }

        // fragmentList stays empty until the pager creates a page. Until then the state is not
        // cached, so the reset check above runs again on the next call.
        if (getAdapter().fragmentList.isNotEmpty()) {
            // Only update the state when the UI's ready.
            if (exerciseState == ExerciseState.ACTIVE) {
                startChronometer()
            } else {
                stopChronometer()
            }
            cachedExerciseState = exerciseState
        }
    }

    private fun initView(isRealtimeExercise: Boolean) {
        // Rotary input moves the pager one page per scroll event.
        binding.scrollview.setOnGenericMotionListener { _, event ->
            println("motion event ==> source:${event.source}, action:${event.action}")
            // Only rotary scroll events are handled; other motion events pass through untouched.
            if (event.action == MotionEvent.ACTION_SCROLL && event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
                // Negated so that a positive deltaDistance moves to the next page. A zero delta
                // takes the else branch.
                val delta = -event.getAxisValue(MotionEvent.AXIS_SCROLL)
                val deltaDistance = delta * ViewConfigurationCompat.getScaledVerticalScrollFactor(
                    ViewConfiguration.get(this),
                    this
                )

                val totalItemCount = binding.exerciseViewPager.adapter?.itemCount ?: 0
                var currentItemIndex = binding.exerciseViewPager.currentItem
                when {
                    // Example with two pages: at index 0 a positive scroll makes the local copy 1,
                    // which is below 2, so the pager advances. At index 0 a negative scroll gives
                    // -1, so the pager stays.
                    deltaDistance > 0 -> if (++currentItemIndex < totalItemCount) {
                        binding.exerciseViewPager.currentItem++
                    }

                    else -> if (--currentItemIndex >= 0) {
                        binding.exerciseViewPager.currentItem--
                    }
                }
            }

            // Returning false leaves the event unconsumed for other handlers.
            return@setOnGenericMotionListener false
        }

        println("initView ==> isRealtimeExercise:$isRealtimeExercise")

        binding.exerciseViewPager.let { pager ->
            val pagerAdapter = ExercisePagerAdapter(this)

            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Updates the current position in the page indicator.
                    binding.pageIndicator.setCurrent(position)
                }
            })

            pager.adapter = pagerAdapter

            // Stores the realtime flag through the datastore inside a coroutine, since edit is a
            // suspend call.
            lifecycleScope.launch {
                val dataStore = this@ExerciseActivity.getDataStore()
                dataStore.edit(SettingsConstants.editPreferences(isRealtimeExercise, this))
            }
        }
    }

    internal fun updatePrepareLocationStatus(locationAvailability: LocationAvailability) {
        // Acquiring or acquired availability maps to true, and any other value maps to the
        // gps_unavailable string resource.
        val locationStatus =
            when (locationAvailability) {
                LocationAvailability.ACQUIRED_TETHERED,
                LocationAvailability.ACQUIRED_UNTETHERED,
                LocationAvailability.ACQUIRING -> {
                    true
                }

                else ->
                    R.string.gps_unavailable
            }
        println("updatePrepareLocationStatus:$locationStatus, $locationAvailability")
    }

    // Capture the stem buttons on the side of the watch.
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        println("onKeyUp ==> keyCode:$keyCode, event:$event")
        when (keyCode) {
            // Any stem button forwards a key press to the view model and consumes the event. Other
            // keys go to the default handling.
            KeyEvent.KEYCODE_STEM_PRIMARY,
            KeyEvent.KEYCODE_STEM_1,
            KeyEvent.KEYCODE_STEM_2,
            KeyEvent.KEYCODE_STEM_3 -> {
                viewModel.sendKeyPress()
                return true
            }
        }

        return super.onKeyUp(keyCode, event)
    }

    override fun onResume() {
        super.onResume()

        checkPermissions()

        val ambientUpdateFilter = IntentFilter(ACTION_AMBIENT_UPDATE)
        // The overload that takes a receiver export flag exists from API 33 on; older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ambientUpdateBroadcastReceiver, ambientUpdateFilter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(ambientUpdateBroadcastReceiver, ambientUpdateFilter)
        }

        lifecycleScope.launch {
            WearableNetworkManager.init(this@ExerciseActivity, "app_capability", "/app_capability_path")
        }
    }

    override fun onPause() {
        super.onPause()
        // Undoes the registration from onResume and cancels any pending ambient alarm, so no
        // refresh fires while paused.
        unregisterReceiver(ambientUpdateBroadcastReceiver)
        ambientUpdateAlarmManager.cancel(ambientUpdatePendingIntent)

        WearableNetworkManager.unregisterCallback()
    }

    override fun onBackPressed() {
        val currentItem = binding.exerciseViewPager.currentItem
        // Toggles pages: page 0 goes to 1 and any other page goes to 0, so back never leaves the
        // activity from here.
        binding.exerciseViewPager.setCurrentItem(
            when (currentItem) {
                0 -> 1
                else -> 0
            },
        )
    }

    override fun onDestroy() {
        _binding = null
        // Unbinds through the application context because the binding was made there, then sends a
        // stop request for the service.
        applicationContext.unbindService(serviceConnection)
        stopService(Intent(this, ExerciseService::class.java))
        super.onDestroy()
    }

    fun moveTo(page: Int) {
        binding.exerciseViewPager.setCurrentItem(page, true)
    }

    /**
     * Returns a new callback object on each call.
     */
    override fun getAmbientCallback(): AmbientModeSupport.AmbientCallback = AmbientModeCallback()

    /**
     * Performs a one time update of the chronometer from the service's current duration.
     */
    fun performOneTimeUiUpdate() {
        // Copies the service's latest duration value into activeDurationUpdate before redrawing.
        // It throws IllegalStateException through error when no service is connected.
        serviceConnection.exerciseService?.run {
            activeDurationUpdate = exerciseDurationUpdate.value
            updateChronometer()
        } ?: error("Failed to achieve ExerciseService instance")
    }

    fun getControlFragment(): ExerciseControllerFragment? = getFragment(0)

    fun getExerciseFragment(): ExerciseFragment? = getFragment(1)

    /**
     * Fragments are kept in fragmentList by position as the pager creates them, so a page that has not
     * been created yet gives null. Position 0 is the controller and 1 is the exercise page. The cast is
     * unchecked.
     */
    private fun <T> getFragment(position: Int): T? =
        when (getAdapter().fragmentList.containsKey(position)) {
            // The cast is unchecked, so a wrong type argument fails only when the caller uses the
            // result.
            true -> getAdapter().fragmentList[position] as T
            false -> null
        }

    private fun getAdapter(): ExercisePagerAdapter =
        binding.exerciseViewPager.adapter as ExercisePagerAdapter

    private inner class ExercisePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

        /**
         * Maps each position to the fragment most recently created for it; a recreation replaces
         * the entry.
         */
        val fragmentList = HashMap<Int, Fragment>()

        /**
         * Fixed at two pages, which onBackPressed and the rotary handler rely on.
         */
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            return getFragment(position)
        }

        fun getFragment(position: Int): Fragment {
            val fragment = when (position) {
                0 -> {
                    // Position 0 gets the controller, built with the service connection, and every
                    // other position gets the metrics fragment.
                    ExerciseControllerFragment(serviceConnection)
                }
                else -> ExerciseFragment()
            }
            fragmentList[position] = fragment
            return fragment
        }
    }

    private fun startChronometer() {
        if (chronicTickJob == null) {
            LogUtil.print(this::class.java, "startChronometer")
            // repeatOnLifecycle suspends the loop below STARTED and restarts it on return. At 200
            // ms per tick, the elapsed time is redrawn five times a second while the exercise is
            // active.
            chronicTickJob = lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    while (true) {
                        updateChronometer()
                        delay(CHRONIC_TICK_MS)
                    }
                }
            }
        }
    }

    private fun stopChronometer() {
        chronicTickJob?.cancel()
        chronicTickJob = null
    }

    /**
     * Does nothing when the metrics page has not been created yet.
     */
    internal fun updateChronometer() {
        val exerciseFragment = getExerciseFragment()
        exerciseFragment?.updateExerciseTime()
    }

    inner class AmbientModeHandler {
        internal fun onAmbientEvent(event: AmbientEvent) {
            when (event) {
                is AmbientEvent.Enter -> onEnterAmbient()
                is AmbientEvent.Exit -> onExitAmbient()
                is AmbientEvent.Update -> onUpdateAmbient()
            }
        }

        private fun onEnterAmbient() {
            // Records the current page, then switches both fragments to their ambient look and
            // draws the duration once.
            currentItemIndex = binding.exerciseViewPager.currentItem
            getControlFragment()?.setAmbientUiState(true)
            getExerciseFragment()?.setAmbientUiState(true)
            performOneTimeUiUpdate()
            println("${this::class.java.simpleName} : onEnterAmbient() ==> current index:$currentItemIndex")
        }

        private fun onExitAmbient() {
            // Takes the service's current state if one is connected, else keeps the cached one, so
            // the controller shows any state reached while ambient.
            cachedExerciseState = serviceConnection.exerciseService?.exerciseState?.value ?: cachedExerciseState
            getControlFragment()?.onExerciseState(cachedExerciseState)
            getExerciseFragment()?.setAmbientUiState(false)
            performOneTimeUiUpdate()
            // Has no effect while uiBindingJob is still set.
            bindViewsToService()
        }

        private fun onUpdateAmbient() {
            performOneTimeUiUpdate()
        }
    }


    /**
     * Inner class for receiving ambient mode state callbacks.
     */
    inner class AmbientModeCallback : AmbientModeSupport.AmbientCallback() {
        /**
         * Prepares the UI for ambient mode.
         */
        override fun onEnterAmbient(ambientDetails: Bundle) {
            // The flag gates refreshDisplayAndSetNextUpdate. Events go through the view model flow
            // rather than straight to the handler.
            isAmbient = true
            viewModel.sendAmbientEvent(AmbientEvent.Enter(ambientDetails))
            println("${javaClass.name} :: onEnterAmbient()")
        }

        /**
         * Updates the display in ambient mode on the standard interval.
         */
        override fun onUpdateAmbient() {
            viewModel.sendAmbientEvent(AmbientEvent.Update)
            println("${javaClass.name} :: onUpdateAmbient()")
        }

        /**
         * Restores the UI to active (non-ambient) mode.
         */
        override fun onExitAmbient() {
            isAmbient = false
            viewModel.sendAmbientEvent(AmbientEvent.Exit)
            println("${javaClass.name} :: onExitAmbient()")
        }
    }

    /**
     * Example: at timeMillis 12,345 the delay is 1,000 - 345 = 655, so the next alarm fires at
     * 13,000, on the next whole second. An exact multiple waits a full second. When not ambient,
     * no alarm is set and the loop ends.
     */
    private fun refreshDisplayAndSetNextUpdate() {
        val timeMillis = System.currentTimeMillis()
        if (isAmbient) {
            performOneTimeUiUpdate()
            val delayMs = AMBIENT_INTERVAL_MS - timeMillis % AMBIENT_INTERVAL_MS
            val timeToTrigger = timeMillis + delayMs
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API 31 on, an exact alarm is set only when the app may schedule exact
                // alarms; otherwise nothing is scheduled and the loop stops.
                if (ambientUpdateAlarmManager.canScheduleExactAlarms()) {
                    ambientUpdateAlarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        timeToTrigger,
                        ambientUpdatePendingIntent
                    )
                }
            } else {
                ambientUpdateAlarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    timeToTrigger,
                    ambientUpdatePendingIntent
                )
            }
        }
    }

    private fun setWearableCallback() {
        WearableManager.setMessageCallback(object: MessageCallback {
            override fun onMessageReceived(payload: Payload) {
                // The return below exits onMessageReceived as a whole, since let is inline.
                payload?.let {
                    println("${javaClass.simpleName} :: onMessageReceived ==> destroyed${isDestroyed}")
                    LogUtil.print(this::class.java, "onMessageReceived", "WearableCallback ==> command:${payload.command}")
                    LogUtil.print(this::class.java, "onMessageReceived", "WearableCallback ==> exerciseId:${payload.strJson}, startExerciseDateTime:$startExerciseDateTime")
                    // Example: after start_exercise with strJson A, a pause carrying B is dropped.
                    // Ready and cancel pass regardless, as does every command while no start is
                    // recorded.
                    if (payload.command != "ready_exercise" &&
                        payload.command != "cancel_exercise" &&
                        startExerciseDateTime.isNotEmpty() &&
                        startExerciseDateTime != payload.strJson) {
                        LogUtil.print(this::class.java, "onMessageReceived","exercise id is different.")
                        return
                    }
                    // Only messages of the exercise request type are acted on.
                    if (payload.commandType == Constants.Wearable.REQUEST_EXERCISE) {
                        when (payload.command) {
                            "stop_exercise",
                            "cancel_exercise" -> {
                                // Stop and cancel share one path, and isCancel records which one
                                // it was. Clearing the start identifier lets the next start
                                // through the check above.
                                isCancel = "cancel_exercise" == payload.command
                                getControlFragment()?.stopExercise()
                                startExerciseDateTime = ""
                            }
                            "ready_exercise" -> {
                                ExerciseManager.readyExercise()
                            }
                            "start_exercise" -> {
                                // A start is ignored once started, and pause and resume are
                                // ignored until then.
                                if (!isStarted) {
                                    startExerciseDateTime = payload.strJson
                                    getControlFragment()?.startExercise()
                                }
                            }
                            "resume_exercise" -> {
                                if (isStarted) {
                                    getControlFragment()?.resumeExercise()
                                }
                            }
                            "pause_exercise" -> {
                                if (isStarted) {
                                    getControlFragment()?.pauseExercise()
                                }
                            }
                            "error_phone_is_still_loading_gps" -> {
                                // Shows a short toast for this phone-side error.
                                Toast.makeText(this@ExerciseActivity, "GPS 로딩중입니다.", Toast.LENGTH_SHORT).show()
                            }
                            else -> {}
                        }
                    }
                }
            }
        })

    }

    private companion object {
        const val ACTION_AMBIENT_UPDATE: String = "action_ambient_update"
        /**
         * Chronometer period in milliseconds.
         */
        const val CHRONIC_TICK_MS: Long = 200
    }
}
