package care.shp.phone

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
        host = Host()
    }
}
