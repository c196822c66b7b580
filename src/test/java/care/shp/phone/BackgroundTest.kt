package care.shp.phone

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import care.shp.SHPApplication
import care.shp.background.service.StepCounterService
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.crash.CrashReporter
import care.shp.host.ShadowBleGatt
import care.shp.host.ShadowWearable
import care.shp.library.util.DateUtil
import care.shp.services.dashboard.activity.activity.ActivitySelectExerciseActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import care.shp.services.dashboard.meal.activity.MealSearchMultipleActivity
import care.shp.services.mission.activity.MissionActivity
import com.valtarel.sdk.APMSPopup
import com.valtarel.sdk.push.PushReceiver
import com.valtarel.sdk.push.mqtt.MQTTBinder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboWebSettings
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The phone app's background parts (steps, boot and alarms, reminders, SMS, push, crash reports). */
class BackgroundTest : PhoneTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The `logger` texts of the app's `log` table (in the file its database manager opened first in this JVM). */
    private fun logged(): List<String> =
        SQLiteDatabase.openDatabase(SHPApplication.instance.db.readableDatabase.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT logger FROM log", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) ?: "" else null }.toList() }
        }

    private fun shownNotification(text: String) = notifications.allNotifications.any {
        listOf(android.app.Notification.EXTRA_TITLE, android.app.Notification.EXTRA_TEXT).any { k -> it.extras.getCharSequence(k)?.contains(text) == true }
    }

    /** The step counter's reports become today's hourly row and Home's step count; a programme member's steps (the
     *  Menu tab's mission flag) go to the server with their calories when Home shows again. */
    @Test
    fun stepsAreCountedIntoTheHourlyRowAndHome() {
        signIn("coached@shp.example", "Coached135!")
        host.run(listOf("tap:layout_tab_menu", "wait:1000", "tap:layout_tab_home"))
        val service = SHPApplication.instance.stepCounterService
        assertTrue(service is StepCounterService)
        // The first report is the baseline; the next ones count from it.
        host.run(listOf("sensor:step_counter=5000", "sensor:step_counter=5120", "sensor:step_counter=5250"))
        host.settle(500)
        // Each report refreshes the service's foreground notification.
        assertNotNull(notifications.getNotification(999))
        assertEquals(250, SHPApplication.instance.db.wear.getStepCountValue(DateUtil.getTodayDate(), null))
        assertTrue(host.shows("250"))
        // Home shows again: the steps are saved; Home read again (pull-to-refresh) shows their calories.
        host.swipeTo("layout_home_body_water", "refreshLayout")
        host.run(listOf("tap:layout_home_body_water", "back"))
        repeat(30) { if (!serverOutput().contains("[DAILY] coached@shp.example")) host.settle(100) }
        host.run(listOf("pull:refreshLayout", "wait:1000"))
        val kcal = ExerciseUtil.getStepCalories(app, 250)
        assertTrue(kcal > 0)
        assertEquals("$kcal", (host.find("text_energy_burn_calorie") as android.widget.TextView).text.toString())
    }

    /** The step counter's timer finds the day changed since its last save and sends the daily save. */
    @Test
    fun theTimerRollsTheDateOverAndSendsTheDailySave() {
        // The app saved its day last yesterday.
        PreferencesUtil.setSaveToday(app, DateUtil.format(DateUtil.getDate(-1), "yyyyMMdd"))
        signIn()
        repeat(50) { if (!serverOutput().contains("[DAILY] member@shp.example")) host.settle(100) }
        assertTrue(serverOutput().contains("[DAILY] member@shp.example"))
        assertEquals(DateUtil.getTodayDate(), PreferencesUtil.getSavedDate(app))
    }

    /** Boot (signed in), time set, date changed and shutdown as BootReceiver says, each logged. */
    @Test
    fun bootAndTimeBroadcastsAreHandledAndLogged() {
        signIn()
        host.run(listOf("intent:care.shp.services.dashboard.menu.activity.AddAlarmActivity", "tap:btn_medicine",
            "type:et_medicine_name=비타민", "tap:btn_monday", "tap:btn_complete"))
        // The dashboard used: Ground binds the step counter again on each resume.
        host.run(listOf("tap:layout_tab_menu", "tap:layout_tab_home"))
        host.swipeTo("layout_home_body_water", "refreshLayout")
        host.run(listOf("tap:layout_home_body_water", "back", "reboot"))
        repeat(30) { if (!scheduled("care.shp.notification.MID_NIGHT")) host.settle(100) }
        // The reminders set before are armed again.
        assertTrue(scheduled("care.shp.settings.action.MEDICINE_ALARM"))
        // The service-check worker started the step counter again, which armed the service check.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertTrue(alarms.any { it.operation != null && shadowOf(it.operation).savedIntent.action == "care.shp.notification.MID_NIGHT" })
        host.step("broadcast:android.intent.action.TIME_SET")
        repeat(30) { if (!serverOutput().contains("changeTo:")) host.settle(100) }
        assertTrue(serverOutput().contains("[CRASH] C09999"))
        assertTrue(serverOutput().contains("action:android.intent.action.TIME_SET changeTo:"))
        // The date changed: the day is sent (the daily save).
        host.step("broadcast:android.intent.action.DATE_CHANGED")
        repeat(30) { if (!serverOutput().contains("[DAILY] member@shp.example")) host.settle(100) }
        assertTrue(serverOutput().contains("[DAILY] member@shp.example"))
        host.step("broadcast:android.intent.action.ACTION_SHUTDOWN")
        val log = logged()
        listOf("android.intent.action.BOOT_COMPLETED", "android.intent.action.TIME_SET", "android.intent.action.DATE_CHANGED", "android.intent.action.ACTION_SHUTDOWN")
            .forEach { assertTrue(it, log.contains(it)) }
    }

    /** A meal reminder set in Settings posts its notification when due and is armed again; its tap opens
     *  the app at meal input. The service check (MID_NIGHT) arms itself again when it fires. */
    @Test
    fun aReminderPostsItsNotificationWhenDueAndItsTapOpensMealInput() {
        signIn()
        host.run(listOf("intent:care.shp.services.dashboard.menu.activity.AddAlarmActivity", "tap:btn_meal") +
            listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday").map { "tap:btn_$it" } +
            listOf("tap:btn_complete"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        host.step("alarm:care.shp.settings.action.MEAL_ALARM")
        assertTrue(shownNotification("08:00 식사 시간입니다."))
        assertTrue(scheduled("care.shp.settings.action.MEAL_ALARM"))
        host.step("alarm:care.shp.notification.MID_NIGHT")
        assertTrue(scheduled("care.shp.notification.MID_NIGHT"))
        host.step("notification:08:00 식사 시간입니다.")
        host.settle(2000)
        assertEquals(MealSearchMultipleActivity::class.java, host.current!!.javaClass)
    }

    /** Exercise and medicine reminders set in Settings post theirs when due; the exercise one opens the exercise choice. */
    @Test
    fun exerciseAndMedicineRemindersPostTheirsAndTheExerciseTapOpensTheExerciseChoice() {
        signIn()
        val everyDay = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday").map { "tap:btn_$it" }
        host.run(listOf("intent:care.shp.services.dashboard.menu.activity.AddAlarmActivity", "tap:btn_exercise") + everyDay +
            listOf("tap:btn_complete"))
        host.run(listOf("intent:care.shp.services.dashboard.menu.activity.AddAlarmActivity", "tap:btn_medicine",
            "type:et_medicine_name=비타민") + everyDay + listOf("tap:btn_complete"))
        host.step("alarm:care.shp.settings.action.MEDICINE_ALARM")
        assertTrue(shownNotification("08:00 약 드실 시간입니다. 비타민"))
        assertTrue(scheduled("care.shp.settings.action.MEDICINE_ALARM"))
        host.step("alarm:care.shp.settings.action.EXERCISE_ALARM")
        assertTrue(shownNotification("08:00 운동할 시간입니다."))
        host.step("notification:운동할 시간입니다.")
        host.settle(2000)
        assertEquals(ActivitySelectExerciseActivity::class.java, host.current!!.javaClass)
    }

    /** With the water reminder on (Settings' default), the day's water reaching the goal posts its notification. */
    @Test
    fun reachingTheWaterGoalPostsTheWaterNotification() {
        signIn()
        host.swipeTo("layout_home_body_water", "refreshLayout")
        host.run(listOf("tap:layout_home_body_water", "wait:500", "tap:tv_500", "tap:tv_500", "tap:tv_500", "tap:tv_500",
            "tap:button_save", "wait:1500"))
        assertTrue(shownNotification("오늘 물 섭취 목표를 달성했습니다."))
        host.step("notification:오늘 물 섭취 목표를 달성했습니다.")
        host.settle(2000)
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }

    /** A coaching program's member (the Menu tab's mission flag) turns the mission alerts on: the mission alarms
     *  post theirs, are armed again after a reboot, and the tap opens the missions. */
    @Test
    fun missionAlarmsPostTheirsForAProgramMember() {
        signIn("coached@shp.example", "Coached135!")
        host.run(listOf("tap:layout_tab_menu", "wait:1000", "intent:care.shp.services.auth.activity.IntroActivity;notificationMode=1101",
            "wait:1500", "tap:cs_mission_push_yn"))
        host.step("alarm:care.shp.notification.MISSION_ARRIVE")
        assertTrue(shownNotification("코칭회원님, 새 미션이 도착했습니다."))
        host.step("reboot")
        host.settle(1000)
        host.step("alarm:care.shp.notification.MISSION_CHECK")
        assertTrue(shownNotification("코칭회원님, 오늘의 미션을 확인하세요."))
        host.run(listOf("notification:오늘의 미션을 확인하세요.", "wait:2000"))
        assertEquals(MissionActivity::class.java, host.current!!.javaClass)
    }

    /** A member who joined a running challenge turns its alerts on in the challenge screen: the check alarm posts its own. */
    @Test
    fun theChallengeAlarmPostsItsOwnForAMemberInAChallenge() {
        signIn("challenger@shp.example", "Challenger135!")
        host.run(listOf("intent:care.shp.services.auth.activity.IntroActivity;data=shp://challenge?type=challengeParticipant&prgSeq=401",
            "wait:1500", "type:edt_user_name=홍길동", "type:edt_user_hp=010-1234-5678", "type:edt_employee_code=A100",
            "tap:group_name_input_layout", "tap:건강팀", "tap:btn_ok", "tap:신청하기", "wait:1000", "tap:확인", "wait:1500",
            "tap:겨울 칼로리 챌린지", "wait:1500"))
        // The alerts are on at first (nothing armed yet): off, then on again.
        host.run(listOf("tap:cs_challenge_push_yn", "tap:cs_challenge_push_yn"))
        host.step("alarm:care.shp.notification.CHALLENGE_CHECK")
        assertTrue(shownNotification("오늘의 챌린지를 확인하세요."))
        assertTrue(scheduled("care.shp.notification.CHALLENGE_CHECK"))
    }

    /** Whether an alarm is set for a broadcast of [action] (through any context's alarm service the host knows). */
    private fun scheduled(action: String) = host.alarmManagers().any { m ->
        shadowOf(m).scheduledAlarms.any { it.operation != null && shadowOf(it.operation).savedIntent.action == action }
    }

    /** An uncaught exception is written to the crash folder, logged, and sent to the server. */
    @Test
    fun anUncaughtExceptionIsWrittenAndSent() {
        signIn()
        val worker = Thread { throw IllegalStateException("걸음 수 계산 오류") }
        worker.start()
        worker.join()
        repeat(30) { if (!serverOutput().contains("[CRASH] C06101")) host.settle(100) }
        assertTrue(serverOutput().contains("[CRASH] C06101"))
        assertTrue(serverOutput().contains("IllegalStateException: 걸음 수 계산 오류"))
        val files = File(CrashReporter.context!!.getExternalFilesDir(null), "crashReports").listFiles()!!
        assertTrue(files.any { it.readText().contains("걸음 수 계산 오류") })
        assertTrue(logged().contains("crashLog"))
    }

    /** A new Firebase token is kept; a title/body push posts its notification, a coaching push (app in the background) its own. */
    @Test
    fun firebaseTokenAndPushes() {
        signIn()
        host.step("push-token:fcm-token-15")
        assertEquals("fcm-token-15", PreferencesUtil.getFCMToken(app))
        host.step("push:pushType=1;title=공지;body=새 소식이 있습니다.")
        assertTrue(shownNotification("새 소식이 있습니다."))
        host.run(listOf("home", "push:pushType=0"))
        assertTrue(shownNotification("새 코칭메시지 1개"))
    }

    /** Tapping an APMS push marks it read at the push server and opens the mapped screen (Home for one without a link). */
    @Test
    fun anApmsPushTapMarksItReadAndOpensItsScreen() {
        signIn()
        host.step("intent:com.valtarel.sdk.push.ClickPushReceiver;i=msg-15;d={\"l\":\"2\"}")
        host.settle(2000)
        assertTrue(serverOutput().contains("[APMS] message msg-15 read"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        // The push SDK's first registration asked for its token in the background without a crash.
        assertFalse(serverOutput().contains("[CRASH] C06101"))
        // A push without a link ("l"), tapped while another screen is open, is marked read and opens the app's start (Home).
        host.run(listOf("tap:layout_tab_activity", "wait:1000", "tap:button_start_exercise", "wait:1000"))
        assertEquals(ActivitySelectExerciseActivity::class.java, host.current!!.javaClass)
        host.step("intent:com.valtarel.sdk.push.ClickPushReceiver;i=msg-16;d={}")
        host.settle(2000)
        assertTrue(serverOutput().contains("[APMS] message msg-16 read"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        // Of two push notifications shown, a tap on the older one opens (and marks read) that one's message.
        host.run(listOf("intent:com.valtarel.sdk.push.PushReceiver;i=msg-20;notiTitle=공지;notiMsg=첫 소식;t=T;d={}", "wait:1000",
            "intent:com.valtarel.sdk.push.PushReceiver;i=msg-21;notiTitle=공지;notiMsg=둘째 소식;t=T;d={}", "notification:첫 소식"))
        host.settle(2000)
        assertTrue(serverOutput().contains("[APMS] message msg-20 read"))
        // An image push from the MQTT service, the app in the background: its broadcast ends (and the process may go) only
        // once the image is loaded and the notification shown.
        host.step("home")
        var shownAtEnd: Boolean? = null
        app.sendOrderedBroadcast(Intent(app, PushReceiver::class.java).setAction(MQTTBinder.ACTION_RECEIVED_MSG).putExtra(MQTTBinder.KEY_MSG,
            """{"i":"msg-22","notiTitle":"공지","notiMsg":"그림 소식","t":"T","d":"{}","notiImg":"${System.getProperty("shp.baseUrl")}/files/picture/article-1.png"}"""),
            null, object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) { shownAtEnd = shownNotification("그림 소식") }
            }, null, 0, null, null)
        host.settle(2000)
        assertEquals(true, shownAtEnd)
    }

    private fun webViewIn(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

    /** A link push's popup (the app set up the SDK's default popup) loads the page without the SDK's bridge, script
     *  windows or geolocation, as does a link handed to an open popup; only the app's own broadcasts reach the popup. */
    @Test
    fun aLinkPushPopupGivesThePageNoBridge() {
        host.launch()
        APMSPopup.getInstance(app, app.packageName, true, "알림")
        host.step("intent:com.valtarel.sdk.push.PushPopupActivity;i=msg-17;t=H;message=<p>공지</p>")
        val popup = host.current!!
        assertTrue(shadowOf(app).registeredReceivers.first { it.intentFilter.hasAction("receiver_popup_change") }.flags and Context.RECEIVER_NOT_EXPORTED != 0)
        val html = webViewIn(popup.window.decorView)!!
        assertNotNull(shadowOf(html).getJavascriptInterface("pms"))
        host.step("broadcast:receiver_popup_change;i=msg-18;t=L;message=http://127.0.0.1/event")
        assertEquals("http://127.0.0.1/event", shadowOf(html).lastLoadedUrl)
        assertNull(shadowOf(html).getJavascriptInterface("pms"))
        host.step("intent:com.valtarel.sdk.push.PushPopupActivity;i=msg-19;t=L;message=http://127.0.0.1/event")
        val link = webViewIn(host.current!!.window.decorView)!!
        assertEquals("http://127.0.0.1/event", shadowOf(link).lastLoadedUrl)
        assertNull(shadowOf(link).getJavascriptInterface("pms"))
        assertFalse(link.settings.javaScriptCanOpenWindowsAutomatically || (link.settings as RoboWebSettings).geolocationEnabled)
    }

    /** The notification frames (command 0x40) the band was sent: each sub-code with its payload. */
    private fun toBand() = host.band!!.written.filter { it.size > 7 && it[0] == 0xAA.toByte() && it[1] == 0x40.toByte() }
        .map { it[3].toInt() to it.copyOfRange(4, 3 + it[2]) }

    /** The texts of a payload of length-prefixed texts (KS C 5601, the band's encoding). */
    private fun texts(payload: ByteArray): List<String> {
        val texts = ArrayList<String>()
        var i = 0
        while (i < payload.size - 1) {
            val n = payload[i].toInt() and 0xFF
            if (i + 1 + n > payload.size) break
            texts += String(payload, i + 1, n, charset("EUC-KR"))
            i += 1 + n
        }
        return texts
    }

    /** Whether the band was sent a message (sub-code 0x06) from a sender whose number starts with [from], with [text]. */
    private fun message(from: String, text: String) =
        toBand().any { (sub, payload) -> sub == 0x06 && texts(payload).let { it.size == 2 && it[0].startsWith(from) && it[1] == text } }

    /** With an SHP Band 3 paired, an incoming call (the caller, then picked up), an SMS, MMS or RCS message (sender
     *  and text) and a KakaoTalk notification (with the band's KakaoTalk alerts on and notification access) go to the band; a Knox notification (Knox alerts on) sends the band its Knox alert. */
    @Test
    @Config(shadows = [ShadowWearable::class, ShadowBleGatt::class], instrumentedPackages = ["com.google.android.gms.wearable.Wearable"])
    fun callsMessagesAndKakaoTalkGoToThePairedBand() {
        signIn()
        host.run(listOf("intent:care.shp.services.dashboard.menu.activity.SettingWearableActivity", "band:1.0.3", "tap:cb_band3",
            "tap:btn_connect", "bluetooth:on", "wait:500", "tap:SHP Band : C0:FF:EE:00:06:01"))
        host.settle(3000)
        assertTrue(host.band!!.connected)
        host.run(listOf("broadcast:android.intent.action.PHONE_STATE;state=RINGING;incoming_number=+821012345678", "wait:500"))
        // The caller (no contact: the number as the phone formats it), cut to the band's 13 bytes.
        assertTrue(toBand().map { it.first to texts(it.second) }.toString(), toBand().any { (sub, payload) -> sub == 0x01 && String(payload, charset("EUC-KR")) == "+82 10-1234-5" })
        host.run(listOf("broadcast:android.intent.action.PHONE_STATE;state=OFFHOOK;incoming_number=+821012345678", "wait:500"))
        assertTrue(toBand().any { (sub, payload) -> sub == 0x02 && payload.isEmpty() })
        // The SMS's sender as its PDU carries it (the sms: step writes the digits).
        host.run(listOf("sms:+821098765432=점심 같이 해요", "wait:500"))
        assertTrue(toBand().map { it.first to texts(it.second) }.toString(), message("821098765432", "점심 같이 해요"))
        // An MMS (read from the messaging app's store 5 s later) and an RCS chat message (1 s later) go the same way.
        host.run(listOf("mms:+821055556666=사진 보냈어요", "wait:5500"))
        assertTrue(toBand().map { it.first to texts(it.second) }.toString(), message("+82 10-5555", "사진 보냈어요"))
        host.run(listOf("rcs:+821077778888=채팅 왔어요", "wait:1500"))
        assertTrue(toBand().map { it.first to texts(it.second) }.toString(), message("+82 10-7777", "채팅 왔어요"))
        host.run(listOf("tap:btn_notification", "allow:NOTIFICATION_LISTENER", "tap:switch_band_kakao",
            "app-notification:com.kakao.talk;title=엄마;text=저녁 먹자", "wait:500"))
        assertTrue(toBand().map { it.first to texts(it.second) }.toString(), toBand().any { (sub, payload) -> sub == 0x08 && texts(payload) == listOf("엄마", "저녁 먹자") && payload.last() == 1.toByte() })
        // Knox alerts on (the switch sends one Knox alert): a Knox notification sends the band another.
        host.run(listOf("tap:switch_band_nox", "wait:500"))
        val knox = toBand().count { it.first == 0x0D }
        host.run(listOf("app-notification:com.sds.mysinglesquare;title=Knox;text=새 메일", "wait:500"))
        assertEquals(knox + 1, toBand().count { it.first == 0x0D })
    }

    /** A card-payment SMS of a listed restaurant posts the meal notification (mode 116). */
    @Test
    fun aCardPaymentSmsPostsTheMealNotification() {
        signIn()
        val today = DateUtil.format(System.currentTimeMillis(), "MM/dd")
        host.step("sms:15881688=[Web발신]\n신한카드 승인 4,500원 $today 12:30 스타벅스")
        host.settle(500)
        assertTrue(shownNotification("스타벅스"))
    }
}
