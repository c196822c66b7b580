package care.shp.phone

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import care.shp.common.customview.CustomSwitch
import care.shp.services.dashboard.home.activity.GroundActivity
import care.shp.services.dashboard.menu.activity.ProfileActivity
import care.shp.services.dashboard.menu.adapter.UseDefaultListAdapter
import care.shp.services.my_body.custom.UnderlineRadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Menu tab and the screens it leads to (profile, settings, support, reports, My Body, Health Connect). */
class MenuTest : PhoneTest() {
    /** Signs [id] in through the login screen and opens the Menu tab. */
    private fun toMenu(id: String = "member@shp.example", password: String = "Member135!") {
        signIn(id, password)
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

    /** The user touches the text [text]: the row holding it takes the click, as a touch goes to the view under the finger that handles it. */
    private fun tapRow(text: String) {
        repeat(30) { if (host.find(text) == null) host.settle(100) }  // as a person waits for the list to show it
        var v = host.find(text) ?: error("no '$text' on the screen")
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        host.settle(800)
    }

    /** The list row showing [title]. */
    private fun rowOf(title: String): View {
        var row = host.find(title) ?: error("no '$title' on the screen")
        while (row.parent !is RecyclerView && row.parent !is android.widget.AbsListView) row = row.parent as View
        return row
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

    /** Every entry the code handles is listed in its group; entries open their screens; the header opens the profile. */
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

    /** A wrong current password is refused; the new one signs in, the old one no longer. */
    @Test
    fun passwordChangeNeedsTheCurrentPassword() {
        toMenu("menu-pw@shp.example", "MenuPw135!")
        host.run(listOf("tap:layout_profile", "wait:500", "tap:layout_reset_password"))
        assertEquals("PasswordChangeActivity", host.current!!.javaClass.simpleName)
        host.run(listOf("type:edit_current_password=Wrong135!", "type:edit_new_password=NewPw246!",
            "type:edit_new_password_confirm=NewPw246!", "done:edit_new_password_confirm", "tap:button_modify", "wait:500"))
        assertTrue(host.shows("현재 비밀번호가 맞지 않습니다."))
        host.run(listOf("tap:확인", "type:edit_current_password=MenuPw135!", "tap:button_modify", "wait:500"))
        assertEquals(ProfileActivity::class.java, host.current!!.javaClass)
        assertTrue(signInOnAnotherPhone("menu-pw@shp.example", "NewPw246!"))
        assertFalse(signInOnAnotherPhone("menu-pw@shp.example", "MenuPw135!"))
    }

    /** Leaving after the password check ends on the login screen, and the account can no longer sign in. */
    @Test
    fun aMemberLeaves() {
        toMenu("menu-leave@shp.example", "Leave135!")
        host.run(listOf("tap:layout_profile", "wait:500", "tap:text_signout"))
        assertEquals("LeaveMemberActivity", host.current!!.javaClass.simpleName)
        // 다음 does nothing until the agreement is ticked.
        host.step("tap:button_continue")
        assertTrue(host.find("et_input_password") == null)
        host.run(listOf("tap:layout_agree_leave_member", "tap:button_continue", "type:et_input_password=Wrong135!", "tap:button_leave", "wait:500"))
        assertTrue(host.shows("현재 비밀번호가 맞지 않습니다."))
        host.run(listOf("tap:확인", "type:et_input_password=Leave135!", "tap:button_leave", "wait:500"))
        host.run(listOf("tap:btn_right", "wait:1000"))
        assertTrue(host.shows("탈퇴가 완료되었습니다."))
        host.run(listOf("tap:확인", "wait:1000"))
        assertEquals("LoginActivity", host.current!!.javaClass.simpleName)
        assertFalse(signInOnAnotherPhone("menu-leave@shp.example", "Leave135!"))
    }

    /** Settings -> alarms: a push flag switched off is saved (UserPushSetModel) and shows off the next time. */
    @Test
    fun pushFlagsAreSaved() {
        toMenu()
        host.run(listOf("tap:button_setting", "wait:300", "tap:layout_alarm_setting", "wait:800"))
        assertEquals("SettingAlarmActivity", host.current!!.javaClass.simpleName)
        fun mealSwitch() = host.find("layout_push_child_meal")!!.findViewById<CustomSwitch>(care.shp.R.id.cs_alarm_push_switch)
        assertTrue(mealSwitch().isChecked)
        // The push switches: 업데이트, 운동 안내, 식사 안내, ...
        host.run(listOf("tap:cs_alarm_push_switch#3", "wait:300"))
        assertTrue(serverOutput().contains("eatYn=N"))
        // The checkup flag, which has no switch here, is saved as the lookup gave it (on).
        assertTrue(serverOutput().lines().last { it.startsWith("[PUSH]") }.contains("chkupYn=Y"))
        host.run(listOf("back", "wait:300", "tap:layout_alarm_setting", "wait:800"))
        assertFalse(mealSwitch().isChecked)
        assertTrue(host.find("layout_push_child_activity")!!.findViewById<CustomSwitch>(care.shp.R.id.cs_alarm_push_switch).isChecked)
    }

    /** Notices, guides and FAQs list their rows and open them, FAQs are searched by a word; an inquiry is sent and listed, an empty one refused. */
    @Test
    fun supportBoardsAndInquiry() {
        toMenu()
        for ((entry, row, body) in listOf(Triple("공지사항", "서비스 점검 안내", "12월 20일 새벽 2시부터 4시까지 점검합니다."),
                Triple("이용 안내", "식단 기록하는 법", "식단 탭에서 끼니를 골라 음식을 추가합니다."))) {
            scrollTo(entry)
            tapRow(entry)
            // The loading row at the list's end (set on at each scroll stop at the bottom while a next page loads) is
            // signalled as one row inserted, and as removed when loading ends.
            val list = host.find("recycler") as RecyclerView
            val adapter = list.adapter as UseDefaultListAdapter<*>
            val rows = adapter.itemCount
            val changes = mutableListOf<String>()
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(start: Int, count: Int) { changes += "+$start,$count" }
                override fun onItemRangeRemoved(start: Int, count: Int) { changes += "-$start,$count" }
            })
            adapter.setInLoading(true)
            adapter.setInLoading(true)
            host.settle(300)
            adapter.setInLoading(false)
            host.settle(300)
            assertEquals(listOf("+$rows,1", "-$rows,1"), changes)
            assertEquals(rows, list.childCount)
            tapRow(row)
            assertTrue("no '$body'", host.shows(body))
            backToGround()
        }
        // The exercise guide carries a video: its picture (the server's placeholder) opens the player.
        scrollTo("이용 안내")
        tapRow("이용 안내")
        tapRow("운동 기록하는 법")
        host.step("touch:recycler=0.17,0.66")
        assertEquals("VideoActivity", host.current!!.javaClass.simpleName)
        assertTrue(host.current!!.intent.data.toString().endsWith("/vod/guide/1.mp4"))
        backToGround()
        scrollTo("자주 묻는 질문")
        tapRow("자주 묻는 질문")
        tapRow("워치가 연결되지 않아요")
        assertTrue(host.shows("블루투스를 켜고 메뉴의 워치에서 다시 연결합니다."))
        host.run(listOf("back", "wait:300"))
        host.find("edit_faq_search")!!.requestFocus()
        host.run(listOf("type:edit_faq_search=비밀번호", "ime:edit_faq_search", "wait:800"))
        assertTrue(host.shows("검색결과 1") && host.shows("비밀번호를 잊었어요") && !host.shows("워치가 연결되지 않아요"))
        // The categories stand in the default view, which the search hides.
        assertFalse(host.shows("전체"))
        backToGround()
        scrollTo("문의하기")
        tapRow("문의하기")
        host.run(listOf("type:edit_inquiry_message=", "tap:button_ok", "tap:등록", "wait:500"))
        assertTrue(host.shows("오류가 발생했습니다. 잠시 후 다시 시도해 주세요."))
        host.run(listOf("tap:확인", "type:edit_inquiry_message=걸음 수가 오르지 않아요", "tap:button_ok", "tap:등록", "wait:800"))
        tapRow("[서비스 이용] 걸음 수가 오르지 않아요")
        assertTrue(host.shows("걸음 수가 오르지 않아요"))
    }

