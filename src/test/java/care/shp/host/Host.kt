package care.shp.host

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.time.LocalDateTime

/**
 * The start (README): the host part of the Android launcher and activity manager under Robolectric, no more.
 * It starts a program's launcher activity as the launcher would, starts what the program starts, returns results,
 * and performs the steps it is given: tap:ID_OR_TEXT, type:ID=TEXT, back, wait:MS, grant, deny,
 * intent:CLASS[;key=value...], broadcast:ACTION[;key=value...], message:NODE/PATH[;key=value...] (a Wear data-layer
 * message from another device, as Play services delivers it to the program's listener service), sms:FROM=TEXT (a text
 * message arriving, as the telephony stack broadcasts it), browser:KEY=VALUE[;...] (the sign-in page the program opened
 * in the browser sends the user back, as an OAuth page does), location:LAT,LON[,ACCURACY] (a GPS fix), allow:PERMISSION
 * (the user allows a permission in the system's settings page the program opened, and comes back). After each step it
 * prints the current activity and the visible texts with their id names, and writes a PNG of the screen to target/host/.
 */
class Host(private val out: File = File("target/host")) {
    private class Entry(val controller: ActivityController<out Activity>, val requestCode: Int, val intent: Intent) {
        val activity: Activity get() = controller.get()
    }

    private val stack = ArrayList<Entry>()
    private val services = LinkedHashMap<String, ServiceController<out Service>>()
    private class Prompt(val entry: Entry, val requestCode: Int, val permissions: Array<String>)
    private var prompt: Prompt? = null
    /** The web page the program opened last (in the browser, outside the program). */
    private var browserPage: Uri? = null
    private val app = RuntimeEnvironment.getApplication()
    private var stepNo = 0
    private val report = StringBuilder()

    val current: Activity? get() = stack.lastOrNull()?.activity

    init {
        out.mkdirs()
        // As Android does for an application without android:process (Robolectric leaves it null).
        if (app.applicationInfo.processName == null) app.applicationInfo.processName = app.packageName
        // The device is online: its active network (Robolectric's has no capabilities) reaches the internet.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // A service that the program binds runs for real and its client gets its name and binder, as on the platform.
        System.setProperty("robolectric.bindRealServices", "true")
        // A spinner reports its selection after layout, with the selected view, as on the platform.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // What the platform does at process start: the manifest's content providers (library initializers).
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /** Starts the manifest's launcher activity as the launcher would. */
    fun launch() {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).firstOrNull()
            ?: error("no launcher activity in the manifest")
        start(main.setClassName(app.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1)
        settle(1000)
        print("launch")
    }

    /** The program's process ends (as when the system kills it): its activities and services go, with no results. */
    fun close() {
        stack.toList().asReversed().forEach { destroy(it) }
        services.values.forEach { runCatching { it.destroy() } }
        services.clear()
    }

    fun run(steps: List<String>) = steps.filter { it.isNotBlank() }.forEach { step(it.trim()) }

    fun step(step: String) {
        val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        when (verb) {
            "tap" -> tap(find(arg) ?: error("no view '$arg' on the screen"))
            "type" -> arg.split("=", limit = 2).let { (id, text) -> (find(id) as EditText).setText(text) }
            "back" -> topDialog()?.onBackPressed() ?: current?.onBackPressed()
            "wait" -> settle(arg.toLong())
            "grant", "deny" -> answerPermissions(verb == "grant")
            "intent" -> deliver(arg)
            "broadcast" -> app.sendBroadcast(intentOf(arg))
            "message" -> message(arg)
            "sms" -> arg.split("=", limit = 2).let { (from, text) -> app.sendBroadcast(sms(from, text)) }
            "browser" -> browser(arg)
            "location" -> location(arg)
            "allow" -> allow(arg)
            else -> error("unknown step '$step'")
        }
        settle(if (verb == "wait") 0 else 500)
        print(step)
    }

    /** Lets [ms] of time pass: the main looper, the program's threads, and the activity manager's part. */
    fun settle(ms: Long) {
        // Both clocks pass ms: the real one for the program's threads (network), the main looper's for its timers.
        val end = System.currentTimeMillis() + ms
        val uptimeEnd = SystemClock.uptimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            manageActivities()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < uptimeEnd)
        shadowOf(Looper.getMainLooper()).idle()
        manageActivities()
    }

