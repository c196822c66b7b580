/*
 * Sends the phone's commands on the capability path and checks both the host's report and the data
 * store. The first test seeds one stored exercise record, then expects several results:
 * connection_state echoed with its command type, get_version answered, and the log list sent to
 * the phone carrying the record's exercise id. It also expects PassiveService started, the market
 * link opened, and the header's minVersionCode kept. A later connection_state with server version
 * fields must store them, and sync_exercise_data_response must delete the record whose key suffix
 * it names.
 */
package care.shp.wear

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import care.shp.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The phone's commands on /wear_capability_path and the version headers they carry. */
@RunWith(WearTestRunner::class)
class ProtocolTest {
    /**
     * Blocks on the store's first emission, giving a snapshot taken after the steps before it.
     */
    private fun stored() = runBlocking { RuntimeEnvironment.getApplication().dataStore.data.first() }

    @Test
    fun commandsAndHeaders() = Watch.start("protocol") {
        it[stringPreferencesKey("exr.20260101090000")] = "{\"exerciseId\":\"EH0211\"}"
    }.run {
        step("grant")
        step(Watch.phone(1, "connection_state"))
        step(Watch.phone(31, "get_version"))
        step(Watch.phone(31, "get_exercise_log_list"))
        step("wait:300")
        step(Watch.phone(1, "passive_service_check"))
        step(Watch.phone(1, "start_play_store"))
        val report = report("protocol")
        assertTrue(report.contains("\"commandType\":1,\"command\":\"connection_state\""))
        assertTrue(report.contains("\"command\":\"get_version\""))
        assertTrue(report.lines().any { it.startsWith("(to phone") && it.contains("get_exercise_log_list") && it.contains("EH0211") })
        assertTrue(report.contains("(service started: care.shp.manager.service.PassiveService)"))
        assertTrue(report.contains("market://details?id=care.shp"))
        assertEquals(1L, stored()[longPreferencesKey("minVersionCode")])
        // Sent raw rather than through Watch.phone, because that helper's header holds only
        // versionCode and minVersionCode.
        step("message:${Watch.PATH};data={\"commandType\":1,\"command\":\"connection_state\",\"header\":{\"minVersionCode\":\"1\",\"serverMinVersion\":\"999999999\",\"serverIsForceYn\":true}}")
        step("wait:300")
        assertEquals(999_999_999L, stored()[longPreferencesKey("serverMinVersion")])
        assertEquals(true, stored()[booleanPreferencesKey("serverIsForceYn")])
        step(Watch.phone(3101, "sync_exercise_data_response", "20260101090000"))
        assertNull(stored()[stringPreferencesKey("exr.20260101090000")])
    }

    @Test
    fun syncSendsALargeRecordIn200kBChunks() = Watch.start("protocol-sync") {
        it[stringPreferencesKey("exr.20260101090000")] = "x".repeat(450_000)
    }.run {
        step("grant")
        step(Watch.phone(1, "connection_state"))
        step(Watch.phone(31, "sync_exercise_data"))
        step("wait:500")
        val chunks = report("protocol-sync").lines().filter { it.startsWith("(to phone") && it.contains("sync_exercise_split_data") }
        // 450,000 characters at 200 kB a chunk make three messages; their code fields must read 2,
        // 1, 0 in the order sent.
        assertEquals(listOf(2, 1, 0), chunks.map { Regex("\"code\":(\\d+)").find(it)!!.groupValues[1].toInt() })
    }
}
