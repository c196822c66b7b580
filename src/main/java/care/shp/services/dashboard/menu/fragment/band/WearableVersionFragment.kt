/*
 * Shows the wearable app version and a button that opens the Play Store, both only when
 * wearableManager is a GalaxyWearManager. onViewCreated asks the manager for the version, and in
 * the callback it writes the version stored in preferences into the text view. The button click
 * goes through launchPlayStore.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import care.shp.R
import care.shp.background.wearable.galaxy.GalaxyWearManager
import care.shp.common.utils.shp.PreferencesUtil

class WearableVersionFragment : WearableBaseFragment() {
    companion object {
        fun newInstance(): WearableVersionFragment = WearableVersionFragment()

        private fun setVersionText(context: Context, textView: TextView, resultCode: Int, result: Any?) {
            // Values longer than four characters are cut to the characters at positions 2 to 4, so
            // a stored "123456" becomes "345", while "1234" is shown whole.
            var version = PreferencesUtil.getWearVersion(context).toString()
            if (version.length > 4) {
                version = version.substring(2, 5)
            }
            textView.text = version
        }

        private fun launchPlayStore(fragment: WearableVersionFragment, v: View) {
            // With any other manager type the button does nothing.
            if (fragment.wearableManager !is GalaxyWearManager) {
                return
            }

            (fragment.wearableManager as GalaxyWearManager).startPlayStore()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wearable_version, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val versionView = view.findViewById<TextView>(R.id.text_version)
        if (wearableManager is GalaxyWearManager) {
            val manager = wearableManager as GalaxyWearManager
            // The context is taken from the text view and captured for the asynchronous callback.
            versionView.context?.let {
                manager.getVersion { resultCode, result ->
                    setVersionText(it, versionView, resultCode, result)
                }
            }
        }

        view.findViewById<View>(R.id.btn_launch_play_store).setOnClickListener { v ->
            launchPlayStore(this@WearableVersionFragment, v)
        }
    }
}
