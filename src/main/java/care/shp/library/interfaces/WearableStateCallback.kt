/*
 * Callback for wearable connection state changes and capability info updates.
 */
package care.shp.library.interfaces

import com.google.android.gms.wearable.CapabilityInfo

interface WearableStateCallback {

    fun onStateChanged(state: Int)

    fun onUpdateCapabilityInfo(capabilityInfo: CapabilityInfo)

}