    /** Values saved in My Body's input show as the category's recent values and in its graph, where a day's values are
     *  deleted; the heart risk check takes the recent values and needs every one. */
    @Test
    fun myBodyValuesAndHeartRisk() {
        toMenu()
        scrollTo("마이바디")
        tapRow("마이바디")
        assertEquals("MyBodyActivity", host.current!!.javaClass.simpleName)
        host.run(listOf("tap:iv_add", "wait:500", "tap:btn_save"))
        assertTrue(host.shows("체중을(를) 입력해주세요."))
        host.step("tap:확인")
        // The rows' fields: 체중, BMI, 허리둘레, ...
        host.run(listOf("type:edittext#1=72.46", "type:edittext#3=84", "tap:btn_save", "wait:500", "tap:확인", "wait:800"))
        assertTrue(host.shows("72.5kg"))
        // The BMI worked out as the weight is left, from the weight typed (72.46 kg) and the profile's height (the
        // seed member's 175 cm).
        assertTrue(host.shows("23.66㎏/㎡"))
        // Each value comes back with its level: a waist of 84 cm is normal.
        assertEquals("정상", rowOf("허리둘레").findViewById<android.widget.TextView>(care.shp.R.id.tv_list_item_level).text.toString())
        host.run(listOf("tap:btn_health_check", "wait:800", "tap:btn_result"))
        assertTrue(host.shows("총 콜레스테롤를(을) 입력해 주세요."))
        // The check's button stays on the screen under its list.
        assertTrue(host.onScreen("결과 보기"))
        // 총 콜레스테롤, LDL, HDL, ...; then 수축기, 이완기; the check's first field is 나이.
        host.run(listOf("tap:확인", "back", "wait:300", "tap:iv_add", "wait:500", "tap:rl_spinner", "tap:콜레스테롤", "wait:500",
            "type:edittext#1=220", "type:edittext#3=45", "tap:btn_save", "wait:500", "tap:확인", "wait:800", "tap:iv_add", "wait:500",
            "tap:rl_spinner", "tap:혈압", "wait:500", "type:edittext#1=135", "type:edittext#2=85", "tap:btn_save", "wait:500", "tap:확인",
            // An age typed over one already in the field is the one taken.
            "wait:800", "tap:btn_health_check", "wait:800", "type:edittext#1=35", "type:edittext#1=52", "tap:남자", "scroll:recycler_view", "scroll:recycler_view", "tap:btn_result", "wait:300"))
        // 52-year-old man: age 6 + cholesterol 220 3 + HDL 45 1 + systolic 135 untreated 1 = 11 points, 8 %.
        assertTrue(host.shows("8%"))
        // 비만's tab lies past the screen's left edge (the tabs keep 혈압, the one chosen, in view): a person slides them right first.
        host.run(listOf("tap:btn_ok", "back", "wait:300", "slide:horizontal_scroll=right", "tap:비만", "wait:500", "tap:btn_graph", "wait:1000"))
        assertEquals("MyBodyDetailActivity", host.current!!.javaClass.simpleName)
        host.run(listOf("tap:tv_delete", "wait:300", "tap:확인", "wait:800"))
        assertEquals("MyBodyActivity", host.current!!.javaClass.simpleName)
        assertTrue(host.shows("-kg"))
        // The cholesterol graphs: only the items with values show; a graph's expand opens all its values; the guide opens.
        host.run(listOf("tap:콜레스테롤", "wait:500", "tap:btn_graph", "wait:1000"))
        fun types(v: View): List<String> = (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { types(g.getChildAt(it)) } }
            ?: listOfNotNull((v as? android.widget.TextView)?.takeIf { it.isShown && it.id == care.shp.R.id.tv_type }?.text?.toString())
        assertEquals(listOf("총 콜레스테롤", "HDL 콜레스테롤"), types(host.current!!.window.decorView))
        host.run(listOf("tap:iv_btn_expand", "wait:800"))
        assertTrue(host.shows("총 콜레스테롤 기록 그래프"))
        host.run(listOf("back", "wait:300", "back", "wait:300", "tap:ll_guide", "wait:300"))
        assertEquals("MyBodyGuideActivity", host.current!!.javaClass.simpleName)
        // The guide's tabs are underline buttons: one from a layout on a phone of twice mdpi's density draws its 2dp line
        // 4 px high (it was 8).
        RuntimeEnvironment.setQualifiers("+xhdpi")
        val underlined = UnderlineRadioButton(RuntimeEnvironment.getApplication(),
            Robolectric.buildAttributeSet().addAttribute(care.shp.R.attr.underline_view_line_height, "2dp").build())
        assertEquals(4, underlined.getChildAt(0).layoutParams.height)
    }

