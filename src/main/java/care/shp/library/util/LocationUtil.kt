/*
 * Prompts the user to turn on location through Play services settings checks, and reports whether
 * the GPS provider is on. enabledLocation builds a high-accuracy request, asks the settings client
 * to check it, and on failure hands the exception to resolveLocationError. That method starts the
 * system resolution, whose result returns to the Activity under requestCode.
 */
package care.shp.library.util

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

object LocationUtil {
    const val GPS_PERMISSIONS_REQUEST_CODE = 9911

    /**
     * JvmOverloads gives Java callers a variant that uses GPS_PERMISSIONS_REQUEST_CODE.
     */
    @JvmOverloads
    fun enabledLocation(context: Context?, requestCode: Int = GPS_PERMISSIONS_REQUEST_CODE) {
        if (context == null) return

        try {
            val locationRequest = LocationRequest.create()
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            locationRequest.interval = (1000 * 30).toLong() // 30 seconds
            locationRequest.fastestInterval = 5000 // 5 seconds

            val settingsBuilder = LocationSettingsRequest.Builder()
            settingsBuilder.addLocationRequest(locationRequest)
            settingsBuilder.setAlwaysShow(true)

            val locationSettingsRequest = settingsBuilder.build()
            val settingsClient = LocationServices.getSettingsClient(context)

            // Only failure is handled: when settings already satisfy the request nothing happens,
            // and any exception while building the request is swallowed below.
            settingsClient.checkLocationSettings(locationSettingsRequest).addOnFailureListener{ e -> resolveLocationError(context, requestCode, e) }
        } catch (e: Exception) { }
    }

    /**
     * context must be an Activity; otherwise no resolution is started. Only SendIntentException is
     * caught.
     */
    private fun resolveLocationError(context: Context?, requestCode: Int, e: Exception) {
        if (e is ResolvableApiException) {
            try {
                val resolve = e as ResolvableApiException
                resolve.startResolutionForResult(context as? Activity ?: return, requestCode)
            } catch (sendEx: IntentSender.SendIntentException) {
            }
        }
    }

    fun isLocationEnabled(context: Context?): Boolean {
        if(context == null) return false

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // getting GPS status
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    }
}
