/*
 * Shows a scan screen for one wearable type, lists the devices it finds and those connected
 * before, and connects to the one the user taps. newInstance stores the target device as JSON in
 * the arguments. onCreateView inflates a dialog-style or full-screen layout. initView then creates
 * the manager for that type and posts state -2, which shows the scan view and starts scanning.
 * Found devices come through startDeviceScan's callback or onStateUpdate(-1) and become rows.
 * Other state codes go through postScanState to updateScanState, which switches among the scan,
 * connecting and pair-complete views or shows a failure dialog.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.background.wearable.WearDeviceInfo
import care.shp.background.wearable.WearableManager
import care.shp.background.wearable.band.SHPBandManager
import care.shp.background.wearable.galaxy.GalaxyWearManager
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.dialog.CommonIconDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.LocationUtil
import care.shp.library.wearable.WearableNetworkManager

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
    웨어러블 장치 검색 fragment
 */
class WearableConnectFragment:WearableBaseFragment() {
    companion object {
        /**
         * Writes the model under "deviceInfo", the same key the lazy deviceInfo property reads
         * back, so the two must stay in step.
         */
        fun newInstance(model: WearDeviceInfo): WearableConnectFragment {
            val args = Bundle()
            args.putString("deviceInfo", Gson().toJson(model))
            val fragment = WearableConnectFragment()
            fragment.arguments = args
            return fragment
        }
    }
    // Read from the arguments, so a fragment the fragment manager rebuilds keeps its device.
    private val deviceInfo by lazy { Gson().fromJson(requireArguments().getString("deviceInfo"), WearDeviceInfo::class.java) }
    /**
     * Set only in onDeviceClick, to a copy holding name, mac and type. reconnectDevice and
     * connectPendingDevice reconnect to it after a failure. A retry before the user taps any
     * device connects nothing.
     */
    private var connectedDevice: WearDeviceInfo? = null
    private lateinit var devicesContainer: LinearLayout
    private lateinit var historyContainer: LinearLayout
    private lateinit var rescanButton: View
    private lateinit var scanBodyView: ViewGroup
    private lateinit var connectingBodyView: ViewGroup
    private lateinit var pairCompleteBodyView: ViewGroup
    /**
     * Loaded in onCreateView before initView. Its target is set to refreshIconView each time a
     * scan starts.
     */
    private lateinit var rotateAnimator: ObjectAnimator
    /**
     * Replaced by addSectionHeader(1) on every list clear, so the animator spins the icon in the
     * current list.
     */
    private var refreshIconView: View?= null
    private var previousState = -2 // 이전 상태 값을 저장할 변수
    /**
     * Filled by loadConnectedBands with stored devices of the target type. addDeviceView only uses
     * it to pick the container, matching through WearDeviceInfo.equals.
     */
    private val historyDevices = ArrayList<WearDeviceInfo>()
    /**
     * Stops addDeviceView from adding a second row for an equal device; emptied by clearDeviceList
     * at the start of every scan.
     */
    private val addedDevices = ArrayList<WearDeviceInfo>() // 추가된 장치를 추적할 리스트
    private val itemClickListener = View.OnClickListener { v -> onDeviceClick(v) }
    /*
        스캔 애니메이션 중지
     */
    private fun stopScanAndRotation() {
        // Used both when a device is picked and when the fragment is destroyed, so the scan and
        // the spinning icon stop together.
        wearableManager.stopScan()
        rotateAnimator.cancel()
    }

    /*
        디바이스 스캔 상태 화면 업데이트
     */
    private fun updateScanState(state: Int){
        // Only these codes change the screen. For example, state 1 hides the scan and
        // pair-complete views and shows only the connecting view; unknown codes leave the screen
        // as it is.
        when (state) {
            -2->{
                scanBodyView.visibility = View.VISIBLE
                connectingBodyView.visibility = View.GONE
                pairCompleteBodyView.visibility = View.GONE

                // Showing the scan view always starts a fresh scan, which clears and rebuilds both
                // lists.
                startDeviceScan()
            }
            1->{
                scanBodyView.visibility = View.GONE
                connectingBodyView.visibility = View.VISIBLE
                pairCompleteBodyView.visibility = View.GONE
            }
            2->{
                scanBodyView.visibility = View.GONE
                connectingBodyView.visibility = View.GONE
                pairCompleteBodyView.visibility = View.VISIBLE

                // The pair-complete view stays up for 1.5 seconds before the screen closes or
                // returns to settings.
                Handler(Looper.getMainLooper()).postDelayed({
                    returnToSettings()
                }, 1500)
            }
            // These codes share the failure path. The dialog appears only while the fragment is
            // attached and its activity is in the foreground; otherwise the failure is only logged
            // and no retry is offered.
            0,
            133,
            404 -> {
                // 에러 발생
                if(isAdded && AppUtil.isForegroundActivity(activity)) {
                    val forceConnectStr = getString(R.string.common_dialog_btn_msg05)
                    val retryStr = getString(R.string.setting_wearable_retry)
                    val shpMsg = getString(R.string.common_dialog_no_connect_device)
                    // The first string labels the negative button, which leaves the screen through
                    // onHandleBackPressed. The second labels the positive button, which retries.
                    showFailedConnectionDialog(forceConnectStr, retryStr, shpMsg)
                } else {
                    DeLog.d("onConnectionFail", " ==> isAdded:$isAdded, isRunningActivity:${AppUtil.isForegroundActivity(activity)}")
                }
            }
            else -> {}
        }
    }

