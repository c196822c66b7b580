/*
 * Keeps one shared controller that runs a repeating Bluetooth LE scan cycle on the main looper and
 * holds one BluetoothLeGattConnector per device address. init stores the context, loads the known
 * device list and registers a broadcast receiver; execute or start then posts CHECK_BLUETOOTH,
 * which checks the adapter (and location on API 28+) before the scan loop begins. Scan results
 * collect in mScanResultMap during each scan window, are matched by name after the pause, and
 * matches the ScannerListener accepts become connectors. Broadcasts carrying a device address are
 * routed to that address's connector. onDestroy tears everything down and drops the shared
 * instance.
 */
package care.shp.ble.module

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import care.shp.ble.module.model.BluetoothLeDevice
import care.shp.ble.module.model.BluetoothLeDeviceItem
import care.shp.common.base.activity.BaseActivity
import care.shp.library.util.LocationUtil
import care.shp.library.util.StringUtil

class MultiGattController : Thread() {

    companion object {

        const val REQUEST_BLUETOOTH_TURN_ON = 153

        private const val START_SCAN = 0
        private const val PAUSE_SCAN = 1
        private const val CHECK_DEVICE = 2
        private const val STOP_SCAN = 3
        private const val CHECK_BLUETOOTH = 4
        private const val CHECK_LOCATION = 5

        /**
         * Shared instance; onDestroy sets it to null, so the next getController builds a fresh,
         * unstarted controller.
         */
        private var controller: MultiGattController? = null

        fun getController(): MultiGattController {
            if (controller == null) controller = MultiGattController()

            return controller!!
        }
    }

    private var context: Context? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Bit mask of settings still to enable: each missing one shifts left and sets bit 0. With
     * Bluetooth and location both off on API 28+, 0 becomes 1, then (1 shl 1) xor 1 = 3.
     */
    private var requestSetting: Byte = 0x00

    private var list: List<BluetoothLeDeviceItem>? = null
    private var mTargetDeviceNames: List<String>? = null

    private val mConnectorMap: MutableMap<String, BluetoothLeGattConnector> = HashMap()
    private val mScanResultMap: MutableMap<String, ScanResult> = HashMap()

    private var callback: BluetoothLeInterface? = null

    private var scannerListener: ScannerListener? = null

    private var isStarted = false

    private var scanner: BluetoothLeScanner? = null

    /**
     * Routes GATT broadcasts by device address. Scan-result broadcasts and null actions are
     * dropped. Without data a broadcast is a state change and goes to both the connector and the
     * callback; with data it goes to the connector only.
     */
    private var bluetoothGattUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if ("care.shp.ble.BLE_SCAN_RESULT" == action) return

            if (action == null) return

            val address = intent.getStringExtra("care.shp.ble.BLE_BROADCAST_DEVICE_ADDRESS")
            // Falls back to -1 when the broadcast carries no state.
            val state = intent.getIntExtra("care.shp.ble.BLE_BROADCAST_STATE", -1)
            val data = intent.getByteArrayExtra("care.shp.ble.BLE_BROADCAST_DATA")
            val extra = StringUtil.defString(intent.getStringExtra("care.shp.ble.BLE_BROADCAST_EXTRA"))

            // An address with no connector, including a missing address, drops the broadcast.
            val connector = getBluetoothLeGattConnector(address)

            if (connector == null) {
                Log.d(javaClass.simpleName, "Bluetooth device connector is not found.")
                return
            }

