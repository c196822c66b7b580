/*
 * Turns a throwable into its full printed stack trace and hands it, prefixed with a local
 * timestamp, to LogUtil.log, also printing it to standard output.
 */
package care.shp.library.crash

import android.content.Context
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CrashUtil {

	private fun getCrashLogTime(): String {
		// The pattern yyMMdd_HHmmss in the default locale gives a two-digit year, month and day,
		// then the time to the second.
		val sdf = SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault())
		return sdf.format(Date())
	}

	fun saveCrashReport(context: Context, throwable: Throwable) {
		LogUtil.log(context, this::class.java.simpleName, "${getCrashLogTime()} ==> ${getStackTrace(throwable)}")
		println("${this::class.java.simpleName} :: saveCrashReport ==> ${getStackTrace(throwable)}")
	}

	private fun getStackTrace(e: Throwable): String {
		val sw = StringWriter()
		val pw = PrintWriter(sw)
		e.printStackTrace(pw)
		val result = sw.toString()
		pw.close()
		return result
	}
}
