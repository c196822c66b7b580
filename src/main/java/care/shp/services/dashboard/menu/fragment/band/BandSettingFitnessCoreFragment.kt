/*
 * Loads the wearable band's NFC data, checks it against the stored profile's cfcInfo, and shows
 * the core name, member number, whether the band matches, the band number and the total data
 * length. The path starts at initView, which binds the views and calls loadProfileInfo. That
 * method fills the labels and calls requestReadNfc, whose callback hands the data to
 * onBandDataReceived and, through it, to isBandMatch. A failed read or the connect button leads to
 * requestRegistration, which writes the profile's nfcData to the band. The locker button saves a
 * chosen end time, shows it and sends it to the band.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonListDialog
import care.shp.interfaces.IListClickCallback
import care.shp.library.util.StringUtil
import care.shp.model.data.CommonProfileModel

/**
 * Setting menu > Fitness Core settings (Band)
 *
 * 1. 기기설정
 * - 밴드의 NFC 정보를 읽어와서 기기 연결 상태와 기기 번호 출력
 *
 * 2. 무인라커 운동 종료 시각 설정
 * - 목록 중 한 가지 선택
 *
 * 3. 밴드데이터 길이 표시
 * - 밴드로 수신한 데이터(5ea)의 글자수 합계 확인
 */
class BandSettingFitnessCoreFragment : WearableBaseFragment() {

    lateinit var tvCoreName: TextView
    lateinit var tvMemberNum: TextView

    // 기기 연결 상태
    lateinit var tvBandState: TextView

    // 기기 등록
    lateinit var bodyRegist: LinearLayout       // 1-2 기기 등록
    /**
     * Filled in onBandDataReceived with the five received pieces joined together.
     */
    lateinit var tvBandNum: TextView            // 1-2 기기 번호(등록)
    /**
     * Shows the summed length of every received piece, formatted as "  (n)".
     */
    lateinit var tvBandDataLength: TextView     // 3. 밴드 데이터 길이

    // 무인라커 운동 종료 시각
    lateinit var tvLockerTime: TextView

    // Fitness core 정보
    var cfcInfo: CommonProfileModel.CfcInfo? = null
    /**
     * Set only after an array with at least five elements has been parsed without an exception, so
     * it stays null until then.
     */
    var bandData: Array<String>? = null

    companion object {
        fun newInstance(): BandSettingFitnessCoreFragment {
            return BandSettingFitnessCoreFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_band_settings_fitness_core, container, false)

        // Runs before the view is returned, so the lateinit views are bound before any NFC
        // callback can write to them.
        initView(view)

        return view
    }

    override fun onResume() {
        super.onResume()

        // settingActivity may be null, in which case the title and underline are left unchanged.
        settingActivity?.let {
            it.setTitle(getString(R.string.setting_wearable_fitness_title))
            it.setActionBarUnderLine(false)
        }
    }

    private fun initView(v: View) {
        tvCoreName = v.findViewById(R.id.tv_core_name)
        tvMemberNum = v.findViewById(R.id.tv_member_num)

        // 1-2 기기 연결 상태
        tvBandState = v.findViewById(R.id.tv_band_connect_status)
        bodyRegist = v.findViewById(R.id.ll_band_regist)
        tvBandNum = v.findViewById(R.id.tv_band_num)

        // 3. 밴드 데이터 길이
        tvBandDataLength = v.findViewById(R.id.tv_band_num_length)

        // 무인라커 운동 종료 시각 설정
        tvLockerTime = v.findViewById(R.id.tv_locker_time)

        // Both buttons share one listener that branches on the clicked view's id.
        v.findViewById<View>(R.id.btn_set_locker_time).setOnClickListener(onClickListener)
        v.findViewById<View>(R.id.btn_connect).setOnClickListener(onClickListener)

        // Runs last because it writes into the views bound above and starts the NFC read.
        loadProfileInfo()
    }

    private fun loadProfileInfo() {
        // 1. Profile 정보  (코어명 및 일련번호 출력)
        val data = CommonUtil.getProfile(context)
        // When there is no profile or no cfcInfo, the name and number labels keep their layout
        // text.
        val profileInfo = data?.profile

        profileInfo?.cfcInfo?.let {
            tvCoreName.text = it.cfcFtnsNm
            tvMemberNum.text = it.cfcDvcId
        }
        // Stored even when null, so isBandMatch then returns false and requestRegistration shows
        // the no-data toast.
        this.cfcInfo = profileInfo?.cfcInfo

        // 2. 무인라커 설정한 시각
        tvLockerTime.text = CommonUtil.getBandLockerString(requireActivity())

        // 3. 운동 정보 읽어오기.
        requestReadNfc()
    }

