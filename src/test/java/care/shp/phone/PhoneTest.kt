package care.shp.phone

import care.shp.common.utils.shp.PreferencesUtil
import care.shp.host.Host
import care.shp.stubserver.StubServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.net.BindException
import java.net.URI

/**
 * Base of the phone app's tests: the server stand-in (stubs/server) runs where shp.baseUrl points, and each
 * test drives the app from its start through the host, as `tools/start phone` does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class PhoneTest {
    lateinit var host: Host

    @Before
    fun startServerAndHost() {
        val port = URI(System.getProperty("shp.baseUrl")).port
        try {
            StubServer.main(arrayOf(port.toString()))
        } catch (e: BindException) {
            // Already serving: one server for the whole test JVM.
        }
        newProcess()
    }

    /** Each test is a fresh process of the app: Robolectric keeps static fields from test to test, and the app keeps
     *  its preferences (tokens) in static ones. A test may start the app again this way; the stored preferences stay. */
    fun newProcess() {
        listOf("sharedPref", "sharedPrefEditor").forEach {
            PreferencesUtil::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        host = Host()
    }
}
