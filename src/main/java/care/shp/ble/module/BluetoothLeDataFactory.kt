/*
 * Loads the supported BLE device catalogue from a bundled JSON asset once and keeps it in the
 * companion object, so every instance shares it. Scanned names are matched against this catalogue.
 * Per-key sequence counters are stored in default shared preferences. getRepository hands out one
 * lazily created instance, and getBluetoothLeDeviceInfo loads the catalogue on first use before
 * searching it.
 */
package care.shp.ble.module

import android.content.Context
import android.content.SharedPreferences
import android.os.ParcelUuid
import android.util.Log
import androidx.preference.PreferenceManager
import care.shp.ble.module.model.BluetoothLeDeviceItem
import care.shp.ble.module.model.BluetoothLeDeviceModel
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class BluetoothLeDataFactory(context: Context) {
    private val sharedPreferences: SharedPreferences

    /**
     * Filled from the parsed catalogue only on the load that finds list empty.
     */
    private var mSupportServiceUUIDList: List<ParcelUuid>? = null

    private val context: Context

    init {
        this.context = context
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * 디바이스 이름에 해당하는 블루투스 장비 정보를 얻는다.
     */
    fun getBluetoothLeDeviceInfo(deviceName: String): BluetoothLeDeviceItem? {
        // The catalogue is static, so the asset is read only when no instance has loaded it yet.
        val bluetoothLeDeviceListItem = list ?: getBluetoothLeDeviceListItem(context)
        if (bluetoothLeDeviceListItem != null) {
            for (item in bluetoothLeDeviceListItem) {
                // Substring match: an entry named "CareSens" matches an advertised "CareSens
                // 1234". The first match in catalogue order wins, and null is returned when none
                // match.
                if (deviceName.contains(item.deviceName)) {
                    return item
                }
            }
        }

        return null
    }

    /**
     * JSON 파일에서 블루투스 장비 리스트를 얻는다.
     */
    fun getBluetoothLeDeviceListItem(context: Context): List<BluetoothLeDeviceItem>? {
        // Parsing happens once per process; after that the cached list is returned and the context
        // argument goes unused.
        if (list == null) {
            val sb = StringBuilder()
            try {
                val bufferedReader = BufferedReader(InputStreamReader(context.assets.open(JSON_FILE_NAME)))
                while (true) {
                    val line = bufferedReader.readLine() ?: break
                    sb.append(line)
                }
                bufferedReader.close()
            } catch (e: IOException) {
            }

            val jsonString = sb.toString()
            val bluetoothLeDeviceModel =
                Gson().fromJson(jsonString, BluetoothLeDeviceModel::class.java)
            Log.d(
                BluetoothLeDataFactory::class.java.simpleName,
                "getBluetoothLeDeviceListItem ==> " + jsonString
            )
            list = bluetoothLeDeviceModel.data
            mSupportServiceUUIDList = bluetoothLeDeviceModel.getSupportServiceUUIDList()
        }
        this.deviceNames
        return list
    }

    /**
     * JSON 획득 장치 Device Name 목록
     */
    val deviceNames: List<String>
        get() {
            // When the companion cache is null, a fresh list is built from the loaded catalogue;
            // it is empty if nothing is loaded.
            var names = BluetoothLeDataFactory.deviceNames
            if (names == null) {
                val newNames = ArrayList<String>()
                names = newNames
                if (list != null) {
                    for (item in list!!) {
                        newNames.add(item.deviceName)
                    }
                }
            }
            return names
        }

    fun getSequence(key: String?): Int {
        // Missing keys read as 0 and values are clamped, so a stored 1500 returns 1000.
        var sequence = sharedPreferences.getInt(key, 0)
        if (sequence > 1000) {
            sequence = 1000
        }
        return sequence
    }

    fun setSequence(key: String?, seq: Int) {
        sharedPreferences.edit().apply()
        // commit writes synchronously before returning.
        sharedPreferences.edit().putInt(key, seq).commit()
    }

    companion object {
        private const val JSON_FILE_NAME = "ble__1.0.1.json"
        private var list: List<BluetoothLeDeviceItem>? = null

        private var deviceNames: List<String>? = null

        private var supportServiceUUIDList: List<ParcelUuid>? = null

        private var repository: BluetoothLeDataFactory? = null

        /**
         * The context from the first call is kept; later contexts are ignored.
         */
        fun getRepository(context: Context): BluetoothLeDataFactory {
            var factory = repository
            if (factory == null) {
                factory = BluetoothLeDataFactory(context)
                repository = factory
            }
            return factory
        }
    }
}
