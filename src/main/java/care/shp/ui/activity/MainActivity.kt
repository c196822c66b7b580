/*
 * Hosts the main screen and routes realtime exercise requests, from the launching intent or from
 * callers, to the top child fragment when it is a PrepareFragment. If that fragment is on top but
 * not yet attached, the request is retried after a delay. If it is not on top, the request is left
 * in two public fields. System back presses go to the top child fragment only when it is a
 * BaseFragment.
 */
package care.shp.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.content.res.Resources
import androidx.activity.addCallback
import care.shp.R
import care.shp.library.util.AppUtil
import care.shp.library.util.DisplayUtil
import care.shp.manager.model.ExerciseItemModel
import care.shp.ui.fragment.BaseFragment
import care.shp.ui.fragment.PrepareFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity(R.layout.activity_main) {

    /**
     * Set together with exerciseItemModel when a request arrives while no PrepareFragment is on
     * top.
     */
    var isRealtimeExerciseWait: Boolean = false
    var exerciseItemModel: ExerciseItemModel? = null

    fun startRealtimeExercise(exerciseItemModel: ExerciseItemModel) {
        // The wake lock is requested on every attempt, retries included.
        AppUtil.wakeLockOn(this)

        // The top child fragment may be absent; the request is then stored below.
        val fragment =
            supportFragmentManager.fragments.lastOrNull()?.childFragmentManager?.fragments
                ?.lastOrNull()
        if (fragment is PrepareFragment) {
            if (fragment.isAttached) {
                fragment.startExercise(true, exerciseItemModel)
            } else {
                // Not attached yet: try again shortly
                Handler(Looper.getMainLooper()).postDelayed({
                    // Each retry repeats the whole lookup after 1000 ms, so if another fragment
                    // has replaced it by then, the request is stored instead.
                    startRealtimeExercise(exerciseItemModel)
                }, 1000)
            }
        } else {
            // Reached when the top child is any other fragment or when no fragment exists at all.
            isRealtimeExerciseWait = true
            this.exerciseItemModel = exerciseItemModel
        }

        println("${this::class.java.simpleName} :: startRealtimeExercise() ==> fragment:$fragment, isRealtimeExerciseWait:$isRealtimeExerciseWait")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a launch with the flag set and a non-null model starts routing; the cast throws if
        // the extra holds another Serializable type.
        if (intent.getBooleanExtra("isRealtimeExercise", false)) {
            val exerciseItemModel = intent.getSerializableExtra("exercise_item_model")

            if (exerciseItemModel != null) {
                startRealtimeExercise(exerciseItemModel as ExerciseItemModel)
            }
        }

        // Reads the height from system resources, not this activity's, and logs it in dp.
        val displayMetrics = Resources.getSystem().displayMetrics
        println(
            "${this::class.java.simpleName} :: Display ==> ${
                DisplayUtil.convertPixelToDp(
                    displayMetrics.heightPixels
                )
            }"
        )

        // Sends system back presses to the override below.
        onBackPressedDispatcher.addCallback {
            onBackPressed()
        }
    }

    /**
     * The override never calls super, so back presses reach fragments only and do not finish the
     * activity.
     */
    override fun onBackPressed() {
        val fragment =
            supportFragmentManager.fragments.lastOrNull()?.childFragmentManager?.fragments
                ?.lastOrNull()

        // Any other top fragment, or none at all, means the press is dropped.
        if (fragment is BaseFragment) {
            supportFragmentManager.fragments.last().childFragmentManager.fragments.last()
                .let { (it as BaseFragment).onHardwareBackPressed() }
        }
    }
}
