/*
 * Drives the start, pause, resume and stop controls of an exercise session hosted by
 * ExerciseActivity, reading and writing that activity's flags (isStarted, isCancel,
 * isRealtimeExercise, cachedExerciseState) as shared state. Button taps go through play or
 * stopExercise, which call the bound exercise service from serviceConnection and mirror each
 * action in ExerciseManager. The host feeds state changes into onExerciseState, which updates the
 * labels and the start button's selected flag. pauseExercise and resumeExercise use that flag as a
 * guard, so they only act once a matching state has been delivered. prevState keeps the last state
 * seen, so later calls can tell a session that never began from one that ran and ended.
 */
package care.shp.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.health.services.client.data.ExerciseState
import androidx.lifecycle.lifecycleScope
import care.shp.R
import care.shp.databinding.FragmentExerciseControllerBinding
import care.shp.library.crash.LogUtil
import care.shp.library.util.AppUtil
import care.shp.manager.ExerciseManager
import care.shp.manager.HealthServicesManager
import care.shp.manager.WearableManager
import care.shp.manager.service.ExerciseServiceConnection
import care.shp.ui.activity.ExerciseActivity
import care.shp.ui.activity.MainActivity
import care.shp.ui.activity.SummaryActivity
import care.shp.ui.dialog.LoadingDialog
import care.shp.ui.dialog.WatchAlertDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * serviceConnection comes in through the constructor; the start, pause, resume and stop paths
 * dereference its exerciseService, and checkNotNull throws IllegalStateException while it is still
 * null.
 */
