/*
 * Shows live workout metrics for the hosting ExerciseActivity, reading heart rate, zone, calories
 * and distance from that activity's view model through LiveData observers tied to the view
 * lifecycle. The host must be an ExerciseActivity, because the fragment casts requireActivity()
 * and reads exerciseId and viewModel from it. Elapsed time, the blanking of fields and ambient
 * icon tinting are not observed; they are pushed in through the public methods, which use the
 * binding and so only work between onCreateView and onDestroyView. The zone observer keeps the
 * last zone in a field so that it vibrates on a change into a zone above 3.
 */
package care.shp.ui.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import care.shp.R
import care.shp.databinding.FragmentExerciseBinding
import care.shp.library.util.AppUtil
import care.shp.manager.ExerciseManager
import care.shp.manager.HealthServicesManager
import care.shp.ui.activity.ExerciseActivity
import care.shp.util.ExerciseUtil
import care.shp.util.formatCalories
import care.shp.util.formatDistanceKm
import care.shp.util.formatElapsedTime
import care.shp.util.formatHeartRate
import dagger.hilt.android.AndroidEntryPoint
import java.time.Duration
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseFragment::class)
class ExerciseFragment : Hilt_ExerciseFragment(R.layout.fragment_exercise) {
    // View Binding
    private var _binding: FragmentExerciseBinding? = null
    /**
     * Non-null accessor over _binding; it throws if used before onCreateView or after
     * onDestroyView clears the field.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var healthServicesManager: HealthServicesManager
    
    /**
     * Assigned in onViewCreated by casting the host activity; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var exerciseActivity: ExerciseActivity

    /**
     * Last zone seen by the zone observer, starting at 0. For example, a first emission of 4
     * differs from 0 and is above 3, so it vibrates; a second 4 matches and does not.
     */
    private var currentZoneValue: Int = 0


    /**
     * Taken from the activity intent extra "isRealtimeExercise", defaulting to false when the
     * extra is absent.
     */
    private var isRealtimeExercise: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentExerciseBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isRealtimeExercise = requireActivity().intent.getBooleanExtra("isRealtimeExercise", false)

        // Initialize exerciseActivity reference
        exerciseActivity = requireActivity() as ExerciseActivity

        // Uses exerciseActivity, so the cast just above must run first.
        binding.imgExerciseIcon.setImageResource(ExerciseUtil.getExerciseIcon(exerciseActivity.exerciseId))

        // Bind the activity's view model data once the view is created
        viewLifecycleOwner.lifecycleScope.launch {
            // The block runs once per view lifecycle; the observers follow the view lifecycle.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                observeViewModelData()
            }
        }
    }
    private fun observeViewModelData() {
        // Observe heart rate
        exerciseActivity.viewModel.heartRate.observe(viewLifecycleOwner) { heartRate: Double? ->
            binding.heartRateText.text = formatHeartRate(heartRate!!)
        }
        // Observe zone
        exerciseActivity.viewModel.zoneValue.observe(viewLifecycleOwner) { zoneValue ->
            binding.heartRateZone.text = "Z$zoneValue"
            // Visibility and colour are read once as the current values of other LiveData when the
            // zone changes, so a change to them alone does not redraw until the next zone
            // emission; missing values fall back to GONE and transparent.
            binding.heartRateZone.visibility = exerciseActivity.viewModel.zoneVisibility.value ?: View.GONE
            binding.heartRateZone.setTextColor(exerciseActivity.viewModel.zoneColor.value ?: Color.Transparent.toArgb())
            // Vibrate when the zone changes to one above 3
            if (zoneValue == null || currentZoneValue != zoneValue) {
                // A drop to zone 3 or lower still updates currentZoneValue, so climbing back from
                // 3 to 4 vibrates again.
                if (zoneValue!! > 3){
                    AppUtil.vibration(requireContext())
                }
            }
            currentZoneValue = zoneValue
        }
        
        // Observe calories
        exerciseActivity.viewModel.calories.observe(viewLifecycleOwner) { calories: Double? ->
            binding.caloriesText.text = formatCalories(calories!!)
        }
        
        // Observe distance
        exerciseActivity.viewModel.distance.observe(viewLifecycleOwner) { distance: Double? ->
            binding.distanceText.text = formatDistanceKm(distance!!)
        }
    }

    fun updateExerciseTime() {
        // Takes the formatted time from ExerciseManager on each call; nothing in this fragment
        // calls it, so the refresh rate is up to the caller.
        binding.elapsedTime.text = ExerciseManager.getExerciseTimeFormatted()
    }

    fun resetDisplayedFields() {
        val empty = getString(R.string.empty_metric)
        binding.heartRateText.text = empty
        binding.caloriesText.text = empty
        binding.distanceText.text = empty
        // The elapsed field is reset by formatting a zero Duration with raw set, not by the
        // empty_metric text used for the other fields.
        binding.elapsedTime.text = formatElapsedTime(Duration.ZERO, raw = true)
    }

    fun setAmbientUiState(isAmbient: Boolean) {
        // Ambient mode tints the three metric icons orange; otherwise the tint is transparent.
        val state = ColorStateList.valueOf(
            if (isAmbient) {
                resources.getColor(R.color.color_orange, null)
            } else {
                resources.getColor(android.R.color.transparent, null)
            }
        )

        binding.heartRateIcon.imageTintList = state
        binding.caloriesIcon.imageTintList = state
        binding.distanceIcon.imageTintList = state
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so keeping the binding would hold the destroyed view
        // hierarchy in memory.
        _binding = null
    }

}
