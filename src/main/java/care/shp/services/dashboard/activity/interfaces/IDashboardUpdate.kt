/*
 * Single-method contract: refresh receives a Bundle that may be null.
 */
package care.shp.services.dashboard.activity.interfaces

import android.os.Bundle

interface IDashboardUpdate {
    fun refresh(bundle : Bundle?)
}