    /** Editing the profile asks for the password first (a wrong one refused); the edit is saved and shown. */
    @Test
    fun profileEditAfterPasswordCheck() {
        toMenu()
        host.run(listOf("tap:layout_profile", "wait:500", "tap:button_menu_right_profile_update",
            "type:et_input_password=Wrong135!", "tap:btn_check", "wait:500"))
        assertTrue(host.shows("비밀번호가 맞지 않습니다."))
        // The month wheel (at 06) swiped twice stops at 12.
        host.run(listOf("type:et_input_password=Member135!", "tap:btn_check", "wait:500", "type:edit_nick_name=새이름",
            "tap:radio_button_man", "tap:text_birth", "swipe:wnp_month", "swipe:wnp_month", "tap:btn_complete",
            "type:edit_height=172", "type:edit_weight=68.5", "tap:button_menu_right_text", "wait:800"))
        assertTrue(host.shows("새이름"))
        assertTrue(host.shows("남성"))
        assertTrue(host.shows("172.0 cm"))
        assertTrue(host.shows("68.5 kg"))
        assertTrue(host.shows("1990.12.15"))
    }

    /** An alarm added in the settings is kept (listed again later) and set with the alarm service; a medicine alarm needs its name. */
    @Test
    fun settingsAlarmsAreKeptAndSet() {
        toMenu()
        // A meal alarm in the evening (the AM/PM wheel turned to 오후) first; the list is in order of time.
        host.run(listOf("tap:button_setting", "wait:300", "tap:layout_alarm_setting", "wait:800", "tap:iv_add_alarm", "wait:300",
            "tap:btn_wednesday", "tap:btn_meal", "swipe:np_unit", "tap:btn_complete", "wait:500", "back", "wait:300",
            "tap:layout_alarm_setting", "wait:800", "tap:iv_add_alarm", "wait:300", "tap:btn_tuesday", "tap:btn_medicine"))
        assertFalse(host.find("btn_complete")!!.isEnabled)
        host.run(listOf("type:et_medicine_name=혈압약", "tap:btn_complete", "wait:500", "back", "wait:300", "tap:layout_alarm_setting", "wait:800"))
        assertTrue(host.onScreen("오전 08:00"))
        assertEquals(listOf("오전 08:00", "오후 08:00"), (1..2).map { (host.find("text_time#$it") as android.widget.TextView).text.toString() })
        // The alarm's row names its day.
        assertTrue(host.onScreen("화"))
        // The switches below the alarms scroll into view.
        host.run(listOf("scroll:scrollview", "scroll:scrollview"))
        assertTrue(host.onScreen("혜택 알림"))
        assertTrue(host.alarmManagers().any { m ->
            shadowOf(m).scheduledAlarms.any { it.operation != null && shadowOf(it.operation).savedIntent.action == "care.shp.settings.action.MEDICINE_ALARM" }
        })
    }

