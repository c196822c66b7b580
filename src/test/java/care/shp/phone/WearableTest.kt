package care.shp.phone

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.CheckBox
import android.widget.TextView
import care.shp.SHPApplication
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.host.ShadowBleGatt
import care.shp.host.ShadowBleBonding
import care.shp.host.ShadowWearable
import care.shp.services.dashboard.menu.activity.SettingWearableActivity
import care.shp.services.dashboard.menu.fragment.band.WearableSelectTypeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import com.alronor.wearable.band.sdk.core.ExerciseModeState
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The band, the watch and the BLE health devices, from the Menu tab's device entries. */
@Config(shadows = [ShadowWearable::class, ShadowBleGatt::class, ShadowBleBonding::class], instrumentedPackages = ["com.google.android.gms.wearable.Wearable"])
class WearableTest : PhoneTest() {
    /** Signs the seed member (or the [account], id to password) in through the login screen, does [before], opens the Menu tab and taps the entry [name]. */
    private fun openMenu(name: String, account: Pair<String, String>? = null, before: List<String> = emptyList()) {
        account?.let { signIn(it.first, it.second) } ?: signIn()
        host.run(before)
        host.step("tap:layout_tab_menu")
        host.settle(1000)
        val list = host.find("recycler_menu") as RecyclerView
        for (i in 0 until list.adapter!!.itemCount) {
            if (host.shows(name)) break
            list.scrollToPosition(i)
            host.settle(100)
        }
        var v = host.find(name) ?: error("no '$name' in the menu")
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        host.settle(800)
    }

    /** What the phone sent the watch since [from] (the watch's side prints it). */
    private fun toWatch(from: Int) = serverOutput().substring(from).lines().filter { it.startsWith("(to watch ") }

    /** The watch answers the phone on the watch app's path. */
    private fun watchSays(json: String) = host.step("message:watch/app_capability_path;data=$json")

    /** A message of the watch app to the phone, as its Payload (library/wearable/Payload) goes over the data layer. */
    private fun payload(commandType: Int, command: String, vararg fields: Pair<String, Any>) =
        Gson().toJson(mapOf("commandType" to commandType, "command" to command) + fields)

