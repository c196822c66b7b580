/*
 * Holds one timestamped GPS point from an exercise track, with its pause flag, and converts it to
 * a map LatLng or an Android Location.
 */
package care.shp.model.data

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

class RealExerciseGPSModel (val dateMillis: Long, val latitude: Double, val longitude: Double, val pauseFlag: String) : Serializable {

    fun getLatLng() = LatLng(latitude, longitude)

    fun getLocation() : Location {
        val location = Location("location")
        location.latitude = latitude
        location.longitude = longitude
        return location
    }

}
