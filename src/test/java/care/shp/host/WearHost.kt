package care.shp.host

import care.shp.wear.WearTestRunner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The watch app's start (README): `tools/start wear "STEP|STEP|..."`; not part of the test run. */
@RunWith(WearTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowWearable::class], instrumentedPackages = ["com.google.android.gms.wearable.Wearable"])
class WearHost {
    @Test
    fun start() = Host().run {
        PhonePeer.output = ::line
        launch()
        run(System.getProperty("host.steps", "").split("|"))
    }
}