    private fun manageActivities() {
        while (true) {
            val startedService = shadowOf(app).nextStartedService
            if (startedService != null) {
                startService(startedService)
                continue
            }
            val stoppedService = shadowOf(app).nextStoppedService
            if (stoppedService != null) {
                stoppedService.component?.className?.let { services.remove(it) }?.let { runCatching { it.destroy() } }
                continue
            }
            val fromApp = shadowOf(app).nextStartedActivityForResult
            val fromActivity = if (fromApp != null) null else
                stack.asReversed().firstNotNullOfOrNull { e -> shadowOf(e.activity).nextStartedActivityForResult?.let { e to it } }
            val started = fromApp ?: fromActivity?.second
            if (started != null) {
                val asker = fromActivity?.first ?: stack.lastOrNull()
                if (started.intent.action == ACTION_REQUEST_PERMISSIONS && asker != null) askPermissions(asker, started)
                else start(started.intent, started.requestCode)
                continue
            }
            val finished = stack.lastOrNull { it.activity.isFinishing || it.activity.isDestroyed } ?: break
            finish(finished)
        }
        // The task the program reads back (ActivityManager.getAppTasks): its first and its top activity.
        val task = ShadowAppTask.newInstance().also { t ->
            shadowOf(t).setTaskInfo(ActivityManager.RecentTaskInfo().apply {
                baseActivity = stack.firstOrNull()?.activity?.componentName
                topActivity = stack.lastOrNull()?.activity?.componentName
            })
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(if (stack.isEmpty()) emptyList() else listOf(task))
    }

    private fun start(intent: Intent, requestCode: Int) {
        val name = intent.component?.className
        val cls = name?.let { runCatching { Class.forName(it) }.getOrNull() }
        if (cls == null || !Activity::class.java.isAssignableFrom(cls)) {
            line("(outside the program: ${intent.action ?: ""} ${intent.dataString ?: name ?: ""})")
            if (intent.data?.scheme?.startsWith("http") == true) browserPage = intent.data
            return
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.toList().asReversed().forEach { destroy(it) }
        } else if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && stack.any { it.activity.javaClass == cls }) {
            while (stack.last().activity.javaClass != cls) destroy(stack.last())
            stack.last().controller.newIntent(intent)
            return
        }
        stack.lastOrNull()?.controller?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(cls as Class<Activity>, intent)
        // Started for a result: it knows its caller (Activity.getCallingActivity), as on the platform.
        if (requestCode >= 0) stack.lastOrNull()?.let { shadowOf(controller.get()).setCallingActivity(it.activity.componentName) }
        stack.add(Entry(controller, requestCode, intent))
        controller.setup()
    }

    private fun finish(entry: Entry) {
        val index = stack.indexOf(entry)
        val parent = stack.getOrNull(index - 1)
        if (parent != null && entry.requestCode >= 0) {
            val child = shadowOf(entry.activity)
            shadowOf(parent.activity).receiveResult(entry.intent, child.resultCode, child.resultIntent)
        }
        destroy(entry)
        if (index == stack.size && parent != null && !parent.activity.isFinishing) {
            parent.controller.restart().start().resume()
        }
    }

    private fun destroy(entry: Entry) {
        stack.remove(entry)
        // From the state it is in: an activity already paused and stopped is not paused again (the program would hear of it).
        runCatching { entry.controller.close() }
    }

    /**
     * browser:KEY=VALUE[;...]: the page open in the browser answers as an OAuth sign-in page does: it opens its
     * redirect_uri with the values and its state in the fragment; the program's activity for that address starts.
     */
    private fun browser(arg: String) {
        val page = browserPage ?: error("no page is open in the browser")
        browserPage = null
        val values = arg.split(";").filter { it.isNotBlank() }.map { it.split("=", limit = 2) } +
            listOf(listOf("state", page.getQueryParameter("state") ?: ""))
        val back = Uri.parse(page.getQueryParameter("redirect_uri") + "#" + values.joinToString("&") { (k, v) -> k + "=" + Uri.encode(v) })
        val view = Intent(Intent.ACTION_VIEW, back).addCategory(Intent.CATEGORY_BROWSABLE)
        val info = app.packageManager.queryIntentActivities(view, 0).firstOrNull() ?: error("no activity of the program opens $back")
        start(view.setClassName(app.packageName, info.activityInfo.name), -1)
    }

