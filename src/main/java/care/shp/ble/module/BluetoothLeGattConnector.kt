/*
 * Runs one Bluetooth LE GATT session with a single device and turns its notification packets into
 * records. Construction connects at once, bonding first if the device needs pairing. State actions
 * from the GATT listener then drive service discovery, notification setup and a timed sequence of
 * start commands. Response packets pass through configured filters that collect, clear, send
 * commands or complete. complete() parses the shared collectList per device model and hands the
 * records through httpListener to the constructor callback's onFinish. onDestroy releases the GATT
 * handle and listener, and a later connect() or reconnect() builds new ones.
 */
package care.shp.ble.module

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import care.shp.ble.module.model.BluetoothLeDeviceItem
import care.shp.ble.module.model.BluetoothLeGattConnectInfo
import care.shp.ble.module.model.BluetoothLeGattFilter
import care.shp.ble.record.BlankRecord
import care.shp.ble.record.GlucoseRecord
import care.shp.ble.record.InBodyRecord
import care.shp.common.utils.ToastUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.ArrayUtil
import java.util.Arrays
import java.util.UUID

class BluetoothLeGattConnector(context: Context, item: BluetoothLeDeviceListItem, callback: BluetoothLeInterface) {

    private val context: Context
    /**
     * Random per-instance number, read only in collect()'s log line, to tell connector instances
     * apart in logs.
     */
    private val id: Double

    private val handler: Handler
    val bluetoothLeDeviceListItem: BluetoothLeDeviceListItem
    private val bluetoothDevice: BluetoothDevice
    private val model: BluetoothLeDeviceItem
    private val connectInfo: BluetoothLeGattConnectInfo
    private val mDeviceName: String

    private val mBluetoothManager: BluetoothManager
    private var mBluetoothCallback: BluetoothLeInterface
    private var mBluetoothGatt: BluetoothGatt? = null
    private var mGattCallback: BluetoothLeGattListener? = null
    private var completeFilter: BluetoothLeGattFilter? = null
    private var reconnectCount: Int = 0

    /**
     * Packet buffer shared by filter actions, complete() and the GATT_READY reset, which empties
     * it before each command sequence.
     */
    internal val collectList: MutableList<ByteArray>
    private val httpListener: IHTTPListener

