package care.shp.phone

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import care.shp.R
import care.shp.common.customview.chart.progress.HorizontalProgressChartView
import care.shp.common.customview.chart.progress.ProgressChartDataType
import care.shp.common.customview.calendar.WeeklyProgressCalendarView
import care.shp.common.ui.picker.activity.CameraActivity
import care.shp.common.utils.shp.MealUtil
import care.shp.library.util.DateUtil
import care.shp.model.data.BaseMealFoodInfo
import care.shp.model.data.MealFoodInfo
import care.shp.services.dashboard.meal.activity.MealSearchActivity
import care.shp.services.dashboard.meal.adapter.MealInputAutoCompleteListAdapter
import care.shp.services.dashboard.meal.activity.MealAlbumActivity
import care.shp.services.dashboard.meal.activity.MealAlbumDetailActivity
import care.shp.services.dashboard.meal.activity.MealSearchSingleActivity
import care.shp.services.dashboard.meal.activity.MealDetailActivity
import care.shp.services.dashboard.meal.activity.MealIntakeGuideActivity
import care.shp.services.dashboard.meal.activity.MealSaveActivity
import care.shp.services.dashboard.meal.activity.MealSearchMultipleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/** The Meal tab, recording meals from the food search and from a photo, meal detail, album and intake guide. */
class MealTest : PhoneTest() {
    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    /** Signed in as the seed member, on the Meal tab. */
    private fun toMealTab() {
        signIn()
        host.step("tap:layout_tab_meal")
        host.settle(1000)
    }

    /** In MealSearchMultipleActivity: searches each food by its name (the food named exactly comes ticked) and adds them. */
    private fun pickFoods(vararg names: String) {
        assertEquals(MealSearchMultipleActivity::class.java, host.current!!.javaClass)
        for (name in names) host.run(listOf("type:edit_input_keyword=$name", "ime:edit_input_keyword"))
        assertEquals("${names.size}개 추가하기", text("button_save"))
        host.step("tap:button_save")
    }

    /** In MealSaveActivity: the meal is saved with the button under its foods. */
    private fun save() {
        host.swipeTo("buttonSave", "layoutScroll")
        host.step("tap:buttonSave")
    }

    /** Breakfast from the search (two foods, one and a half of the first), saved; the tab and Home show it. */
    @Test
    fun aMealIsRecordedFromTheFoodSearch() {
        toMealTab()
        host.step("tap:아침을 기록해 주세요")
        assertEquals(MealSaveActivity::class.java, host.current!!.javaClass)
        host.step("tap:buttonSearch")
        pickFoods("쌀밥", "김치찌개")
        assertEquals(MealSaveActivity::class.java, host.current!!.javaClass)
        host.swipeTo("imageButtonPlus", "layoutScroll")
        host.step("tap:imageButtonPlus")
        save()
        assertEquals(MealDetailActivity::class.java, host.current!!.javaClass)
        host.step("back")
        host.settle(1000)
        // 310 kcal x 1.5 + 190 kcal
        assertEquals("655", text("textIntakeCalorie"))
        assertTrue(host.shows("아침"))
        // The bubbles are energy: 111.9 g of carbohydrate x 4 kcal.
        assertEquals("447.6kcal\n(69%)", text("viewBubbleCarbohydrate"))
        host.step("tap:layout_tab_home")
        host.settle(1000)
        assertEquals("655", text("text_energy_consumed_calorie"))
        // The diary's calorie page takes the day's meals as its intake.
        host.run(listOf("tap:layout_home_energy_basal_metabolic", "wait:1000"))
        assertEquals("655", text("tv_left_value"))
    }

