/*
 * Lets the user pick one of three options each for the band's screen time-out, backlight level and
 * vibration strength, and shows the saved choice by selecting the matching button. A tap goes to a
 * companion handler that maps the button id to a value. The handler drops the tap if that row
 * already has a request in flight or the value equals the current one; otherwise it sends the
 * value to the band through SHPBandManager. The row's completion listener saves the value to
 * PreferencesUtil and posts a refresh on success, or shows a toast on failure, then clears the
 * pending value and the busy flag. Current and pending values live in the companion object and are
 * shared by all instances, while busy flags and button lists belong to each fragment.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.TextView
import care.shp.R
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.utils.shp.PreferencesUtil
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener

class BandSettingDisplayFragment : WearableBaseFragment() {

    /**
     * Button order in each list is the index the refresh functions select, so the first entry
     * matches index 0 of the value mapping.
     */
    private val brightButtons = ArrayList<View>()
    private val vibrateButtons = ArrayList<View>()
    private val displayButtons = ArrayList<View>()

    /**
     * Evaluated at construction, so wearableManager must already return an SHPBandManager by
     * then; any other type fails the cast and the fragment cannot be created.
     */
    private val bandManager: SHPBandManager = wearableManager as SHPBandManager

    /**
     * Set just before a request goes to the band and cleared only in the matching listener, so a
     * row accepts no new tap until the band answers.
     */
    private var screenTimeOutBusy = false
    private var backLightBusy = false
    private var vibrateBusy = false

    /**
     * Application context taken in onCreateView, so the listeners can write preferences without
     * holding the fragment's own context.
     */
    private var appContext: Context? = null

    private val displayClickListener = View.OnClickListener {
        onDisplayClick(fragment = this, view = it)
    }

    // Result code 0 means the band accepted the new value
    private val screenTimeOutListener = OnCompleteListener { result, any ->
        if (result == 0) {
            // Writes pendingScreenTimeOut before it is reset to -1 below, so this order keeps the
            // accepted value rather than the reset marker.
            appContext?.let { PreferencesUtil.setScreenTimeOut(it, pendingScreenTimeOut) }
            // Goes through a posted refresh rather than touching views here, so the button update
            // runs on the main thread whichever thread delivers the callback.
            postRefreshScreenTimeOut()
        } else {
            settingActivity?.also {
                it.showToastBandCallback(false)
            }
        }
        pendingScreenTimeOut = -1
        screenTimeOutBusy = false
    }

    private val brightClickListener = View.OnClickListener {
        onBrightClick(fragment = this, view = it)
    }

    private val backLightListener = OnCompleteListener { result, any ->
        if (result == 0) {
            appContext?.let { PreferencesUtil.setBackLightLevel(it, pendingBackLightLevel) }
            postRefreshBackLightLevel()
        } else {
            settingActivity?.also {
                it.showToastBandCallback(false)
            }
        }
        // The busy flag is cleared on both success and failure, so a rejected value unlocks the
        // row for another try.
        pendingBackLightLevel = -1
        backLightBusy = false
    }

    private val vibrateClickListener = View.OnClickListener {
        onVibrateClick(fragment = this, view = it)
    }

    private val vibrateListener = OnCompleteListener { result, any ->
        if (result == 0) {
            appContext?.let { PreferencesUtil.setVibrateStrength(it, pendingVibrateStrength) }
            postRefreshVibrateStrength()
        } else {
            settingActivity?.also {
                it.showToastBandCallback(false)
            }
        }
        pendingVibrateStrength = -1
        vibrateBusy = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        appContext = requireContext().applicationContext
        // Local copy so the null check smart-casts for the calls below.
        val settingActivity = settingActivity
//        init title
        if (settingActivity != null) {
            settingActivity.setTitle(getString(R.string.setting_wearable_display_title))
            settingActivity.setActionBarUnderLine(false)
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_band_settings_display, container, false).also {
            initView(it)
        }
    }

    private fun initView(view: View) {
        // onCreateView can run again on the same instance, so the old lists are emptied to avoid
        // holding views from an earlier layout.
        displayButtons.clear()
        brightButtons.clear()
        vibrateButtons.clear()
        displayButtons.add(view.findViewById<TextView>(R.id.btn_display_1).apply {
            setOnClickListener(displayClickListener)
        })
        displayButtons.add(view.findViewById<TextView>(R.id.btn_display_2).apply {
            setOnClickListener(displayClickListener)
        })
        displayButtons.add(view.findViewById<TextView>(R.id.btn_display_3).apply {
            setOnClickListener(displayClickListener)
        })
        brightButtons.add(view.findViewById<TextView>(R.id.btn_bright_1).apply {
            setOnClickListener(brightClickListener)
        })
        brightButtons.add(view.findViewById<TextView>(R.id.btn_bright_2).apply {
            setOnClickListener(brightClickListener)
        })
        brightButtons.add(view.findViewById<TextView>(R.id.btn_bright_3).apply {
            setOnClickListener(brightClickListener)
        })
        vibrateButtons.add(view.findViewById<TextView>(R.id.btn_vibrate_1).apply {
            setOnClickListener(vibrateClickListener)
        })
        vibrateButtons.add(view.findViewById<TextView>(R.id.btn_vibrate_2).apply {
            setOnClickListener(vibrateClickListener)
        })
        vibrateButtons.add(view.findViewById<TextView>(R.id.btn_vibrate_3).apply {
            setOnClickListener(vibrateClickListener)
        })
        // Selection is set only after all nine buttons are in their lists, since refresh walks the
        // lists by index.
        refresh()
    }

    private fun refresh() {
        postRefreshScreenTimeOut()
        postRefreshBackLightLevel()
        postRefreshVibrateStrength()
    }

    fun postRefreshScreenTimeOut() {
        // Posting defers the refresh to a later main-thread message, so the call from initView
        // runs after onCreateView has returned.
        val handler = Handler(Looper.getMainLooper())
        handler.post { refreshScreenTimeOut(this@BandSettingDisplayFragment) }
    }

    fun postRefreshBackLightLevel() {
        val handler = Handler(Looper.getMainLooper())
        handler.post { refreshBackLightLevel(this@BandSettingDisplayFragment) }
    }

    fun postRefreshVibrateStrength() {
        val handler = Handler(Looper.getMainLooper())
        handler.post { refreshVibrateStrength(this@BandSettingDisplayFragment) }
    }

    companion object {
        /**
         * Takes no arguments; the fragment reads all state from preferences once its view exists.
         */
        fun newInstance(): BandSettingDisplayFragment {
            return BandSettingDisplayFragment()
        }

        /**
         * Holds the last value read from preferences, which the click handler compares against; it
         * stays 0 until the first refresh runs.
         */
        private var currentScreenTimeOut = 0
        private var pendingScreenTimeOut = 0
        private fun refreshScreenTimeOut(fragment: BandSettingDisplayFragment) {
            // Returns without work if the fragment is no longer attached and has no context.
            val context = fragment.context?.applicationContext ?: return
            currentScreenTimeOut = PreferencesUtil.getScreenTimeOut(context)
            // Maps the stored value to a button index, e.g. 5 gives index 1 so only btn_display_2
            // is selected; any other value gives null and leaves the buttons as they were.
            when (currentScreenTimeOut) {
                3 -> 0
                5 -> 1
                10 -> 2
                else -> null
            }?.also { value ->
                for (i in fragment.displayButtons.indices) {
                    fragment.displayButtons[i].let {
                        val textView = it as TextView
                        textView.isSelected = value == i
                    }
                }
            }
        }

        private var currentBackLightLevel = 0
        private var pendingBackLightLevel = 0
        private fun refreshBackLightLevel(fragment: BandSettingDisplayFragment) {
            val context = fragment.context?.applicationContext ?: return
            currentBackLightLevel = PreferencesUtil.getBackLightLevel(context)
            // Same scheme for brightness: stored 3 gives index 1, selecting btn_bright_2; unlisted
            // values change nothing.
            when( currentBackLightLevel) {
                1 -> 0
                3 -> 1
                5 -> 2
                else -> null
            }?.also { value ->
                for (i in fragment.brightButtons.indices) {
                    fragment.brightButtons[i].let {
                        val textView = it as TextView
                        textView.isSelected = value == i
                    }
                }
            }
        }

        /**
         * Starts at -1, so before the first refresh no button index i+1 can match it.
         */
        private var currentVibrateStrength = -1
        private var pendingVibrateStrength = -1
        private fun refreshVibrateStrength(fragment: BandSettingDisplayFragment) {
            val context = fragment.context?.applicationContext ?: return
            currentVibrateStrength = PreferencesUtil.getVibrateStrength(context)
            for (i in fragment.vibrateButtons.indices) {
                fragment.vibrateButtons[i].let {
                    val textView = it as TextView
                    // Strength is stored as 1 to 3 and compared with i+1, so stored 2 selects the
                    // second button; a value outside 1..3 clears every selection in this row.
                    textView.isSelected = currentVibrateStrength == i + 1
                }
            }

        }

        private fun onDisplayClick(fragment: BandSettingDisplayFragment, view: View) {
            // Ignores the tap while a request is in flight, so the shared pending value is not
            // overwritten before the listener reads it.
            if (fragment.screenTimeOutBusy) return
            when(view.id) {
                R.id.btn_display_1-> pendingScreenTimeOut = 3
                R.id.btn_display_2-> pendingScreenTimeOut = 5
                R.id.btn_display_3-> pendingScreenTimeOut = 10
            }
            // Re-tapping the selected option sends nothing: with current 5, btn_display_2 sets
            // pending to 5, which matches, so pending returns to -1 and no request is made.
            if (pendingScreenTimeOut == currentScreenTimeOut) {
                pendingScreenTimeOut = -1
                return
            }
            // Flag is set before the call so any tap arriving before the band answers is rejected.
            fragment.screenTimeOutBusy = true
            fragment.bandManager.setScreenTimeOut(pendingScreenTimeOut, fragment.screenTimeOutListener)
        }

        private fun onBrightClick(fragment: BandSettingDisplayFragment, view: View) {
            if (fragment.backLightBusy) return
            // Starts from -1 so that an id outside the three buttons leaves no earlier value to
            // send.
            pendingBackLightLevel = -1
            when(view.id) {
                R.id.btn_bright_1-> pendingBackLightLevel = 1
                R.id.btn_bright_2-> pendingBackLightLevel = 3
                R.id.btn_bright_3-> pendingBackLightLevel = 5
            }
            if (pendingBackLightLevel == currentBackLightLevel) {
                pendingBackLightLevel = -1
                return
            }
            fragment.backLightBusy = true
            fragment.bandManager.setBackLightLevel(pendingBackLightLevel, fragment.backLightListener)
        }

        private fun onVibrateClick(fragment: BandSettingDisplayFragment, view: View) {
            if (fragment.vibrateBusy) return
            when(view.id) {
                R.id.btn_vibrate_1-> pendingVibrateStrength = 1
                R.id.btn_vibrate_2-> pendingVibrateStrength = 2
                R.id.btn_vibrate_3-> pendingVibrateStrength = 3
            }
            // Matching the current strength sends nothing and resets pending, so the listener is
            // never invoked for a no-op tap.
            if (pendingVibrateStrength == currentVibrateStrength) {
                pendingVibrateStrength = -1
                return
            }
            fragment.vibrateBusy = true
            // The listener for this request is the one that later saves pendingVibrateStrength and
            // clears vibrateBusy.
            fragment.bandManager.setVibratorStrength(pendingVibrateStrength, fragment.vibrateListener)
        }
    }

}
