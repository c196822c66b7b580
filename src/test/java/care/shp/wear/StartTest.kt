/*
 * Checks where the startup screen leads; each test starts from a cleared data store with at most
 * one seeded value. Without a profile, the grant leads to ProfileSyncFragment, and a stored
 * profile leads to PrepareFragment after 1.5 s. A denied permission shows NotAvailableFragment
 * until a later grant. A stored minVersionCode of 999,999,999 shows UpdateFragment, whose button
 * opens the market link. Back shows AppExitFragment, whose cancel returns to profile sync.
 */
package care.shp.wear

import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import care.shp.ui.fragment.AppExitFragment
import care.shp.ui.fragment.NotAvailableFragment
import care.shp.ui.fragment.PrepareFragment
import care.shp.ui.fragment.ProfileSyncFragment
import care.shp.ui.fragment.StartupFragment
import care.shp.ui.fragment.UpdateFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The start leads to profile sync, the exercise menu, not-available, the update screen, app exit. */
@RunWith(WearTestRunner::class)
class StartTest {
    @Test
    fun noProfileLeadsToProfileSync() = Watch.start("start-sync").run {
        // Before the grant the startup screen is still shown.
        assertTrue(screen is StartupFragment)
        step("grant")
        assertTrue(screen is ProfileSyncFragment)
    }

    @Test
    fun storedProfileLeadsToPrepare() = Watch.start("start-prepare") {
        it[stringPreferencesKey("profile")] = "{\"nickName\":\"홍길동\",\"age\":40}"
    }.run {
        step("grant")
        step("wait:1500")
        assertTrue(screen is PrepareFragment)
        assertTrue(find("달리기") != null)
    }

    @Test
    fun refusedPermissionLeadsToNotAvailableAndBackOnceGranted() = Watch.start("start-refused").run {
        step("deny")
        assertTrue(screen is NotAvailableFragment)
        step("grant")
        assertTrue(screen is ProfileSyncFragment)
    }

    @Test
    fun versionGateLeadsToUpdate() = Watch.start("start-update") {
        it[longPreferencesKey("minVersionCode")] = 999_999_999L
    }.run {
        step("grant")
        assertTrue(screen is UpdateFragment)
        // The report records the market link that the update button opens.
        step("tap:btn_update")
        assertTrue(report("start-update").contains("market://details?id=care.shp"))
    }

    @Test
    fun backLeadsToAppExitAndCancelReturns() = Watch.start("start-exit").run {
        step("grant")
        step("back")
        assertTrue(screen is AppExitFragment)
        step("tap:btn_dialog_cancel")
        assertTrue(screen is ProfileSyncFragment)
    }
}
