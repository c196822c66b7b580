/*
 * Declares one method to start an activity from an Intent, tagged by a request code.
 */
package care.shp.common.base.interfaces

import android.content.Intent

interface IActivityForResult {
    fun launchActivityForResult(intent: Intent, requestCode: Int)
}
