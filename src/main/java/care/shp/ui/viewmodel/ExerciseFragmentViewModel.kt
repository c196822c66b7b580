/*
 * Holds live exercise readings for the screen. Updates from the exercise stream set heart rate and
 * its Zone and collect speed samples. Aggregate updates set distance and calorie totals, and
 * location results replace the stored fixes. Values are assigned with .value, so callers must run
 * on the main thread.
 */
package care.shp.ui.viewmodel

import android.location.Location
import android.view.View
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.health.services.client.data.AggregateDataPoint
import androidx.health.services.client.data.CumulativeDataPoint
import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import care.shp.R
import care.shp.SHPWearApplication
import care.shp.manager.ExerciseManager
import care.shp.util.ExerciseUtil
import com.google.android.gms.location.LocationResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ExerciseFragmentViewModel @Inject constructor(

) : ViewModel() {
    val distance: MutableLiveData<Double> by lazy {
        MutableLiveData<Double>()
    }

    val calories: MutableLiveData<Double> by lazy {
        MutableLiveData<Double>()
    }

    val heartRate: MutableLiveData<Double> by lazy {
        MutableLiveData<Double>()
    }

    val zone: MutableLiveData<Zone> by lazy {
        MutableLiveData<Zone>()
    }

    val mSpeedArray = ArrayList<Double>()
    val mLocationArray = ArrayList<Location>()


    fun updateMetrics(data: Map<DataType, List<DataPoint>>){
        data[DataType.HEART_RATE_BPM]?.let {
            // Only the last point of the batch is kept; earlier samples are dropped.
            heartRate.value = it.last().value.asDouble()
            // heartRate.value was just assigned, so the !! cannot fail here.
            zone.value = Zone(ExerciseUtil.getZoneLevel(heartRate.value!!, ExerciseManager.age))
        }

        data[DataType.SPEED]?.let {
            // Speed samples build up across calls, and nothing in this class ever clears them.
            mSpeedArray.add(it.last().value.asDouble())
        }
    }

    fun updateAggregateMetrics(data: Map<DataType, AggregateDataPoint>){
        (data[DataType.DISTANCE] as? CumulativeDataPoint)?.let {
            distance.value = it.total.asDouble()
        }

        (data[DataType.TOTAL_CALORIES] as? CumulativeDataPoint)?.let {
            calories.value = it.total.asDouble()
        }
    }

    fun updateLocation(result: LocationResult) {
        // Clearing first means the list holds only the newest result's fixes.
        mLocationArray.clear()
        mLocationArray.addAll(result.locations)
    }

    data class Zone(
        val zoneValue: Int
    ) {
        val strZone = "Z$zoneValue"
        /**
         * zoneColor stays transparent until visibility is read for a zone above 0.
         */
        var zoneColor: Int = Color.Transparent.toArgb()

        // Reading the visibility also picks the zone's color for visible zones
        val visibility: Int
            get() = if (zoneValue > 0) {
                // Zones are 1-based, so zone 1 reads index 0 of the color array.
                zoneColor = SHPWearApplication.instance.resources?.getIntArray(R.array.zone_color_array)?.get(zoneValue - 1) ?: Color.Transparent.toArgb()
                View.VISIBLE
            } else View.GONE
    }
}
