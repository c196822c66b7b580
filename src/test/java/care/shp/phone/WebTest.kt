package care.shp.phone

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import care.shp.proto.DeveloperActivity
import care.shp.proto.crop.ImageCropActivity
import care.shp.proto.crop.ImageDialog
import care.shp.library.util.DisplayUtil
import care.shp.proto.game.GameActivity
import care.shp.proto.game.GroundView
import care.shp.proto.ocr.InBodyOCRActivity
import care.shp.proto.pi.activity.FitnessGraphActivity
import care.shp.proto.pi.activity.FitnessHomeActivity
import care.shp.proto.pi.activity.FitnessInfoActivity
import care.shp.proto.pi.activity.FitnessSearchActivity
import care.shp.proto.sensor.SensorActivity
import care.shp.services.healthdata.activity.HealthConnectGuideActivity
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.content.ClipboardManager
import android.widget.ImageView
import android.webkit.WebView
import care.shp.common.base.activity.WebViewActivity
import care.shp.common.constants.SHPConstant
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.proto.QRAccountActivity
import care.shp.services.challenge.activity.ChallengeActivity
import com.journeyapps.barcodescanner.CaptureActivity
import care.shp.services.auth.activity.LoginActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import care.shp.services.dashboard.meal.activity.MealDetailActivity
import care.shp.services.my_body.activity.MyBodyDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The web pages and their bridge, the developer menu and the prototype screens. */
class WebTest : PhoneTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** As a person waits for the answer of the server or the app: up to 5 s. */
    private fun waitFor(done: () -> Boolean) = repeat(50) { if (!done()) host.settle(100) }

    /** A push that opens a web page (notification mode 118 with its address), through the app's start. */
    private fun openPage(path: String) {
        host.step("intent:care.shp.services.auth.activity.IntroActivity;commonNotiKey=true;notificationMode=118;receiveUrl=$path")
        waitFor { host.current is WebViewActivity }
        assertEquals(WebViewActivity::class.java, host.current!!.javaClass)
    }

    private val web get() = shadowOf(host.current!!.findViewById<WebView>(care.shp.R.id.wv_contents))

    /** The page opens with the user's token, and the page's script drives the app through AndroidInterface. */
    @Test
    fun aPageOpensWithTheTokenAndAnswersTheBridge() {
        signIn()
        // Today's breakfast, which the page's meal link opens below.
        host.run(listOf("tap:layout_tab_meal", "wait:1000", "tap:아침을 기록해 주세요", "tap:buttonSearch", "type:edit_input_keyword=쌀밥",
            "ime:edit_input_keyword", "tap:button_save"))
        host.swipeTo("buttonSave", "layoutScroll")
        host.run(listOf("tap:buttonSave", "back"))
        openPage("/web/setting/noticeList.view")
        assertEquals(SHPConstant.Url.BASE_URL + "/web/setting/noticeList.view", web.lastLoadedUrl)
        assertEquals(PreferencesUtil.getAccessToken(app), web.lastAdditionalHttpHeaders["access_token"])
        host.step("web:load")
        assertTrue(serverOutput().contains("noticeList.view -> 200: 공지사항 기존회원님의 공지사항)"))
        assertTrue(host.shows("공지사항"))

        host.step("bridge:requestChangeTitle;공지 목록")
        assertTrue(host.shows("공지 목록"))
        host.step("bridge:requestGoPage;/web/setting/faqList.view")
        assertEquals(SHPConstant.Url.BASE_URL + "/web/setting/faqList.view", web.lastLoadedUrl)
        host.step("bridge:requestClipboardCopy;SHP-1234")
        assertEquals("SHP-1234", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        // The date pop-up: the day picked goes to the page's script.
        val month = SimpleDateFormat("yyyyMM", Locale.KOREA).format(Date())
        host.step("bridge:requestChooseDate;${month}01;null")
        host.step("tap:1")
        assertEquals("javascript:NativeInterface.setSelectedDate('${month}01')", web.lastLoadedUrl)
        // The fitness pop-up lists the centres to certify with.
        host.step("bridge:requestShowFitnessCertiPopup")
        assertTrue(host.shows("국민체력센터 강남"))
        host.run(listOf("wait:1000", "tap:취소", "bridge:requestGoPage;/web/setting/faqList.view"))

        // The page renews the token: the new one is stored and the page loads again with it.
        val before = PreferencesUtil.getAccessToken(app)
        host.step("bridge:requestRefreshAccessToken")
        waitFor { web.lastAdditionalHttpHeaders["access_token"] != before }
        assertNotEquals(before, PreferencesUtil.getAccessToken(app))
        assertEquals(PreferencesUtil.getAccessToken(app), web.lastAdditionalHttpHeaders["access_token"])
        host.step("web:load")
        assertTrue(serverOutput().contains("faqList.view -> 200: 자주 묻는 질문 기존회원님의 자주 묻는 질문)"))

        // The page's tokens are stored as given.
        val access = PreferencesUtil.getAccessToken(app)!!
        val refresh = PreferencesUtil.getRefreshToken(app)!!
        host.step("bridge:requestSetAccessToken;web-access;web-refresh")
        assertEquals("web-access", PreferencesUtil.getAccessToken(app))
        assertEquals("web-refresh", PreferencesUtil.getRefreshToken(app))
        host.step("bridge:requestSetAccessToken;$access;$refresh")

        // The script's alert and confirm are the app's dialogs.
        host.step("web:alert=저장되었습니다.")
        assertTrue(host.shows("저장되었습니다."))
        host.step("tap:확인")
        assertTrue(serverOutput().contains("(page: alert answered OK)"))
        host.step("web:confirm=삭제할까요?")
        assertTrue(host.shows("삭제할까요?"))
        // A dialog takes one tap a second (BaseDialog.isPreventClick).
        host.run(listOf("wait:1000", "tap:취소"))
        assertTrue(serverOutput().contains("(page: confirm answered cancel)"))

        // The page's layers (loading, the report's goal button, the dim), its point and pop-up check, its own back.
        host.step("bridge:loadingStart")
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog && ShadowDialog.getLatestDialog().isShowing)
        host.step("bridge:loadingEnd")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(host.find("iv_mobile_report") == null && host.find("view_dim") == null)
        host.run(listOf("bridge:requestShowRptGoalButton", "bridge:requestPopupShowDim", "bridge:requestAvaPoint;1500", "bridge:requestPopUpCheck"))
        assertTrue(host.find("iv_mobile_report") != null && host.find("view_dim") != null)
        assertEquals(1500, PreferencesUtil.getAvailablePoint(app))
        assertFalse(PreferencesUtil.getFirstBodyInput(app))
        host.run(listOf("bridge:requestPopupCancelDim", "bridge:requestBackClickProxy", "back"))
        assertEquals("javascript:NativeInterface.backButtonClicked()", web.lastLoadedUrl)
        host.step("bridge:cancelBackClickProxy")
        // The centre page's list of the member's centres (action bar menu): the centre tapped goes to the page.
        host.run(listOf("bridge:requestGoPage;/web/workout/workoutFitnessInfo.view", "bridge:requestChangeTitle;피트니스 센터",
            "bridge:requestShowFitnessChoice;true;{\"fitnessList\":[{\"ftnsId\":\"PI001\",\"ftnsName\":\"강남\",\"wrkplcId\":\"W1\"," +
                "\"wrkplcName\":\"본사\"},{\"ftnsId\":\"PI002\",\"ftnsName\":\"분당\",\"wrkplcId\":\"W2\",\"wrkplcName\":\"연구소\"}]}",
            "tap:image_menu_right", "tap:분당"))
        assertEquals("javascript:NativeInterface.getMyFitnessInfoFunc('W2','PI002','연구소','분당')", web.lastLoadedUrl)

        // The native screens for menu codes: M001 the meal of the date and type given, an S-code the My Body graph of the category given.
        host.step("bridge:requestGoNativePage;M001;${SimpleDateFormat("yyyy/MM/dd", Locale.KOREA).format(Date())};C01301;N")
        waitFor { host.shows("쌀밥") }
        assertEquals(MealDetailActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("쌀밥"))
        host.run(listOf("back", "bridge:requestGoNativePage;S001;null;C00713;N"))
        assertEquals(MyBodyDetailActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("혈압 그래프"))
        host.step("back")
        // M003 goes back to the app with OK.
        val page = host.current!!
        host.step("bridge:requestGoNativePage;M003;null;null;N")
        assertTrue(page.isFinishing || page.isDestroyed)
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }

    /** The app's process ends and the phone is one nobody signed in on (the tokens are gone). */
    private fun anotherPhone() {
        host.close()
        PreferencesUtil.setAccessToken(app, "")
        PreferencesUtil.setRefreshToken(app, "")
        newProcess()
    }

    /** The camera app opens the QR code's link: the app starts through IntroActivity (its permissions were granted). */
    private fun openQrLink(token: String) {
        host.step("intent:care.shp.services.auth.activity.IntroActivity;data=shp://action?type=DEBUG_QRLOGIN&accessToken=$token")
        waitFor { host.current is GroundActivity || host.shows("로그인 정보가 만료되었습니다. 다시 로그인해 주세요.") }
    }

    /** The account's QR code (Menu tab, 계정QR) carries its token; its link signs another phone in, a refused one does not. */
    @Test
    fun theAccountQrSignsInWithItsTokenAndARefusedTokenDoesNot() {
        signIn()
        openMenuEntry("계정QR", QRAccountActivity::class.java)
        assertEquals(QRAccountActivity::class.java, host.current!!.javaClass)
        val token = PreferencesUtil.getAccessToken(app)!!
        assertTrue(host.shows("member@shp.example"))
        assertTrue(host.shows("shp://action?type=DEBUG_QRLOGIN&accessToken=$token"))
        assertNotNull((host.find("img_qrcode") as ImageView).drawable)

        anotherPhone()
        openQrLink(token)
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertEquals(token, PreferencesUtil.getAccessToken(app))

        anotherPhone()
        openQrLink("not-a-token")
        assertTrue(host.shows("로그인 정보가 만료되었습니다. 다시 로그인해 주세요."))
        host.run(listOf("tap:확인", "wait:1000"))
        assertEquals(LoginActivity::class.java, host.current!!.javaClass)
        assertNotEquals(GroundActivity::class.java, host.current!!.javaClass)
    }

    /** The page's errors and results: a certificate error, a page the server lacks, the payment result, the sign-out. */
    @Test
    fun aPageAnswersItsErrorsAndReturnsItsResults() {
        signIn()
        // A payment page (its own web client): a certificate that fails is never accepted, the load is cancelled.
        openPage("/web/easypay/pay.view?orderNo=ORD-1")
        host.step("web:sslerror=1")
        assertTrue(serverOutput().contains("(page: loading cancelled)"))
        assertFalse(serverOutput().contains("(page: loading goes on despite the certificate)"))
        host.step("web:load")
        assertTrue(host.shows("결제"))
        // The page reports the payment: the result goes back to the caller, the page closes.
        val payment = host.current!!
        host.step("bridge:requestPayment;0000;%EA%B2%B0%EC%A0%9C%20%EC%99%84%EB%A3%8C;ORD-1")
        assertEquals(Activity.RESULT_OK, shadowOf(payment).resultCode)
        shadowOf(payment).resultIntent.let {
            assertEquals("0000", it.getStringExtra("payment_result_code"))
            assertEquals("결제 완료", it.getStringExtra("payment_result_message"))
            assertEquals("ORD-1", it.getStringExtra("payment_result_order_number"))
        }
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)

        // A page the server does not have: the app's error page and message, and the page closes.
        openPage("/web/nowhere/missing.view")
        host.step("web:load")
        assertTrue(host.shows("오류가 발생했습니다. 잠시 후 다시 시도해 주세요."))
        assertEquals("file:///android_asset/webErrorPage.html", web.lastLoadedUrl)
        host.run(listOf("wait:1000", "tap:확인"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)

        // The page finds the session ended: the app says so and closes the page.
        openPage("/web/setting/noticeList.view")
        host.step("bridge:requestMultiLogin")
        assertTrue(host.shows("로그인 정보가 만료되었습니다. 다시 로그인해 주세요."))
        host.run(listOf("wait:1000", "tap:확인"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)

        // The page asks its caller to refresh: at once, or on back after requestRefresh(Y).
        for (calls in listOf(listOf("bridge:requestGoRefresh"), listOf("bridge:requestGoNativeRefresh"), listOf("bridge:requestRefresh;Y", "back"))) {
            openPage("/web/setting/noticeList.view")
            val page = host.current!!
            host.run(calls)
            assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
            assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        }

        // The page closes itself without a result.
        openPage("/web/setting/noticeList.view")
        val page = host.current!!
        host.step("bridge:requestGoFinish")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }

    /**
     * A Menu tab entry: the list is swiped until the entry shows, then tapped. While the Menu tab lists nothing
     * (its list is MenuTest's), the screen the entry starts is started as the entry would (IntentUtil).
     */
    private fun openMenuEntry(name: String, screen: Class<*>): Boolean {
        if (host.find("recycler_menu")?.isShown != true) host.run(listOf("tap:layout_tab_menu", "wait:1000"))
        repeat(6) { if (!host.onScreen(name) && host.find("recycler_menu")?.isShown == true) host.step("scroll:recycler_menu") }
        val listed = host.find(name) != null
        host.run(listOf(if (listed) "tap:$name" else "intent:${screen.name}", "wait:500"))
        return listed
    }

    /** A developer menu entry, swiping its list until the entry shows. */
    private fun openDeveloperEntry(name: String) {
        repeat(4) { if (!host.onScreen(name)) host.step("scroll:recycler_view") }
        host.run(listOf("tap:$name", "wait:500"))
    }

    /** The developer menu (Menu tab, 개발자모드) opens the screen each of its entries names. */
    @Test
    fun theDeveloperMenuOpensTheScreenOfEachEntry() {
        signIn()
        openMenuEntry("개발자모드", DeveloperActivity::class.java)
        assertEquals(DeveloperActivity::class.java, host.current!!.javaClass)
        // The fitness centre without a certified member says so and closes.
        openDeveloperEntry("피트니스 센터")
        waitFor { host.shows("회원정보가 없습니다.") }
        assertTrue(host.shows("회원정보가 없습니다."))
        host.run(listOf("wait:1000", "tap:확인"))
        assertEquals(DeveloperActivity::class.java, host.current!!.javaClass)
        for ((entry, screen) in listOf("Health Connect" to HealthConnectGuideActivity::class.java,
                "피트니스 인증" to FitnessSearchActivity::class.java, "피트니스 정보" to FitnessInfoActivity::class.java,
                "Game" to GameActivity::class.java, "Inbody OCR" to InBodyOCRActivity::class.java,
                "SENSOR" to SensorActivity::class.java)) {
            openDeveloperEntry(entry)
            assertEquals(entry, screen, host.current!!.javaClass)
            host.run(listOf("back", "wait:300"))
            assertEquals(entry, DeveloperActivity::class.java, host.current!!.javaClass)
        }
    }

    /** The sensor graph shows the device's readings, the game runs, OCR opens, a picked picture is cropped. */
    @Test
    fun thePrototypeScreensWork() {
        signIn()
        openMenuEntry("개발자모드", DeveloperActivity::class.java)
        openDeveloperEntry("SENSOR")
        host.step("sensor:accelerometer=0.5,9.75,-1.25")
        assertTrue(host.shows("0.5") && host.shows("9.75") && host.shows("-1.25"))
        host.run(listOf("back", "wait:300"))

        openDeveloperEntry("Game")
        val game = host.current as GameActivity
        waitFor { game.mTestDistance > 0f }
        assertTrue(game.mTestDistance > 0f)
        // The track is drawn (a view group with no background draws nothing): its green at its middle; the runner shows.
        val ground = host.find("groundView") as GroundView
        val shot = Bitmap.createBitmap(ground.width, ground.height, Bitmap.Config.ARGB_8888).also { ground.draw(Canvas(it)) }
        assertEquals(Color.GREEN, shot.getPixel(ground.width / 2, DisplayUtil.convertDpToPixel(125)))
        assertTrue(ground.getChildAt(0).height > 0)
        host.run(listOf("back", "wait:300"))

        openDeveloperEntry("Inbody OCR")
        assertEquals(InBodyOCRActivity::class.java, host.current!!.javaClass)
        host.run(listOf("back", "wait:300"))

        // The gallery gives a picture; the framed part is cut out and shown.
        openDeveloperEntry("CROP")
        assertEquals(ImageCropActivity::class.java, host.current!!.javaClass)
        val picture = File.createTempFile("photo", ".png").apply { deleteOnExit() }
        Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 140, 90)) }
            .compress(Bitmap.CompressFormat.PNG, 100, picture.outputStream())
        host.step("gallery:${picture.path}")
        assertNotNull((host.find("crop_view") as ImageView).drawable)
        host.step("tap:btn_save")
        assertTrue(ShadowDialog.getLatestDialog() is ImageDialog && ShadowDialog.getLatestDialog().isShowing)
        host.run(listOf("back", "wait:300", "back", "wait:300"))
        assertEquals(DeveloperActivity::class.java, host.current!!.javaClass)
    }

    /** The fitness centre (Menu tab, fitness_center_dev): certify as a centre member, then its measurements, graph and info. */
    @Test
    fun theFitnessCentreCertifiesAMemberAndShowsItsMeasurements() {
        signIn()
        // Without a centre certificate the entry asks to certify first (IntentUtil.startFitnessCenterDEVActivity).
        if (openMenuEntry("fitness_center_dev", FitnessSearchActivity::class.java)) {
            assertTrue(host.shows("피트니스 센터 인증이 필요합니다."))
            host.step("tap:인증하기")
        }
        assertEquals(FitnessSearchActivity::class.java, host.current!!.javaClass)
        // An empty search lists every centre.
        host.run(listOf("ime:edit_input_keyword", "wait:500", "tap:국민체력센터 강남"))
        // Not a member under this name: the centre refuses, and the search starts again.
        host.run(listOf("type:edtName=홍길동", "type:edtEmail=member@shp.example", "tap:btn_auth"))
        waitFor { host.shows("센터 인증에 실패했습니다.") }
        assertTrue(host.shows("센터 인증에 실패했습니다."))
        host.run(listOf("wait:1000", "tap:다시 시도"))
        assertTrue(host.find("edit_input_keyword")!!.isShown)
        host.run(listOf("ime:edit_input_keyword", "wait:500", "tap:국민체력센터 강남",
            "type:edtName=기존회원", "type:edtEmail=member@shp.example", "tap:btn_auth"))
        waitFor { host.shows("기존회원님, 국민체력센터 강남 인증이 완료되었습니다.") }
        assertTrue(host.shows("기존회원님, 국민체력센터 강남 인증이 완료되었습니다."))
        host.run(listOf("wait:1000", "tap:확인"))
        waitFor { host.shows("1등급") }

        // The centre's home: the latest measurement's grades.
        assertEquals(FitnessHomeActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("국민체력센터 강남"))
        assertTrue(host.shows("심폐지구력") && host.shows("근지구력") && host.shows("1등급"))
        host.run(listOf("tap:btn_graph"))
        waitFor { host.shows("(26.11.15)") }
        assertEquals(FitnessGraphActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("(26.11.15)"))
        // The radar keeps its height above the check boxes: its lowest corner is 320 dp below its top.
        assertTrue(host.find("healthGraph")!!.height >= DisplayUtil.convertDpToPixel(320))
        host.run(listOf("back", "wait:300"))

        // The member's certificate, and leaving the centre closes the fitness screens.
        host.run(listOf("tap:myInfoLayout"))
        waitFor { host.shows("member@shp.example") && host.shows("기존회원") }
        assertEquals(FitnessInfoActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("member@shp.example") && host.shows("기존회원"))
        host.step("tap:btn_resign")
        assertTrue(host.shows("기존회원님, 국민체력센터 강남에서 탈퇴할까요?"))
        host.run(listOf("wait:1000", "tap:확인"))
        waitFor { host.shows("센터 탈퇴가 완료되었습니다.") }
        assertTrue(host.shows("센터 탈퇴가 완료되었습니다."))
        host.run(listOf("wait:1000", "tap:확인"))
        waitFor { host.current is GroundActivity }
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }

    /** A token the server issues to the account signing in on another phone (its QR code, as QRAccountActivity shows it). */
    private fun tokenOfAnotherPhone(id: String, password: String): String {
        val conn = java.net.URL(System.getProperty("shp.baseUrl") + "/oauth/token").openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(("""{"grant_type":"password","username":"$id","password":"$password",""" +
            """"client_id":"shpapp","client_secret":"shpapp","deviceId":"other-phone"}""").toByteArray()) }
        return Regex("\"access_token\"\\s*:\\s*\"([^\"]+)\"").find(conn.inputStream.reader().readText())!!.groupValues[1]
    }

    /** The developer menu's QR login scans another account's QR code: the app takes its token and opens the dashboard. */
    @Test
    fun theQrLoginSignsInWithTheScannedToken() {
        signIn()
        val token = tokenOfAnotherPhone("challenger@shp.example", "Challenger135!")
        openMenuEntry("개발자모드", DeveloperActivity::class.java)
        openDeveloperEntry("QR 로그인")
        assertEquals(CaptureActivity::class.java, host.current!!.javaClass)
        host.step("scan:shp://action?type=DEBUG_QRLOGIN&accessToken=$token")
        waitFor { host.current is GroundActivity }
        assertEquals(token, PreferencesUtil.getAccessToken(app))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }

    /** The developer menu's CHALLENGE entry, with no dashboard data, shows the member's challenge from the server. */
    @Test
    fun theDeveloperChallengeEntryShowsTheMembersChallenge() {
        signIn("finisher@shp.example", "Finisher135!")
        openMenuEntry("개발자모드", DeveloperActivity::class.java)
        openDeveloperEntry("CHALLENGE")
        waitFor { host.shows("나의 인증 피드(0)") }
        assertEquals(ChallengeActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("나의 인증 피드(0)"))
    }
}