    /** location:LAT,LON[,ACCURACY]: the device's GPS fixes the position; the platform's LocationManager hands it on. */
    private fun location(arg: String) {
        val v = arg.split(",").map { it.trim().toDouble() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = v[0]
            longitude = v[1]
            accuracy = v.getOrElse(2) { 5.0 }.toFloat()
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /**
     * allow:PERMISSION: in the system's settings page for the program (which the program opened), the user allows
     * the permission (e.g. ACCESS_BACKGROUND_LOCATION) and comes back: the program's screen pauses and resumes.
     */
    private fun allow(arg: String) {
        shadowOf(app).grantPermissions(if (arg.contains('.')) arg else "android.permission.$arg")
        stack.lastOrNull()?.controller?.pause()?.resume()
    }

    /** The system's permission prompt: it covers the activity (paused) until the grant or deny step answers it. */
    private fun askPermissions(entry: Entry, request: ShadowActivity.IntentForResult) {
        val permissions = request.intent.getStringArrayExtra(EXTRA_PERMISSION_NAMES) ?: emptyArray()
        prompt = Prompt(entry, request.requestCode, permissions)
        if (!entry.activity.isFinishing) entry.controller.pause()
        line("(permission prompt: ${permissions.joinToString()})")
    }

    private fun answerPermissions(grant: Boolean) {
        val p = prompt ?: error("no permission was asked for")
        prompt = null
        if (grant) shadowOf(app).grantPermissions(*p.permissions) else shadowOf(app).denyPermissions(*p.permissions)
        val data = Intent().putExtra(EXTRA_PERMISSION_NAMES, p.permissions)
            .putExtra(EXTRA_PERMISSION_RESULTS, IntArray(p.permissions.size) { if (grant) 0 else -1 })
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.javaPrimitiveType, Intent::class.java)
            .apply { isAccessible = true }.invoke(p.entry.activity, p.requestCode, data)
        if (!p.entry.activity.isFinishing) p.entry.controller.resume()
    }

    /** intent:CLASS[;k=v...] to an activity, a service or a receiver of the program. */
    private fun deliver(arg: String) {
        val parts = arg.split(";")
        val cls = Class.forName(parts[0])
        val intent = intentOf(arg).setClassName(app, parts[0])
        when {
            Activity::class.java.isAssignableFrom(cls) -> start(intent, -1)
            Service::class.java.isAssignableFrom(cls) -> startService(intent)
            BroadcastReceiver::class.java.isAssignableFrom(cls) ->
                (cls.getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, intent)
            else -> error("$cls is no activity, service or receiver")
        }
    }

    /** A started service: created once, then each start is an onStartCommand of the running one. */
    private fun startService(intent: Intent): Service? {
        val name = intent.component?.className ?: return null
        val cls = runCatching { Class.forName(name) }.getOrNull() ?: return null
        // Robolectric lists a bind among the started services too; a bound service already runs (created on bind).
        boundService(name)?.let { return it }
        val running = services[name]
        val controller = running ?: @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(cls as Class<Service>, intent).create().also { services[name] = it }
        if (running == null) line("(service started: $name)")
        controller.withIntent(intent).startCommand(0, 1)
        return controller.get()
    }

    /** The running instance of a service that the program bound (robolectric.bindRealServices), if any. */
    private fun boundService(name: String): Service? = runCatching {
        val shadow = Shadow.extract<ShadowInstrumentation>(ShadowInstrumentation.getInstrumentation())
        val real = ShadowInstrumentation::class.java.getDeclaredField("realBoundServices").apply { isAccessible = true }.get(shadow)
        val records = real.javaClass.getDeclaredField("records").apply { isAccessible = true }.get(real) as Map<*, *>
        val record = records.entries.firstOrNull { (it.key as ComponentName).className == name }?.value ?: return null
        record.javaClass.getDeclaredField("service").apply { isAccessible = true }.get(record) as Service?
    }.getOrNull()

    /** message:NODE/PATH[;k=v...]: the key/values as a DataMap, to the listener service whose filter takes the path. */
    private fun message(arg: String) {
        val parts = arg.split(";")
        val uri = Uri.parse("wear://" + parts[0])
        val data = DataMap()
        parts.drop(1).map { it.split("=", limit = 2) }.forEach { (k, v) -> data.putString(k, v) }
        val filter = Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", uri).setPackage(app.packageName)
        val info = app.packageManager.queryIntentServices(filter, 0).firstOrNull()
            ?: error("no service of the program listens to ${uri.path}")
        val name = info.serviceInfo.name
        val controller = services[name] ?: @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(name) as Class<Service>, filter).create().also { services[name] = it }
        val event = object : MessageEvent {
            override fun getRequestId() = 0
            override fun getPath() = uri.path!!
            override fun getData() = data.toByteArray()
            override fun getSourceNodeId() = uri.host!!
        }
        (controller.get() as WearableListenerService).onMessageReceived(event)
    }