    fun showLockerTimeDialog() {
        // 무인라커 운동 종료 시각 목록
        val lockerStrings = resources.getStringArray(R.array.selected_locker_string)
        // The same list feeds the dialog and supplies the label shown for the picked position.
        val lockerArrLists = arrayListOf(*lockerStrings)    // array → arraylist 변환

        // When the fragment has no context, no dialog is shown.
        context?.let {
            val btnConfirm = requireContext().getString(R.string.common_dialog_btn_msg05)
            val title = requireContext().getString(R.string.setting_wearable_fitness_dialog_title)
            val desc = requireContext().getString(R.string.setting_wearable_fitness_dialog_desc)

            val listDialog = CommonListDialog(it, false, btnConfirm, title, lockerArrLists,
                object : IListClickCallback {
                    override fun onItemClicked(position: Int) {
                        try {
                            // The string and int arrays are read in parallel by position: picking
                            // item 2 saves and sends the third int and shows the third string. An
                            // index outside the int array throws here, before anything is saved,
                            // and the catch ends the handler.
                            val lockerSecs = resources.getIntArray(R.array.selected_locker_time)
                            val lockerSec = lockerSecs[position]

                            // 무인라커 운동 종료 시각 저장
                            PreferencesUtil.setBandLockerTime(requireActivity(), lockerSec)

                            // 무인라커 운동 종료 시각 출력
                            tvLockerTime.text = lockerArrLists[position]

                            // 밴드로 운동 종료 시각 전송
                            val wearableMgr = wearableManager
                            // The time is already saved and shown before the band answers, so the
                            // band's result only decides which toast appears.
                            wearableMgr.setLockerEnterTime(lockerSec) { result, data ->
                                DeLog.band(">>> [Response] >>> [setEnterTime result] = ${DeLog.bandResult(result)}")
                                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")

                                // Only a result of 0 counts as success.
                                if (result == 0) {
                                    settingActivity?.showToastBandCallback(true)
                                } else {
                                    settingActivity?.showToastBandCallback(false)
                                }
                            }
                        } catch (ie: Exception) {
                        }
                    }
                })
            listDialog.setDescription(desc)
            listDialog.show()
        }
    }

    /**
     * A property initialised at construction, so it already exists when initView attaches it.
     */
    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btn_connect -> {
                requestRegistration()
            }

