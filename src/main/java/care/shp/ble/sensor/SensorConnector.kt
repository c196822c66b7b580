/*
 * Keeps one shared link to an exercise sensor, obtained from MultiGattController by device
 * address, and turns its GATT events into calls on a SensorCallback. When the connection reports
 * ready, it sends a connect command, then a time sync once the sensor confirms the connect.
 * Responses flagged "F2" carry command results, while "04" packets are parsed into samples,
 * collected in a list and stamped with elapsed time minus accumulated pauses. initDevice must run
 * before any command can reach the sensor, and finish resets the session state and tears down the
 * controller. Commands are posted to the main looper with a delay.
 */
package care.shp.ble.sensor

import android.os.Handler
import android.os.Looper
import care.shp.SHPApplication
import care.shp.background.model.MeasureSensorDataModel
import care.shp.ble.module.BluetoothLeDeviceListItem
import care.shp.ble.module.BluetoothLeGattConnector
import care.shp.ble.module.BluetoothLeInterface
import care.shp.ble.module.BluetoothLeParser
import care.shp.ble.module.MultiGattController
import care.shp.ble.module.model.BluetoothLeDevice
import care.shp.ble.record.SensorRecord
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil

/**
 * Connects to the exercise BLE sensor and forwards its responses to a [SensorCallback].
 */
class SensorConnector : BluetoothLeInterface {
    companion object {
        /**
         * initDevice registers this field, not this, as the controller listener, so the listener
         * is whatever getConnector last stored here.
         */
        var instance: SensorConnector? = null

        fun getConnector(): SensorConnector {
            if (instance == null) {
                instance = SensorConnector()
            }
            return instance!!
        }
    }

    private var mBluetoothLeGattConnector: BluetoothLeGattConnector? = null
    private var bluetoothLeDeviceListItem: BluetoothLeDeviceListItem? = null
    private var controller: MultiGattController? = null
    var mDevice: BluetoothLeDevice? = null
    var mStartDateTimeMillis: Long = 0
    var mPauseTimeMillis: Long = 0

    var mLastTime: String? = null
    var mSensorCallback: SensorCallback? = null
    var mAddress = ""
    val exerciseMeasureSensorDataModelList = arrayListOf<MeasureSensorDataModel>()
    var status = "play_type_init"
    /**
     * Starts at the ready action, so isConnected returns true before any state event has arrived.
     */
    var currentConnectState = "care.shp.ble.BLE_GATT_READY"

    /**
     * Sends a command to the sensor after a 2 second delay.
     *
     * @param byteArray
     */
    fun sendCommand(byteArray: ByteArray) {
        sendCommand(byteArray, 2000L)
    }

