/*
 * Checks the exercise menu that a stored profile leads to. Each test seeds a profile in the data
 * store, grants the permission and waits 1.5 s, then reads the favourite carousel through the
 * pager property. The carousel must hold ten cards by default with PassiveService started, and one
 * card after the phone sends a single-id favourite list. A tap on the centred card must open
 * ExerciseActivity with the exerciseId extra EH0211.
 */
package care.shp.wear

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.viewpager2.widget.ViewPager2
import care.shp.R
import care.shp.host.Host
import care.shp.ui.activity.ExerciseActivity
import care.shp.ui.fragment.PrepareFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The favourite-exercise carousel, PassiveService, and a tap on the centred card. */
@RunWith(WearTestRunner::class)
class PrepareTest {
    private fun prepare(name: String) = Watch.start(name) {
        it[stringPreferencesKey("profile")] = "{\"nickName\":\"홍길동\",\"age\":40}"
    }.apply {
        step("grant")
        step("wait:1500")
    }

    /**
     * Works only while the current activity holds exercise_list_pager; current!! throws if no
     * activity is shown.
     */
    private val Host.pager: ViewPager2 get() = current!!.findViewById(R.id.exercise_list_pager)

    @Test
    fun defaultsAndPassiveService() = prepare("prepare-defaults").run {
        assertTrue(screen is PrepareFragment)
        assertEquals(10, pager.adapter!!.itemCount)
        assertTrue(report("prepare-defaults").contains("(service started: care.shp.manager.service.PassiveService)"))
    }

    @Test
    fun favouriteListFromPhoneUpdatesTheCarousel() = prepare("prepare-update").run {
        step(Watch.phone(31, "set_favorite_exercise_list", "[\"EH0325\"]"))
        step("wait:500")
        assertEquals(1, pager.adapter!!.itemCount)
        assertTrue(find("러닝머신") != null)
    }

    @Test
    fun tapOnCentredCardStartsTheExercise() = prepare("prepare-tap").run {
        step("tap:ll_card_view")
        step("grant")
        assertTrue(current is ExerciseActivity)
        assertEquals("EH0211", current!!.intent.getStringExtra("exerciseId"))
    }
}
