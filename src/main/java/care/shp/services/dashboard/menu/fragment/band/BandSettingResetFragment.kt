/*
 * Resets the connected band from a settings screen. A tap on the reset button asks the band
 * manager to reset the device. The band's reply decides whether the screen moves on to
 * reconnection or shows a failure toast. That reply is posted to the main thread before any
 * fragment or activity state is touched.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup

import care.shp.R
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.AppUtil

class BandSettingResetFragment : WearableBaseFragment() {

    companion object {
        fun newInstance(): BandSettingResetFragment {
            return BandSettingResetFragment()
        }
    }

    /**
     * Held as a field so that one listener instance is attached to the button in onCreateView and
     * routes each click to onResetClick.
     */
    private val resetClickListener = OnClickListener { view -> onResetClick(view) }

    private fun onResetClick(view: View) {
        when (view.id) {
            R.id.btn_reset -> {
                // The reset command is only sent when preferences record the band as connected;
                // otherwise the user just gets a toast naming the wearable.
                if (PreferencesUtil.getBandConnected(requireActivity())) {
                    val manager = wearableManager

                    (manager as SHPBandManager).bandReset { result, o ->
                        Handler(Looper.getMainLooper()).post {
                            // A result code of 0 counts as success; isAdded guards against the
                            // fragment being detached while the band was answering, because
                            // requireActivity would throw in that case.
                            if (result == 0 && isAdded) {
                                // The reset flag is stored before navigating, and the fragment
                                // stack is cleared so that back cannot return to the reset screen.
                                PreferencesUtil.setBandResetState(requireActivity(), true)
                                settingActivity?.run {
                                    clearFragmentStack()
                                    replaceFragment(WearableReconnectFragment::class.java.name)
                                }
                            } else if (isAdded && AppUtil.isForegroundActivity(activity)) {
                                // Failures are only shown while the fragment is attached and its
                                // activity is in the foreground.
                                context?.let {
                                    ToastUtil.toast(
                                        it,
                                        R.string.setting_wearable_restart_fail_comment
                                    )
                                }
                            }
                        }
                    }
                } else if (isAdded && AppUtil.isForegroundActivity(activity)) {
                    context?.let {
                        // The string resource is a format template, and its placeholder is filled
                        // with the wearable manager's name.
                        val message =
                            getString(R.string.setting_wearable_exercise_comment_01).format(
                                wearableManager.getName()
                            )
                        ToastUtil.toast(it, message)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_band_settings_reset, container, false)

        view.findViewById<View>(R.id.btn_reset).setOnClickListener(resetClickListener)

        return view
    }

    override fun onResume() {
        super.onResume()

        settingActivity?.let {
            it.setTitle(getString(R.string.setting_wearable_reset_title))
            it.setActionBarUnderLine(false)
        }
    }
}
