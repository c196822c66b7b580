package care.shp.wear

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import care.shp.dataStore
import care.shp.host.Host
import care.shp.host.PhonePeer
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
        ExerciseManager.isExercise = false
        ExerciseManager.isRealtimeExercise = false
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

/** The screen of the navigation graph now shown. */
val Host.screen: Fragment?
    get() = (current as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull()
        ?.childFragmentManager?.fragments?.lastOrNull()

fun Host.report(name: String) = File("target/host-test/$name/report.txt").readText()
