/*
 * Pairs the app with a BLE exercise sensor, either from a scanned QR code or from a device picked
 * in a scan dialog, and then opens the exercise detail screen. onCreate starts the shared
 * MultiGattController and arms QR decoding. onScanResult caches devices by name and connects when
 * one matches a pending QR value. BLE_GATT_READY sends the connect command, and
 * onBluetoothGattEvent reads the sensor's reply, where code "08" hands off to
 * ActivityExerciseDetailActivity. The pending QR name and the current item/connector pair are
 * shared by every path, and a 30-second timer guards each connection attempt.
 */
package care.shp.ble.sensor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.ble.module.BluetoothLeDeviceListItem
import care.shp.ble.module.BluetoothLeGattConnector
import care.shp.ble.module.BluetoothLeInterface
import care.shp.ble.module.BluetoothLeParser
import care.shp.ble.module.MultiGattController
import care.shp.ble.module.model.BluetoothLeDevice
import care.shp.ble.record.SensorRecord
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.dialog.CommonLoadingDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity

import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import java.util.Arrays
import java.util.HashMap

class SensorConnectActivity :
    BaseActivity(),
    BluetoothLeInterface,
    MultiGattController.ScannerListener {

    /**
     * Created once in showDeviceConnectingDialog and reused for every later attempt.
     */
    private var mDeviceConnectingDialogCommon: CommonLoadingDialog? = null
    /**
     * Built on the first device-list tap and reused afterwards; scan results are forwarded to it
     * while it exists.
     */
    private var mSensorScanDialog: SensorScanDialog? = null

    private var mGattConnector: BluetoothLeGattConnector? = null
    private var mBluetoothLeDeviceListItem: BluetoothLeDeviceListItem? = null
    /**
     * Keyed by advertised device name, so a later result with the same name replaces the earlier
     * item; connectByQRCode looks names up here.
     */
    private val mBluetoothLeDeviceMap = HashMap<String, BluetoothLeDeviceListItem>()

    private lateinit var capture: CaptureManager
    private lateinit var barcodeView: BarcodeView
    /**
     * Device name read from a QR code before that device was seen in a scan; cleared when the
     * device list is opened.
     */
    private var qrCodeValue: String? = null
    private lateinit var controller: MultiGattController

    /**
     * Only onFinish matters; the timer is started by showDeviceConnectingDialog and cancelled on
     * success, on errors and when the dialog is cancelled.
     */
    private val timeoutCountDown = object : CountDownTimer(30 * 1000, 1 * 1000){
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // showError also cancels the timer and dismisses the connecting dialog.
            showError(getString(R.string.exercise_sensor_connect_timeout))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sensor_connect)

        // Finishes any SensorConnector instance still held before this screen sets up its own
        // scan.
        SensorConnector.instance?.finish()

        // Only a toast is shown and setup goes on; CaptureManager is told to show its own
        // missing-permission dialog.
        if (checkSelfPermission(Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.toast(this,
                "no camera permission.")
        }

        val dw = findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
        barcodeView = dw.findViewById<View>(R.id.zxing_barcode_surface) as BarcodeView
        // Initialize capture with Activity and barcode view
        capture = CaptureManager(this, dw)
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.setShowMissingCameraPermissionDialog(true)

        findViewById<LinearLayout>(R.id.btn_device_list).setOnClickListener(this)

        // The lateinit check avoids reading an unset controller; a live controller from an earlier
        // call is destroyed before a new one replaces it.
        if (::controller.isInitialized && !controller.isInterrupted()) {
            controller.onDestroy()
        }
        // Listeners are attached before start so the first scan results and GATT events reach this
        // activity.
        controller = MultiGattController.getController().init(this)
        controller.setScannerListener(this)
        controller.setBluetoothLeListener(this)
        controller.start()

        initActionBar()

        readyQRCode()
    }

    override fun onDestroy() {
        super.onDestroy()
        timeoutCountDown.cancel()
        // A connected sensor goes on with the exercise screen (SensorConnector.initDevice), which ends the controller:
        // only the scan stops here.
        if (SensorConnector.instance?.mDevice != null) controller.pause() else controller.onDestroy()
        capture.onDestroy()
    }


    /**
     * The dialog is skipped while qrCodeValue is set, because the QR path already showed it in
     * readyQRCode.
     */
    private fun connect(bluetoothLeDeviceListItem: BluetoothLeDeviceListItem) {
        if (StringUtil.isEmpty(qrCodeValue)) {
            showDeviceConnectingDialog()
        }

        // Only one device is tracked, so the previous GATT is removed before a new one is opened.
        disconnect()

        mGattConnector = controller.connectGatt(bluetoothLeDeviceListItem, this)
        mBluetoothLeDeviceListItem = bluetoothLeDeviceListItem
    }

    private fun connectByQRCode(deviceName: String) {
        val listItem = mBluetoothLeDeviceMap[deviceName]

        if (listItem != null) {
            connect(listItem)
        } else {
            qrCodeValue = deviceName
        }
    }

    /**
     * Removes the GATT by MAC through the shared controller; does nothing when no device is
     * tracked.
     */
    private fun disconnect() {
        if (mBluetoothLeDeviceListItem != null) {
            MultiGattController.getController().removeGatt(mBluetoothLeDeviceListItem!!.leDevice.mac)
            mGattConnector = null
            mBluetoothLeDeviceListItem = null
        }
    }

    private fun dismissDeviceConnectingDialog() {
        // The dialog is only dismissed while this activity is in the foreground.
        if (mDeviceConnectingDialogCommon != null && mDeviceConnectingDialogCommon!!.isShowing &&
            AppUtil.isForegroundActivity(this)
        ) {
            mDeviceConnectingDialogCommon?.dismiss()
        }
    }

    private fun dismissScanDialog() {
        if (mSensorScanDialog != null && mSensorScanDialog!!.isShowing) {
            mSensorScanDialog?.dismiss()
        }
    }

    private fun exit() {
        // Called from both finish and back handling, so every exit stops decoding and closes both
        // dialogs.
        barcodeView.stopDecoding()
        dismissScanDialog()
        dismissDeviceConnectingDialog()
    }

    private fun initActionBar() {
        initActionBar(false, getString(R.string.treadmill_connect_title))
        customActionBar?.setVisibleMenuLeft(View.VISIBLE)
        customActionBar?.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
            override fun onClick() {
                onHandleBackPressed()
            }
        })
    }

    override fun finish() {
        exit()
        super.finish()
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)

        when (requestCode) {
            // A refused Bluetooth-enable request leaves the screen; acceptance makes the
            // controller re-check the adapter state.
            MultiGattController.REQUEST_BLUETOOTH_TURN_ON -> {
                when (resultCode) {
                    RESULT_OK -> controller.checkBluetoothState()
                    else -> onHandleBackPressed()
                }
            }
        }
    }

    /**
     * The hex array is read as header at index 0 (must be "F2") and event code at index 1, with
     * byte 3 as result code where 0 means success. For example, a reply with F2 at index 0, 08 at
     * index 1 and 00 at byte 3 reaches the "08" branch.
     */
    override fun onBluetoothGattEvent(action: String, data: ByteArray?, extra: String) {
        val valueData = BluetoothLeParser.bytesToHex(data)
        if (valueData == null) {
            return
        }
        val resultCode = if (data != null) data[3].toInt() else null

        when (action) {
            "care.shp.ble.GATT_RESPONSE_DATA" -> {
                if ("F2" != valueData[0]) {
                    showError("기기 응답에 문제가 있습니다.\ncode:" + Arrays.toString(valueData))
                } else if (resultCode == null || resultCode != 0x00) {
                    showError("통신 에러 발생\ncode:" + resultCode)
                } else {
                    // "01" is answered with a time-sync command; "08" completes pairing; "02",
                    // "07" and any other code go to showError.
                    when (valueData[1]) {
                        "02" -> showError("이미 다른기기와 연결되 있음")
                        "07" -> showError("연결 끊김")
                        "08" -> {
                            timeoutCountDown.cancel()
                            dismissDeviceConnectingDialog()
                            mSensorScanDialog?.dismiss()
                            // The new screen gets all extras this activity received, plus the
                            // connected MAC under "device_address".
                            val intent = Intent(this@SensorConnectActivity, ActivityExerciseDetailActivity::class.java)
                            intent.putExtras(getIntent())
                            intent.putExtra("device_address", mBluetoothLeDeviceListItem?.leDevice?.mac)
                            startActivity(intent)
                            finish()
                        }
                        "01" -> sendCommand(SensorRecord.cmdTimeSync())
                        else -> showError("알수없는 오류 code:" + valueData[1])
                    }
                }
            }
        }
    }

    override fun onClear(deviceAddress: String) {

    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.btn_device_list -> {
                if (AppUtil.isForegroundActivity(this@SensorConnectActivity)) {
                    if (mSensorScanDialog == null){
                        // resultCode is the id of the dialog button pressed; a null item on
                        // connect means no sensor was chosen.
                        mSensorScanDialog = SensorScanDialog(this) { resultCode, listItem ->
                            when (resultCode) {
                                R.id.btn_connect -> {
                                    if (listItem == null) {
                                        DialogUtil.showTitleDialog(this@SensorConnectActivity,
                                            getString(R.string.treadmill_connect_error_sensor_not_found))
                                    } else {
                                        connect(listItem)
                                    }
                                }
                                R.id.btn_cancel -> {
                                    readyQRCode()
                                    mSensorScanDialog?.dismiss()
                                }
                            }
                        }
                    }
                    // Opening the list stops QR decoding and drops any pending QR name, so a later
                    // scan result will not auto-connect; the cancel button re-arms QR decoding.
                    mSensorScanDialog?.show()
                    stopQRCode()
                    qrCodeValue = null
                }
            }
        }
    }

    override fun onBluetoothLeState(device: BluetoothLeDevice, action: String, state: Int) {
        // A disconnect only toasts and closes the dialog; a connect error also stops the timer; a
        // ready GATT triggers the sensor connect command.
        when (action) {
            "care.shp.ble.GATT_DISCONNECTED" -> {
                ToastUtil.toast(this, R.string.bluetooth_le_device_disconnect_toast)
                dismissDeviceConnectingDialog()
            }
            "care.shp.ble.GATT_CONNECT_ERROR" -> {
                timeoutCountDown.cancel()
                ToastUtil.toast(this, R.string.bluetooth_le_device_error_toast)
                dismissDeviceConnectingDialog()
            }
            "care.shp.ble.BLE_GATT_READY" -> sendCommand(SensorRecord.cmdConnect())

        }
    }

    override fun onFinish(listItem: BluetoothLeDeviceListItem, data: List<Map<String, Any>>) {
    }

    override fun onHandleBackPressed() {
        exit()
        super.onHandleBackPressed()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    /**
     * Returns true only when this result matched the pending QR name and a connection was started;
     * other results are passed on to the scan dialog.
     */
    override fun onScanResult(bluetoothLeDeviceListItem: BluetoothLeDeviceListItem): Boolean {
        val deviceName = bluetoothLeDeviceListItem.leDevice.name
        mBluetoothLeDeviceMap[deviceName] = bluetoothLeDeviceListItem

        if (qrCodeValue == deviceName) {
            connect(bluetoothLeDeviceListItem)
            return true
        } else {
            mSensorScanDialog?.onScanResult(bluetoothLeDeviceListItem)
        }
        return false
    }

    override fun startScan() {

    }

    override fun stopScan() {

    }

    private fun readyQRCode() {
        // decodeSingle delivers one result, so decoding must be re-armed by calling readyQRCode
        // again after an invalid code or a cancel. Only text containing "TM" is treated as a
        // device name.
        barcodeView.decodeSingle {
            when (it.text.contains("TM")) {
                true -> {
                    showDeviceConnectingDialog()
                    connectByQRCode(it.text)
                }
                false -> DialogUtil.showTitleDialog(this,
                    getString(R.string.treadmill_connect_error_not_available_qr_code),
                    object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            readyQRCode()
                        }
                    })
            }
        }
    }

    private fun sendCommand(byteArray: ByteArray) {
        // Each command is sent one second later on the main looper, through whichever connector is
        // current at that moment; if none is current, nothing is sent.
        Handler(Looper.getMainLooper()).postDelayed({
            mGattConnector?.sendCommand(SensorRecord.RX, byteArray)
        }, 1 * 1000)
    }


    private fun showDeviceConnectingDialog() {
        // The timer is started before the dialog is shown, so each call begins a new 30-second
        // window.
        timeoutCountDown.start()
        dismissDeviceConnectingDialog()

        if (mDeviceConnectingDialogCommon == null) {
            mDeviceConnectingDialogCommon = CommonLoadingDialog(mContext!!, R.layout.dialog_device_connecting).apply {
                setOnCancelListener {
                    // Without BLUETOOTH_CONNECT the cancel handler only toasts and returns before
                    // the timer or GATT is touched.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.toast(this@SensorConnectActivity, "Manifest.permission.BLUETOOTH_CONNECT")
                        return@setOnCancelListener
                    }
                    // Otherwise the attempt is abandoned: the timer stops, the GATT is closed,
                    // scanning restarts and QR decoding is re-armed.
                    timeoutCountDown.cancel()
                    mGattConnector?.onDestroy()
                    controller.startScan()
                    readyQRCode()
                }
            }
        }
        mDeviceConnectingDialogCommon!!.show()
    }

    /**
     * Shared error path: it stops the timer and closes the dialog, but any GATT stays open.
     */
    private fun showError(msg: String) {
        timeoutCountDown.cancel()
        dismissDeviceConnectingDialog()
        ToastUtil.toast(this, msg)
    }

    private fun stopQRCode() {
        barcodeView.stopDecoding()
    }
}
