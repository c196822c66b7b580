/*
 * Handles passive health-monitoring broadcasts and forwards their readings to the paired device.
 * It extracts a PassiveMonitoringUpdate from the intent and prints any daily step counts with
 * their times. On a background IO coroutine, it then turns each data point into a Payload.Data and
 * sends it as JSON through WearableNetworkManager. If WearableNetworkManager.nodeName is still
 * empty, it first tries to set the node from the capability list.
 */
package care.shp.manager.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.health.services.client.data.DataType

import care.shp.library.Constants
import care.shp.library.crash.LogUtil
import care.shp.library.util.DateUtil
import care.shp.library.wearable.Payload
import care.shp.library.wearable.WearableNetworkManager

import com.google.android.gms.wearable.DataMap
import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import androidx.health.services.client.data.PassiveMonitoringUpdate

@AndroidEntryPoint(BroadcastReceiver::class)
class PassiveDataReceiver : Hilt_PassiveDataReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        // An intent that carries no monitoring update ends the call here, with nothing logged or
        // sent.
        val passiveMonitoringUpdate = PassiveMonitoringUpdate.fromIntent(intent) ?: return

        // This formatter is only used for the header line with the current time.
        val sdf = SimpleDateFormat("yyMMdd HH:mm:ss")
        println("--------------------------------------------")
        println("-----------------" + sdf.format(Date())+ "-----------------")
        println("-----------------DATA POINT-----------------")
        // Only DAILY_STEPS points are printed in this block; points of other types are printed
        // only in the sending loop below.
        for (dataPoint in passiveMonitoringUpdate.dataPoints) {
            if (dataPoint.dataType == DataType.DAILY_STEPS) {
                // Start and end are durations since boot; DateUtil.getMillisecondFromBoot turns
                // them into a Date, which is shown as month, day and time.
                val dataStartTime = DateUtil.format(Date(DateUtil.getMillisecondFromBoot(dataPoint.startDurationFromBoot.toMillis())), "MM.dd HH:mm:ss")
                val dataEndTime = DateUtil.format(Date(DateUtil.getMillisecondFromBoot(dataPoint.endDurationFromBoot.toMillis())), "MM.dd HH:mm:ss")

                println(
                    "${this.javaClass.simpleName} :: onReceive ==> dataType:${dataPoint.dataType}, value:${dataPoint.value}, startTime:$dataStartTime, endTime:$dataEndTime"
                )
            }
        }
        println()
        println("--------------------------------------------")


        // A new scope is created for each broadcast, so onReceive returns before the sending
        // finishes.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // One Payload is shared across the loop, and its data field is replaced for each
                // point, so each message carries exactly one data point.
                val payload = Payload(Constants.Wearable.RESPONSE_DATA, "passive_data")
                for (dataPoint in passiveMonitoringUpdate.dataPoints) {
                    // A fresh Data is created for each point, so values from the previous point
                    // don't carry over.
                    val data = Payload.Data("P")

                    // A type that isn't listed leaves all value fields unset, but its message is
                    // still sent with the start and end durations.
                    when (dataPoint.dataType) {
                        DataType.DAILY_STEPS -> data.dailyStepCount = dataPoint.value.asLong()
                        DataType.DAILY_DISTANCE -> data.dailyDistance = dataPoint.value.asDouble()
                        DataType.DAILY_CALORIES -> data.dailyCalories = dataPoint.value.asDouble()
                        DataType.DAILY_FLOORS -> data.dailyFloor = dataPoint.value.asDouble()

                        DataType.TOTAL_CALORIES -> data.calories = dataPoint.value.asDouble()
                        DataType.ELEVATION_GAIN -> data.elevationGain = dataPoint.value.asDouble()
                        DataType.DISTANCE -> data.distance = dataPoint.value.asDouble()
                        DataType.SPEED -> data.speed = dataPoint.value.asDouble()
                        DataType.FLOORS -> data.floor = dataPoint.value.asDouble()
                        DataType.HEART_RATE_BPM -> data.heartRate = dataPoint.value.asDouble()

                        else -> {
                            // do nothing
                        }
                    }


                    data.setStartDurationFromBoot(dataPoint.startDurationFromBoot)
                    data.setEndDurationFromBoot(dataPoint.endDurationFromBoot)

                    println("${this.javaClass.simpleName} :: dataPoints ==> $dataPoint")

                    payload.data = data


                    // The capability lookup is tried again for each point for as long as nodeName
                    // stays empty.
                    if (WearableNetworkManager.nodeName.isEmpty()) {
                        WearableNetworkManager.getCapabilityList(context) { capabilityInfoMap ->
                            // only the first capability is used
                            capabilityInfoMap.firstNotNullOfOrNull { WearableNetworkManager.setCapabilityInfo(it.value) }
                            // Logs the capability values, or "map is empty" when no capability was
                            // found.
                            LogUtil.log(context, this@PassiveDataReceiver.javaClass.simpleName, if (capabilityInfoMap.isEmpty()) "map is empty" else Arrays.toString(capabilityInfoMap.values.toTypedArray()))
                        }
                    }

                    // The whole payload is serialized with Gson and placed under the "data" key of
                    // the DataMap.
                    WearableNetworkManager.sendMessage(context, DataMap().apply {
                        putString("data", Gson().toJson(payload))
                    })
                }
            } catch (e: Exception) {
                // An exception stops the remaining points of this update, and the stack trace goes
                // to both stdout and LogUtil.
                e.printStackTrace()
                LogUtil.log(context, this@PassiveDataReceiver.javaClass.simpleName, e.stackTraceToString())
            }
        }

    }
}
