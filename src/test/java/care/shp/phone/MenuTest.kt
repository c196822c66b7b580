package care.shp.phone

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import care.shp.common.customview.CustomSwitch
import care.shp.services.dashboard.home.activity.GroundActivity
import care.shp.services.dashboard.menu.activity.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 12: the Menu tab and the screens it leads to (profile, settings, support, reports, My Body, Health Connect). */
class MenuTest : PhoneTest() {
    /** Signs [id] in through the login screen and opens the Menu tab. */
    private fun toMenu(id: String = "member@shp.example", password: String = "Member135!") {
        host.launch()
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000", "tap:ll_email", "type:et_email=$id", "type:et_password=$password"))
        toGround(host, "tap:btn_login")
        host.step("tap:layout_tab_menu")
        host.settle(1000)
    }

    /** The user scrolls the menu list until [text] shows. */
    private fun scrollTo(text: String) {
        val list = host.find("recycler_menu") as RecyclerView
        for (i in 0 until list.adapter!!.itemCount) {
            if (host.shows(text)) return
            list.scrollToPosition(i)
            host.settle(100)
        }
        assertTrue("no '$text' in the menu", host.shows(text))
    }

    /** The user taps the view [childId] inside the view [parentId] (rows that repeat their ids). */
    private fun tapIn(parentId: String, childId: String) {
        val parent = host.find(parentId)!!
        val id = parent.resources.getIdentifier(childId, "id", parent.context.packageName)
        parent.findViewById<View>(id).performClick()
        host.settle(800)
    }

    /** The user touches the text [text]: the row holding it takes the click, as a touch goes to the view under the finger that handles it. */
    private fun tapRow(text: String) {
        var v = host.find(text) ?: error("no '$text' on the screen")
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        host.settle(800)
    }

    /** Back until the Menu tab shows again. */
    private fun backToGround() {
        repeat(4) {
            if (host.current is GroundActivity) return
            host.step("back")
            host.settle(300)
        }
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }

    /** Job 1: every entry the code handles is listed in its group; entries open their screens; the header opens the profile. */
    @Test
    fun menuEntriesOpenTheirScreens() {
        toMenu()
        for (name in listOf("건강정보", "목표", "마이바디", "일지", "건강정보추이", "기기연결", "체성분 측정기", "워치", "헬스 연동",
                "프로그램", "챌린지", "미션", "코칭", "프로그램 리포트", "홈 트레이닝", "기본 수업", "전문가 수업",
                "기타", "피트니스센터", "소식", "건강 순위", "자주 묻는 질문", "이용 안내", "공지사항", "문의하기")) scrollTo(name)
        for ((name, screen) in listOf("일지" to "DiaryActivity", "공지사항" to "UseNoticeListActivity")) {
            scrollTo(name)
            tapRow(name)
            assertEquals(screen, host.current!!.javaClass.simpleName)
            backToGround()
        }
        (host.find("recycler_menu") as RecyclerView).scrollToPosition(0)
        host.settle(200)
        host.step("tap:layout_profile")
        assertEquals(ProfileActivity::class.java, host.current!!.javaClass)
    }

    /** Job 2: a wrong current password is refused; the new one signs in, the old one no longer. */
    @Test
    fun passwordChangeNeedsTheCurrentPassword() {
        toMenu("menu-pw@shp.example", "MenuPw135!")
        host.run(listOf("tap:layout_profile", "wait:500", "tap:layout_reset_password"))
        assertEquals("PasswordChangeActivity", host.current!!.javaClass.simpleName)
        host.run(listOf("type:edit_current_password=Wrong135!", "type:edit_new_password=NewPw246!",
            "type:edit_new_password_confirm=NewPw246!", "tap:button_modify", "wait:500"))
        assertTrue(host.shows("현재 비밀번호가 맞지 않습니다."))
        host.run(listOf("tap:확인", "type:edit_current_password=MenuPw135!", "tap:button_modify", "wait:500"))
        assertEquals(ProfileActivity::class.java, host.current!!.javaClass)
        assertTrue(signInOnAnotherPhone("menu-pw@shp.example", "NewPw246!"))
        assertFalse(signInOnAnotherPhone("menu-pw@shp.example", "MenuPw135!"))
    }

    /** Job 2: leaving after the password check ends on the login screen, and the account can no longer sign in. */
    @Test
    fun aMemberLeaves() {
        toMenu("menu-leave@shp.example", "Leave135!")
        host.run(listOf("tap:layout_profile", "wait:500", "tap:text_signout"))
        assertEquals("LeaveMemberActivity", host.current!!.javaClass.simpleName)
        host.run(listOf("tap:layout_agree_leave_member", "tap:button_continue", "type:et_input_password=Wrong135!", "tap:button_leave", "wait:500"))
        assertTrue(host.shows("현재 비밀번호가 맞지 않습니다."))
        host.run(listOf("tap:확인", "type:et_input_password=Leave135!", "tap:button_leave", "wait:500"))
        host.run(listOf("tap:btn_right", "wait:1000"))
        assertTrue(host.shows("탈퇴가 완료되었습니다."))
        host.run(listOf("tap:확인", "wait:1000"))
        assertEquals("LoginActivity", host.current!!.javaClass.simpleName)
        assertFalse(signInOnAnotherPhone("menu-leave@shp.example", "Leave135!"))
    }

    /** Job 3: settings -> alarms: a push flag switched off is saved (UserPushSetModel) and shows off the next time. */
    @Test
    fun pushFlagsAreSaved() {
        toMenu()
        host.run(listOf("tap:button_setting", "wait:300", "tap:layout_alarm_setting", "wait:800"))
        assertEquals("SettingAlarmActivity", host.current!!.javaClass.simpleName)
        fun mealSwitch() = host.find("layout_push_child_meal")!!.findViewById<CustomSwitch>(care.shp.R.id.cs_alarm_push_switch)
        assertTrue(mealSwitch().isChecked)
        tapIn("layout_push_child_meal", "cs_alarm_push_switch")
        assertTrue(serverOutput().contains("eatYn=N"))
        host.run(listOf("back", "wait:300", "tap:layout_alarm_setting", "wait:800"))
        assertFalse(mealSwitch().isChecked)
        assertTrue(host.find("layout_push_child_activity")!!.findViewById<CustomSwitch>(care.shp.R.id.cs_alarm_push_switch).isChecked)
    }
}