            if (data == null) {
                connector.onBluetoothGattState(action, state)
                callback?.onBluetoothLeState(connector.bluetoothLeDeviceListItem.leDevice, action, state)
            } else {
                connector.onBluetoothGattEvent(action, data, extra)
            }
        }
    }

    private val requestSettingValue: Int = requestSetting.toInt()

    // Scan cycle: scan for 10 s, pause, check collected results, then scan again
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                START_SCAN -> {
                    startScan()
                    sendEmptyMessageDelayed(PAUSE_SCAN, 1000 * 10L)
                }

                PAUSE_SCAN -> {
                    // stopScan clears every pending handler message, so the next step must be
                    // posted after it or it would be removed.
                    stopScan()
                    sendEmptyMessageDelayed(CHECK_DEVICE, 500L)
                }

                CHECK_DEVICE -> {
                    // Copies the collected results, checks each one, then clears the map so the
                    // next scan window starts empty.
                    val results = mScanResultMap.values.toTypedArray()

                    for(result in results) {
                        checkDevice(result)
                    }

                    mScanResultMap.clear()

                    sendEmptyMessageDelayed(START_SCAN, 500L)
                }

                STOP_SCAN -> {
                    // Clears the queued cycle steps, which ends the loop until CHECK_BLUETOOTH or
                    // START_SCAN is posted again.
                    removeCallbacksAndMessages(null)
                    stopScan()
                }

                CHECK_BLUETOOTH -> {
                    checkBluetoothState()
                }

                CHECK_LOCATION -> {
                    checkLocationState()
                }
            }
        }
    }

    private val scanCallback = object: ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)

            Log.d(javaClass.simpleName, "onScanFailed($errorCode)")
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)

            val address = result.device.address

            // Keeps only the first result per address in each window; later results for that
            // address are ignored until CHECK_DEVICE clears the map.
            if (!mScanResultMap.containsKey(address)) {
                mScanResultMap[address] = result
            }
        }
    }

    /**
     * Matches by substring against mTargetDeviceNames, or the repository's names when none are
     * set. The found flag stops a device from being handled twice when several names match, e.g.
     * "AB" and "ABC" both matching "ABC-01".
     */
    private fun checkDevice(result: ScanResult) {
        val device = BluetoothLeDevice(result)
        val scanRecord = device.scanRecord
        var found = false

        for(name in mTargetDeviceNames ?: BluetoothLeDataFactory.getRepository(context!!).deviceNames) {
            if (device.name.contains(name)) {
                if (!found) {
                    foundBluetoothLeDevice(device)
                    Log.d(javaClass.simpleName, "onScanResult($scanRecord), deviceName=${device.name}, deviceAddress=${device.device.address}")
                }

                found = true
            }
        }
    }

    /**
     * When location is off, this only asks LocationUtil to enable it and starts no scan; scanning
     * resumes once CHECK_BLUETOOTH is posted again, e.g. through execute.
     */
    private fun checkLocationState() {
        if (LocationUtil.isLocationEnabled(context)) {
            if (null != scannerListener) {
                scannerListener!!.startScan()
            }

            handler.sendEmptyMessage(START_SCAN)
        } else {
            LocationUtil.enabledLocation(context)
        }
    }

    /**
     * Wraps the device with the first list item whose name it contains; with no match it is
     * dropped. The listener can reject the device by returning false. A new address gets a
     * connector, which needs setBluetoothLeListener to have been called first because of
     * callback!!. A known address only has its state checked.
     */
    private fun foundBluetoothLeDevice(device: BluetoothLeDevice) {
        val deviceName = device.getName()
        val deviceAddress = device.getMac()

        Log.e(javaClass.simpleName, "foundBluetoothLeDevice ==> $deviceName, $deviceAddress")

        var deviceItem: BluetoothLeDeviceListItem? = null

        for (item in list!!) {
            if (deviceName.contains(item.deviceName)) {
                deviceItem = BluetoothLeDeviceListItem(device, item)
                break
            }
        }

        if (deviceItem == null) return

        if (scannerListener != null) {
            val accept = scannerListener!!.onScanResult(deviceItem)

            if (!accept) return
        }

        var connector = getBluetoothLeGattConnector(deviceAddress)

        if (connector == null) {
            connector = BluetoothLeGattConnector(context!!, deviceItem, callback!!)

            mConnectorMap[deviceAddress] = connector
        } else {
            connector.checkState()
        }

        Log.d(javaClass.simpleName, "foundBluetoothLeDevice ==> " + device.getName() + ":" + deviceAddress)
    }

    private fun isBluetoothEnable(): Boolean {
        return (mBluetoothAdapter != null && mBluetoothAdapter!!.isEnabled)
    }

    /**
     * On API 28+ the scan waits for the location check, which notifies the listener itself; below
     * that the listener is told here and START_SCAN is posted directly. When Bluetooth is off it
     * asks the user to enable it, which requires context to be a BaseActivity or the cast throws.
     */
    fun checkBluetoothState() {
        if (isBluetoothEnable()) {
            var code = START_SCAN

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                code = CHECK_LOCATION
            } else {
                if (null != scannerListener) {
                    scannerListener!!.startScan()
                }
            }

            handler.sendEmptyMessage(code)
        } else {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

            (context as BaseActivity).launchActivityForResult(intent, REQUEST_BLUETOOTH_TURN_ON)
        }
    }

    fun clearScanResult() {
        mScanResultMap.clear()
    }

    /**
     * Reuses the connector already stored for the address: it reconnects first and then switches
     * to the new callback. Otherwise it creates and stores a new connector.
     */
    fun connectGatt(bluetoothLeDeviceListItem: BluetoothLeDeviceListItem, callback: BluetoothLeInterface): BluetoothLeGattConnector {
        val mac = bluetoothLeDeviceListItem.leDevice.getMac()
        var connector = mConnectorMap[mac]

        if (connector != null) {
            connector.reconnect()
            connector.setBluetoothLeCallback(callback)
        } else {
            connector = BluetoothLeGattConnector(context!!, bluetoothLeDeviceListItem, callback)

            mConnectorMap[mac] = connector
        }

        return connector
    }

    /**
     * A Thread may be started only once, so isStarted routes later calls to a plain
     * CHECK_BLUETOOTH message.
     */
    fun execute() {
        if (isStarted) handler.sendEmptyMessage(CHECK_BLUETOOTH)
        else start()
    }

    fun getBluetoothLeGattConnector(mac: String?): BluetoothLeGattConnector? {
        return if (mConnectorMap.containsKey(mac)) mConnectorMap[mac] else null
    }

    fun getRequestSettingValue(): Int {
        return requestSettingValue
    }

    /**
     * Clears the callback and listener, so setBluetoothLeListener and setScannerListener must be
     * chained after init. Exceptions are swallowed, which can leave context or list unset.
     */
    fun init(context: Context): MultiGattController {
        callback = null
        scannerListener = null

        try {
            this.context = context
            this.list = BluetoothLeDataFactory.getRepository(context).getBluetoothLeDeviceListItem(context)

            // RECEIVER_NOT_EXPORTED exists from API 33; it stops other apps from delivering to
            // this receiver. It is the application's: a connection outlives the screen that made it
            // (the treadmill sensor goes on to the exercise screen). Registered once: the screen's
            // onResume calls init again (after the Bluetooth prompt), and each registration more
            // handed every broadcast to the connector once more (one reading became several rows).
            if (!isStarted) {
                if (Build.VERSION.SDK_INT >= 33) {
                    context.applicationContext.registerReceiver(bluetoothGattUpdateReceiver, BluetoothLeReceiver.makeGattUpdateReceiver(), Context.RECEIVER_NOT_EXPORTED)
                } else {
                    context.applicationContext.registerReceiver(bluetoothGattUpdateReceiver, BluetoothLeReceiver.makeGattUpdateReceiver())
                }
            }

            if (mBluetoothAdapter == null) mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        } catch (ignored: Exception) {

        }

        return this
    }

    /**
     * Rebuilds the mask from scratch: 1 means one setting is missing and 3 means two.
     */
    fun needRequestSetting(context: Context): Int {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        requestSetting = 0x00

        if (!isBluetoothEnable()) requestSetting = (requestSetting.toInt() shl 1 xor 0x01.toInt()).toByte()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!LocationUtil.isLocationEnabled(context)) requestSetting = (requestSetting.toInt() shl 1 xor 0x01.toInt()).toByte()
        }

        return requestSetting.toInt()
    }

    /**
     * Stops scanning and queued steps before destroying connectors, then unregisters the receiver
     * and resets the started state. Any exception silently skips the remaining steps.
     */
    fun onDestroy() {
        try {
            stopScan()
            mTargetDeviceNames = null
            handler.removeCallbacksAndMessages(null)

            for(connector in mConnectorMap.values) {
                connector.onDestroy()
            }

            mConnectorMap.clear()

            if (null != mBluetoothAdapter && mBluetoothAdapter!!.isDiscovering) {
                mBluetoothAdapter!!.cancelDiscovery()
            }

            context?.applicationContext?.unregisterReceiver(bluetoothGattUpdateReceiver)

            isStarted = false
            interrupt()

            controller = null
        } catch (ignored: Exception) {

        }
    }

    fun pause() {
        handler.sendEmptyMessage(STOP_SCAN)
    }

    /**
     * Removes the entry before destroying the connector, so later lookups for the address find
     * nothing.
     */
    fun removeGatt(deviceAddress: String) {
        val connector = mConnectorMap[deviceAddress]

        if (connector != null) {
            mConnectorMap.remove(deviceAddress)

            connector.onDestroy()
        }
    }

    fun setBluetoothLeListener(callback: BluetoothLeInterface?): MultiGattController {
        this.callback = callback

        return this
    }

    fun setScannerListener(listener: ScannerListener?): MultiGattController {
        scannerListener = listener

        return this
    }

    /**
     * Overrides the repository's names for matching until onDestroy resets the list to null.
     */
    fun setTargetDeviceNames(vararg deviceNames: String) {
        this.mTargetDeviceNames = deviceNames.toList()
    }

    /**
     * Marks the controller started and begins the Bluetooth check that leads into the scan cycle.
     */
    @Synchronized
    override fun start() {
        super.start()

        isStarted = true
        handler.sendEmptyMessage(CHECK_BLUETOOTH)
    }

    /**
     * Keeps the scanner so stopScan can stop the same one. A failure is swallowed and leaves the
     * previous scanner in place.
     */
    fun startScan() {
        try {
            Log.d(javaClass.simpleName, "Thread state:" + isStarted + " : startScan")

            val scanner = if (null == mBluetoothAdapter) null else mBluetoothAdapter!!.bluetoothLeScanner

            scanner?.startScan(scanCallback)

            this.scanner = scanner
        }catch(e: Exception){

        }
    }

    /**
     * Also notifies the listener and empties the handler queue, so the cycle stops here unless the
     * caller posts a next step, as PAUSE_SCAN does.
     */
    fun stopScan() {
        Log.d(javaClass.simpleName, "Thread state:" + isStarted + " : stopScan")

        scannerListener?.stopScan()

        try{
            // BluetoothLeScanner throws IllegalStateException when the adapter is off; stopping is
            // skipped in that case.
            scanner?.stopScan(scanCallback)
        } catch (ignored: IllegalStateException){

        }

        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Drops one outstanding setting, e.g. 3 becomes 1, then 0.
     */
    fun successRequestSetting() {
        requestSetting = (requestSetting.toInt() shr 1).toByte()
    }

    /**
     * onScanResult returning false prevents a connector from being created; startScan and stopScan
     * are called as scanning begins and ends.
     */
    interface ScannerListener {

        fun onScanResult(device: BluetoothLeDeviceListItem): Boolean

        fun startScan()

        fun stopScan()
    }
}