    /*
        연결 성공 후 화면 닫기
        팝업일 경우 닫기 or 설정화면으로 돌아감
     */
    private fun returnToSettings(){
        // The local copy lets the null check smart-cast for the isLikeDialogTheme read.
        val settingActivity = settingActivity
        // A dialog-themed host activity is finished; otherwise the activity's own initView redraws
        // its settings screen.
        if(settingActivity != null && settingActivity.isLikeDialogTheme) {
            settingActivity?.finish()
        } else {
            settingActivity?.initView()
        }
    }
    /*
        웨어러블 장치 검색 화면 업데이트
     */
    private fun initView(view: View) {
        val img = view.findViewById<View>(R.id.ic_guide)
        val msg = view.findViewById<TextView>(R.id.tv_guide)
        // The manager must be created before postScanState(-2) below, because that path calls
        // wearableManager to start scanning.
        createWearableManager(deviceInfo.type)

        // Picks the tutorial image and guide text by type code. Dialog-themed hosts get the
        // "athome" images for the two band codes. Any other code keeps the layout's defaults.
        when(deviceInfo.type){
            "C03102"->{
                if(settingActivity?.isLikeDialogTheme == true){
                    img.setBackgroundResource(R.drawable.image_tutorial_band_2_connect_athome)
                } else {
                    img.setBackgroundResource(R.drawable.image_tutorial_band_2_connect)
                }
                msg.setText(R.string.setting_wearable_search_top_guide_band2)
            }
            "C03103"->{
                if(settingActivity?.isLikeDialogTheme == true){
                    img.setBackgroundResource(R.drawable.image_tutorial_band_3_connect_athome)
                } else {
                    img.setBackgroundResource(R.drawable.image_tutorial_band_3_connect)
                }
                msg.setText(R.string.setting_wearable_search_top_guide_band3)
            }
            "C03199"->{
                settingActivity?.isLikeDialogTheme
                img.setBackgroundResource(R.drawable.image_tutorial_smart_watch_connect)
                msg.setText(R.string.setting_wearable_search_top_smart_watch)
            }
            else->{}
        }
        // These lateinit views must be bound before postScanState(-2). onCreateView runs on the
        // main thread, so runOnUiThread runs updateScanState at once, and that path touches these
        // containers.
        devicesContainer = view.findViewById<View>(R.id.list_device) as LinearLayout
        historyContainer = view.findViewById<View>(R.id.list_device_history) as LinearLayout
        scanBodyView = view.findViewById<View>(R.id.ll_scan_device) as ViewGroup
        connectingBodyView = view.findViewById<View>(R.id.ll_connecting) as ViewGroup
        pairCompleteBodyView = view.findViewById<View>(R.id.ll_pair_complete) as ViewGroup
        rescanButton = view.findViewById<View>(R.id.btn_re_scan)
        // Rescanning clears both lists and reloads history, the same as the initial scan.
        rescanButton.setOnClickListener{ startDeviceScan() }

        // This goes through the setting activity's runOnUiThread. If settingActivity is null,
        // no initial scan view or scan happens.
        postScanState(-2)
    }
    /*
        검색된 장비 중 선택했을 경우 장비 연결 화면으로 이동
     */
    private fun onDeviceClick(v: View) {
        //장비들 검색 중지
        stopScanAndRotation()
        //선택된 기기 정보
        val result = v.tag as WearDeviceInfo
        // The copy carries only name, mac and type. When capability info is present it is handed
        // to WearableNetworkManager before connect; either branch connects.
        val wearDeviceInfo = WearDeviceInfo(result.name, result.mac, result.type)
        result.capabilityInfo?.let {
            WearableNetworkManager.setCapabilityInfo(it)
            wearableManager?.connect(wearDeviceInfo)
        } ?: wearableManager?.connect(wearDeviceInfo)
        // Kept so the failure dialog's retry can reconnect to the same device.
        connectedDevice = wearDeviceInfo
    }