    /**
     * Wear OS is chosen and the watch found; the phone sends it the profile and the favourite exercises, registers it
     * and shows its settings; the watch's exercise log and version show; its passive data and a finished exercise are
     * kept; the watch opens the phone's wearable screen; the watch is disconnected.
     */
    @Test
    fun watchConnectsAndTalks() {
        openMenu("워치")
        assertEquals(SettingWearableActivity::class.java, host.current!!.javaClass)
        host.run(listOf("watch:on", "tap:cb_wear_os", "tap:btn_connect", "bluetooth:on", "wait:500"))
        var mark = serverOutput().length
        host.step("tap:Galaxy Watch : watch")
        assertTrue(toWatch(mark).toString(), toWatch(mark).any { "\"set_profile\"" in it && "기존회원" in it })
        mark = serverOutput().length
        watchSays(payload(1101, "set_profile"))
        assertTrue(toWatch(mark).toString(), toWatch(mark).any { "\"set_favorite_exercise_list\"" in it && "EH0211" in it })
        watchSays(payload(3101, "set_favorite_exercise_list_response"))
        host.settle(2000)
        assertTrue(serverOutput().contains("[band] member@shp.example registered {\"bndVrsnCd\":\"C03199\""))
        assertEquals("Galaxy Watch", (host.find("tv_band_nickname") as TextView).text.toString())

        // The exercise log kept on the watch.
        mark = serverOutput().length
        host.step("tap:btn_data_list")
        assertTrue(toWatch(mark).any { "\"get_exercise_log_list\"" in it })
        val log = Gson().toJson(listOf(Gson().toJson(mapOf("exerciseId" to "EH0238", "startTime" to "20261216100000", "endTime" to "20261216103000"))))
        watchSays(payload(3101, "get_exercise_log_list", "code" to 0, "identifier" to "7", "strJson" to log))
        assertTrue(host.shows("EH0238 : 20261216100000 ~ 20261216103000"))
        host.step("back")
        // The watch app's version.
        mark = serverOutput().length
        host.step("tap:btn_play_store")
        assertTrue(toWatch(mark).any { "\"get_version\"" in it })
        watchSays(payload(3101, "get_version", "header" to mapOf("versionCode" to 331140105)))
        assertEquals("114", (host.find("text_version") as TextView).text.toString())
        host.step("back")
        // A version answer without a versionCode: the app goes on without a crash, the version kept as 0.
        watchSays(payload(3101, "get_version", "header" to emptyMap<String, Any>()))
        assertFalse(serverOutput().contains("[CRASH] C06101"))
        assertEquals(SettingWearableActivity::class.java, host.current!!.javaClass)
        assertEquals(0L, PreferencesUtil.getWearVersion(host.current!!))

        // Passive data: the watch's daily steps and heart rate.
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        watchSays(payload(3101, "passive_data", "data" to mapOf("dataType" to "P", "createDate" to today, "dailyStepCount" to 4321, "heartRate" to 72.0)))
        assertEquals(4321L, PreferencesUtil.getWearableStepCount(host.current!!))
        // A finished exercise: saved to the server, then acknowledged to the watch by its start time.
        mark = serverOutput().length
        val exercise = Gson().toJson(mapOf("exerciseId" to "EH0211", "exerciseMinute" to 30, "startTime" to "${today}070000",
            "endTime" to "${today}073000", "calories" to 150.0, "distance" to 3000.0, "heartRateAvgValue" to 110.0))
        watchSays(payload(3101, "stop_exercise", "strJson" to exercise))
        host.settle(1500)
        assertTrue(toWatch(mark).toString(), toWatch(mark).any { "\"sync_exercise_data_response\"" in it && "${today}070000" in it })

        // The watch asks the phone to open: the wearable screen opens over the app.
        host.step("back")
        watchSays(payload(1, "launch_application"))
        assertEquals(SettingWearableActivity::class.java, host.current!!.javaClass)

        // Disconnected from the device details: the watch is told and the server forgets it.
        mark = serverOutput().length
        host.run(listOf("tap:btn_band_detail", "tap:btn_band_disconnect", "tap:연결 해제"))
        assertTrue(toWatch(mark).toString(), toWatch(mark).any { "\"disconnect\"" in it })
        assertTrue(serverOutput().contains("[band] member@shp.example unregistered"))
        // The pairing's requests were answered: no timeout reported a failure (133) afterwards.
        assertFalse(serverOutput().contains("onStateUpdate ==> state:133"))
    }

    /** The band is chosen, found by the scan and connected; it is registered with its firmware and its settings show; it is disconnected. */
    @Test
    fun bandPairsAndDisconnects() {
        pairBand()
        assertTrue(serverOutput().contains("[band] member@shp.example registered {\"bndVrsnCd\":\"C03103\""))
        assertTrue(serverOutput().contains("\"bndFmVer\":\"1.0.3_A\""))
        assertTrue(host.find("btn_goal_calorie")!!.isShown)
        assertTrue(host.band!!.connected)
        // Disconnected from the device details: the link drops and the device choice shows again.
        host.run(listOf("tap:btn_band_detail", "tap:btn_band_disconnect", "tap:연결 해제"))
        assertFalse(host.band!!.connected)
        assertTrue(host.find("cb_band3")!!.isShown)
        // The band tapped again once chosen stays chosen.
        host.run(listOf("tap:cb_band3", "tap:cb_band3"))
        assertTrue((host.find("cb_band3") as CheckBox).isChecked)
    }

    /** The band's search screen is rebuilt after a rotation. */
    @Test
    fun bandSearchSurvivesARotation() {
        openMenu("워치")
        host.run(listOf("tap:cb_band3", "tap:btn_connect", "bluetooth:on", "wait:500"))
        assertTrue(host.shows("밴드 3의 버튼을 길게 눌러 주세요."))
        // As the platform rotates: it saves the screen's state and builds the screen anew from it.
        val state = Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(host.current!!, state)
        val rebuilt = Robolectric.buildActivity(SettingWearableActivity::class.java, host.current!!.intent).setup(state).get()
        host.settle(500)
        // The fragment manager rebuilt the band's search from its saved state (without a crash) before the screen started
        // over at the device choice, as its onCreate does.
        assertTrue(rebuilt.supportFragmentManager.fragments.any { it is WearableSelectTypeFragment && it.isVisible })
    }

