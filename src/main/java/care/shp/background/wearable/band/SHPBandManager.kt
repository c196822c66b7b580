/*
 * Drives a Bluetooth fitness band through the band SDK's PWB_Client to fulfil the app's
 * WearableManager contract: scanning, connecting, exercise sessions, phone notifications, alarms,
 * band settings and uploading sleep records. The client is created once in init, and connect()
 * registers mBandConnectCallback. Its CONNECTED branch runs the post-connect sequence: urban
 * listener, band init or rename, firmware read followed by RTC, step-count reconciliation, then
 * sleep sync. Its DISCONNECTED branch schedules a reconnect or a one-shot reset. Behaviour splits
 * on the device type code, with "C03103" and "C03102" taking different SDK calls for pairing
 * checks, SMS payloads, exercise status and settings. Exercise calls expect readyExercise() first,
 * because it stores the mode that start, pause, resume and cancel send to the band.
 */
package care.shp.background.wearable.band

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import care.shp.R
import care.shp.SHPApplication
import care.shp.background.alarm.ExerciseAlarmManager
import care.shp.background.alarm.MealAlarmManager
import care.shp.background.alarm.MedicineAlarmManager
import care.shp.background.wearable.WearDeviceInfo
import care.shp.background.wearable.WearableManager
import care.shp.background.wearable.data.BandExerciseDataBuilder
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.NicknameChangeDialog
import care.shp.interfaces.IBandConnectionListener
import care.shp.interfaces.IBandStateUpdateListener
import care.shp.interfaces.IStepCountListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.PermissionUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.ProfileModel
import care.shp.model.server.SleepMultiSaveModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.alronor.wearable.band.sdk.core.BandUUID
import com.alronor.wearable.band.sdk.core.ConnectionState
import com.alronor.wearable.band.sdk.core.ExerciseModeState
import com.alronor.wearable.band.sdk.core.PWB_ClientManager
import com.alronor.wearable.band.sdk.core.UserProfile
import com.alronor.wearable.band.sdk.core.interfaces.BandConnectStateCallback
import com.alronor.wearable.band.sdk.core.interfaces.BandScanCallback
import com.alronor.wearable.band.sdk.core.interfaces.BandUrbanListener
import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener
import com.alronor.wearable.band.sdk.core.interfaces.PWB_Client
import com.alronor.wearable.band.sdk.core.item.AlarmItem
import com.alronor.wearable.band.sdk.core.item.AlarmItem300
import com.alronor.wearable.band.sdk.core.item.ExerciseGoalItem
import com.alronor.wearable.band.sdk.core.item.FitnessActive
import com.alronor.wearable.band.sdk.core.item.SleepSyncItem
import com.alronor.wearable.band.sdk.core.item.UrbanInfoItem
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.HashSet

/**
 * The type code chosen at construction picks the SDK UUID the client is created with; connect()
 * later re-registers the UUID from the connecting device's own type, so a manager built for one
 * type can still connect the other.
 */
class SHPBandManager(context: Context, type: String) : WearableManager(context) {

    /**
     * Receives exercise events from the band once startExercise registers it, and pulls exercise
     * history for stopExercise and requestExerciseSync.
     */
    private var mBandExerciseCallback: SHPBandExerciseCallback
    /**
     * Registered as the urban listener on every CONNECTED event; requestGetUrbanSleepSync asks it
     * for the PPG sync after the sleep records are handled.
     */
    private var mBandUrbanCallback: SHPBandUrbanCallback
    /**
     * Assigned once by createPWBClient during init and never replaced; every band command in this
     * class goes through this one instance.
     */
    lateinit var client: PWB_Client

    /**
     * Mode sent with start, pause, resume and cancel; it is ETC until readyExercise stores a mode,
     * and stopExercise puts it back to WALKING.
     */
    private var mExerciseModeState = ExerciseModeState.ETC

    /**
     * Set true once connect() has issued its connect call, then overwritten on every connect-state
     * event with whether that event was CONNECTING.
     */
    private var isConnecting = false
    /**
     * Kept for the caller of startScan; the scan listener itself invokes the method parameter, not
     * this field.
     */
    private var scanCallback: ((isSuccess: Boolean, deviceInfo: WearDeviceInfo?) -> Unit)? = null

    init {
        // e.g. type "C03103" creates a PWB_600 client; "C03102" or any other string, including an
        // empty one, falls to PWB_250.
        if ("C03103" == type) {
            createPWBClient(BandUUID.PWB_600)
            DeLog.logBandUrban("<<< [Request] <<< [SHPBandManager init] = BandUUID.PWB_600")
        } else {
            createPWBClient(BandUUID.PWB_250)
            DeLog.logBandUrban("<<< [Request] <<< [SHPBandManager init] = BandUUID.PWB_250")
        }

        mBandExerciseCallback = SHPBandExerciseCallback(context, this)
        mBandUrbanCallback = SHPBandUrbanCallback(context, this)
    }

    private fun createPWBClient(uuid: BandUUID) {
        val pwbClientManager = PWB_ClientManager.getInstance()
        // Falls back to a default UserProfile when the builder finds no stored profile, so the
        // client can be created before the user's profile exists.
        val profile = BandExerciseDataBuilder.getBandUserProfile(context) ?: UserProfile()
        val client = pwbClientManager.create(context.applicationContext, profile, uuid)
        this.client = client
    }

