package care.shp.phone

import android.database.sqlite.SQLiteOpenHelper
import care.shp.common.database.SHPDataBaseManager
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.host.Host
import care.shp.library.network.BaseRequestManager
import care.shp.server.RequestManager
import care.shp.stubserver.StubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/**
 * Base of the phone app's tests: the server stand-in (stubs/server) runs where shp.baseUrl points, and each
 * test drives the app from its start through the host, as `tools/start phone` does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class PhoneTest {
    lateinit var host: Host
    private val printed = ByteArrayOutputStream()
    private val stdout = System.out

    @Before
    fun startServerAndHost() {
        // What the server stand-in prints (the SMS and mails it would send), as the person reading its output sees it.
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) = synchronized(printed) { stdout.write(b); printed.write(b) }
            override fun write(b: ByteArray, off: Int, len: Int) = synchronized(printed) { stdout.write(b, off, len); printed.write(b, off, len) }
        }, true, "UTF-8"))
        // Each test meets the server as its seed makes it: what an earlier test sent (water, certificates) is gone.
        val port = URI(System.getProperty("shp.baseUrl")).port
        StubServer.stop(port)
        StubServer.main(arrayOf(port.toString()))
        newProcess()
    }

    @After
    fun restoreOutput() {
        // The app's process ends with the test: its services go with it (the step counter's timer thread ran on
        // into later tests and could bind PreferencesUtil to an ended test's preferences).
        runCatching { host.close() }
        System.setOut(stdout)
        // The next test class may run in another sandbox (another @Config), whose StubServer can't stop this one.
        StubServer.stop(URI(System.getProperty("shp.baseUrl")).port)
    }

    fun serverOutput() = synchronized(printed) { printed.toString("UTF-8") }

    /** From the app's start, [id] signs in through the login screen and reaches Ground. */
    fun signIn(id: String = "member@shp.example", password: String = "Member135!") {
        host.launch()
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000", "tap:ll_email", "type:et_email=$id", "type:et_password=$password"))
        toGround(host, "tap:btn_login")
    }

    /** The account signs in on another phone (straight to the server), taking the session over; true if it could. */
    fun signInOnAnotherPhone(id: String, password: String): Boolean {
        val conn = URL(System.getProperty("shp.baseUrl") + "/oauth/token").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(("""{"grant_type":"password","username":"$id","password":"$password",""" +
            """"client_id":"shpapp","client_secret":"shpapp","deviceId":"other-phone","duplication_login":true}""").toByteArray()) }
        return conn.inputStream.reader().readText().contains("access_token")
    }

    /** Each test is a fresh process of the app: Robolectric keeps static fields from test to test, and the app keeps
     *  its preferences (tokens) in static ones. A test may start the app again this way; the stored preferences stay. */
    fun newProcess() {
        listOf("sharedPref", "sharedPrefEditor").forEach {
            PreferencesUtil::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        // The permissions the permission screen asks for (a list of the process) were added again by each start.
        care.shp.services.auth.activity.PermissionActivity.permissionList.clear()
        // The shake detector (one for the process) listened for the old process's activity.
        care.shp.common.utils.shp.ShakeUtil::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The daily save's 30-second guard (a static of the process) timed the old process's last send.
        care.shp.common.utils.shp.RequestUtil::class.java.getDeclaredField("lastRequestMillis").apply { isAccessible = true }.setLong(null, 0L)
        // The body check's scan controller (one for the process) kept the old process's receiver and its started state.
        care.shp.ble.module.MultiGattController::class.java.getDeclaredField("controller").apply { isAccessible = true }.set(null, null)
        // The shared request manager's loading dialog belonged to the old process's windows.
        BaseRequestManager::class.java.getDeclaredField("progressDialog").apply { isAccessible = true }.set(RequestManager.getInstance(), null)
        // The app's database (one helper for the process) kept the old process's open file (water drunk, steps):
        // closed, it opens again from this process's storage.
        SHPDataBaseManager.getInstance(RuntimeEnvironment.getApplication()).let { db ->
            db.close()
            SQLiteOpenHelper::class.java.getDeclaredField("mContext").apply { isAccessible = true }.set(db, RuntimeEnvironment.getApplication())
        }
        host = Host()
    }
}