    /*
        연결 해제 후 1초 후에 재연결 진행
     */
    private fun reconnectDevice(){
        // Disconnects first, then connects to connectedDevice one second later on the main thread.
        wearableManager?.disconnect()
        Handler(Looper.getMainLooper()).postDelayed({
            connectPendingDevice()
        }, 1000)
    }
    /*
        연결 대기 중인 장치가 있을경우 연결
     */
    private fun connectPendingDevice() {
        connectedDevice?.let{
            wearableManager?.connect(it)
        }
    }

    /*
    시계 디바이스 검색 결과가 없을 경우 알림창
*/
    fun showEmptyScanResult(){
        // Dialog-themed hosts get an icon dialog with no buttons configured. Others get a titled
        // CommonDialog whose button handler is empty.
        if(settingActivity?.isLikeDialogTheme == true){
            CommonIconDialog(
                requireContext(),
                R.drawable.icon_popup_icon_common_01,
                getString(R.string.setting_wearable_dlg_msg_scan_nothing)
            ).show()
        } else {
            val dialog = CommonDialog(
                requireContext(),
                getString(R.string.common_dialog_btn_msg01),
                getString(R.string.setting_wearable_dlg_msg_scan_nothing),
                object: IDialogButtonListener() {
                    override fun onLeftClick() {

                    }
                })
            dialog.setTitle(getString(R.string.setting_wearable_dlg_title_scan_nothing))
            dialog.show()
        }
    }

    /*
        기기 연결 실패 시 알림창 표시
     */
    fun showFailedConnectionDialog(negativeBtnStr: String, positiveBtnStr: String, message: String) {
        // Shows nothing when no setting activity is present.
        settingActivity?.let{ activity->
            val dialog = if(activity.isLikeDialogTheme) {
                CommonIconDialog(
                    activity,
                    R.drawable.icon_popup_icon_common_01,
                    message
                ).apply {
                    setNegativeBtn(negativeBtnStr) {
                        activity.onHandleBackPressed()
                    }
                    setPositiveBtn(positiveBtnStr) {
                        // When nodeName is empty, the capability list is fetched on an IO
                        // coroutine first. An empty list shows the no-result dialog; otherwise the
                        // device is reconnected. A non-empty nodeName reconnects right away.
                        if (WearableNetworkManager.nodeName.isEmpty()) { // 재 검색 하기 전에 capabilityInfo 를 다시 불러서 재 연결을 시도함.
                            CoroutineScope(Dispatchers.IO).launch {
                                WearableNetworkManager.getCapabilityList(requireActivity()) { capabilityList ->
                                    if (capabilityList.isEmpty()) {
                                        showEmptyScanResult()
                                    } else {
                                        reconnectDevice()
                                    }
                                }
                            }
                        } else {
                            reconnectDevice()
                        }
                    }
                }
            } else {
                // The full-screen variant retries without fetching capabilities.
                CommonDialog(
                    activity,
                    negativeBtnStr,
                    positiveBtnStr,
                    message,
                    object : IDialogButtonListener() {
                        override fun onLeftClick() {
                            settingActivity?.onHandleBackPressed()
                        }

                        override fun onRightClick() {
                            reconnectDevice()
                        }
                    }
                ).apply {
                    setTitle(getString(R.string.common_dialog_title))
                }
            }
            dialog.show()
        }
    }

    /*
        UI 스레드에서 스캔 상태 화면 업데이트
     */
    fun postScanState(state: Int) {
        // With no setting activity the state is dropped, so neither the view nor the scan changes.
        val settingActivity = settingActivity
        settingActivity?.apply{
            runOnUiThread { updateScanState(state) }
        }
    }

    override fun canBack() = true