    /** The health report opens its web page; the programme report lists the member's report and opens it. */
    @Test
    fun reportsOpen() {
        toMenu()
        scrollTo("건강정보추이")
        tapRow("건강정보추이")
        host.run(listOf("web:load", "wait:300"))
        assertEquals("WebViewActivity", host.current!!.javaClass.simpleName)
        backToGround()
        scrollTo("프로그램 리포트")
        tapRow("프로그램 리포트")
        host.settle(800)
        assertEquals("ProgramReportActivity", host.current!!.javaClass.simpleName)
        assertTrue(host.onScreen("2026.11.30, 12주 건강 프로그램 리포트"))
        // The loading cover has gone and the sections stand in the scroll: the body section's graph has its height.
        assertEquals(View.INVISIBLE, host.current!!.findViewById<View>(care.shp.R.id.container_loading).visibility)
        assertTrue(host.find("graph_body")!!.height > 0)
        // A line chart given its anchor and animation start in its layout keeps both (the class's defaults overwrote them).
        val line = care.shp.common.customview.chart.LineChartView(host.current!!, Robolectric.buildAttributeSet()
            .addAttribute(care.shp.R.attr.chart_anchor, "5").addAttribute(care.shp.R.attr.chart_animation_start_ratio, "0.3").build())
        assertEquals(care.shp.common.customview.chart.base.ChartAnchorType.CENTER_BOTTOM to 0.3f, line.anchor to line.animationStartPositionRatio)
        // Its graphs: the weight from the programme's start to its end, the workout's total; a section's table opens.
        assertTrue(host.shows("-2.5 kg") && host.shows("5시간 20분 운동"))
        host.swipeTo("btn_walk_table", "scroll")
        host.step("tap:btn_walk_table")
        assertTrue(host.shows("2주차 : 하루 7800보, 합계 55000보, Excellent"))
        // The mission summary names the strongest category (the seed's cardio endurance, 70%).
        host.swipeTo("btn_mission_table", "scroll")
        assertEquals("심폐 지구력", (host.find("program_report_mission_summary_label_cardiovascular_exercise") as android.widget.TextView).text.toString())
    }

