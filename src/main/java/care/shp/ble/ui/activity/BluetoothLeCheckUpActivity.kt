/*
 * Scans for a fixed set of BLE health devices through the shared MultiGattController singleton,
 * shows connected devices in a horizontal list and each finished reading in a result list, and
 * uploads the collected readings. onResume starts the controller with this activity as its BLE
 * listener and a scanner listener that registers a receiver, which closes the screen when location
 * services go off or Bluetooth starts turning off. onPause pauses the controller and records the
 * outstanding settings requests, so onResume can finish if the user returns without granting them.
 * Saving turns each result into BodyInfoModel entries and sends them in one request; on success
 * the list is cleared, the body-info web page opens and the activity finishes after 800 ms.
 * finish() destroys the controller and unregisters the receiver before closing.
 */
package care.shp.ble.ui.activity

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ListView
import android.widget.TextView

import care.shp.R
import care.shp.ble.module.BluetoothLeDeviceListItem
import care.shp.ble.module.BluetoothLeInterface
import care.shp.ble.module.MultiGattController
import care.shp.ble.module.model.BluetoothLeDevice
import care.shp.ble.ui.adapter.BluetoothLeResultAdapter
import care.shp.ble.ui.customview.HorizontalDeviceListView
import care.shp.ble.ui.dialog.BluetoothLeDeviceDetailDialog
import care.shp.ble.ui.dialog.BluetoothLeDeviceGuideDialog
import care.shp.ble.ui.model.BluetoothLeGattResult
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.WebViewActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.ToastUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.LocationUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.BodyInfoModel
import care.shp.model.server.SaveBodyInfoModel
import care.shp.server.RequestManager

import java.util.ArrayList
import java.util.Arrays

/**
 * Receives the controller's BLE callbacks directly and handles clicks on both the update button
 * and the device items of the horizontal list.
 */
class BluetoothLeCheckUpActivity : BaseActivity(), BluetoothLeInterface, View.OnClickListener{
    private lateinit var horizontalDeviceListView: HorizontalDeviceListView
    private lateinit var adapter: BluetoothLeResultAdapter
    private lateinit var tvConnectMessage: TextView
    /**
     * Both dialogs are kept so a second tap while one is on screen does not open a duplicate.
     */
    private var guideDialog: BluetoothLeDeviceGuideDialog? = null
    private var exitDialog: CommonDialog? = null
    /**
     * Value from needRequestSetting, read in onCreate and again at each foreground pause.
     */
    private var remainRequestSetting: Int = 0
    /**
     * True when the last foreground pause happened with more than zero settings requests
     * outstanding.
     */
    private var permissionAsk = false
    /**
     * Null whenever no receiver is registered; unregisterSettingsReceiver relies on this to avoid
     * unregistering twice.
     */
    private var settingsReceiver: BroadcastReceiver? = null

