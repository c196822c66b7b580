/*
 * Checks the two ways out of profile sync. After the grant and a tap on btn_request_run_shp_app,
 * set_profile alone leaves the watch on ProfileSyncFragment. The favourite list that follows, with
 * 1.5 s to settle, moves it to PrepareFragment, and the profile JSON must be stored verbatim under
 * the profile key. Tapping btn_just_run instead goes to PrepareFragment at once.
 */
package care.shp.wear

import androidx.datastore.preferences.core.stringPreferencesKey
import care.shp.dataStore
import care.shp.ui.fragment.PrepareFragment
import care.shp.ui.fragment.ProfileSyncFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The phone's profile (set_profile) and favourite list move profile sync to the menu; or 'just run'. */
@RunWith(WearTestRunner::class)
class ProfileSyncTest {
    @Test
    fun profileFromPhoneIsStoredAndLeadsToPrepare() = Watch.start("sync-profile").run {
        step("grant")
        step("tap:btn_request_run_shp_app")
        step(Watch.phone(11, "set_profile", "{\"nickName\":\"홍길동\",\"age\":40}"))
        assertTrue(screen is ProfileSyncFragment)
        step(Watch.phone(31, "set_favorite_exercise_list", "[\"EH0211\",\"EH0304\"]"))
        step("wait:1500")
        assertTrue(screen is PrepareFragment)
        assertTrue(find("웨이트 트레이닝") != null)
        // Reads the data store directly, blocking on its first value, so the stored text is
        // checked apart from any screen.
        val profile = runBlocking { RuntimeEnvironment.getApplication().dataStore.data.first()[stringPreferencesKey("profile")] }
        assertEquals("{\"nickName\":\"홍길동\",\"age\":40}", profile)
    }

    @Test
    fun justRunLeadsToPrepare() = Watch.start("sync-just-run").run {
        step("grant")
        step("tap:btn_just_run")
        assertTrue(screen is PrepareFragment)
    }
}