    /**
     * Frames a request label between separator lines in the band log, the pattern the other
     * methods repeat inline.
     */
    private fun logBand(log: String) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [$log]")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
    }

    override fun isConnected(): Boolean {
        DeLog.band("${SHPBandManager::class.java.simpleName} :: isConnected ==> ${client.isBandConnected}")
        return client.isBandConnected
    }

    override fun isWearableUser(): Boolean {
        // The device name is stored by setBandNameChange only after the band accepts a name, so an
        // empty value means no band has been set up.
        return PreferencesUtil.getDeviceName(context).isNotEmpty()
    }

    override fun getName(): String {
        // Decided by the type stored in preferences, not the device currently connecting; unknown
        // types get a generic label.
        return when (mDeviceInfoAtPreference.type) {
            "C03102" -> context.getString(R.string.setting_accessory_shp_band_2)
            "C03103" -> context.getString(R.string.setting_accessory_shp_band_3)
            else -> "웨어러블 기기"
        }
    }

    override fun getHeartRateValue(): Int {
        // Reads the last heart rate stored for this device type in the local db; with no stored
        // reading it returns 0.
        return SHPApplication.instance.db.wear.getLastHeartRate(mDeviceInfoAtPreference.type)?.value
            ?: 0
    }

    /**
     * Returns -1 when the check cannot run (no Bluetooth permission, no adapter, adapter off,
     * empty MAC or no bonded set), 2 when the MAC is bonded or recorded as a connected band, and 0
     * otherwise; reconnect() acts only on 2.
     */
    private fun getPairingState(macAddress: String): Int {
        if (!PermissionUtil.checkBluetoothPermission(context)) {
            return -1
        }

        val bluetoothAdapter = mBluetoothAdapter
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled || macAddress.isEmpty()) {
            return -1
        }

        // Read again from the field; a null bonded set also counts as -1.
        val bondedDevices = mBluetoothAdapter?.bondedDevices ?: return -1
        var pairingState = 0
        for (device in bondedDevices) {
            if (macAddress == device.address) {
                pairingState = 2
            }
        }

        // Entries are WearDeviceInfo JSON added on each CONNECTING event, so a band that once
        // reached CONNECTING counts as paired even when the system has no bond for it.
        val alreadyConnectedDevices = PreferencesUtil.getConnectedBands(context)
        for (alreadyConnectedDevice in alreadyConnectedDevices) {
            try {
                val preferenceDeviceInfo = Gson().fromJson(
                    alreadyConnectedDevice,
                    WearDeviceInfo::class.java
                )
                if (preferenceDeviceInfo.mac == macAddress) {
                    pairingState = 2
                }
            } catch (e: Exception) {
                // An entry that Gson cannot parse is skipped, and the loop goes on with the rest.
                continue
            }
        }
        return pairingState
    }

    /**
     * Does nothing while disconnected. Without a caller listener, the default one pushes the
     * profile nickname after the band has been initialised, with isFirstConnection true so an
     * over-long name opens the dialog.
     */
    private fun setBandInit(callback: OnCompleteListener? = null) {
        if (client.isBandConnected) {
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            DeLog.band("<<< [Request] <<< [setBandInit]")
            client.bandSettings.setBandInit(callback ?: OnCompleteListener { result, data ->
                updateBandName(true)
                DeLog.band("${client.javaClass.simpleName} :: setBandInit ==> i:$result, any:$data")
            })
        }
    }

    private fun updateBandName(isFirstConnection: Boolean) {
        val profile = CommonUtil.getProfile(context)
        var name = profile?.profile?.nickName ?: ""
        // UTF-8 length decides, not character count. A five-syllable Hangul nickname is 15 bytes
        // and opens the dialog, while "Alexander" is 9 bytes and goes straight to the band. On
        // later connections the name is sent whatever its length.
        if (isFirstConnection && name.toByteArray(StandardCharsets.UTF_8).size > 12) {
            // The band cannot take a name this long, so the user is asked for a shorter one
            SHPApplication.instance.currentActivity?.let { activity ->
                if (!activity.isDestroyed && !activity.isFinishing) {
                    // The dialog must be shown on the UI thread, and this method can be reached
                    // from SDK callbacks.
                    activity.runOnUiThread {
                        NicknameChangeDialog(context, name, deviceInfo.name).show()
                    }
                }
            }
        } else {
            setBandNameChange(name)
        }
    }

    /**
     * Only "C03103" bands are read. The band's step count is raised to the locally stored count
     * when the band is behind, and never lowered.
     */
    private fun updateBandStepCount() {
        val bandVersion = deviceInfo.type
        if ("C03103" == bandVersion) {
            DeLog.band("<<< [Request] <<< [Get Urban Information]")
            client.urbanMode.getUrbanInfo { result, data ->
                DeLog.band(">>> [Response] >>> [Get Urban Information] >>> Result : ${DeLog.bandResult(result)}")
                if (result == 0) {
                    val bandStepCount = (data as UrbanInfoItem).step
                    val stepCount = getStepCountValue().toInt()
                    DeLog.band(">>> [Response] >>> [Get Urban Information] >>> Band Step Count : $bandStepCount")
                    DeLog.band(">>> [Response] >>> [Get Urban Information] >>> DB Band Step Count : $stepCount")
                    // e.g. band 3000 and db 3200 sends setBandStep(3200); band 3500 and db 3200
                    // sends nothing, leaving the band's higher count.
                    if (stepCount > bandStepCount) {
                        DeLog.band("<<< [Request] <<< [Set Band Step] Step Count : $stepCount")
                        client.bandSettings.setBandStep(stepCount) { i: Int, _: Any? ->
                            DeLog.band(">>> [Response] >>> [Set Band Step] >>> Result : ${DeLog.bandResult(i)}")
                        }
                    }
                    // Runs after every successful read, whether or not a correction was sent; a
                    // failed read skips it.
                    updateUrbanInfoNotification()
                }
            }
        }
    }

    /* ****************  SDK Method **************** */
    override fun startScan(model: String, scanCallback: ((Boolean, WearDeviceInfo?) -> Unit)?) {
        // Reports a match for each scan result whose service data carries the model's code, and
        // reports failure for any non-zero scan state. The scan stops on its own after the window
        // passed to start, or when stopScan is called.
        this.scanCallback = scanCallback
        client.registerBandScanCallback(object : BandScanCallback {
            // The older device-based overload is left empty; matching uses only the ScanResult
            // form below.
            override fun onBandScanCallback(state: Int, device: BluetoothDevice?, rssi: Int) {
            }

            override fun onBandScanCallback(state: Int, scanResult: ScanResult?) {
                // Without Bluetooth permission the result is dropped without informing the caller.
                if (!PermissionUtil.checkBluetoothPermission(context)) {
                    return
                }
                if (state == 0) {
                    try {
                        scanResult?.let { result ->
                            // Service code byte that marks the band model in the advertisement
                            val command = if ("C03102" == model) {
                                0x00
                            } else {
                                0x03
                            }
                            // Only the first service-data entry is inspected; results without a
                            // scan record or service data are ignored.
                            result.scanRecord?.serviceData?.let {
                                val keys = ArrayList(it.keys)
                                if (it.isEmpty()) {
                                    // Leaves onBandScanCallback for this result only; scanning
                                    // continues.
                                    return
                                } else {
                                    val serviceBytes = it[keys[0]]
                                    DeLog.band("${it.javaClass.simpleName} :: onBandScanCallback ==> " +
                                            "deviceName:${result.device.name}, mac:${result.device.address}, " +
                                            "serviceCode:${serviceBytes?.get(serviceBytes.size - 2)}")
                                    // A match needs the second-to-last service byte to equal the
                                    // model code, a non-null device name and a caller callback.
                                    // For example, data ending in 0x03 then one more byte matches
                                    // any model other than "C03102".
                                    if (
                                        serviceBytes?.get(serviceBytes.size - 2) == command.toByte() &&
                                        result.device.name != null &&
                                        scanCallback != null
                                    ) {
                                        // Each matching result invokes the callback, with no
                                        // deduplication here, so the caller may see the same band
                                        // more than once.
                                        scanCallback.invoke(
                                            true,
                                            WearDeviceInfo(result.device.name, result.device.address, model)
                                        )
                                    }
                                }
                            }
                        }
                    } catch (_: Exception) {
                    }
                } else {
                    // Any non-zero scan state is passed on as a failure with no device.
                    scanCallback?.invoke(false, null)
                }
            }
        })
        // Scan window of 10000 ms.
        client.bandScan()?.start(10000L)
    }

    override fun stopScan() {
        // Also called from the CONNECTED branch, so the scan ends as soon as a band connects.
        client.bandScan().stop()
    }


    /**
     * Synchronized so that concurrent calls from the main-thread retry, reconnect timers and
     * callers do not interleave registration and connect on the shared client.
     */
    @Synchronized
    override fun connect(deviceInfo: WearDeviceInfo, bandConnectionCallback: IBandStateUpdateListener?) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [PreferenceDeviceInfo:$mDeviceInfoAtPreference]")
        DeLog.band("<<< [Request] <<< [connect]")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")

        // With no MAC there is nothing to connect to; the state is logged to Crashlytics and the
        // call ends without touching deviceInfo or the callback.
        if (deviceInfo.mac.isEmpty()) {
            val logTag = SHPBandManager::class.java.simpleName
            val msg =
                "$logTag requestConnect ==> isBandConnected:${client.isBandConnected}, getClient:$client, strMacAddress:${deviceInfo.mac}"
            FirebaseCrashlytics.getInstance().log(msg)
            DeLog.band(msg)
            return
        }

        // Copies into the shared deviceInfo, which the connect-state callback reads later for the
        // MAC, name and type.
        this.deviceInfo.copy(deviceInfo)

        DeLog.logBand(">>> [CONNECTION STATE] <<< client.connectionState:${client.connectionState}")
        // A connect still in progress is torn down first, and the same request is retried on the
        // main thread 1000 ms later; this repeats while the client keeps reporting CONNECTING.
        if (ConnectionState.CONNECTING == client.connectionState) {
            client.bandDisconnect()
            Handler(Looper.getMainLooper()).postDelayed({ connect(deviceInfo, bandConnectionCallback) }, 1000L)
            return
        }

        try {
            client.run {
                // Any earlier connect-state callback is removed before mBandConnectCallback is
                // registered, and mBandConnectCallback then handles every state change of this
                // attempt.
                unRegisterBandConnectStateCallback()
                registerBandConnectStateCallback(mBandConnectCallback)
                if ("C03103" == deviceInfo.type) {
                    try {
                        registerBandUUID(BandUUID.PWB_600)
                        // The saved profile JSON decides whether "C03103" connects with a PIN; a
                        // parse failure drops to the catch below.
                        val profileModel =
                            ProfileModel().apply {
                                rs = Gson().fromJson(
                                    PreferencesUtil.getProfile(this@SHPBandManager.context),
                                    responseType
                                )
                            }
                        // A cfcUsrYn of "Y" selects the PIN connect, and any other value or a
                        // missing profile selects the plain connect.
                        if (StringUtil.isY(profileModel.response?.profile?.cfcUsrYn)) {
                            bandConnectWithPin(deviceInfo.mac)
                        } else {
                            bandConnect(deviceInfo.mac)
                        }
                    } catch (e: Exception) {
                        // Any exception from UUID registration, profile parsing or the connect
                        // calls ends in a connect without PIN.
                        bandConnectWithoutPin(deviceInfo.mac)
                    }
                } else {
                    registerBandUUID(BandUUID.PWB_250)
                    bandConnect(deviceInfo.mac)
                }
            }
            // Only reached when the block above threw nothing; on failure isConnecting keeps its
            // previous value.
            isConnecting = true
        } catch (e: Exception) {
        }
    }

    /**
     * Reports 10 when no band is registered or it is not connected. When connected, it queries the
     * exercise status and maps it to 41001 for an exercise in progress or 2 for idle; a failed
     * query counts as idle.
     */
    override fun checkConnectState(callback: (state: Int) -> Unit) {
        if (isWearableUser() && isConnected()) {
            logBand("checkConnectState")
            client.exerciseMode.getExerciseStatus { result, data ->
                if ("C03103" == mDeviceInfoAtPreference.type) {
                    var exerciseState = 0
                    if (result == 0) {
                        // "C03103" bands return an Int first element, where 0 means idle; e.g.
                        // data [3] reports 41001.
                        exerciseState = (data as Array<*>)[0] as Int
                    }
                    DeLog.band(">>> [Response] >>> [getExerciseStatus isExercise] = $exerciseState")
                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                    callback(
                        if (exerciseState == 0) 2
                        else 41001
                    )
                } else {
                    var exerciseState = false
                    DeLog.band(">>> [Response] >>> [getExerciseStatus result] = ${DeLog.bandResult(result)}")
                    if (result == 0) {
                        // Other bands return a Boolean first element; e.g. [true] reports 41001
                        // and [false] reports 2.
                        exerciseState = (data as Array<*>)[0] as Boolean
                    }
                    DeLog.band(">>> [Response] >>> [getExerciseStatus isExercise] = $exerciseState")
                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                    callback(
                        if (exerciseState) 41001
                        else 2
                    )
                }
            }
        } else {
            callback(10)
        }
    }

    /**
     * The base class runs first, then the listener hears state 0 when isCallback is set, then the
     * SDK connection and listeners are released.
     */
    override fun disconnect(isClear: Boolean, isCallback: Boolean) {
        super.disconnect(isClear, isCallback)
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [unRegisterBandConnectStateCallback]")
        DeLog.band("<<< [Request] <<< [bandDisconnect]")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        if (isCallback) {
            mBandConnectionStateCallback?.onStateUpdate(0)
        }
        // mBandConnectCallback is detached before the band is asked to disconnect; connect()
        // registers it again.
        client.run {
            unRegisterBandConnectStateCallback()
            bandDisconnect()
        }
        setUnRegisterBandUrbanListener()
        setUnRegisterBandExerciseListener()
        // Only a clearing disconnect calls clear() and setDeviceInfo(); a plain disconnect keeps
        // them for a later reconnect.
        if (isClear) {
            clear()
            setDeviceInfo()
        }
    }

    /**
     * Only C03102 bands check pairing first. For states -1 and 0, the caller hears about it only
     * when showPairing is set and the fail popup has not been shown; either way nothing connects.
     * Other types connect after the delay, ignoring showPairing.
     */
    override fun reconnect(delay: Long, showPairing: Boolean, callback: ((state: Int) -> Unit)?) {
        if ("C03102" == mDeviceInfoAtPreference.type) {
            val pairingState = getPairingState(mDeviceInfoAtPreference.mac)
            if (pairingState == -1 || pairingState == 0) {
                if (showPairing && !PreferencesUtil.getCallBandPairingFailPopup(context)) {
                    callback?.invoke(pairingState)
                }
                return
            }

            // State 2 comes from either a system bond or a stored connected-band entry. The
            // connect uses the default device info, not mDeviceInfoAtPreference.
            if (pairingState == 2) {
                Handler(Looper.getMainLooper()).postDelayed({
                    connect(WearDeviceInfo.getDefaultDeviceInfo(context), mBandConnectionStateCallback)
                }, delay)
            }
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                connect(mDeviceInfoAtPreference, mBandConnectionStateCallback)
            }, delay)
        }
    }

    /* ****************  Request Method **************** */
    override fun setSNSNotification(sender: String, text: String) {
        // The band's result code is only logged.
        client.notification.setSnsNotification(sender, text, true) { i, _ ->
            DeLog.band(">>> [Response] >>> [sendNotification result] = ${DeLog.bandResult(i)}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    override fun setSMSNotification(title: String?, msg: String?) {
        // Band 3 takes title and message as strings; older bands take one 80-byte buffer
        try {
            // With both parts null it calls the one-argument overload, the one setNotification(5)
            // uses with mAlarmCallback, passing null.
            if (title == null && msg == null) {
                client.notification.setSMSNotification(null)
            } else if ("C03103" == PreferencesUtil.getBandVersion(context)) {
                client.notification.setSMSNotification(title, msg) { i: Int, _: Any? ->
                    DeLog.band(">>> [Response] >>> [setSmsNotification result] = ${DeLog.bandResult(i)}")
                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                }
            } else {
                // Older bands get a fixed 80-byte KSC-5601 buffer: the message, cut to 60 bytes,
                // starts at 0 and the title, cut to 20 bytes, follows right after it. A 10-byte
                // message and a 15-byte title fill bytes 0-9 and 10-24 and leave the rest zero.
                val bytes = ByteArray(80)
                val sms = msg?.toByteArray(Charset.forName("KSC-5601")) ?: ByteArray(0)
                val phone = title?.toByteArray(Charset.forName("KSC-5601")) ?: ByteArray(0)
                val smsLength = if (sms.size <= 60) sms.size else 60
                System.arraycopy(sms, 0, bytes, 0, smsLength)
                System.arraycopy(phone, 0, bytes, smsLength, if (phone.size <= 20) phone.size else 20)
                client.notification.setSmsNotification(
                    bytes
                ) { i, _ ->
                    DeLog.band(">>> [Response] >>> [setSmsNotification result] = ${DeLog.bandResult(i)}")
                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                }
            }
        } catch (e: UnsupportedEncodingException) {
        }
    }

    /**
     * Sends the stored mode to the band and reports success to the exercise service only when the
     * band answers 0.
     */
    override fun resumeExercise() {
        val client = client
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [resumeExercise] mExerciseModeState:$mExerciseModeState")
        println("${SHPBandManager::class.java.simpleName} :: resumeExercise ==> state:${this.client.connectionState}")
        client.exerciseMode?.resumeAtoBExercise(mExerciseModeState) { result: Int, any ->
            if (2 == result) {
                this.client.bandDisconnect()
            }
            DeLog.band("<<< [Response] <<< [resumeExercise] result:$result, data:$any")
            mExerciseServiceCallback?.resumeExercise(result == 0)
        }
        // The base class is told at once, not after the band answers.
        super.resumeExercise()
    }

    override fun pauseExercise() {
        val client = client
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [pauseExercise] mExerciseModeState:$mExerciseModeState")
        println("${SHPBandManager::class.java.simpleName} :: pauseExercise ==> state:${this.client.connectionState}")
        // Same flow as resumeExercise: result 2 disconnects, and the service hears true only for
        // 0.
        client.exerciseMode?.pauseAtoBExercise(mExerciseModeState) { result: Int, any ->
            if (2 == result) {
                this.client.bandDisconnect()
            }
            DeLog.band("<<< [Response] <<< [pauseExercise] result:$result, data:$any")
            mExerciseServiceCallback?.pauseExercise(result == 0)
        }
        super.pauseExercise()
    }


    // Exercise Manager
    override fun readyExercise(mode: ExerciseModeState) {
        // The mode stored here is what later start, pause, resume and cancel send. The service
        // callback receives the checkConnectState code: 10, 2 or 41001.
        super.readyExercise(mode)
        mExerciseModeState = mode
        DeLog.band("<<< [Request] <<< [readyExercise] mExerciseModeState:$mode")
        checkConnectState { state ->
            mExerciseServiceCallback?.readyExercise(state)
        }
    }

    /**
     * The exercise listener is registered, and given the service callback, before startExercise is
     * sent, so events from the band's first response have a receiver.
     */
    override fun startExercise() {
        setRegisterBandExerciseListener(mBandExerciseCallback)
        mBandExerciseCallback.setExerciseServiceCallback(mExerciseServiceCallback)

        if ("C03103" == mDeviceInfoAtPreference.type) {
            // "C03103" bands also report a stable heart rate, cached in preferences; this read
            // runs alongside the start request, not before it.
            client.bandSettings.getExStableHeartRate { _: Int, any ->
                if (any != null) {
                    PreferencesUtil.setExStableHrm(context, any as Int)
                }
            }
        }

        // Only the step goal comes from the user's preference; distance, time and altitude goals
        // are fixed values.
        val item = ExerciseGoalItem().apply {
            mode = mExerciseModeState
            goalStep = PreferencesUtil.getGoalStepCount(context)
            goalDistance = 10f
            goalTime = 1440
            goalAltitude = 500
        }
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [startExercise] mExerciseModeState:$mExerciseModeState")
        // A result of 2 drops the link, and the service callback gets true only when the band
        // answers 0.
        client.exerciseMode?.startExercise(item, 1013.2f) { i: Int, _: Any? ->
            if (2 == i) {
                client.bandDisconnect()
            }
            DeLog.band(">>> [Response] >>> [startExercise result] = ${DeLog.bandResult(i)}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            mExerciseServiceCallback?.startExercise(i == 0)
        }
        super.startExercise()
    }

    /**
     * "C03103" cancels with the stored mode and other bands stop instead. The service is told the
     * cancel succeeded whatever the band answers, and at once when no band is connected.
     */
    override fun cancelExercise() {
        if (client.isBandConnected) {
            if ("C03103" == mDeviceInfoAtPreference.type) {
                client.exerciseMode.cancelExercise(mExerciseModeState) { i: Int, _: Any? ->
                    DeLog.band(">>> [Response] >>> [cancelExercise result] = ${DeLog.bandResult(i)}")
                    mExerciseServiceCallback?.cancelExercise(true)
                }
            } else {
                client.exerciseMode.stopExercise { i: Int, _: Any? ->
                    DeLog.band(">>> [Response] >>> [cancelExercise result] = ${DeLog.bandResult(i)}")
                    mExerciseServiceCallback?.cancelExercise(true)
                }
            }
        } else {
            mExerciseServiceCallback?.cancelExercise(true)
        }
        super.cancelExercise()
    }

    /**
     * When connected, history is synced only after the band answers the stop; when not connected,
     * the sync is requested immediately.
     */
    override fun stopExercise() {
        val client = client
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [stopExercise]")
        println("${SHPBandManager::class.java.simpleName} :: stopBandExercise ==> connected:${client.isBandConnected}, remoteExrMode:${remoteExrMode}")
        if (client.isBandConnected) {
            client.exerciseMode?.stopExercise { isSuccess: Int, _: Any? ->
                DeLog.band(">>> [Response] >>> [stopExercise result] = ${DeLog.bandResult(isSuccess)}")
                // In remote exercise mode no history sync runs. Without a service callback, the
                // exercise-mode view flag is cleared instead.
                if (!remoteExrMode) {
                    if (mExerciseServiceCallback != null) {
                        mBandExerciseCallback.requestExerciseSyncHistory(true, mExerciseServiceCallback)
                    } else {
                        PreferencesUtil.setExerciseModeView(context, false)
                    }
                }
                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            }
        } else {
            mBandExerciseCallback.requestExerciseSyncHistory(true, mExerciseServiceCallback)
        }
        // Reset at once, before the band's stop response arrives.
        mExerciseModeState = ExerciseModeState.WALKING
        super.stopExercise()
    }

    /**
     * The response is read as [version String, bin type Int] without checking the result code.
     * Storing the firmware string marks that this band has connected before, which the
     * DISCONNECTED branch checks.
     */
    private fun getFirmwareVersion() {
        client.bandSettings.getFirmwareVersion { i, any ->
            DeLog.band(">>> [Response] >>> [getFirmwareVersion result] = ${DeLog.bandResult(i)}")
            val result = any as Array<*>
            val firmwareVersion: String = result[0] as String
            val binType: Int = result[1] as Int
            // e.g. version "1.2.3" with bin type 0 becomes "1.2.3_A"; any other bin type gives
            // "1.2.3_B".
            val firmwareVersionFinal = "${firmwareVersion}_${if (binType == 0) "A" else "B"}"
            DeLog.band(">>> [Response] >>> [getFirmwareVersion firmwareVersion] = $firmwareVersion")
            DeLog.band(">>> [Response] >>> [getFirmwareVersion binType] = $binType")
            PreferencesUtil.setDeviceFirmwareInfo(context, firmwareVersionFinal)
            deviceInfo.firmware = firmwareVersionFinal
            // Registration with the server and the clock set run only after the firmware answer,
            // so RTC is set once per connection through this path.
            requestSetWearable(true)
            setRTC()
        }
    }

    fun setRTC() {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setRTC]")
        // Skipped while disconnected; the SDK call takes no time argument from this code.
        if (client.isBandConnected) {
            client.bandSettings.setRTC { result, _ ->
                DeLog.band(">>> [Response] >>> [setRTC result] = ${DeLog.bandResult(result)}")
                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            }
        }
    }

    override fun backgroundConnect() {
        // Reconnects right away only when the band is not connected; the base class runs either
        // way.
        if (client.isBandConnected.not()) {
            reconnect(0L)
        }
        super.backgroundConnect()
    }

    override fun reset() {
        // One-shot flag: it is cleared before reconnecting, so the DISCONNECTED events of the new
        // attempt do not schedule another reset reconnect.
        val isReset = PreferencesUtil.getBandResetState(context)
        if (isReset) {
            PreferencesUtil.setBandResetState(context, false)
            reconnect(1000L, true)
        }
    }

    /**
     * Pushes the stored settings to the band. Interval, tilt, disconnect vibration and sleep
     * window go to every band; then "C03103" gets goals, favourites, schedule and display
     * settings, and "C03102" gets its alarm and orientation settings.
     */
    fun updateBandSettings(version: String) {
        setInterval(PreferencesUtil.getUrbanPPGInterval(context))
        requestSetBandTilt()
        setBandDisconnectVibration(true)
        requestSetSleepTimeSetting()
        if ("C03103" == version) {
            setUrbanGoalValue(PreferencesUtil.getGoalStepCount(context), PreferencesUtil.getBandGoalCalorie(context), null)
            // The default favourite list is used when none is stored, so this is usually
            // non-empty.
            var favoriteExercises = PreferencesUtil.getFavoriteExercises(context, ExerciseUtil.getDefaultFavoriteExercises())
            if (favoriteExercises.isNotEmpty()) {
                setFavoriteExerciseList(favoriteExercises, null)
            }
            val scheduleArray = PreferencesUtil.getExerciseSchedule(context)
            val scheduleList = convertAlarmScheduleHashSetToList(scheduleArray)
            // The stored schedule entries are sent as type 3, which setAlarmList pads to seven
            // slots.
            if (scheduleList.size > 0) {
                @Suppress("UNCHECKED_CAST")
                setAlarmList(3, scheduleList as ArrayList<AlarmItem>)
            }
            setHomeScreenMode(PreferencesUtil.getBandDisplayOrientation(context), null)
            setScreenTimeOut(PreferencesUtil.getScreenTimeOut(context), null)
            setBackLightLevel(PreferencesUtil.getBackLightLevel(context), null)
            setVibratorStrength(PreferencesUtil.getVibrateStrength(context), null)
        } else if ("C03102" == version) {
            // The second argument is true when the matching push preference is off, the same form
            // setAlarmEnable uses to disable an alarm.
            ExerciseAlarmManager.getInstance().sendAlarmInfoToBand(3, !PreferencesUtil.getBandPushExercise(SHPApplication.context))
            MealAlarmManager.getInstance().sendAlarmInfoToBand(3, !PreferencesUtil.getBandPushMeal(SHPApplication.context))
            MedicineAlarmManager.getInstance().sendAlarmInfoToBand(5, !PreferencesUtil.getBandPushMedicine(SHPApplication.context))
            setDisplayOrientation(PreferencesUtil.getBandDisplayOrientation(context), null)
        }
    }

    /**
     * Sends the PPG interval and only logs the result; it is not guarded by a connection check.
     */
    private fun setInterval(interval: Int) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setUrbanPPGInterval] = $interval")
        client.bandSettings.setUrbanPPGInterval(interval) { result: Int, _: Any? ->
            DeLog.band(">>> [Response] >>> [setUrbanPPGInterval result] = ${DeLog.bandResult(result)}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    /**
     * Same request as the private overload, with the result going to the caller's listener.
     */
    fun setInterval(interval: Int, callback: OnCompleteListener?) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setUrbanPPGInterval] = $interval")
        client.bandSettings.setUrbanPPGInterval(interval, callback)
    }

    /**
     * While disconnected nothing is sent and the listener is never called.
     */
    fun setBandFirmwareUpdate(byteArray: ByteArray, onCompleteListener: OnCompleteListener?) {
        if (client.isBandConnected) {
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            DeLog.band("<<< [Request] <<< [setBandFirmwareUpdate] = ${byteArray.contentToString()}")
            client.bandSettings.setBandFirmwareUpdate(byteArray, onCompleteListener)
        }
    }

    /**
     * Same as the byte-array overload, but the SDK is given a file path.
     */
    fun setBandFirmwareUpdate(filepath: String, onCompleteListener: OnCompleteListener?) {
        if (client.isBandConnected) {
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            client.bandSettings.setBandFirmwareUpdate(filepath, onCompleteListener)
        }
    }

    /**
     * Disconnected calls answer the listener at once with result 1 and null data, so callers
     * always get a response; the next four setters follow this rule.
     */
    fun setVibratorStrength(value: Int, onCompleteListener: OnCompleteListener?) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setVibratorStrength]")
        if (client.isBandConnected) {
            client.bandSettings.setVibratorStrength(value, onCompleteListener)
        } else {
            onCompleteListener?.onResult(1, null)
        }
    }

    fun setBackLightLevel(value: Int, onCompleteListener: OnCompleteListener?) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setBackLightLevel]")
        if (client.isBandConnected) {
            client.bandSettings.setBackLightLevel(value, onCompleteListener)
        } else {
            onCompleteListener?.onResult(1, null)
        }
    }

    fun setScreenTimeOut(value: Int, onCompleteListener: OnCompleteListener?) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setScreenTimeOut]")
        if (client.isBandConnected) {
            client.bandSettings.setScreenTimeOut(value, onCompleteListener)
        } else {
            onCompleteListener?.onResult(1, null)
        }
    }

    fun setDisplayOrientation(orientation: Int, onCompleteListener: OnCompleteListener?) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setDisplayOrientation]")
        if (client.isBandConnected) {
            client.bandSettings.setBandDisplayOrientation(orientation, onCompleteListener)
        } else {
            onCompleteListener?.onResult(1, null)
        }
    }

    fun setHomeScreenMode(mode: Int, onCompleteListener: OnCompleteListener?) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setDisplayOrientation]")
        if (client.isBandConnected) {
            client.bandSettings.setHomeScreenMode(mode, onCompleteListener)
        } else {
            onCompleteListener?.onResult(1, null)
        }
    }

    /**
     * Both times come from preferences as millisecond offsets and are sent separately, each only
     * while connected.
     */
    private fun requestSetSleepTimeSetting() {
        val startTime = PreferencesUtil.getSleepModeStartTime(context)
        val endTime = PreferencesUtil.getSleepModeEndTime(context)

        setSleepStartTime(startTime)
        setSleepEndTime(endTime)
    }

    /**
     * Calls the public overload with a listener that only logs the result.
     */
    private fun setSleepStartTime(sleepStartTime: Long) {
        setSleepStartTime(sleepStartTime) { i: Int, _: Any? ->
            DeLog.band(">>> [Response] >>> [setSleepStartTime result] = ${DeLog.bandResult(i)}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    /**
     * Converts a millisecond time of day to minutes since midnight, e.g. 81,000,000 ms gives hour
     * 22 and minute 30, sent as 1350. While disconnected nothing is sent and the callback is never
     * called.
     */
    fun setSleepStartTime(sleepStartTime: Long, callback: OnCompleteListener?) {
        if (client.isBandConnected) {
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            val hour = (sleepStartTime / (1000 * 60 * 60)).toInt()
            val minute = ((sleepStartTime % (1000 * 60 * 60)) / (1000 * 60)).toInt()
            DeLog.band("<<< [Request] <<< [setSleepStartTime] = $hour:$minute")
            client.bandSettings.setSleepStartTime(hour * 60 + minute, callback)
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    private fun setSleepEndTime(sleepEndTime: Long) {
        setSleepEndTime(sleepEndTime) { i: Int, _: Any? ->
            DeLog.band(">>> [Response] >>> [setSleepEndTime result] = ${DeLog.bandResult(i)}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    /**
     * Same conversion as the start time; e.g. 25,200,000 ms gives 07:00 and is sent as 420.
     */
    fun setSleepEndTime(sleepEndTime: Long, callback: OnCompleteListener?) {
        if (client.isBandConnected) {
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            val hour = (sleepEndTime / (1000 * 60 * 60)).toInt()
            val minute = ((sleepEndTime % (1000 * 60 * 60)) / (1000 * 60)).toInt()
            DeLog.band("<<< [Request] <<< [setSleepEndTime] = $hour:$minute")
            client.bandSettings.setSleepEndTime(hour * 60 + minute, callback)
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    /**
     * Called with true from updateBandSettings; the result is only logged.
     */
    private fun setBandDisconnectVibration(isVibration: Boolean) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setBandDisconnectVibration] = $isVibration")
        client.bandSettings.setBandDisconnectVibration(isVibration) { result, _ ->
            DeLog.band(">>> [Response] >>> [setBandDisconnectVibration result] = ${DeLog.bandResult(result)}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    override fun requestIncomingCall(msg: String) {
        // Sent only when the incoming-call push preference is on; the message is converted to
        // bytes by StringUtil before sending.
        if (PreferencesUtil.getBandPushCall(context)) {
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            DeLog.band("<<< [Request] <<< [IncomingCall]")
            client.notification.callRinging(StringUtil.stringToByte(msg, 13)) { i: Int, _: Any? ->
                DeLog.band(">>> [Response] >>> [IncomingCall result] = ${DeLog.bandResult(i)}")
                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            }
        }
    }

    /**
     * The band's answer is only logged.
     */
    override fun requestCallOffHook() {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [callOffHook]")
        client.notification.callOffhook { i: Int, _: Any? ->
            DeLog.band(">>> [Response] >>> [callOffHook result] = ${DeLog.bandResult(i)}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    override fun setKnoxNotification() {
        // The band's answer is only logged.
        client.notification.callKnoxNotification { i: Int, _: Any? ->
            DeLog.band(">>> [Response] >>> [callKnoxNotification result] = ${DeLog.bandResult(i)}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    // BandSetting
    override fun requestGetUrbanSleepSync() {
        // On success the band's sleep records go to the server. Whatever the result, the urban
        // callback then continues with the PPG sync, so a failed sleep read does not stop it.
        DeLog.logBand("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.logBand("<<< [Request] <<< [getUrbanSleepSync]")
        client.urbanMode.getUrbanSleepSync { result, data ->
            DeLog.logBand(">>> [Response] >>> [getUrbanSleepSync result] = ${DeLog.bandResult(result)}")
            if (result == 0) {
                DeLog.logSleep(Gson().toJson(data))
                @Suppress("UNCHECKED_CAST")
                val item = BandExerciseDataBuilder.getSleepMultiSaveModel(data as ArrayList<SleepSyncItem>)
                // The builder can return null, e.g. when there is nothing to save; then no request
                // is sent.
                if (item != null) {
                    requestSaveSleepInfo(item)
                }
            }
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            mBandUrbanCallback.getUrbanPPGInfoSync()
        }
    }

    /**
     * Only a success that needed no token refresh marks today's sleep data as sent in the local
     * db.
     */
    fun requestSaveSleepInfo(sleepMultiSaveModel: SleepMultiSaveModel) {
        requestManager?.sendRequest(context, sleepMultiSaveModel, object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) {
                    // Resend once the token has been refreshed
                    requestManager?.sendRequest(context, sleepMultiSaveModel, object : IHTTPListener() {
                        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                        }
                    })
                } else {
                    SHPApplication.instance.db.wear.updateSleepDataSendStatus(DateUtil.getTodayDate())
                }
            }
        })
    }

    private fun requestSetBandTilt() {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setTiltSetting]")
        // Tilt is always turned on; the result is only logged.
        client.bandSettings.setTiltSetting(true) { result: Int, _: Any? ->
            DeLog.band(">>> [Response] >>> [setTiltSetting result] = ${DeLog.bandResult(result)}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    override fun requestExerciseSync() {
        super.requestExerciseSync()
        // The base class runs first, then history is pulled with no service callback attached.
        mBandExerciseCallback.requestExerciseSyncHistory(false, null)
    }

    /**
     * The name is sent as UTF-8 bytes. Preferences are updated only when the band answers 0, which
     * also makes isWearableUser true.
     */
    fun setBandNameChange(nameStr: String) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setBandNameChange] = $nameStr")
        var bandName = ByteArray(nameStr.length)
        try {
            bandName = nameStr.toByteArray(Charset.forName("utf-8"))
        } catch (e: UnsupportedEncodingException) {
        }
        client.bandSettings.setBandNameChange(bandName) { result, _ ->
            DeLog.band(">>> [Response] >>> [setBandNameChange result] = ${DeLog.bandResult(result)}")
            if (result == 0) {
                DeLog.band(">>> [Response] >>> [setBandNameChange bandName] = $nameStr")
                PreferencesUtil.setDeviceName(context, nameStr)
            }
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    override fun readNFC(callback: OnCompleteListener?) {
        // Passes straight to the SDK with no connection check.
        client.bandSettings.readNFCInfo(callback)
    }

    override fun writeNFC(data: String, callback: OnCompleteListener?) {
        // Passes straight to the SDK with no connection check.
        client.bandSettings.writeNFCInfo(data, callback)
    }

    fun bandReset(callback: (result: Int, data: Any?) -> Unit) {
        // When not connected it returns without calling the callback.
        if (!isConnected()) return
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setBandReset]")
        client.bandSettings.setBandReset { result, data ->
            DeLog.band(">>> [Response] >>> [setBandReset result] = ${DeLog.bandResult(result)}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            DeLog.band("${javaClass.simpleName} :: bandReset ==> result:$result, data:$data")
            callback(result, data)
        }
    }

    override fun setFavoriteExerciseList(list: Set<String>, callback: OnCompleteListener?) {
        // The count is the set size, and each name is mapped to an exercise mode and enabled; a
        // set cannot hold duplicate names.
        val item = FitnessActive()
        item.exerciseCount = list.size
        list.forEach {
            val mode = ExerciseUtil.getExerciseModeState(it)
            item.add(mode, true)
        }
        client.bandSettings.setFitnessActive(item, callback)
    }

    private fun setRegisterBandExerciseListener(exerciseCallback: SHPBandExerciseCallback) {
        // A fresh session resets the callback's counters, but a remote exercise keeps its running
        // state.
        logBand("setRegisterBandExerciseListener")
        if (!exerciseCallback.remoteExrMode) {
            exerciseCallback.initVar()
        }
        client.exerciseMode?.registerBandExerciseListener(exerciseCallback)
    }

    fun setUnRegisterBandExerciseListener() {
        // The null check and the safe call both guard the same exerciseMode property.
        logBand("unRegisterBandExerciseListener")
        if (client.exerciseMode != null) {
            client.exerciseMode?.unRegisterBandExerciseListener()
        }
    }

    /**
     * Called on every CONNECTED event with mBandUrbanCallback.
     */
    private fun setRegisterBandUrbanListener(bandUrbanListener: BandUrbanListener) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [registerBandUrbanListener]")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        client.urbanMode.registerBandUrbanListener(bandUrbanListener)
    }

    /**
     * Called from disconnect so urban events stop reaching the callback.
     */
    private fun setUnRegisterBandUrbanListener() {
        client.urbanMode.unRegisterBandUrbanListener()
    }

    override fun setUrbanGoalValue(stepCount: Int, calories: Int, callback: OnCompleteListener?) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [setUrbanGoalStep] = $stepCount")
        // The listener is the first SDK argument, and it wraps the callback so a null callback is
        // allowed.
        client.urbanMode.setUrbanGoalStep(OnCompleteListener { i, any ->
            callback?.onResult(i, any)
        }, stepCount, calories)
    }

    override fun setGoalNotification() {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [goalNotification]")
        // The band's answer is only logged.
        client.notification.goalNoti { result: Int, _: Any? ->
            DeLog.band(">>> [Response] >>> [goalNotification result] = ${DeLog.bandResult(result)}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        }
    }

    /**
     * Types 0, 1 and 2 send the eating, medicine and exercise alarm lists, and type 3 sends the
     * exercise list padded to seven slots. A null list or any other type sends nothing, and
     * without a callback the logging mAlarmCallback is used.
     */
    override fun setAlarmList(type: Int, list: ArrayList<AlarmItem>?, callback: OnCompleteListener?) {
        list?.apply {
            when (type) {
                0 -> {
                    client.bandSettings.setAlarmEattingTime(this, callback ?: mAlarmCallback)
                }

                1 -> {
                    client.bandSettings.setAlarmMedicineTime(this, callback ?: mAlarmCallback)
                }

                2 -> {
                    client.bandSettings.setAlarmExerciseTime(this, callback ?: mAlarmCallback)
                }

                3 -> {
                    val convertList = convertAlarm300List(this)
                    client.bandSettings.setAlarmExerciseTime(convertList, callback ?: mAlarmCallback)
                }
            }
        }
    }

    /**
     * Places each alarm by its alarmNum, where number n goes to slot n-1 except 7, which goes to
     * slot 1. Every empty slot then gets a disabled WALKING alarm; e.g. alarms 1 and 3 give slots
     * 0 and 2 from the list and five defaults.
     */
    private fun convertAlarm300List(list: ArrayList<AlarmItem>): ArrayList<AlarmItem> {
        val array = arrayOfNulls<AlarmItem>(7)

        list.forEach {
            val alarmId = if (it.alarmNum == 7) {
                1
            } else {
                it.alarmNum - 1
            }
            // Every item must be an AlarmItem300; the caller passes schedule items decoded as that
            // class.
            array[alarmId] = it as AlarmItem300
            DeLog.d("${SHPBandManager::class.java.simpleName}", "convertAlarm300List ==> add alarm : alarmNum:${it.alarmNum}, alarmEnable:${it.alarmEnable}")
        }

        // Default items take number i + 1, so slot 4 becomes alarm 5 with enable 0 and times 0.
        for (i in 0..6) {
            if (array[i] == null) {
                val defaultAlarm = AlarmItem300().apply {
                    alarmNum = i + 1
                    alarmEnable = 0
                    mode = ExerciseModeState.WALKING
                    alarmTime = 0
                    endTime = 0
                }

                array[i] = defaultAlarm
            }

            DeLog.d("${SHPBandManager::class.java.simpleName}", "convertAlarm300List ==> alarmNum:${array[i]?.alarmNum}, alarmEnable:${array[i]?.alarmEnable}")
        }

        // The loop above has filled every slot, so requireNoNulls cannot fail here.
        return arrayListOf(*array.requireNoNulls())
    }

    /**
     * Each string is one AlarmItem300 as JSON, the form convertAlarmScheduleListToHashSet writes.
     */
    fun convertAlarmScheduleHashSetToList(list: Set<String>): ArrayList<AlarmItem300> {
        val resultList = ArrayList<AlarmItem300>()
        list.forEach { json ->
            resultList.add(Gson().fromJson(json, AlarmItem300::class.java))
        }
        return resultList
    }

    /**
     * Identical items produce identical JSON, so they collapse into one set entry.
     */
    fun convertAlarmScheduleListToHashSet(list: List<AlarmItem>): HashSet<String> {
        val resultSet = HashSet<String>()
        list.forEach { item ->
            resultSet.add(Gson().toJson(item))
        }
        return resultSet
    }

    /**
     * Minutes are formatted as HH:mm with hours wrapped past 24: 605 gives "10:05" and 1505 gives
     * "01:05"; any exception yields "00:00".
     */
    override fun convertTimeToText(time: Int): String {
        return try {
            var hour = time / 60
            if (hour >= 24) {
                hour %= 24
            }
            val minute = time % 60
            val hourString = if (hour >= 10) "$hour" else "0$hour"
            val minuteString = if (minute >= 10) "$minute" else "0$minute"
            "$hourString:$minuteString"
        } catch (e: Exception) {
            DeLog.logCrash("time:$time, e:${e.stackTraceToString()}")
            "00:00"
        }
    }

    /**
     * Maps an end-time value to a list index: 20 gives 1, 90 gives 4 and 240 gives 6, while any
     * value not listed, such as 45, gives 0.
     */
    fun getScheduleEndTimeIndex(endTime: Int): Int =
        when (endTime) {
            20 -> 1
            30 -> 2
            60 -> 3
            90 -> 4
            120 -> 5
            240 -> 6
            else -> 0
        }

    override fun setLockerEnterTime(time: Int, callback: OnCompleteListener?) {
        // Passes straight to the SDK with no connection check.
        client.bandSettings.setEnterTime(time, callback)
    }

    override fun getAlarmList(date: Int, callback: OnCompleteListener?) {
        // Passes straight to the SDK with no connection check.
        client.bandSettings.getAlarmExerciseInfo(date, callback)
    }

    // 알람 ID 및 알람 on/off 설정
    fun setAlarmEnable(type: Int, enabled: Boolean) {
        // Type 0 is meal, 1 is medicine and 2 is exercise; a disabled alarm passes true as the
        // second argument. Any other type does nothing.
        if (type == 0) {
            MealAlarmManager.getInstance().apply {
                if (enabled) {
                    sendAlarmInfoToBand(3)
                } else {
                    sendAlarmInfoToBand(3, true)
                }
            }
        } else if (type == 1) {
            MedicineAlarmManager.getInstance().apply {
                if (enabled) {
                    sendAlarmInfoToBand(5)
                } else {
                    sendAlarmInfoToBand(5, true)
                }
            }
        } else if (type == 2) {
            ExerciseAlarmManager.getInstance().apply {
                if (enabled) {
                    sendAlarmInfoToBand(3)
                } else {
                    sendAlarmInfoToBand(3, true)
                }
            }
        }
    }

    /**
     * The caller's callback runs only when the band answers 0; the follow-up setting reports to
     * the logging mAlarmCallback.
     */
    fun setAlarmDoNotDisturb(isOn: Boolean, callback: ((Int, Any?) -> Unit)?) {
        client.bandSettings.setAlarmDoNotDisturb(if (isOn) 1 else 0) { i, any ->
            if (i == 0) {
                if (isOn) {
                    client.bandSettings.setDoNotDisturbAlarmSettingOff(mAlarmCallback)
                } else {
                    client.bandSettings.setDoNotDisturbAlarmSettingOn(mAlarmCallback)
                }
                callback?.invoke(i, any)
            }
        }
    }

    /**
     * Types 0, 1, 2, 4, 5 and 7 each set one notification kind; any other type sends nothing.
     */
    fun setNotification(type: Int) {
        when (type) {
            // 알람 ID 및 알람 설정
            0 -> {
                client.notification.setAlarmEatting(mAlarmCallback)
            }

            1 -> {
                client.notification.setAlarmMedicine(mAlarmCallback)
            }

            2 -> {
                client.notification.setAlarmExercise(mAlarmCallback)
            }

            5 -> {
                client.notification.setSMSNotification(mAlarmCallback)
            }

            // 알람 전화 설정
            4 -> {
                client.notification.setCallNotification(mAlarmCallback)
            }

            // 알람 카카오 설정
            7 -> {
                client.notification.setKaKaoNotification(mAlarmCallback)
            }
        }
    }

    /**
     * Shared default listener for alarm and notification commands; it only logs the result.
     */
    private val mAlarmCallback = OnCompleteListener { result, any ->
        DeLog.band(">>> [Response] >>> [setAlarmEatingTime result:$result, any:$any] = ${DeLog.bandResult(result)}")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
    }

    /**
     * Handles every connect-state event for connect(). Result 0 branches on the connection state,
     * result 4 reports failure 133 to every listener, and any other result clears state and stops
     * scanning.
     */
    private val mBandConnectCallback = BandConnectStateCallback { result, connectionState ->
        DeLog.logBand("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.logBand("<<< [Request] <<< [onBandConnectState]")
        DeLog.logBand(">>> [Response] >>> [onBandConnectState state] = ${DeLog.bandResult(result)}, connectionState:$connectionState")
        // Records the last result and state for the base class's band log.
        bandLog["band_result_code"] = result
        bandLog["gatt_state"] = connectionState
        isConnecting = connectionState == ConnectionState.CONNECTING


        when (result) {
            0 -> {
                DeLog.logBand(">>> [Response] >>> [onBandConnectState connectionState] = $connectionState")
                when (connectionState) {
                    // Order matters here: the stored MAC is compared before
                    // setDeviceInfo(deviceInfo) runs, and firmware is read before registration and
                    // the RTC set, which its callback chains.
                    ConnectionState.CONNECTED -> {
                        // 웨어러블 기기 연결
                        updateUrbanInfoNotification()

                        stopScan()
                        setRegisterBandUrbanListener(mBandUrbanCallback)
                        DeLog.band("${SHPBandManager::class.java.simpleName} :: Band Connected Callback => prevMac:${PreferencesUtil.getBandMacAddress(context)}, currentMac:${deviceInfo.mac}")

                        val profile = CommonUtil.getProfile(context)
                        // A new band is one whose name differs from the profile nickname and whose
                        // MAC differs from the stored one; only that case gets setBandInit, and
                        // otherwise the nickname is pushed as a rename.
                        val hasDifferentNickname = profile?.profile?.nickName != deviceInfo.name
                        val hasDifferentMacAddress = PreferencesUtil.getBandMacAddress(context) != deviceInfo.mac

                        // 기기 변경시 실행
                        if (hasDifferentNickname && hasDifferentMacAddress) {
                            setBandInit()
                        } else {
                            updateBandName(false)
                        }

                        // Its callback then registers the band with the server and sets the band
                        // clock.
                        getFirmwareVersion()
                        setDeviceInfo(deviceInfo)
                        // Listeners hear 2 with the band's MAC and type.
                        onBandConnectedCallback(2, deviceInfo.mac, deviceInfo.type)

                        // 밴드 카운트 업데이트
                        updateBandStepCount()
                        // The records the band kept while apart (sleep, heart rate, hourly steps) are synced on
                        // connecting, as the home's band card did.
                        requestGetUrbanSleepSync()

                        DeLog.band("${SHPBandManager::class.java.simpleName} :: mBandConnectionStateCallback:$mBandConnectionStateCallback, iBandInfoListener:$iBandInfoListener")
                    }

                    // Listeners hear 1, and the device joins the stored connected bands, which
                    // getPairingState later counts as paired.
                    ConnectionState.CONNECTING -> {
                        // 웨어러블 기기 연결 중
                        onBandConnectedCallback(1, null, null)
                        PreferencesUtil.addConnectedBand(context, deviceInfo)
                    }

                    ConnectionState.DISCONNECTED -> {
                        // 웨어러블 기기 연결 끊김
                        requestSetWearable(false)

                        updateUrbanInfoNotification()
                        // Stored firmware info means the band completed a connection before. That
                        // case marks the realtime service and reports 0; a band that never got
                        // that far reports 404.
                        if (StringUtil.isNotEmpty(PreferencesUtil.getDeviceFirmwareInfo(context))) {
                            SHPApplication.instance.mRealtimeExerciseService?.let({ rts ->
                                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                                DeLog.band("setIsNotConnectBand = true")
                                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                                rts.isNotConnectBand(true)
                            })
                            PreferencesUtil.setBandConnected(context, false)
                            onBandConnectedCallback(0, null, null)
                        } else {
                            onBandConnectedCallback(404, null, null)
                        }

                        // With isTeamSHP, a reconnect is tried 15000 ms later with pairing prompts
                        // allowed; otherwise reset() reconnects only when its one-shot flag is
                        // set.
                        if (isTeamSHP) {
                            DeLog.band("TEAM SHP(DISCONNECTED) - SHPBand Reconnect()")
                            reconnect(15000L, true)
                        } else {
                            reset()
                        }
                    }

                    else -> {
                    }
                }
            }

            // Connection failure: with isTeamSHP a reconnect is scheduled 15000 ms later, and each
            // listener hears 133 either way.
            4 -> {
                if (isTeamSHP) {
                    DeLog.band("TEAM SHP (BAND_CONNECTION_FAIL) - SHPBand Reconnect()")
                    reconnect(15000L, true)
                }
                // 블루투스 연결 중 오류가 발생했을경우
                onBandConnectedCallback(133, null, null)
                mBandConnectionStateCallback?.onStateUpdate(133)
                (iBandInfoListener as? IBandConnectionListener)?.onConnectionState(133, null, null)
                mAtHomeBandListener?.onConnectionState(133, null, null)
            }

            else -> {
                // Any other result clears state and stops scanning; a step-count listener is told
                // the scan failed.
                clear()
                stopScan()
                (iBandInfoListener as? IStepCountListener)?.bandScanResult(false)
            }
        }
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
    }
}