    /** SMS_RECEIVED with one SMS-DELIVER PDU (3GPP TS 23.040: no SMSC, sender, UCS2 text, now as time stamp). */
    private fun sms(from: String, text: String): Intent {
        val digits = from.filter { it.isDigit() }
        val pdu = ByteArrayOutputStream()
        pdu.write(byteArrayOf(0, 0x04, digits.length.toByte(), 0x81.toByte()))
        pdu.write(semiOctets(digits))
        pdu.write(byteArrayOf(0, 0x08))
        val t = LocalDateTime.now()
        pdu.write(semiOctets("%02d%02d%02d%02d%02d%02d00".format(t.year % 100, t.monthValue, t.dayOfMonth, t.hour, t.minute, t.second)))
        val body = text.toByteArray(Charsets.UTF_16BE)
        require(body.size <= 140) { "one SMS holds 70 characters" }
        pdu.write(body.size)
        pdu.write(body)
        return Intent("android.provider.Telephony.SMS_RECEIVED")
            .putExtra("pdus", arrayOf<Any>(pdu.toByteArray())).putExtra("format", "3gpp")
    }

    private fun semiOctets(digits: String): ByteArray =
        (if (digits.length % 2 == 1) digits + "F" else digits).chunked(2).map { "${it[1]}${it[0]}".toInt(16).toByte() }.toByteArray()

    /** A touch: on a row of a list (spinner drop-downs too) it picks the row, elsewhere it clicks the view. */
    private fun tap(v: View) {
        var row = v
        while (row.parent is View && row.parent !is AdapterView<*>) row = row.parent as View
        val list = row.parent as? AdapterView<*>
        // A touch on a view that takes no clicks (a row's text) goes to the nearest ancestor that does, as on the platform.
        if (list == null || v.hasOnClickListeners()) (generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable } ?: v).performClick()
        else list.getPositionForView(row).let { list.performItemClick(row, it, list.getItemIdAtPosition(it)) }
    }

    private fun intentOf(arg: String): Intent {
        val parts = arg.split(";")
        val intent = Intent(parts[0])
        parts.drop(1).map { it.split("=", limit = 2) }.forEach { (k, v) ->
            when {
                k == "data" -> intent.data = Uri.parse(v)
                v == "true" || v == "false" -> intent.putExtra(k, v.toBoolean())
                v.toIntOrNull() != null -> intent.putExtra(k, v.toInt())
                else -> intent.putExtra(k, v)
            }
        }
        return intent
    }

    /** The newest dialog still showing (a loading dialog shown and closed later does not hide an earlier one). */
    private fun topDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun roots(): List<View> =
        listOfNotNull(topDialog()?.window?.decorView) + popups() + listOfNotNull(current?.window?.decorView)

    /** Open popup windows (drop-down lists), the newest first. */
    private fun popups(): List<View> = runCatching {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        views.filterIsInstance<View>().filter { it.javaClass.name == "android.widget.PopupWindow\$PopupDecorView" }.asReversed()
    }.getOrDefault(emptyList())

    /** A view by its id name or its text, in the top dialog first. */
    fun find(key: String): View? = roots().firstNotNullOfOrNull { root ->
        views(root).firstOrNull { it.isShown && (idName(it) == key || (it as? TextView)?.text?.toString() == key) }
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun print(step: String) {
        stepNo++
        line("== step $stepNo: $step")
        line("activity: ${current?.javaClass?.name ?: "(none)"}")
        topDialog()?.let { line("dialog: ${it.javaClass.name}") }
        for (root in roots()) for (v in views(root)) {
            if (!v.isShown) continue
            val text = (v as? TextView)?.let { it.text?.toString()?.ifEmpty { it.hint?.toString() } }
            val id = idName(v)
            if (!text.isNullOrBlank() || (id != null && v !is ViewGroup)) {
                line("  [${id ?: ""}] ${v.javaClass.simpleName}${text?.let { " \"${it.replace("\n", " ")}\"" } ?: ""}")
            }
        }
        screenshot(File(out, "step-%02d.png".format(stepNo)))
    }

    private fun screenshot(file: File) {
        val decor = current?.window?.decorView ?: return
        val w = decor.width.coerceAtLeast(1)
        val h = decor.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        decor.draw(canvas)
        topDialog()?.window?.decorView?.let { d ->
            canvas.save()
            canvas.translate((w - d.width) / 2f, (h - d.height) / 2f)
            d.draw(canvas)
            canvas.restore()
        }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private companion object {
        const val ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        const val EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }

    fun line(s: String) {
        println(s)
        report.append(s).append('\n')
        File(out, "report.txt").writeText(report.toString())
    }
}