    /** With no food the save button stays off and nothing is sent; the recent list offers the foods eaten. */
    @Test
    fun aMealWithNoFoodIsNotSavedAndTheRecentListOffersEatenFoods() {
        toMealTab()
        host.step("tap:점심을 기록해 주세요")
        assertFalse(host.find("buttonSave")!!.isEnabled)
        save()
        assertFalse(serverOutput().contains("POST /shpV2/api/meal/v3/save"))
        host.step("tap:buttonSearch")
        pickFoods("사과")
        // An amount cleared is taken as the least, 0.1 (it threw NumberFormatException); then one again.
        host.run(listOf("type:editTextAmount=", "done:editTextAmount"))
        assertEquals("0.1", text("editTextAmount"))
        host.run(listOf("type:editTextAmount=1", "done:editTextAmount"))
        save()
        host.run(listOf("back", "wait:1000"))
        // The tab's intake guide now shows the meal's nutrients above the meals.
        host.swipeTo("아침을 기록해 주세요", "refreshLayout")
        host.run(listOf("tap:아침을 기록해 주세요", "tap:buttonSearch"))
        // The recent list (no keyword) shows what was eaten; picking from it records the meal.
        host.step("tap:사과 ")
        host.step("tap:button_save")
        save()
        host.run(listOf("back", "wait:1000"))
        assertEquals("230", text("textIntakeCalorie"))
    }

    /** The saved meal's detail with a food's nutrients and its favourite mark, edited (one food less), then deleted. */
    @Test
    fun aMealIsShownEditedAndDeleted() {
        toMealTab()
        host.step("tap:아침을 기록해 주세요")
        host.step("tap:buttonSearch")
        pickFoods("불고기", "쌀밥")
        save()
        assertEquals(MealDetailActivity::class.java, host.current!!.javaClass)
        // The food's nutrients in the bottom sheet; its star marks it a favourite on the server.
        host.step("tap:불고기")
        assertEquals("330", text("textCalorieAmount"))
        assertEquals("26", text("textProteinAmount"))
        assertTrue(host.onScreen("단백질"))
        host.step("tap:imageButtonFavorite")
        host.step("back")
        host.run(listOf("tap:autoCompleteTextView", "tap:수정"))
        assertEquals(MealSaveActivity::class.java, host.current!!.javaClass)
        host.step("tap:imageButtonDelete")
        save()
        assertEquals(MealDetailActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("쌀밥"))
        assertTrue(host.find("불고기") == null)
        // The edit was started from the detail, not for the tab's result: the tab is read again by opening it again.
        host.run(listOf("back", "tap:layout_tab_home", "tap:layout_tab_meal", "wait:1000"))
        assertEquals("310", text("textIntakeCalorie"))
        host.swipeTo("아침", "refreshLayout")
        host.step("tap:아침")
        host.run(listOf("tap:autoCompleteTextView", "tap:삭제", "tap:삭제", "wait:1000"))
        assertTrue(host.shows("아침을 기록해 주세요"))
        assertTrue(serverOutput().contains("POST /shpV2/api/meal/v3/delete"))
    }

