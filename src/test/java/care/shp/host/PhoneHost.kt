package care.shp.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The phone app's start (README): `tools/start phone "STEP|STEP|..."`; not part of the test run. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowWearable::class, ShadowBleGatt::class, ShadowBleBonding::class], instrumentedPackages = ["com.google.android.gms.wearable.Wearable"])
class PhoneHost {
    @Test
    fun start() = Host().run {
        WatchPeer.output = ::line
        launch()
        run(System.getProperty("host.steps", "").split("|"))
    }
}
