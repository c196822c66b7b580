package care.shp.wear

import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.internal.DefaultManifestFactory
import org.robolectric.internal.ManifestFactory
import java.io.File
import java.util.Properties

/**
 * Runs a test as the watch app: the watch's manifest (src/wear/AndroidManifest.xml) over the resources the build
 * compiled for both programs (the phone's test_config.properties names them). Services that the program binds are
 * created for real (the system's part), so a bound service reaches its client; the Wear data layer reaches the
 * paired phone of the host (PhonePeer, installed by the @Config of WearHost and the watch tests' robolectric.properties).
 */
class WearTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        System.setProperty("robolectric.bindRealServices", "true")
    }

    override fun getManifestFactory(config: Config): ManifestFactory {
        val phone = Properties()
        javaClass.classLoader.getResourceAsStream("com/android/tools/test_config.properties")!!.use { phone.load(it) }
        val wear = Properties()
        wear["android_merged_manifest"] = File("src/wear/AndroidManifest.xml").absolutePath
        wear["android_resource_apk"] = File(phone.getProperty("android_resource_apk")).resolveSibling("resources-wear.ap_").path
        wear["android_custom_package"] = "care.shp"
        return DefaultManifestFactory(wear)
    }
}