    /** Pairs the band (as bandPairsAndDisconnects does) that holds what it [measured] (the band: step's values), signed in as [account]. */
    private fun pairBand(measured: String = "", account: Pair<String, String>? = null) {
        openMenu("워치", account)
        host.run(listOf("band:1.0.3$measured", "tap:cb_band3", "tap:btn_connect", "bluetooth:on", "wait:500", "tap:SHP Band : C0:FF:EE:00:06:01"))
        host.settle(3000)
        // The band's settings follow the pairing's end, as a person waits for them (later on a loaded machine); a band that
        // asks to bond (a certified member's) waits for the PIN it shows to be typed into the system's pairing prompt.
        for (i in 0 until 40) if (host.find("btn_goal_calorie")?.isShown != true) {
            if (host.band!!.prompt) host.step("pair:${host.band!!.pin}")
            host.settle(250)
        }
    }

    /** On connecting, the band's records are synced: its steps and heart rate into the local table, its sleep too and to the server. */
    @Test
    fun bandSyncs() {
        val yesterday = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(System.currentTimeMillis() - 86_400_000L))
        pairBand(";steps=4321,3000,150;hr=72;sleep=${yesterday}2330,120,240")
        val sleep = serverOutput().lines().firstOrNull { it.startsWith("[band] member@shp.example sleep") }
        assertTrue(serverOutput(), sleep != null && "\"bdsleepstrtdtm\":\"${yesterday}233000\"" in sleep && "\"deeptm\":120" in sleep && "\"lighttm\":240" in sleep)
        assertEquals(4321L, SHPApplication.instance.mWearableManager.getStepCountValue())
        assertEquals(72, SHPApplication.instance.db.wear.getLastHeartRate("C03103")!!.value)
    }

    /** The exercise the band recorded (a 30-minute walk with its heart rate) is synced on connecting and shows on the Activity tab;
     *  its result (the band's name and heart rate) is relabelled. */
    @Test
    fun bandExerciseShownOnActivityTab() {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        pairBand(";hr=62;exercise=${today}0000,30,150,WALKING,110")
        // The synced record is saved in the background, as a person waits for the sync to end.
        for (i in 0 until 40) if (!serverOutput().contains("exercise/saveMulti -> 200")) host.settle(250)
        host.run(listOf("back", "wait:500", "tap:layout_tab_activity", "wait:1000"))
        assertTrue(host.shows("걷기") && host.shows("00:00 ~ 00:30 (30분)") && host.shows("150kcal"))
        // Its result: the band's heart rate, so it can be relabelled.
        host.run(listOf("tap:00:00 ~ 00:30 (30분)", "wait:1500"))
        assertTrue(host.shows("SHP Band 3"))
        host.run(listOf("tap:tv_activity_update", "wait:1000", "tap:달리기", "wait:1500"))
        assertTrue(serverOutput().contains("POST /shpV2/api/activity/exercise/modifyRealtimeItm -> 200"))
        assertTrue(host.shows("달리기") && !host.shows("걷기"))
    }

    /**
     * The band's settings are written to it (the goal calorie, the display's screen time, the favourite
     * exercises, exercise schedules picked in the schedule's dialogs) and kept once it confirms; the device details
     * check its firmware with the server, which offers a newer release, and the update downloads it and transfers it.
     */
    @Test
    fun bandSettingsAndFirmware() {
        pairBand()
        val calorie = PreferencesUtil.getBandGoalCalorie(host.current!!)
        host.run(listOf("tap:btn_goal_calorie", "tap:btn_cal_plus", "tap:button_save"))
        val goal = host.band!!.written.last { it[0] == 0xAA.toByte() && it[1] == 0x10.toByte() && it[3] == 0x0C.toByte() }
        assertEquals(calorie + 10, (goal[6].toInt() and 0xFF) * 256 + (goal[7].toInt() and 0xFF))
        assertEquals(calorie + 10, PreferencesUtil.getBandGoalCalorie(host.current!!))
        assertTrue(host.find("btn_display")!!.isShown)
        assertTrue(host.onScreen("목표 칼로리"))

        host.run(listOf("tap:btn_display", "tap:btn_display_1"))
        assertTrue(host.band!!.written.any { it.contentEquals(byteArrayOf(0xEE.toByte(), 0x37, 1, 3)) })
        assertEquals(3, PreferencesUtil.getScreenTimeOut(host.current!!))
        host.step("back")

        // Favourite exercises: swimming left out of the band's list.
        host.run(listOf("tap:btn_favorite_exec", "tap:수영", "tap:button_save"))
        val favourites = host.band!!.written.last { it[0] == 0xEE.toByte() && it[1] == 0x34.toByte() }
        assertEquals(9, favourites[3].toInt())
        assertFalse(favourites.drop(4).contains(ExerciseModeState.SWIMMING.idx.toByte()))
        assertFalse("EH0280" in PreferencesUtil.getFavoriteExercises(host.current!!, emptySet()))

        // A schedule for Monday and Tuesday through the pickers: a walk at 08:00 (the start's default) for 30 minutes.
        host.run(listOf("tap:btn_schedule", "wait:500", "tap:ll_schedule_empty", "tap:btn_day_of_week", "tap:btn_tuesday", "tap:btn_confirm",
            "tap:btn_exercise_mode", "tap:걷기", "tap:btn_confirm", "tap:btn_start_time", "tap:btn_confirm",
            "tap:btn_exercise_time", "tap:ll_30min", "tap:btn_confirm", "tap:button_save", "wait:500"))
        val schedules = host.band!!.written.filter { it[0] == 0xEE.toByte() && it[1] == 0x06.toByte() && it[4] == 1.toByte() }
        assertEquals(schedules.map { it[3].toInt() }.toString(), 2, schedules.size)
        assertTrue(schedules.all { it[5] == 8.toByte() && it[6] == 0.toByte() && it[14] == ExerciseModeState.WALKING.idx.toByte() && it[15] == 2.toByte() })
        assertTrue(host.shows("08:00 ~ 08:30"))
        host.step("back")

        host.step("tap:btn_band_detail")
        assertEquals("1.0.4", (host.find("tv_band_firmware_version") as TextView).text.toString())
        assertTrue(host.shows("걸음 수 동기화 개선"))
        // A firmware file that cannot be read ends the update as failed.
        var result = -1
        (SHPApplication.instance.mWearableManager as SHPBandManager).setBandFirmwareUpdate(host.current!!.filesDir.path + "/none.bin") { r, _ -> result = r }
        assertEquals(1, result)
        // The update: the release's image downloaded and transferred to the band, which then holds it.
        host.step("tap:btn_firmware_update")
        for (i in 0 until 50) if (host.band!!.image == null) host.settle(200)
        assertEquals(1000, host.band!!.image?.size)
        host.settle(300)
        assertTrue(host.find("tv_band_firmware_state")!!.isShown)
        assertEquals("1.0.4", (host.find("tv_band_firmware_version") as TextView).text.toString())
    }

    /**
     * NFC: a certified member's band, bonded with the PIN it shows, is given the fitness centre's locker data that the
     * server's profile holds (cfcInfo), written to its NFC from the band's centre screen.
     */
    @Test
    fun bandNfcGetsLockerData() {
        pairBand(account = "locker@shp.example" to "Locker135!")
        assertEquals(android.bluetooth.BluetoothDevice.BOND_BONDED, host.band!!.device.bondState)
        host.swipeTo("btn_core", "content_body")
        host.run(listOf("tap:btn_core", "tap:btn_connect"))
        for (i in 0 until 20) if (host.band!!.nfc[5] == 0.toByte()) host.settle(250)
        // Blank, then the centre's major and minor, its locker system's id and the member's locker account (seed.json).
        assertEquals("     4000100317CFC00000100001234", String(host.band!!.nfc, Charsets.US_ASCII))
    }

    /**
     * The body check scans for the meters its asset lists, connects to the glucose meter that comes near, asks it
     * for its records and shows its reading; saved, the reading goes to My Body (fasting glucose).
     */
    @Test
    fun glucoseMeterReadingSaved() {
        openCheckUp()
        host.run(listOf("bluetooth:on", "glucose:105", "wait:13000"))
        assertTrue(host.meter!!.connected)
        assertTrue(host.meter!!.written.any { it.contentEquals(byteArrayOf(0x01, 0x03, 0x01, 0x00, 0x00)) })
        // One reading, one row.
        assertEquals(1, (host.find("listView") as android.widget.ListView).adapter.count)
        assertTrue(host.shows("혈당계") && host.find("tv_reg_time") != null && host.shows("105.0mg/dL"))
        host.run(listOf("tap:btn_update", "wait:1500"))
        assertTrue(serverOutput().contains("POST /shpV2/api/healthcare/multiSave -> 200"))
    }

    /** Signs in, does [before] and opens the body check (Menu's 체성분 측정기) with the phone's location on, as the scan for meters needs. */
    private fun openCheckUp(before: List<String> = emptyList()) {
        val location = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager::class.java)
        org.robolectric.Shadows.shadowOf(location).setLocationEnabled(true)
        org.robolectric.Shadows.shadowOf(location).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        openMenu("체성분 측정기", before = before)
        assertEquals("BluetoothLeCheckUpActivity", host.current!!.javaClass.simpleName)
    }

    /** The body check's result rows, once a reading came (the scan finds a meter after its 10-second window). */
    private fun readings(): android.widget.ListView {
        val list = host.find("listView") as android.widget.ListView
        for (i in 0 until 40) if (list.adapter.count == 0) host.settle(500)
        host.settle(100)
        return list
    }

    /**
     * A save with no reading is refused; the InBody scale the user stands on is told the profile's height
     * (given first), gender and age, and its reading shows (BMI from that height); saved, it shows in My Body.
     */
    @Test
    fun scaleReadingSaved() {
        openCheckUp(listOf("swipe:refreshLayout", "swipe:refreshLayout", "swipe:refreshLayout", "tap:layout_input_user_info_banner", "tap:radio_button_man", "tap:text_birth", "tap:btn_complete",
            "type:edit_height=175", "type:edit_weight=70.5", "tap:button_ok", "wait:1000"))
        host.run(listOf("bluetooth:on", "tap:btn_update"))
        assertEquals("저장할 측정값이 없습니다.", ShadowToast.getTextOfLatestToast())
        host.step("scale:72.5,24.3,31.2")
        assertEquals(1, readings().adapter.count)
        assertTrue(listOf("72.5kg", "24.3%", "23.7㎏/㎡", "31.2kg").all { host.shows(it) })
        host.run(listOf("tap:btn_update", "wait:1500", "back", "wait:500", "tap:마이바디", "wait:1000"))
        assertEquals(1, Regex("multiSave -> 200").findAll(serverOutput()).count())
        assertTrue(host.shows("72.5kg") && host.shows("23.7㎏/㎡"))
        // Home's body card shows the member's latest saved weight, body fat and muscle.
        host.run(listOf("back", "wait:500", "tap:layout_tab_home", "wait:1500"))
        assertEquals(listOf("72.5", "24.3", "31.2"), listOf("text_home_body_weight", "text_home_body_fat", "text_home_body_muscle")
            .map { (host.find(it) as TextView).text.toString() })
    }

    /** The InBody blood-pressure meter measures once the phone listens to it; its reading shows, is saved and shows in My Body. */
    @Test
    fun bloodPressureReadingSaved() {
        openCheckUp()
        host.run(listOf("bluetooth:on", "bp:128/84"))
        assertEquals(1, readings().adapter.count)
        assertTrue(host.shows("128.0mmHg") && host.shows("84.0mmHg"))
        host.run(listOf("tap:btn_update", "wait:1500", "back", "wait:500", "tap:마이바디", "wait:1000", "tap:혈압", "wait:800"))
        assertTrue(host.shows("128mmHg") && host.shows("84mmHg"))
    }
}
