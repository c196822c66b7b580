package care.shp.phone

import android.content.ClipboardManager
import android.webkit.WebView
import care.shp.common.base.activity.WebViewActivity
import care.shp.common.constants.SHPConstant
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.services.dashboard.home.activity.GroundActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 17: the web pages and their bridge, the developer menu and the prototype screens. */
class WebTest : PhoneTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun signIn(id: String = "member@shp.example", password: String = "Member135!") {
        host.launch()
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000", "tap:ll_email",
            "type:et_email=$id", "type:et_password=$password"))
        toGround(host, "tap:btn_login")
    }

    /** A push that opens a web page (notification mode 118 with its address), through the app's start. */
    private fun openPage(path: String) {
        host.step("intent:care.shp.services.auth.activity.IntroActivity;commonNotiKey=true;notificationMode=118;receiveUrl=$path")
        host.settle(1500)
        assertEquals(WebViewActivity::class.java, host.current!!.javaClass)
    }

    private val web get() = shadowOf(host.current!!.findViewById<WebView>(care.shp.R.id.wv_contents))

    /** Job 1: the page opens with the user's token, and the page's script drives the app through AndroidInterface. */
    @Test
    fun aPageOpensWithTheTokenAndAnswersTheBridge() {
        signIn()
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

        // The page renews the token: the new one is stored and the page loads again with it.
        val before = PreferencesUtil.getAccessToken(app)
        host.step("bridge:requestRefreshAccessToken")
        host.settle(1000)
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

        // The native screen for a menu code: M003 goes back to the app with OK.
        val page = host.current!!
        host.step("bridge:requestGoNativePage;M003;null;null;N")
        assertTrue(page.isFinishing || page.isDestroyed)
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }
}