    /*
        디바이스 리스트 추가 순서 History -> Scan
     */
    fun addDeviceView(device: WearDeviceInfo) {
        // 장치가 리스트에 이미 존재하는지 확인
        if (addedDevices.contains(device)) return

        // 새로운 장치 View 생성
        val deviceView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.convertDpToPixel(56F)
            )
            gravity = Gravity.CENTER_VERTICAL
            text = "${device.name} : ${device.mac}"
            // onDeviceClick reads this tag back to learn which device was tapped.
            tag = device // 태그에 장치 정보를 저장
            setTextAppearance(R.style.AosBody16BlackLeft)
            setPadding(
                DisplayUtil.convertDpToPixel(16f),
                0,
                DisplayUtil.convertDpToPixel(16f),
                0
            )
            setOnClickListener(itemClickListener)
        }

        // History에 있으면 historyContainer에 추가 else devicecontainer에 추가

        val isHistoryExist = historyDevices.contains(device)
        // A found device equal to a stored history entry goes under the history section, which is
        // shown on its first such row. Every other device goes under the new-devices section.
        if(isHistoryExist){
            historyContainer.visibility = View.VISIBLE
            historyContainer.addView(deviceView)
        } else {
            devicesContainer.addView(deviceView)
        }
        // 장치를 리스트에 추가
        addedDevices.add(device)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)

        // 3 is the request code startDeviceScan passes. After an OK result the checks run again,
        // because enabling Bluetooth may still leave location off on Android P and later; only a
        // full pass starts the scan.
        when (requestCode) {
            3 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (checkBluetoothAndLocation(requestCode)) {
                        startDeviceScan()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must be loaded before initView, which can start a scan that sets the animator's target
        // and starts it.
        rotateAnimator = AnimatorInflater.loadAnimator(context, R.animator.rotate_anim) as ObjectAnimator
        // Dialog-themed hosts use the popup layout; both layouts must contain the ids that
        // initView looks up.
        val layout = if(settingActivity?.isLikeDialogTheme == true){
            inflater.inflate(R.layout.fragment_wearable_connecting_popup, container, false)
        } else {
            inflater.inflate(R.layout.fragment_wearable_connecting, container, false)
        }
        initView(layout)

        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        stopScanAndRotation()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume so the shared activity's title and action bar match this screen
        // again.
        settingActivity?.apply {
            setTitle(getString(R.string.setting_wearable_title))
            setActionBarUnderLine(false)
            setActionRightButton(this@WearableConnectFragment)
        }
    }

    /*
    장치 연결 상태 업데이트
        ble 및 location 상태 업데이트
     */
    override fun onStateUpdate(state: Int, data: Any?) {
        // Device-found events (-1) always pass. Any other state equal to the last recorded one is
        // dropped, so a repeated connection callback does not show the same view or dialog twice.
        // previousState starts at -2, so the first real state always passes.
        if (-1 != state && previousState == state) return
        // -1 adds a found device; the connection codes go to the UI thread.
        when(state){
            -1->{
                 // 새로 발생한 BLE 장치 디테일 정보 추가
                onDeviceFound(data as WearDeviceInfo?)
            }
            // 10001 is forwarded as well, but updateScanState has no branch for it, so the screen
            // does not change.
            0,
            1,
            2,
            133,
            404,
            10001-> {
                postScanState(state)
            }
            else -> {}
        }
        // A -1 event also overwrites previousState. After a device is found, the next connection
        // code passes even if it matches the one before the -1.
        previousState = state // 상태 갱신
    }

    /**
     * The order matters: the lists are cleared, history is reloaded (adding its header if anything
     * is stored), then the new-devices header is added. That header creates the refreshIconView
     * that startDeviceScan spins next.
     */
    fun clearDeviceList() {
        // 기존 장치 리스트와 View 모두 초기화
        addedDevices.clear()
        historyDevices.clear()
        devicesContainer.removeAllViews()
        historyContainer.removeAllViews()
        historyContainer.visibility = View.GONE
        loadConnectedBands()
        addSectionHeader(1)
    }
    /*
        BLE scan 시작
     */
    fun startDeviceScan(){
        // Request code 3 ties any Bluetooth or location prompt back to onActivityResultCallback,
        // which restarts the scan.
        if(checkBluetoothAndLocation(3)) {
            clearDeviceList()

            rotateAnimator.setTarget(refreshIconView)
            rotateAnimator.start()
            // The lambda's deviceInfo is the found device and shadows the property. Results are
            // moved to the UI thread before rows are added, and unsuccessful callbacks are
            // ignored.
            wearableManager.startScan(deviceInfo.type){ isSucceed: Boolean, deviceInfo: WearDeviceInfo? ->
                requireActivity().runOnUiThread {
                    if(isSucceed) {
                        onDeviceFound(deviceInfo)
                    }
                }
            }
        } else {
            // This toast appears whenever a check failed, including right after a settings prompt
            // has been launched.
            settingActivity?.showToast(getString(R.string.setting_wearable_connect_alert_ble))
        }
    }
    /*
      BLE, Location Setting 설정 상태 유무 체크
     */
    fun checkBluetoothAndLocation(requestCode: Int): Boolean {
        // Returns true only when Bluetooth is on and, on Android P and later, location is on.
        // Otherwise it launches the first missing prompt and returns false.
        var result = false
        if(!wearableManager.checkBluetooth()){
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            launchActivityForResult(enableBtIntent, requestCode)
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !LocationUtil.isLocationEnabled(settingActivity)){
            LocationUtil.enabledLocation(settingActivity, requestCode)
        } else {
            result = true
        }

        return result
    }

    //디바이스 매니저 생성
    fun createWearableManager(deviceType: String){
        // Code "C03199" selects GalaxyWearManager. Every other type gets SHPBandManager, built
        // with the fragment's target type rather than the deviceType argument.
        val wearableManager: WearableManager = if("C03199" == deviceType) {
            GalaxyWearManager(requireContext())
        } else {
            SHPBandManager(requireContext(), this.deviceInfo.type)
        }
        // The same manager goes to the application and the setting activity, and the activity is
        // registered as its connection-state callback.
        shpApplication.mWearableManager = wearableManager
        settingActivity?.apply{
            wearableManager.setBandConnectionStateCallback(this)
            mWearableManager = wearableManager
        }
        this.wearableManager = wearableManager
    }
    /*
        디바이스 장치 검색 성공 결과
     */
    fun onDeviceFound(wearDeviceInfo: WearDeviceInfo?) {
        if (wearDeviceInfo != null) {
            // Overwrites the found device's type with the target type, so rows, history matching
            // and connect calls all carry the target type.
            wearDeviceInfo.type = this.deviceInfo.type
            // 장치 정보를 화면에 추가
            addDeviceView(wearDeviceInfo)
        } else {
            // A null device gets a dialog whose button starts a new scan. Only onStateUpdate(-1)
            // can deliver null here, since the scan callback passes only successful results.
            CommonDialog(
                requireActivity(),
                getString(R.string.setting_wearable_research),
                getString(R.string.common_dialog_no_connect_device),
                object: IDialogButtonListener() {
                    override fun onLeftClick() {
                            startDeviceScan()
                    }
                }
            ).show()
        }
    }
    /*
        스캔 장치 History 정보 설정
     */
    fun loadConnectedBands(){
        // Each stored entry is a JSON string. Entries of other types are skipped, and entries that
        // fail to parse are ignored silently.
        val bandConnectedHistory = PreferencesUtil.getConnectedBands(requireContext())
        // The history header is added whenever anything is stored, even if no entry matches this
        // type. The history container stays hidden until a matching device is found.
        if(bandConnectedHistory.isNotEmpty()) {
            addSectionHeader(0)
        }
        for(item in bandConnectedHistory){
            try{
                val jsonObject = Gson().fromJson(item, WearDeviceInfo::class.java)
                if(jsonObject.type == this.deviceInfo.type) {
                    historyDevices.add(jsonObject)
                }

            } catch (e: Exception) {

            }
        }
    }
    /*
    스캔 장치 History(0), Scan(1) 타입에 대한 아이템 섹션 업데이트
    * */
    fun addSectionHeader(type: Int){
        // Each section starts with an 8 dp gray spacer, followed by a 44 dp subtitle row.
        val spaceView = View(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.convertDpToPixel(8F)
            )
            setBackgroundColor(resources.getColor(R.color.color_f3f4f6, null))
        }

        val subTitleView = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.convertDpToPixel(44f)
            )
            setPadding(
                DisplayUtil.convertDpToPixel(16f),
                0,
                DisplayUtil.convertDpToPixel(16f),
                0
            )
            gravity = Gravity.CENTER_VERTICAL
            val txtView = TextView(context).apply{
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setTextAppearance(R.style.AosBody13GrayLeft)
                // Inside this apply, addView resolves to the outer LinearLayout, so the label goes
                // into the subtitle row.
                addView(this)
            }
            // Type 0 goes to the history container. Any other value goes to the devices container,
            // but only 1 gets the "new" label and the refresh icon.
            if(type == 0){
                txtView.setText(R.string.setting_wearable_section_history)
                historyContainer.addView(spaceView)
                historyContainer.addView(this)
            } else {
                if(type == 1){
                    txtView.setText(R.string.setting_wearable_section_new)
                    val iconView = View(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            DisplayUtil.convertDpToPixel(16f),
                            DisplayUtil.convertDpToPixel(16f)
                        ).apply {
                            marginStart = DisplayUtil.convertDpToPixel(4F)
                        }
                        setBackgroundResource(R.drawable.button_bluetooth_refresh)
                        // Replaces the previous icon reference, so the rotation always targets the
                        // icon in the current header.
                        refreshIconView = this
                    }

                    this.addView(iconView)
                }
                devicesContainer.addView(spaceView)
                devicesContainer.addView(this)
            }
        }
    }

}