    private fun init() {
        val customActionBar = findViewById<CustomActionBar>(R.id.custom_actionbar)
        customActionBar.setTextTitle(getString(R.string.bluetooth_le_dialog_title))
        customActionBar.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
            override fun onClick() {
                onHandleBackPressed()
            }
        })
        customActionBar.setOnMenuClickListener(object : CustomActionBar.OnMenuClickListener {
            override fun onMenuClick(view: View) {
                when (view.id) {
                    R.id.btn_ble_device_guide -> {
                        // isShow is true when no guide dialog exists or it is hidden, so this
                        // returns while one is already showing.
                        if (!isShow(guideDialog)) return

                        guideDialog = BluetoothLeDeviceGuideDialog(this@BluetoothLeCheckUpActivity)
                        guideDialog!!.show()
                    }
                }
            }
        })
        customActionBar.setButtonVisible(R.id.btn_ble_device_guide, View.VISIBLE)

        initView()
    }

    private fun initView() {
        horizontalDeviceListView = findViewById(R.id.horizontal_scroll)
        horizontalDeviceListView.setInfoView(findViewById(R.id.ll_info_view))
        horizontalDeviceListView.setOnItemClick(this)

        val listView = findViewById<ListView>(R.id.listView)
        adapter = BluetoothLeResultAdapter(this, ArrayList())
        listView.adapter = adapter

        findViewById<View>(R.id.btn_update).setOnClickListener(this)

        tvConnectMessage = findViewById(R.id.tv_connect_message)
    }

    /**
     * True means no dialog is on screen and a new one may be created; callers return when it is
     * false.
     */
    private fun isShow(dialog: Dialog?): Boolean {
        return null == dialog || !dialog.isShowing
    }

    private val startScanListener = object : MultiGattController.ScannerListener {
        // Every scan result is answered with true, whatever the item.
        override fun onScanResult(bluetoothLeDeviceListItem: BluetoothLeDeviceListItem): Boolean {
            return true
        }
        override fun startScan() {
            // Unregistering first keeps repeated scan starts from stacking receivers, each of
            // which would call finish.
            unregisterSettingsReceiver()
            registerSettingsReceiver()
        }
        override fun stopScan() {}
    }


    private fun registerSettingsReceiver() {
        val filter = IntentFilter().apply {
            addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }


        settingsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                    if (!LocationUtil.isLocationEnabled(context)) {
                        finish()
                    }
                } else if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    // A missing extra yields -1, which matches no state, so nothing happens.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                    // Reacting to TURNING_OFF closes the screen as soon as shutdown begins, before
                    // the adapter reaches STATE_OFF.
                    if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                        finish()
                    }
                }
            }
        }


        // From API 33 the receiver is registered with an explicit export flag; older versions use
        // the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            registerReceiver(settingsReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {

            registerReceiver(settingsReceiver, filter)
        }
    }

    private fun unregisterSettingsReceiver() {
        settingsReceiver?.let {
            unregisterReceiver(it)
            settingsReceiver = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth_le_check_up)

        init()

        val controller = MultiGattController.getController()
        // Scanning is limited to these names; showConnectNotification compares against the same
        // strings, and CareSens has no message there.
        controller.setTargetDeviceNames("CareSens", "InBodyH20New", "BP170B", "icomon")

        // Initial count of settings requests; onPause overwrites it.
        remainRequestSetting = controller.needRequestSetting(mContext)
    }

    override fun onPause() {
        // Only a pause while this activity is in the foreground updates the pending-request state.
        if (AppUtil.isForegroundActivity(this)) {
            MultiGattController.getController().pause()
            remainRequestSetting = MultiGattController.getController().needRequestSetting(mContext)
            permissionAsk = remainRequestSetting > 0
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Example: needRequestSetting returned 2 at pause, so permissionAsk is true; if
        // getRequestSettingValue still reports 2 here, the screen closes, otherwise the controller
        // is re-initialised and scanning restarts.
        if (permissionAsk && remainRequestSetting == MultiGattController.getController().getRequestSettingValue()) {
            finish()
        }else{
            // The whole chain runs on every resume because onPause paused the controller.
            MultiGattController.getController()
                .init(mContext)
                .setBluetoothLeListener(this)
                .setScannerListener(startScanListener)
                .execute()
        }
    }

    override fun finish() {
        // The controller is a shared singleton, so it is torn down here, before super.finish,
        // whichever path (receiver, dialog, back, save) ends the screen.
        MultiGattController.getController().onDestroy()
        unregisterSettingsReceiver()
        super.finish()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled settings request ends the check-up
        if (MultiGattController.REQUEST_BLUETOOTH_TURN_ON == requestCode && resultCode == RESULT_CANCELED) {
            finish()
        }else if (LocationUtil.GPS_PERMISSIONS_REQUEST_CODE == requestCode && resultCode == RESULT_CANCELED) {
            finish()
        }else{
            // Any other result, including other request codes or non-cancel results, is reported
            // to the controller as a granted settings request.
            MultiGattController.getController().successRequestSetting()
        }
    }

    override fun onBluetoothLeState(device: BluetoothLeDevice, action: String, state: Int) {
        // Only the GATT-ready action triggers the connect message; every state still reaches the
        // horizontal list below.
        if("care.shp.ble.BLE_GATT_READY" == action){
            showConnectNotification(device.name)
        }
        horizontalDeviceListView.onBluetoothLeState(device, action, state)
    }
    override fun onClear(deviceAddress: String) {
        horizontalDeviceListView.remove(deviceAddress)
    }
    /**
     * Each non-empty map becomes one result row; empty maps are skipped.
     */
    override fun onFinish(listItem: BluetoothLeDeviceListItem, data: List<Map<String, Any>>) {
        for(map in data){
            if(map.isNotEmpty()){
                adapter.newData(BluetoothLeGattResult(listItem, map))
                Log.d(BluetoothLeCheckUpActivity::class.java.simpleName, Arrays.toString(map.values.toTypedArray()))
            }
        }
    }
    /**
     * Raw GATT events are ignored on this screen.
     */
    override fun onBluetoothGattEvent(action: String, data: ByteArray?, extra: String) {}


    override fun onHandleBackPressed() {
        // Returns while the exit dialog is already showing.
        if(!isShow(exitDialog)) return

        // Confirmation is asked only when unsaved results exist; with none the screen closes at
        // once.
        if (ArrayUtil.isNotNullAndEmpty(adapter.data)) {
            exitDialog = CommonDialog(mContext,
                getString(R.string.common_dialog_btn_msg05),
                getString(R.string.common_dialog_btn_msg07),
                getString(R.string.bluetooth_le_back_pressed_message),
                object : IDialogButtonListener() {
                    // Only the right button is overridden, and it closes the screen.
                    override fun onRightClick() {
                        finish()
                    }
                })
            exitDialog?.show()
        } else {
            finish()
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        when(id){
            R.id.btn_update -> {
                // With no results a toast is shown and no request is sent.
                if(ArrayUtil.isEmpty(adapter.data)){
                    ToastUtil.toast(this, R.string.bluetooth_le_request_save_no_data)
                    return
                }
                save()
            }
            R.id.ll_bluetooth_device_item -> {
                // The clicked view's tag must hold a BluetoothLeDeviceListItem; the cast throws
                // otherwise.
                val listItem = v.tag as BluetoothLeDeviceListItem
                BluetoothLeDeviceDetailDialog(this).show(listItem)
            }
        }
    }

    private fun showConnectNotification(deviceName: String) {
        // While one message is visible, later ready events are ignored until it hides.
        if(View.VISIBLE == tvConnectMessage.visibility) return

        var message: String? = null
        when(deviceName){
            "InBodyH20New" -> message = getString(R.string.bluetooth_le_inbody_dial_connect_message)
            "BP170B" -> message = getString(R.string.bluetooth_le_inbody_blood_pressure_connect_message)
            "icomon" -> message = getString(R.string.bluetooth_le_icomon_connect_message)
        }
        // CareSens and any other name show nothing.
        if(null == message) return

        tvConnectMessage.visibility = View.VISIBLE
        tvConnectMessage.text = message
        // The message hides again after 10,000 ms.
        Handler(Looper.getMainLooper()).postDelayed({ tvConnectMessage.visibility = View.GONE }, 10000)
    }

    private val httpListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {

            // Only a SaveBodyInfoModel.RS result counts as a successful save; other results are
            // ignored.
            if(result is SaveBodyInfoModel.RS){
                adapter.clear()
                showBodyStatus()
                ToastUtil.toast(this@BluetoothLeCheckUpActivity, R.string.bluetooth_le_successful_save)
            }
        }
    }

    private fun showBodyStatus() {
        val intent = Intent(mContext, WebViewActivity::class.java)
        val url = "/web/healthcare/healthcarebodyInfo.view"
        intent.putExtra("webUrl", url)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        mContext.startActivity(intent)

        // The web page is started first and this screen closes 800 ms later.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 800)
    }

    /**
     * Builds one BodyInfoModel per result key with a non-empty itemCd for every result row, then
     * sends them all in a single request.
     */
    fun save(){
        val list: MutableList<BodyInfoModel> = ArrayList<BodyInfoModel>()
        for(entity in adapter.data){
            val map = entity.data
            // Despite its name this carries the reading's time: the DATE value, or the literal
            // text "null" when the map has no DATE key.
            var resistanceValue = "null"
            if (map.containsKey("DATE")) {
                resistanceValue = map.get("DATE").toString()
            }

            // A null key list means the row adds nothing to the request.
            val resultKeys = entity.deviceInfo.model.uiInfo.getResultKeys()
            if(null != resultKeys){
                for(resultKey in resultKeys){
                    if(StringUtil.isNotEmpty(resultKey.itemCd)){
                        // A key with no value in the map is sent as "no data".
                        val deviceValue: Any = map[resultKey.key] ?: "no data"

                        // A 14-character value is taken as already in yyyyMMddHHmmss form;
                        // otherwise it is parsed as yyyy-MM-dd HH:mm:ss and reformatted, so a
                        // 19-character value becomes 14 digits, and later keys of the same row
                        // reuse it unchanged.
                        if (StringUtil.isNotEmpty(resistanceValue) && 14 != resistanceValue.length) {
                            resistanceValue = DateUtil.format(
                                DateUtil.parse(resistanceValue, "yyyy-MM-dd HH:mm:ss"),
                                "yyyyMMddHHmmss"
                            )
                        }

                        list.add(
                            BodyInfoModel(
                                resistanceValue,
                                resultKey.cateCd,
                                resultKey.itemCd,
                                "C02006",
                                deviceValue
                            )
                        )
                    }
                }
            }
        }
        // The request is sent even if no key produced an entry; httpListener handles the success
        // path.
        RequestManager.getInstance().sendRequest(this@BluetoothLeCheckUpActivity, SaveBodyInfoModel(list), httpListener)
    }
}
