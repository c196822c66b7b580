package care.shp.phone

import care.shp.services.auth.activity.LoginActivity
import care.shp.services.auth.activity.PermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** The phone app from its launcher: Intro, the permission step, and without a stored token the login screen. */
class StartTest : PhoneTest() {
    @Test
    fun withoutATokenTheStartEndsOnTheLoginScreen() {
        host.launch()
        assertEquals(PermissionActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000"))
        assertEquals(LoginActivity::class.java, host.current!!.javaClass)
    }

    /** A background task whose work fails still ends: its caller hears it with no result (it never heard). */
    @Test
    fun aFailedBackgroundTaskStillEnds() {
        host.launch()
        var ended: String? = "not yet"
        object : care.shp.library.task.BackgroundTask<Unit, String>() {
            override fun doInBackground(vararg params: Unit): String = error("the work failed")
            override fun onPostExecute(result: String?) { ended = result }
        }.execute()
        repeat(20) { if (ended != null) host.settle(100) }
        assertEquals(null, ended)
    }
}