    /** Bookmarked exercises: fewer than 3 refused; one added and one taken away are saved and shown the next time. */
    @Test
    fun bookmarkedExercisesAreSaved() {
        toMenu()
        host.run(listOf("tap:layout_profile", "wait:500", "tap:즐겨찾는 운동", "wait:800"))
        fun names() = (host.find("recycler_bookmark") as RecyclerView).let { list -> (0 until list.childCount).map {
            list.getChildAt(it).findViewById<android.widget.TextView>(care.shp.R.id.text_name).text.toString() } }
        // The seed's first three: EH0211 is running (the app's RUNNING_M), then walking and cycling.
        assertEquals(listOf("달리기", "걷기", "자전거"), names())
        // The rows' bookmark buttons: 달리기, 걷기, 자전거, 수영, ...
        host.step("tap:image_button_bookmark#2")
        assertTrue(host.shows("운동 3개 이상을 즐겨찾기로 설정해야 합니다."))
        host.run(listOf("tap:image_button_bookmark#4", "tap:image_button_bookmark#2"))
        host.run(listOf("tap:button_menu_right_text", "wait:500", "back", "wait:300", "tap:즐겨찾는 운동", "wait:800"))
        assertEquals(listOf("달리기", "자전거", "수영"), names())
        // Each row shows its exercise's own icon (the app's codes: no two alike).
        host.settle(500)
        val icons = (host.find("recycler_bookmark") as RecyclerView).let { list -> (0 until list.childCount).map {
            val icon = (list.getChildAt(it).findViewById<android.widget.ImageView>(care.shp.R.id.image_icon).drawable as android.graphics.drawable.BitmapDrawable).bitmap
            icon.getPixel(icon.width / 2, icon.height / 2) } }
        assertEquals(3, icons.toSet().size)
        // Dragged by its row: 수영 first; saved and shown so the next time.
        host.run(listOf("drag:recycler_bookmark#3=-2", "tap:button_menu_right_text", "wait:500", "back", "wait:300", "tap:즐겨찾는 운동", "wait:800"))
        assertEquals(listOf("수영", "달리기", "자전거"), names())
    }

