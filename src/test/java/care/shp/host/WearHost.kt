package care.shp.host

import care.shp.wear.WearTestRunner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The watch app's start (README): `tools/start wear "STEP|STEP|..."`; not part of the test run. It keeps the watch
 *  tests' display (src/test/resources/care/shp/wear/robolectric.properties), not the phone's of this package. */
@RunWith(WearTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w225dp-h225dp-round-watch-mdpi", shadows = [ShadowWearable::class], instrumentedPackages = ["com.google.android.gms.wearable.Wearable"])
class WearHost {
    @Test
    fun start() = Host().run {
        PhonePeer.output = ::line
        launch()
        run(System.getProperty("host.steps", "").split("|"))
    }
}