@AndroidEntryPoint(BaseFragment::class)
class ExerciseControllerFragment(
    private val serviceConnection: ExerciseServiceConnection
) : Hilt_ExerciseControllerFragment(R.layout.fragment_exercise_controller) {

    @Inject
    lateinit var healthServicesManager: HealthServicesManager

    private var _binding: FragmentExerciseControllerBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!

    private lateinit var exerciseActivity: ExerciseActivity

    /**
     * Starts at PREPARING, so a first USER_ENDED shows the ready label and a stop before any
     * activity is treated as a cancel.
     */
    private var prevState = ExerciseState.PREPARING

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentExerciseControllerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        exerciseActivity = requireActivity() as ExerciseActivity
        val exerciseName = exerciseActivity.exerciseName.replace("\n", " ")

        // Auto-start path: tracking starts at once and the session is then marked realtime, so the
        // check below takes the wearable branch and startExercise is not called a second time.
        if (exerciseName == "SHP@home" || exerciseActivity.isAutoStart) {     // 자동실행.
            startExercise()
            exerciseActivity.isRealtimeExercise = true
        }

        // A realtime session reaching here only answers the wearable; a non-realtime one records
        // the start time as a millisecond string and starts tracking.
        if (exerciseActivity.isRealtimeExercise) {
            WearableManager.responseAwakeDevice()
        } else {
            exerciseActivity.startExerciseDateTime = System.currentTimeMillis().toString()
            startExercise()
        }

        binding.tvControlTitle.text = exerciseName


        binding.btnStart.setOnClickListener {
            play()
        }

        binding.btnStop.setOnClickListener {
            stopExercise()
        }
    }

    /**
     * 운동 상태에 따른 UI 업데이트
     */
    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    fun onExerciseState(state: ExerciseState) {
        LogUtil.print(this::class.java, "onExerciseState", "current:${state}, prevent:${prevState}")

        binding.btnStart.apply {
            // Selected means running: USER_PAUSED or an ended state gives false and ACTIVE gives
            // true; pauseExercise needs true and resumeExercise needs false.
            isSelected = !state.isEnded() && !state.isPaused()
        }
        binding.tvControlState.text = when (state) {
            ExerciseState.USER_STARTING -> "운동시작"
            ExerciseState.ACTIVE -> {
                binding.tvControlState.setTextColor(
                    resources.getColor(
                        R.color.exercise_state_active,
                        null
                    )
                )
                "진행"
            }

            ExerciseState.USER_PAUSED -> {
                binding.tvStart.text = "다시 시작"
                binding.tvControlState.setTextColor(
                    resources.getColor(
                        R.color.exercise_state_pause,
                        null
                    )
                )
                "일시정지"
            }

            ExerciseState.USER_ENDED -> {
                // Compares against the state before this one: PREPARING then USER_ENDED shows the
                // ready label, while ACTIVE then USER_ENDED shows the ended label and the
                // resume-style start button.
                if (ExerciseState.PREPARING == prevState || ExerciseState.USER_ENDED == prevState) {
                    binding.tvControlState.setTextColor(
                        resources.getColor(
                            R.color.exercise_state_ready,
                            null
                        )
                    )
                    "준비"
                } else {
                    binding.btnStart.setBackgroundResource(R.drawable.selector_btn_start_resume)
                    "운동종료"
                }
            }

            ExerciseState.TERMINATED -> {
                // If this app started the session, the normal stop runs; otherwise the alert about
                // another app using exercise tracking is shown.
                if (exerciseActivity.isStarted) {
                    stopExercise()
                } else {
                    isTrackingExerciseInAnotherApp()
                }
                "Terminated Exercise"
            }

            else -> binding.tvControlState.text
        }

        // Updated only after the when, so every branch above sees the previous state.
        prevState = state
    }


    private fun play() {
        println("exerciseActivity.cachedExerciseState ==> ${exerciseActivity.cachedExerciseState}")
        with(exerciseActivity) {
            // Chooses the action from the host's cached state: ended leads to a resume if a
            // session was started or to a fresh start request, paused leads to a resume, ACTIVE
            // leads to a pause, and any other state, such as PREPARING, does nothing.
            when {
                cachedExerciseState.isEnded() -> {
                    if (isStarted) {
                        resumeExercise()
                    } else {
                        requestStartExercise()
                    }

                }

                cachedExerciseState.isPaused() -> {
                    resumeExercise()
                }

                cachedExerciseState == ExerciseState.ACTIVE -> {
                    pauseExercise()
                }
            }
        }
    }

    private fun requestStartExercise() {
        ExerciseManager.requestStartExercise()
    }


    /**
     * Both dialog callbacks set isCancel before stopping, so stopExercise takes the cancel branch
     * and returns to MainActivity.
     */
    private fun isTrackingExerciseInAnotherApp() {
        WatchAlertDialog(
            requireContext(),
            "다른앱에서 운동기능을 사용중입니다.",
            {
                exerciseActivity.isCancel = true
                stopExercise()
            },
            {
                exerciseActivity.isCancel = true
                stopExercise()
            }
        ).show()
    }

    fun startExercise() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Checked in order: another app tracking leads to a stop or the alert; an exercise
            // already in progress is only marked started; otherwise a new one is started in the
            // service and in ExerciseManager, and the host gets moveTo(1).
            if (healthServicesManager.isTrackingExerciseInAnotherApp()) {
                if (exerciseActivity.isStarted) {
                    stopExercise()
                } else {
                    isTrackingExerciseInAnotherApp()
                }

            } else if (healthServicesManager.isExerciseInProgress()) {
                exerciseActivity.isStarted = true
            } else {
                AppUtil.vibration(requireContext().applicationContext)
                // checkNotNull throws inside the coroutine if the service is not bound yet, so
                // isStarted stays unchanged.
                checkNotNull(serviceConnection.exerciseService) { }.startExercise()
                exerciseActivity.isStarted = true
                ExerciseManager.startExercise(
                    exerciseActivity.isRealtimeExercise,
                    exerciseActivity.exerciseId
                )
                ExerciseManager.startTimeMillis
                exerciseActivity.moveTo(1)
            }
        }

        // These run right after launch, before the checks above finish, so the button shows pause
        // even when the coroutine ends up stopping or alerting.
        binding.tvStart.text = "일시정지"
        binding.btnStart.setBackgroundResource(R.drawable.selector_btn_pause)
    }

    fun resumeExercise() {
        if (binding.btnStart.isSelected) return

        checkNotNull(serviceConnection.exerciseService) { }.run {
            println("request resume Exercise ==> exerciseState:${exerciseState.value}")

            if (exerciseState.value == ExerciseState.USER_PAUSED) {
                // Resolves to the service's resumeExercise, since the run receiver is the closest
                // implicit receiver; only a service in USER_PAUSED is resumed.
                resumeExercise()
                ExerciseManager.resumeExercise()

                AppUtil.vibration(requireActivity())
                binding.tvStart.text = "일시정지"
                binding.btnStart.setBackgroundResource(R.drawable.selector_btn_pause)
            }

            if (exerciseState.value == ExerciseState.TERMINATED) return
        }
    }

    fun pauseExercise() {
        if (binding.btnStart.isSelected.not()) return

        checkNotNull(serviceConnection.exerciseService) { }.run {
            // Calls the service's pauseExercise for the same receiver reason; the paused label is
            // set later by onExerciseState when USER_PAUSED arrives.
            pauseExercise()

            ExerciseManager.pauseExercise()
            AppUtil.vibration(requireActivity())

            binding.btnStart.setBackgroundResource(R.drawable.selector_btn_start_resume)
        }
    }

    fun stopExercise() {
        // Both buttons are disabled first so further taps cannot enter stop again; the catch below
        // does not enable them again.
        binding.btnStart.isEnabled = false
        binding.btnStop.isEnabled = false

        try {
            // A session whose last state is PREPARING or USER_ENDED never ran, so it becomes a
            // cancel and the realtime flag is copied to ExerciseManager.
            if (prevState == ExerciseState.PREPARING || prevState == ExerciseState.USER_ENDED) {
                exerciseActivity.isCancel = true
                ExerciseManager.isRealtimeExercise = exerciseActivity.isRealtimeExercise
                println("${this::class.java.simpleName} :: stopExercise ==> isRealtimeExercise:${exerciseActivity.isRealtimeExercise}")
            }

            // A zero startTimeMillis also counts as a cancel: ExerciseManager cancels,
            // MainActivity is opened and this task is closed.
            if (exerciseActivity.isCancel || ExerciseManager.startTimeMillis == 0L) {
                ExerciseManager.cancelExercise()
                println("${this::class.java.simpleName} :: stopExercise ==> cancelExercise()")

                startActivity(Intent(requireActivity(), MainActivity::class.java))
                requireActivity().finishAndRemoveTask()
            } else {
                LoadingDialog(requireContext()).apply {
                    // The loading dialog is shown from a coroutine on the fragment scope while
                    // ExerciseManager stops and hands the collected data to the callback.
                    this@ExerciseControllerFragment.lifecycleScope.launch {
                        show()
                    }

                    ExerciseManager.stopExercise(
                        requireContext().applicationContext,
                        exerciseActivity.viewModel
                    ) { exerciseData ->
                        requireActivity().runOnUiThread {
                            println("${this@ExerciseControllerFragment::class.java.name} :: stop exercise ==> $exerciseData")
                            // Non-null data opens SummaryActivity with it under exercise_data, and
                            // null runs stopExercise again; either way the dialog is dismissed and
                            // the host task finished.
                            exerciseData?.let { data ->
                                val intent = Intent().apply {
                                    setClass(requireActivity(), SummaryActivity::class.java)
                                    putExtra("exercise_data", data)
                                }
                                startActivity(intent)

                            } ?: run { stopExercise() }

                            dismiss()
                            exerciseActivity.finishAndRemoveTask()
                        }
                    }
                }
            }

            // Runs after either branch, so the service is ended on cancel too; a missing service
            // throws IllegalStateException, which the catch prints, and the vibration below is
            // then skipped.
            serviceConnection.exerciseService?.apply {
                endExercise()
            } ?: run { "Failed to achieve ExerciseService instance".also { throw IllegalStateException(it) } }

            AppUtil.vibration(requireActivity())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setAmbientUiState(isAmbient: Boolean) {
        // In ambient mode both buttons get an orange tint. Otherwise the tint is cleared.
        binding.btnStart.imageTintList =
            when (isAmbient) {
                true -> ColorStateList.valueOf(resources.getColor(R.color.color_orange, null))
                false -> null
            }
        binding.btnStop.imageTintList =
            when (isAmbient) {
                true -> ColorStateList.valueOf(resources.getColor(R.color.color_orange, null))
                false -> null
            }
    }

    override fun onDestroy() {
        println("${this::class.java.simpleName} :: onDestroy() ==> ")
        super.onDestroy()
    }
}
