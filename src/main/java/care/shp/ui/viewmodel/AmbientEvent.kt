/*
 * Ambient-mode events; only Enter carries data, a details Bundle.
 */
package care.shp.ui.viewmodel

import android.os.Bundle

sealed class AmbientEvent {
    class Enter(val ambientDetails: Bundle) : AmbientEvent()
    object Exit : AmbientEvent()
    object Update : AmbientEvent()
}