    /** The intake guide from the Meal tab. */
    @Test
    fun theIntakeGuideOpensFromTheTab() {
        toMealTab()
        assertTrue(host.shows("섭취 가이드") && host.shows("식사 앨범"))
        // The week calendar moved ten weeks back: the weeks the pager passes are each a week apart (they were a day).
        (host.find("weeklyProgressCalendar") as WeeklyProgressCalendarView).setDate(Date(System.currentTimeMillis() - 70 * 86_400_000L))
        host.settle(1000)
        val weeks = (host.find("viewPagerWeek") as ViewPager2).adapter as WeeklyProgressCalendarView.WeeklyCalendarAdapter
        assertEquals((0..10).map { DateUtil.format(Calendar.getInstance().apply { add(Calendar.DATE, 7 - get(Calendar.DAY_OF_WEEK) - 7 * it) }.time, "yyyyMMdd") },
            (0..10).map { DateUtil.format(weeks.getDateAt(it), "yyyyMMdd") })
        // A date of the year before: the pager shows its week (the weeks across the year's end were miscounted).
        val lastYear = Calendar.getInstance().apply { add(Calendar.YEAR, -1); set(Calendar.MONTH, Calendar.JUNE); set(Calendar.DATE, 10) }
        (host.find("weeklyProgressCalendar") as WeeklyProgressCalendarView).setDate(lastYear.time)
        host.settle(1000)
        assertEquals(DateUtil.format(lastYear.apply { add(Calendar.DATE, 7 - get(Calendar.DAY_OF_WEEK)) }.time, "yyyyMMdd"),
            DateUtil.format(weeks.getDateAt((host.find("viewPagerWeek") as ViewPager2).currentItem), "yyyyMMdd"))
        // A calorie bar given its colour and the data type 1 in its layout keeps both (the colour was read from the type).
        val bar = HorizontalProgressChartView(host.current!!, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.progress_chart_progress_color, "@color/color_f23b3b").addAttribute(R.attr.progress_chart_data_type, "1").build())
        assertEquals(R.color.color_f23b3b to ProgressChartDataType.VALUE, bar.dataColor to bar.dataType)
        host.step("tap:textTitleIntakeCalorieSummary")
        assertEquals(MealIntakeGuideActivity::class.java, host.current!!.javaClass)
        // At lunch time (the zone where it is 13 o'clock now) today's date string gives lunch (it gave the night meal).
        val zone = TimeZone.getDefault()
        val offset = (13 - Calendar.getInstance(TimeZone.getTimeZone("UTC"))[Calendar.HOUR_OF_DAY]).let { if (it > 14) it - 24 else it }
        try {
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)))
            assertEquals("C01302", MealUtil.getMealType(DateUtil.getTodayDate()))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /**
     * In MealSaveActivity: a picture of rice (left half) and kimchi stew (right half) from the device's gallery, through
     * the meal camera's gallery button and the app's picker; the analysis tags both foods.
     */
    private fun addGalleryPicture() {
        val picture = File.createTempFile("meal", ".png").apply { deleteOnExit() }
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 640) for (y in 0 until 480) setPixel(x, y, Color.parseColor(if (x < 320) "#d0c8a8" else "#d83020"))
        }.compress(Bitmap.CompressFormat.PNG, 100, picture.outputStream())
        host.step("picture:${picture.path}")
        host.step("tap:layoutAddPhoto")
        assertEquals(CameraActivity::class.java, host.current!!.javaClass)
        host.step("tap:imageButtonGallery")
        // The picker's first tile is its camera; the gallery's picture is the second.
        host.step("tap:image_background#2")
        assertEquals("1개", text("buttonSend"))
        host.run(listOf("tap:buttonSend", "wait:2000"))
        assertEquals(MealSaveActivity::class.java, host.current!!.javaClass)
    }

    /** A photo's foods are tagged, one tag replaced through the single search, and the meal saved with its picture. */
    @Test
    fun aMealIsRecordedFromAPhoto() {
        toMealTab()
        host.step("tap:아침을 기록해 주세요")
        addGalleryPicture()
        assertTrue(serverOutput().contains("2 food(s) found"))
        // 310 kcal + 190 kcal
        assertEquals("500", text("textCalorie"))
        // The right half's tag: another food through a search of its own.
        host.step("touch:mealImage=0.75,0.5")
        host.step("tap:직접 검색")
        assertEquals(MealSearchSingleActivity::class.java, host.current!!.javaClass)
        host.run(listOf("type:edit_input_keyword=된장찌개", "ime:edit_input_keyword", "tap:된장찌개", "tap:button_save"))
        // 310 kcal + 140 kcal
        assertEquals("450", text("textCalorie"))
        save()
        assertEquals(MealDetailActivity::class.java, host.current!!.javaClass)
        // The saved meal as the server keeps it: the replaced food and the picture.
        assertEquals("450", text("textCalorie"))
        assertEquals("1/1", text("textPhotoCount"))
        // Back once the detail's loading has ended (its dialog takes the back key while it shows).
        host.run(listOf("wait:1000", "back", "wait:1000"))
        assertEquals("450", text("textIntakeCalorie"))
    }

    /** The month's album shows the meal's picture; its detail takes a filter and saves the picture. */
    @Test
    fun theAlbumShowsTheMealPicture() {
        toMealTab()
        host.step("tap:저녁을 기록해 주세요")
        addGalleryPicture()
        save()
        host.run(listOf("back", "wait:1000"))
        host.swipeTo("textTitleMealAlbum", "refreshLayout")
        host.run(listOf("tap:textTitleMealAlbum", "wait:1000"))
        assertEquals(MealAlbumActivity::class.java, host.current!!.javaClass)
        host.step("tap:image")
        assertEquals(MealAlbumDetailActivity::class.java, host.current!!.javaClass)
        host.step("tap:필터 1")
        assertEquals(1, (host.find("layoutFilter") as ViewGroup).childCount)
        // Filter 4 shows the energy of each nutrient, as the day's do: rice and kimchi stew's 77.6 g of
        // carbohydrate x 4, 19.5 g of protein x 4, 11.9 g of fat x 9 (kcal).
        host.step("tap:필터 4")
        assertEquals(listOf("310", "78", "107"), listOf("textCarbohydrateCalorie", "textProteinCalorie", "textFatCalorie").map(::text))
        host.step("tap:buttonSave")
        assertEquals("이미지를 저장했습니다.", ShadowToast.getTextOfLatestToast())
    }

    /** The food search home returns the foods chosen there when its save button is tapped. */
    @Test
    fun theSearchHomeReturnsTheChosenFoods() {
        signIn()
        host.run(listOf("intent:${MealSearchActivity::class.java.name}", "tap:layoutInputSearch"))
        pickFoods("쌀밥")
        val search = host.current!!
        assertEquals(MealSearchActivity::class.java, search.javaClass)
        host.step("tap:buttonSave")
        assertTrue(search.isFinishing)
        @Suppress("UNCHECKED_CAST")
        val foods = shadowOf(search).resultIntent.getSerializableExtra("ARGUMENT_SEARCH_MEAL_INFO") as List<MealFoodInfo>
        assertEquals(listOf("쌀밥"), foods.map { it.foodName })
    }

    /** Meal records that differ in a base field (the food, the ratio) are not equal. */
    @Test
    fun mealRecordsWithAnotherFoodAreNotEqual() {
        val rice = BaseMealFoodInfo().apply { foodId = "F1" }
        assertTrue(rice.isEquals(BaseMealFoodInfo().apply { foodId = "F1" }))
        assertFalse(rice.isEquals(BaseMealFoodInfo().apply { foodId = "F2" }))
        assertFalse(rice.isEquals(BaseMealFoodInfo().apply { foodId = "F1"; intakeRatio = 150.0 }))
    }

    /** The autocomplete list shows the foods its filter kept, and foods set after a filter reach the next one. */
    @Test
    fun theAutocompleteListShowsTheFilteredFoods() {
        val app = RuntimeEnvironment.getApplication()
        val foods = listOf("쌀밥", "김치찌개").map { MealFoodInfo().apply { fdProduct = it } }
        val adapter = MealInputAutoCompleteListAdapter(app, foods.toMutableList())
        fun filter(food: MealFoodInfo): Int {
            var count = -1
            adapter.filter.filter(food.toString()) { count = it }
            while (count < 0) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
            return count
        }
        fun shown() = adapter.getView(0, null, FrameLayout(app)).findViewById<TextView>(R.id.tv_food_name).text.toString()
        assertEquals(1, filter(foods[1]))
        assertEquals("김치찌개", shown())
        val stew = MealFoodInfo().apply { fdProduct = "된장찌개" }
        adapter.setData(listOf(stew))
        assertEquals(1, filter(stew))
        assertEquals("된장찌개", shown())
    }
}