    init {
        this.context = context
        this.id = Math.random() * 1000000000

        this.handler = Handler(Looper.getMainLooper())

        bluetoothLeDeviceListItem = item
        bluetoothDevice = item.leDevice.device
        model = item.model
        connectInfo = model.connectInfo

        mDeviceName = item.leDevice.name
        mBluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothCallback = callback

        collectList = mutableListOf()
        // Forwards parsed records to the constructor's callback, not to mBluetoothCallback, so
        // setBluetoothLeCallback never redirects onFinish; the buffer is emptied after delivery.
        httpListener = object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                callback.onFinish(bluetoothLeDeviceListItem, result as MutableList<MutableMap<String, Any>>)
                collectList.clear()
            }
        }

        // Called last so that every field connect() reads is already assigned.
        connect()
    }

    /**
     * Sends start command index, and only if sendCommand succeeds schedules index + 1 three
     * seconds later; three commands go out at 0 s, 3 s and 6 s. The chain stops past the list end,
     * on a null command, or when no listener exists; onDestroy cancels a pending step.
     */
    private fun beginCommand(index: Int) {
        connectInfo.beginCommands?.let {
            if (it.size > index) {
                val item = it[index]
                item.getCommand(context, bluetoothDevice)?.let { command ->
                    val isSpace = bluetoothLeDeviceListItem.model.deviceModel != "CareSens Premier N"
                    var data: ByteArray = BluetoothLeParser.hexToBytes(command, isSpace)

                    // A time_sync entry still has its hex converted, but the listener-built time
                    // sync bytes replace it.
                    if ("time_sync" == item.type) {
                        data = mGattCallback!!.timeSyncCommand()
                    }

                    if (sendCommand(item.uuid, data)) {
                        handler.postDelayed({ beginCommand(index + 1) }, 3000L)
                    }

                    Log.d(BluetoothLeGattConnector::class.java.simpleName, Arrays.toString(data))
                }
            }
        }
    }

    /**
     * With isComplete true the packet is stored before complete() runs, so the last packet is
     * included in parsing.
     */
    private fun collect(data: ByteArray, isComplete: Boolean) {
        collectList.add(data)
        Log.d(BluetoothLeGattConnector::class.java.simpleName,
            "id:$id :: collect() ==> isComplete:$isComplete  length:${data.size} || " +
                Arrays.toString(data) + ":" + BluetoothLeParser.bytesToHexString(data))

        if (isComplete) {
            complete()
        }
    }

    /**
     * term 1 means shorter, 2 equal, 3 longer; e.g. term 3, compareValue 10, length 12 gives true.
     * Any other term fails the filter.
     */
    private fun compareLength(term: Int, compareValue: Int, length: Int): Boolean {
        Log.d(BluetoothLeGattConnector::class.java.simpleName, "length term ==> $term, compare length values ==> $compareValue, data length ==> $length")

        return when (term) {
            1 -> length < compareValue
            2 -> length == compareValue
            3 -> length > compareValue
            else -> { false }
        }
    }

    /**
     * An empty buffer returns without touching callbacks.
     */
    private fun complete() {
        if (ArrayUtil.isEmpty(collectList)) {
            Log.d(BluetoothLeGattConnector::class.java.simpleName, "complete() ==> data is null or size == 0")
            return
        } else {
            Log.d(BluetoothLeGattConnector::class.java.simpleName, "complete() ==> ${collectList.size}")
        }

        val model: String = model.deviceModel
        val records = mutableListOf<Map<String, Any>?>()

        Log.d(BluetoothLeGattConnector::class.java.simpleName, "model ==> $model")

        // For this model only the final packet survives; with three buffered packets, the first
        // two are dropped.
        if ("CareSens Premier N" == model && collectList.size > 1) {
            // 혈당 기기의 경우, 마지막 패킷만 계산한다.
            val data = collectList[collectList.size - 1]
            collectList.clear()
            collectList.add(data)
        }

        for (data in collectList) {
            when (model) {
                "InBodyDial(W)" -> {
                    records.add(InBodyRecord.getH20(collectList))
                    break
                }
                "SB-E103B" -> {
                    records.add(BlankRecord.getBlankRecord(collectList))
                    break
                }
                "BP170B" -> {
                    // This model and the glucose model parse packet by packet, skipping packets
                    // that yield null.
                    val map = InBodyRecord.getBP170B(data)
                    if (map != null) {
                        records.add(map)
                    }
                }
                "CareSens Premier N" -> {
                    val map = GlucoseRecord.getGlucoseRecord(context, bluetoothDevice.address, data)
                    if (map != null) {
                        records.add(map)
                    }
                }
            }
        }

        // Unknown models produce no records, so their packets stay buffered until a clear action
        // or GATT_READY.
        if (records.isNotEmpty()) {
            collectList.clear()
            httpListener.onSuccess<Any, Any>(null, records, false)
        } else {
            Log.d(BluetoothLeGattConnector::class.java.simpleName, "no data to refresh")
        }
    }

    /**
     * While bonding is pending no GATT connection is opened and mGattCallback stays null. A later
     * checkState or reconnect call runs connect() again, which takes the connect branch once the
     * bond exists. The toast asks the user to enter the six-digit number shown on the device.
     */
    private fun connect() {
        if (bluetoothLeDeviceListItem.model.connectInfo.isPairYn && (bluetoothDevice.bondState != BluetoothDevice.BOND_BONDED)) {
            bluetoothDevice.createBond()
            ToastUtil.toast(context, "${mDeviceName}에 표시된 6자리 숫자를 입력해주세요.")
        } else {

            // Each connect builds a fresh listener bound to the configured characteristic list.
            mGattCallback = BluetoothLeGattListener(context, bluetoothLeDeviceListItem.leDevice, connectInfo.charList)
            mBluetoothGatt = bluetoothDevice.connectGatt(context, connectInfo.isAutoConnect, mGattCallback)

            mGattCallback?.broadcastUpdate("care.shp.ble.GATT_CONNECTING")
        }
    }

    /**
     * All filter items must pass, checked in order and stopping at the first failure. An empty
     * item list passes, so its action always runs.
     */
    private fun filter(item: BluetoothLeGattFilter, data: ByteArray, isComplete: Boolean): Boolean {
        var filter = true
        var length = 0

        for (i in item.filterItems) {
            val cmdIndex = i.cmdIndex
            val compareValue = i.compareValue

            // A packet shorter than cmdIndex fails every type. A packet exactly cmdIndex long
            // fails only byte comparisons (types 1 and 4), since that index would be out of range;
            // length checks still run.
            if (data.size < cmdIndex || (data.size == cmdIndex && (i.compareType == 1 || i.compareType == 4))) {
                filter = false
                break
            }

            when (i.compareType) {
                1 -> {
                    // Kotlin bytes are signed, so 0xA5 compares as -91 and compareValue must use
                    // that form.
                    filter = data[cmdIndex].toInt() == compareValue
                }
                2 -> {
                    length = data.size
                    filter = compareLength(i.term, i.compareValue, length)
                }
                // Uses the total length already buffered, not counting this packet unless an
                // earlier filter collected it.
                3 -> {
                    length = 0
                    for (collectData in collectList) {
                        length += collectData.size
                    }

                    filter = compareLength(i.term, i.compareValue, length)
                }
                4 -> {
                    filter = data[cmdIndex].toInt() != compareValue
                }
            }

            if (!filter)
                break

        }

        if (filter) {
            when (item.action) {
                "send_command" -> {
                    val send_command_info = item.command_info
                    val command = send_command_info.getCommand(context, bluetoothDevice)
                    sendCommand(send_command_info.uuid, BluetoothLeParser.hexToBytes(command))
                }
                "clear" -> {
                    collectList.clear()
                    Log.d(BluetoothLeGattConnector::class.java.simpleName, "clear() ==> ${collectList.size}")
                }
                "collect" -> {
                    collect(data, false)
                }
                "collect_complete" -> {
                    collect(data, true)
                }
                "complete" -> {
                    complete()
                }
            }
        }

        // Every non-complete pass also tests the configured complete filter on the same packet
        // with isComplete true, which blocks further recursion. A packet collected just above is
        // therefore already buffered when that filter measures length or calls complete(). Its
        // result is only logged.
        val completeFilter = this.connectInfo.completeFilter
        if (completeFilter != null && !isComplete) {
            val isComplete = filter(completeFilter, data, true)

            Log.d(BluetoothLeGattConnector::class.java.simpleName, "isComplete Result ==> $isComplete")
        }

        return filter
    }

    /**
     * Acts only when the manager reports the device disconnected. It reuses the existing GATT
     * handle if there is one; if that handle refuses to connect, the connector is torn down and
     * the callback receives onClear with the address.
     */
    fun checkState() {
        if (mBluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT)
            == BluetoothProfile.STATE_DISCONNECTED) {

            try {
                mBluetoothGatt?.let {
                    if (!it.connect()) {
                        onDestroy()
                        mBluetoothCallback.onClear(bluetoothDevice.address)
                    }
                } ?: run {
                    connect()
                }
            } catch (e: Exception) {
                mBluetoothGatt?.disconnect()
                mBluetoothGatt?.close()
                mBluetoothGatt = null
            }
        }
    }

    /**
     * Keeps the GATT handle, so reconnect and checkState can reuse it.
     */
    fun disconnect() {
        mBluetoothGatt?.disconnect()
    }

    /**
     * Only GATT_RESPONSE_DATA is handled. Without filters the raw packet goes straight to
     * mBluetoothCallback.
     */
    fun onBluetoothGattEvent(action: String, data: ByteArray, extra: String) {
        Log.d(BluetoothLeGattConnector::class.java.simpleName, "onBluetoothGattEvent ==> $action : " + Arrays.toString(data)
            + " : " + BluetoothLeParser.bytesToHexString(data) + " || $extra")
        Log.d(BluetoothLeGattConnector::class.java.simpleName, "onBluetoothGattEvent ==> data length:${data.size}")

        if ("care.shp.ble.GATT_RESPONSE_DATA" == action) {
            val filterList = this.connectInfo.filterList

            if (ArrayUtil.isEmpty(filterList)) {
                mBluetoothCallback.onBluetoothGattEvent(action, data, extra)
            } else {
                var data = data
                println("${BluetoothLeGattConnector::class.java.simpleName} :: onBluetoothGattEvent ==> data[0]${data.getOrNull(0)}, data[1]${data.getOrNull(1)}, data[2]${data.getOrNull(2)}, deviceName:$mDeviceName")

                // InBodyH20New 기기는 데이터 앞에 붙은 "OK\r"을 제거한다.
                val flagH20New = "InBodyH20New" == mDeviceName
                // For example [O, K, \r, 1, 2] becomes [1, 2]. A packet of exactly "OK\r" becomes
                // empty.
                if (data.size > 2 && flagH20New) {
                    if (data.getOrNull(0) != null && data.getOrNull(0) == 'O'.code.toByte() &&
                        data.getOrNull(1) != null && data.getOrNull(1) == 'K'.code.toByte() &&
                        data.getOrNull(2) != null && data.getOrNull(2) == '\r'.code.toByte()) {

                        val newData = mutableListOf<Byte>()
                        for (i in 3 until data.size) {
                            newData.add(data[i])
                        }
                        data = newData.toByteArray()
                    }
                }

                // Every filter sees every packet; a match does not stop later filters from running
                // their actions.
                for (filter in filterList) {

                    if (filter(filter, data, false)) {
                        Log.d(BluetoothLeGattConnector::class.java.simpleName, "onBluetoothGattEvent ==> found filter item.")
                    }

                    if ("complete" == filter.action) {
                        completeFilter = filter
                    }
                }
            }
        }
    }

    /**
     * Expected order: GATT_CONNECTED starts discovery. Discovery completion installs notification
     * filters before enabling notifications. GATT_READY clears the buffer and starts commands from
     * index 0.
     */
    fun onBluetoothGattState(action: String, state: Int) {
        when (action) {
            "care.shp.ble.BLE_GATT_READY" -> {
                collectList.clear()
                beginCommand(0)
            }

            "care.shp.ble.BLE_BLE_FINISH_DISCOVERED" -> {
                mGattCallback?.setNotificationFilters(connectInfo.notiFilters)
                mGattCallback?.setCharacteristicNotification()
            }

            "care.shp.ble.GATT_CONNECTED" -> {
                mGattCallback?.discoverServices()
            }

            "care.shp.ble.GATT_CONNECT_ERROR" -> {
                // Only status 133 is retried, each after 2 s. Counts 0 through 5 each call
                // reconnect and increment, so six light retries happen. The seventh error sees 6,
                // rebuilds everything through onDestroy and connect, and resets the count.
                if (state == 133) {
                    handler.postDelayed({
                        if (reconnectCount > 5) {
                            onDestroy()
                            connect()
                            reconnectCount = 0
                        } else {
                            reconnect()
                            reconnectCount++
                        }
                    }, 2000L)
                }
            }
        }
    }

    /**
     * Clearing all handler work cancels both the command chain and pending retries. Nulling the
     * fields makes sendCommand return false until connect() runs again.
     */
    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        mBluetoothGatt?.close()
        mGattCallback?.close()
        mBluetoothGatt = null
        mGattCallback = null
    }

    /**
     * Cycles the existing handle, and falls back to a full connect() when there is none.
     */
    fun reconnect() {
        mBluetoothGatt?.let {
            it.disconnect()
            it.connect()
            mGattCallback?.broadcastUpdate("care.shp.ble.GATT_CONNECTING")
        } ?: run {
            connect()
        }
    }

    /**
     * Returns false when there is no listener, during bonding or after onDestroy, which ends
     * beginCommand's chain.
     */
    fun sendCommand(uuid: UUID, command: ByteArray?): Boolean {
        return mGattCallback?.sendCommand(uuid, command) ?: false
    }

    /**
     * Affects raw-event forwarding and onClear only.
     */
    fun setBluetoothLeCallback(callback: BluetoothLeInterface) {
        mBluetoothCallback = callback
    }
}