    /** The quick menu (nothing current opens it: delivered as an intent): a switch turned off and the meal input picked
     *  are saved and shown when it opens again; the entry the server hides is not listed. */
    @Test
    fun quickMenuChoicesAreSaved() {
        toMenu()
        val open = listOf("intent:care.shp.services.dashboard.menu.activity.HotKeyActivity", "wait:800")
        host.run(open)
        assertTrue(host.shows("달리기") && host.shows("직접 입력") && !host.shows("몰"))
        fun waterSwitch() = rowOf("물 섭취").findViewById<CustomSwitch>(care.shp.R.id.custom_switch)
        assertTrue(waterSwitch().isChecked)
        // The switches: 식사 타이머, 물 섭취, 일지.
        host.step("tap:custom_switch#2")
        assertTrue(serverOutput().contains("{waterIntkYn=N}"))
        host.run(listOf("tap:직접 입력", "wait:300", "tap:음성 검색", "wait:500", "back", "wait:300") + open)
        assertTrue(host.shows("음성 검색"))
        assertFalse(waterSwitch().isChecked)
    }

    /** In the profile's edit a workplace restaurant is picked and a fitness centre certified (a name the centre does not
     *  know refused); saved, the profile shows both; the certification is deleted and the profile no longer shows it. */
    @Test
    fun profileWorkplaceAndFitnessCentre() {
        toMenu()
        val edit = listOf("tap:layout_profile", "wait:500", "tap:button_menu_right_profile_update",
            "type:et_input_password=Member135!", "tap:btn_check", "wait:500")
        host.run(edit + listOf("tap:view_add_restaurant", "wait:500", "type:et_search=2식당", "tap:본사 2식당",
            "tap:view_add_fitness", "tap:btn_check", "wait:500", "tap:국민체력센터 강남", "type:et_user_nickname=남남",
            "type:et_user_email=member@shp.example", "tap:btn_certification", "wait:500"))
        assertTrue(host.shows("센터 인증에 실패했습니다."))
        host.run(listOf("tap:확인", "wait:500", "tap:국민체력센터 강남", "type:et_user_nickname=기존회원",
            "type:et_user_email=member@shp.example", "tap:btn_certification", "wait:500", "tap:btn_check", "wait:300",
            "tap:radio_button_man", "tap:text_birth", "tap:btn_complete", "type:edit_height=172", "type:edit_weight=68.5",
            "tap:button_menu_right_text", "wait:800"))
        fun shown(id: String) = (host.find(id) as android.widget.TextView).text.toString()
        assertEquals("본사, 본사 2식당", shown("text_user_company"))
        assertEquals("국민체력센터 강남", shown("text_using_fitness"))
        host.run(listOf("back", "wait:300") + edit + listOf("tap:view_delete_fitness", "tap:확인", "wait:500", "back", "back", "wait:300", "tap:layout_profile", "wait:800"))
        assertEquals("인증 안 함", shown("text_using_fitness"))
        assertEquals("본사, 본사 2식당", shown("text_user_company"))
    }

