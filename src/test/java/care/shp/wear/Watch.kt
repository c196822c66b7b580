package care.shp.wear

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import care.shp.dataStore
import care.shp.host.Host
import care.shp.host.PhonePeer
import care.shp.library.wearable.WearableNetworkManager
import care.shp.manager.ExerciseManager
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The watch as its start runs it: the store the watch keeps (as a device would have it), then the launcher. */
object Watch {
    const val PATH = "phone/wear_capability_path"

    fun start(name: String, stored: (MutablePreferences) -> Unit = {}): Host {
        val app = RuntimeEnvironment.getApplication()
        runBlocking { app.dataStore.edit { it.clear(); stored(it) } }
        // A new process of the watch app: the singletons as they start.
        ExerciseManager.isExercise = false
        ExerciseManager.isRealtimeExercise = false
        WearableNetworkManager.initialized = false
        WearableNetworkManager.nodeName = ""
        WearableNetworkManager.context = null
        return Host(File("target/host-test/$name")).apply {
            PhonePeer.output = ::line
            launch()
        }
    }

    /** A message from the phone, as the phone sends it (with its header). */
    fun phone(commandType: Int, command: String, strJson: String = ""): String =
        "message:$PATH;data={\"commandType\":$commandType,\"command\":\"$command\",\"strJson\":\"${strJson.replace("\"", "\\\"")}\"," +
            "\"header\":{\"versionCode\":\"1\",\"minVersionCode\":\"1\"}}"
}

/** The exercise menu, reached with a stored profile. */
fun Watch.prepare(name: String): Host = start(name) {
    it[androidx.datastore.preferences.core.stringPreferencesKey("profile")] = "{\"nickName\":\"홍길동\",\"age\":40}"
}.apply {
    step("grant")
    step("wait:1500")
}

/** The device's sensors, as the start plays them to Health Services. */
fun sensors(values: String) = "broadcast:androidx.health.services.SENSOR_DATA;$values"

fun Host.text(id: String): String? = (find(id) as? android.widget.TextView)?.text?.toString()

/** The screen of the navigation graph now shown. */
val Host.screen: Fragment?
    get() = (current as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull()
        ?.childFragmentManager?.fragments?.lastOrNull()

fun Host.report(name: String) = File("target/host-test/$name/report.txt").readText()