            R.id.btn_set_locker_time -> {
                showLockerTimeDialog()
            }
        }
    }

    /* [WEARABLE] [Request] read nfc */
    fun requestReadNfc() {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [readNFCInfo]")
        // Result 0 passes the data to onBandDataReceived. Any other result shows a failure toast
        // and then goes straight to requestRegistration, which may show a toast of its own.
        wearableManager.readNFC { result, data ->
            DeLog.band(">>> [Response] >>> [readNFCInfo result] = ${DeLog.bandResult(result)}")
            if (result == 0) {
                // check data length
                onBandDataReceived(data)
            } else {
                settingActivity?.showToast(resources.getString(R.string.setting_wearable_read_nfc_fail))
                requestRegistration()
            }
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    /* [WEARABLE] [Request] write nfc */
    fun requestRegistration() {
        // The stored connected flag gates everything. An unconnected band only gets a toast naming
        // it.
        if (PreferencesUtil.getBandConnected(requireActivity())) {
            this.cfcInfo?.let {
                // NFC 쓰기
                val major = it.major?.trim { ch -> ch <= ' ' }
                val minor = it.minor?.trim { ch -> ch <= ' ' }
                val btHwAddress = it.cfcFtnsId?.trim { ch -> ch <= ' ' }

                if (StringUtil.isNotEmpty(it.major)
                    && StringUtil.isNotEmpty(it.minor)
                    && StringUtil.isNotEmpty(it.cfcFtnsId)
                    && StringUtil.isNotEmpty(major) && StringUtil.isNotEmpty(minor) && StringUtil.isNotEmpty(btHwAddress)) {
                    // 프로파일의 nfcData 를 기기에 전송
                    it.nfcData?.let { lockerData ->
                        val wearableManager = wearableManager
                        // When nfcData is null, nothing is written and no toast appears.
                        wearableManager.writeNFC(lockerData) { result, data ->
                            DeLog.band(">>> [Response] >>> [writeNFCInfo result] = ${DeLog.bandResult(result)}")
                            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")

                            settingActivity?.let { activity ->
                                if (result == 0) {
                                    activity.showToastBandCallback(true)
                                    // After a successful write the screen is left through the
                                    // activity's back handling.
                                    activity.onHandleBackPressed()
                                } else {
                                    activity.showToastBandCallback(false)
                                }
                            }
                        }
                    }
                } else {
                    settingActivity?.showToast(getString(R.string.setting_wearable_fitness_toast_profile_error))
                }
            } ?: settingActivity?.showToast(getString(R.string.setting_wearable_fitness_no_data))
        } else {
            // 연결 안된 기기는 팝업 안함.
            settingActivity?.let {
                // The band's name from wearableManager fills the placeholder in the message.
                val msg = String.format(getString(R.string.setting_wearable_home_message_02), wearableManager.getName())
                it.showToast(msg)
            }
        }
    }

    fun onBandDataReceived(data: Any?) {
        // The response is expected to be an array of strings, with null treated as no data.
        val arrNat = data as Array<String>?

        // UI 변경은 메인 스레드에서 실행
        Handler(Looper.getMainLooper()).post {

            /********************************************************************
             * UI 변경
             *  (1) 등록된 기기일 경우
             *      1-1 기기 상태         기기 연결됨
             *      1-3 기기 번호
             *  (2) 등록되지 않은 기기일 경우
             *      2-1 기기 상태         기기 연결 안됨
             *      2-2 기기 등록         기기 등록   버튼 활성화
             *      2-3 기기 번호
             ********************************************************************/
            if (isBandMatch(arrNat)) {    // 등록된 기기
                // 1. 기기 상태 내용 & UI 변경
                tvBandState.setText(R.string.setting_wearable_fitness_band_connected)
                // A matching band hides the registration section, and a non-matching band shows
                // it.
                bodyRegist.visibility = View.GONE
            } else {    // 등록되지 않은 기기
                // 2. 기기 상태 내용 & UI 변경
                tvBandState.setText(R.string.setting_wearable_fitness_band_not_connected)
                bodyRegist.visibility = View.VISIBLE
            }

            // 3. 기기 번호(등록)
            if(arrNat != null) {
                try {
                    // (1) 기기 데이터: 5개 분리되어 수신
                    var totalLength = 0
                    for (i in arrNat.indices) {
                        // Every element counts, including any after index 4. For example ["
                        // ","12","34","ab","cd"] gives 5+2+2+2+2 = 13, shown as "  (13)".
                        totalLength += arrNat[i].length
                    }

                    // (2) 라벨 길이 확인 (5개 미만이면 예외)
                    val labelLength0 = arrNat[0].length
                    // These reads of elements 0 to 4 make an array shorter than five throw here,
                    // so the catch skips the length, number and bandData updates.
                    val labelLength1 = arrNat[1].length
                    val labelLength2 = arrNat[2].length
                    val labelLength3 = arrNat[3].length
                    val labelLength4 = arrNat[4].length

                    tvBandDataLength.text = String.format("  (%d)", totalLength)

                    // 3-1.(신규 밴드) 기기 번호: nat0_nat1_nat2_nat3_nat4 (nat0 = 공백)
                    if ("     " == arrNat[0]) {
                        // Applies only when element 0 is exactly five spaces, which are shown as
                        // five underscores. For example ["     ","12","34","ab","cd"] shows
                        // "_____1234abcd".
                        val version = String.format("_____%s%s%s%s", arrNat[1], arrNat[2], arrNat[3], arrNat[4])
                        tvBandNum.text = version
                    }
                    // 3-2. (기존 밴드) 기기 번호: nat0_nat1_nat2_nat3_nat4
                    else {
                        // All five elements are joined with no separator:
                        // ["A1","12","34","ab","cd"] shows "A11234abcd". Elements after index 4
                        // are left out.
                        val version = String.format("%s%s%s%s%s", arrNat[0], arrNat[1], arrNat[2], arrNat[3], arrNat[4])
                        tvBandNum.text = version
                    }

                    // 4. 모니터 밴드 데이터 보관
                    bandData = arrNat

                } catch (ie: Exception) {
                }
            }
        }
    }

    /**
     * Compares elements 1 to 4 with major, minor, cfcFtnsId and account, and ignores element 0. It
     * returns false for a null array, a null cfcInfo, or an array too short to index, which is
     * caught.
     */
    fun isBandMatch(nfcInfo: Array<String>?): Boolean {
        var flag: Boolean? = null

        if (nfcInfo != null) {  // 밴드기기 OO
            try {
                val info = this.cfcInfo

                if(info != null) {
                    // Kotlin's != on strings compares contents, and a null field never equals a
                    // present element. The chain stops at the first mismatch.
                    flag = if (info.major != nfcInfo[1]) false
                    else if (info.minor != nfcInfo[2]) false
                    else if (info.cfcFtnsId != nfcInfo[3]) false
                    else info.account == nfcInfo[4]
                }
            } catch (e: Exception) {
                flag = false
            }
        }
        // flag stays null when the array or cfcInfo is null, and that case maps to false.
        return flag ?: false
    }

}
