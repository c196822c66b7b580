/*
 * Shared base for the band settings fragments. It exposes the hosting settings activity and the
 * application's wearable manager, and records the latest band state passed to onStateUpdate so
 * subclasses can read it.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.view.View
import care.shp.background.wearable.WearableManager
import care.shp.common.base.fragment.BaseFragment
import care.shp.interfaces.IBandStateUpdateListener
import care.shp.services.dashboard.menu.activity.SettingWearableActivity

open class WearableBaseFragment : BaseFragment(), IBandStateUpdateListener, View.OnClickListener {

    val settingActivity: SettingWearableActivity?
        get() = activity as SettingWearableActivity?

    var wearableManager: WearableManager = shpApplication.mWearableManager

    /**
     * Holds -2 until the first onStateUpdate call, then always the most recent state.
     */
    protected var lastState = -2

    override fun onClick(v: View) {
        super.onClick(v)
    }

    override fun onStateUpdate(state: Int, data: Any?) {
        println("${this::class.java.simpleName} ==> state:$state, data:$data")
        lastState = state
    }
}