    /**
     * The connector is read when the delayed task runs, not when it is posted, so a command is
     * dropped if finish has nulled the connector in the meantime.
     */
    private fun sendCommand(byteArray: ByteArray, delay: Long) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            mBluetoothLeGattConnector?.sendCommand(
                SensorRecord.RX,
                byteArray
            )
        }, delay)
    }

    /**
     * hexArray[0] is the flag and hexArray[1] the command id; byte 3 of data is the result code,
     * where zero means success and null data gives -1.
     */
    private fun response(hexArray: Array<String>, data: ByteArray?) {
        val flag = hexArray[0]
        val callbackFlag = "F2"
        // have response
        if (callbackFlag == flag) { // success
            val code: Byte = data?.get(3) ?: -1
            val codeSuccess: Byte = 0
            val success = codeSuccess == code

            when (hexArray[1]) {
                "01" -> if (success) {
                    // Goes out two seconds after a successful connect response.
                    sendCommand(SensorRecord.cmdTimeSync())
                }

                "03" ->
                    if (ArrayUtil.isNotNullAndEmpty(exerciseMeasureSensorDataModelList)) {
                        val lastDateTime =
                            exerciseMeasureSensorDataModelList[exerciseMeasureSensorDataModelList.lastIndex].dateTime
                        if (lastDateTime != 0L) {
                            // 일시정지 누적시킴
                            // 보정 ( -1000 )
                            val pauseTime = System.currentTimeMillis() - lastDateTime - 1000
                            mPauseTimeMillis += pauseTime
                        }
                    }

                "06" -> if (mSensorCallback != null) {
                    mSensorCallback!!.onStop(code.toInt())
                }

                "08" -> if (mSensorCallback != null) {
                    mSensorCallback!!.onReady(code.toInt())
                }
            }
        } else if ("04" == hexArray[1]) { // raw data response
            // data must be non-null here or the unwrap throws.
            val measureSensorDataModel = SensorRecord.parse(data!!)

            // A zero start marks a new session, so the first sample sets the start and drops
            // leftover samples from an earlier session.
            if (mStartDateTimeMillis == 0L) {
                // 실제 운동한 시간 계산용
                mStartDateTimeMillis = measureSensorDataModel.dateTime
                exerciseMeasureSensorDataModelList.clear()
            }

            exerciseMeasureSensorDataModelList.add(measureSensorDataModel)
            // For example, start 1,000,000, sample 1,065,000 and pause 5,000 give 60,000 ms, shown
            // as "00:01:00".
            DateUtil.getTime(measureSensorDataModel.dateTime - mStartDateTimeMillis - mPauseTimeMillis) { hours, minutes, seconds ->
                measureSensorDataModel.strTime = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            }
            // mLastTime takes strTime as it stands after the getTime call.
            mLastTime = measureSensorDataModel.strTime
            if (mSensorCallback != null) {
                mSensorCallback!!.onUpdateData(measureSensorDataModel)
            }
        }
    }

    private fun sendInitCommand() {
        sendCommand(SensorRecord.cmdConnect())
    }

    /**
     * mPauseTimeMillis is kept here, so pauses carry over a clear; only finish zeroes them.
     */
    fun clear() {
        exerciseMeasureSensorDataModelList.clear()
        mStartDateTimeMillis = 0
    }

    fun disconnect() {
        mBluetoothLeGattConnector?.disconnect()
    }

    fun finish() {
        clear()
        if (mBluetoothLeGattConnector != null) {
            // 블루투스 데이터 연결 종료
            controller?.removeGatt(mDevice!!.name)

            mBluetoothLeGattConnector!!.onDestroy()
        }

        mBluetoothLeGattConnector = null

        bluetoothLeDeviceListItem = null
        mDevice = null
        mStartDateTimeMillis = 0
        mPauseTimeMillis = 0

        // The controller is destroyed even when initDevice found no connector for the address.
        if (controller != null) {
            controller!!.onDestroy()
        }
        mSensorCallback = null
    }


    val lastTime: String
        /**
         * Returns a default time value when no time has been recorded.
         *
         * @return
         */
        get() = mLastTime ?: "00:00:00"

    /**
     * If the controller has no connector for this address, the earlier connector, list item and
     * device stay in place, but mAddress still changes.
     */
    fun initDevice(mDeviceAddress: String) {
        mAddress = mDeviceAddress
        // ble
        controller = MultiGattController.getController()
        if (controller != null) {
            val connector =
                controller!!.getBluetoothLeGattConnector(mDeviceAddress)

            if (connector != null) {
                mBluetoothLeGattConnector = connector
                mBluetoothLeGattConnector!!.setBluetoothLeCallback(this)
                bluetoothLeDeviceListItem = mBluetoothLeGattConnector!!.bluetoothLeDeviceListItem
                mDevice = bluetoothLeDeviceListItem!!.leDevice
            }
        }

        controller?.setBluetoothLeListener(instance)
    }

    fun isConnected(): Boolean {
        return currentConnectState == "care.shp.ble.BLE_GATT_READY"
    }

    /*******************************
     * BluetoothGatt response
     */
    override fun onBluetoothGattEvent(action: String, data: ByteArray?, extra: String) {
        // Only GATT_RESPONSE_DATA events whose bytes convert to hex reach response.
        val hexArray = BluetoothLeParser.bytesToHex(data)
        if (hexArray != null && action == "care.shp.ble.GATT_RESPONSE_DATA") {
            response(hexArray, data)
        }
    }

    override fun onBluetoothLeState(device: BluetoothLeDevice, action: String, state: Int) {
        // Any action is stored, error and disconnect included, so isConnected is true only after a
        // ready action.
        currentConnectState = action

        when (action) {
            "care.shp.ble.GATT_CONNECT_ERROR" -> mSensorCallback?.onError()
            "care.shp.ble.GATT_DISCONNECTED" -> mSensorCallback?.onDisconnected()
            "care.shp.ble.GATT_CONNECTED" -> mSensorCallback?.onConnected()
            "care.shp.ble.BLE_GATT_READY" -> {
                // Ready does not reach the callback directly; onReady follows later from the
                // sensor's "08" reply.
                sendInitCommand()
                return@onBluetoothLeState
            }

            else -> mSensorCallback?.onETC(state)
        }
    }

    /**
     * These controller events are ignored by this connector.
     */
    override fun onClear(deviceAddress: String) {

    }

    override fun onFinish(listItem: BluetoothLeDeviceListItem, data: List<Map<String, Any>>) {

    }

    fun reconnect() {
        if (mBluetoothLeGattConnector != null) {
            mBluetoothLeGattConnector!!.reconnect()
        }
    }

    fun sendDisconnect(callback: (() -> Unit)?) {
        // The service drops its reference first, then the stop command goes out with no delay, and
        // the callback runs 500 ms later.
        SHPApplication.instance.mRealtimeExerciseService?.sensorConnector = null
        sendCommand(SensorRecord.cmdStopExercise(), 0)

        Handler(Looper.getMainLooper()).postDelayed({
            callback?.invoke()
        }, 500L)
    }

    fun setSensorCallback(callback: SensorCallback) {
        mSensorCallback = callback
    }

    /**
     * Sensor callback
     *
     */
    interface SensorCallback {
        /**
         * Every method has an empty default body, so an implementer overrides only the events it
         * needs.
         */
        fun onUpdateData(measureSensorDataModel: MeasureSensorDataModel) {}

        /**
         * GATT_CONNECTED
         */
        fun onConnected() {}

        /**
         * state is the result code from the "08" reply, zero meaning success.
         */
        fun onReady(state: Int) {}

        /**
         * GATT_DISCONNECTED
         */
        fun onDisconnected() {}

        /**
         * when exercise stop.
         */
        fun onStop(state: Int) {}

        /**
         * GATT_CONNECT_ERROR
         */
        fun onError() {}

        /**
         * Receives the raw state for any action not matched in onBluetoothLeState.
         */
        fun onETC(state: Int) {}
    }
}