    /** An inquiry with a picture from the device's gallery, picked through the app's picker, is saved with it; its
     *  detail shows the picture. */
    @Test
    fun inquiryWithAPicture() {
        val picture = java.io.File.createTempFile("inquiry", ".png").apply { deleteOnExit() }
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, picture.outputStream())
        toMenu()
        host.step("picture:${picture.path}")
        scrollTo("문의하기")
        tapRow("문의하기")
        // The form's first picture slot, then in the picker the gallery's picture (its first tile is its camera).
        host.run(listOf("tap:image_background", "wait:800", "tap:image_background#2", "tap:buttonSend", "wait:1000", "type:edit_inquiry_message=사진을 봐 주세요", "tap:button_ok", "tap:등록", "wait:1000"))
        assertTrue(serverOutput().contains("(1 pictures): [서비스 이용] 사진을 봐 주세요"))
        tapRow("[서비스 이용] 사진을 봐 주세요")
        assertTrue(host.shows("+1"))
    }

    /** The profile's picture is replaced by one picked from the gallery through the app's picker. */
    @Test
    fun profilePictureFromThePicker() {
        val picture = java.io.File.createTempFile("profile", ".png").apply { deleteOnExit() }
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLUE) }
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, picture.outputStream())
        toMenu()
        host.run(listOf("picture:${picture.path}", "tap:layout_profile", "wait:500", "tap:image_user_profile", "wait:800",
            "tap:image_background#2", "tap:buttonSend", "wait:1000"))
        assertTrue(serverOutput().contains("[PROFILE] member@shp.example updated"))
    }

    /** Settings -> app management clears the cache; its exercise voice guide stores the choices and shows them again;
     *  the terms screen sends an optional term switched on when it is left, and shows it on the next time. */
    @Test
    fun appManagementVoiceGuideAndTerms() {
        toMenu()
        val cache = java.io.File(host.current!!.cacheDir, "cached.bin").apply { writeBytes(ByteArray(4096)) }
        host.run(listOf("tap:button_setting", "wait:300", "tap:layout_app_setting", "wait:300"))
        fun shown(id: String) = (host.find(id) as android.widget.TextView).text.toString()
        val before = shown("text_cache_size")
        host.step("tap:button_clear_cache")
        assertFalse(cache.exists())
        assertNotEquals(before, shown("text_cache_size"))
        fun distance() = (host.find("ll_exercise_distance") as ViewGroup).getChildAt(1) as CustomSwitch
        val voice = listOf("tap:layout_exercise_voice_setting", "wait:500")
        // The distance switch stands at the right end of its row.
        host.run(voice + listOf("tap:cs_voice_guide", "touch:ll_exercise_distance=0.95,0.5", "tap:fl_guide_interval", "tap:5분", "tap:button_save", "wait:300") + voice)
        assertTrue((host.find("cs_voice_guide") as CustomSwitch).isChecked && distance().isChecked)
        assertEquals("5분", shown("tv_guide_time"))
        host.run(listOf("back", "wait:300", "back", "wait:300", "tap:layout_shp_terms", "wait:500"))
        fun thirdParty() = rowOf("개인정보 제3자 제공 동의").findViewById<CustomSwitch>(care.shp.R.id.switch_parent)
        assertFalse(thirdParty().isChecked)
        host.run(listOf("tap:switch_parent#1", "back", "wait:500", "tap:layout_shp_terms", "wait:500"))
        assertTrue(thirdParty().isChecked)
    }

    /** The birthday's month wheel at 10, flicked down a row, comes to rest on the row nearest the fling's end, 05 (it sprang back to 07). */
    @Test
    fun aFlungBirthdayWheelRestsOnTheNearestRow() {
        toMenu()
        host.run(listOf("tap:layout_profile", "wait:500", "tap:button_menu_right_profile_update",
            "type:et_input_password=Member135!", "tap:btn_check", "wait:500", "tap:text_birth", "swipe:wnp_month"))
        val wheel = host.find("wnp_month")!!
        val at = IntArray(2).also { wheel.getLocationInWindow(it) }
        val down = android.os.SystemClock.uptimeMillis()
        // A finger drags one row (41 px) down in three frames and lifts.
        fun touch(action: Int, i: Int) = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
            at[0] + wheel.width / 2f, at[1] + wheel.height / 4f + 41f * i / 3, 0).also { wheel.rootView.dispatchTouchEvent(it); it.recycle() }
        touch(android.view.MotionEvent.ACTION_DOWN, 0)
        for (i in 1..3) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16)); touch(android.view.MotionEvent.ACTION_MOVE, i) }
        touch(android.view.MotionEvent.ACTION_UP, 3)
        host.settle(2000)
        host.step("tap:btn_complete")
        assertTrue(host.shows("1990.05.15"))
    }
}
