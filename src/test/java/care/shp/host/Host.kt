package care.shp.host

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Dialog
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.maps.MapView
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowBroadcastPendingResult
import org.robolectric.shadows.ShadowCamera
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.io.ByteArrayOutputStream
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.InvocationTargetException
import java.net.HttpURLConnection
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The start (README): the host part of the Android launcher and activity manager under Robolectric, no more.
 * It starts a program's launcher activity as the launcher would, starts what the program starts, returns results,
 * and performs the steps it is given: tap:ID_OR_TEXT (ID_OR_TEXT#N: the N-th such view), touch:ID=FX,FY (a finger taps at
 * that fraction of the view's width and height), type:ID=TEXT (the field takes focus first), ime:ID (the keyboard's action key), scroll:ID (a
 * swipe up on a list or scroll view), back, wait:MS, grant, deny,
 * intent:CLASS[;key=value...], broadcast:ACTION[;key=value...], message:NODE/PATH[;key=value...] (a Wear data-layer
 * message from another device, as Play services delivers it to the program's listener service), sms:FROM=TEXT (a text
 * message arriving, as the telephony stack broadcasts it), browser:KEY=VALUE[;...] (the sign-in page the program opened
 * in the browser sends the user back, as an OAuth page does), web:load|alert=TEXT|confirm=TEXT|sslerror=N (the web
 * engine's part for the web view on the screen), bridge:METHOD[;ARG...] (the page's script calls the program's
 * AndroidInterface), sensor:TYPE=V1,V2,...[;...] (readings of the device's sensor), gallery:FILE (the picker the program opened
 * gives back a picture), camera[:COLOR] (the camera app the program opened takes a picture), picture:FILE (the camera or
 * picture picker the program opened answers with that image file; else the file goes into the device's gallery),
 * swipe:ID (a finger drags the view's content up, as to scroll a list to its end), slide:ID=left|right (a finger drags
 * from the view's middle to its end, as a slide-to-unlock knob), drag:LIST#N=ROWS (a finger long-presses the list's
 * N-th row and drags it ROWS rows down, up if negative), pull:ID (a finger drags the view's content down: pull to
 * refresh), location:LAT,LON[,ACCURACY] (a GPS
 * fix), allow:PERMISSION (the user allows a permission in the system's settings page the program opened, and comes
 * back), wifi:SSID (the user joins that Wi-Fi network in the system's settings the program opened, and comes back),
 * bluetooth:on|off (the user turns Bluetooth on or off), watch:on|off (the paired watch comes near or goes away),
 * band:FIRMWARE[;steps=STEPS,METRES,KCAL;hr=BPM;sleep=yyyyMMddHHmm,DEEP,LIGHT] (an SHP Band 3 with that firmware comes
 * near and advertises, holding what it measured: today's counts, the last heart rate, a sleep), pair:PIN (the user types
 * PIN into the system's Bluetooth pairing prompt for the band and confirms), glucose:MG_DL (a
 * CareSens glucose meter holding a reading of MG_DL taken now comes near and advertises), scale:WEIGHT,FAT,MUSCLE (an
 * InBody H20 scale comes near; the user stands on it), icomon:V1,...,V11 (an iriver SB-E103B scale comes near; the user
 * stands on it), bp:SYS/DIA (an InBody BP170B blood-pressure meter comes near; the user measures), video:ID=MS (the
 * platform's player has loaded the video of the VideoView with that id name, MS long), scan:TEXT (the camera of the
 * barcode scanner on the screen sees a QR code holding TEXT), treadmill:NAME (a treadmill's sensor of that name comes
 * near and advertises), treadmill-reading:DISTANCE,SPEED,AVERAGE (it reads the belt), app-notification:PACKAGE;title=T;text=X
 * (another app posts a notification, handed to the program's allowed notification listeners), mms:FROM=TEXT / rcs:FROM=TEXT
 * (an MMS or an RCS chat message arrives: the messaging app stores it and tells the programs). After each step it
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
    /** The app outside the program that was started last for a result: who asked, its intent and request code. */
    private var outside: Triple<Entry, Intent, Int>? = null
    /** The band near the phone (band: step). */
    var band: BleDevice? = null
    /** The treadmill's sensor near the phone (treadmill: step). */
    var treadmill: TreadmillSensor? = null
    /** The BLE health meter near the phone (glucose:, scale:, icomon:, bp: steps). */
    var meter: BleDevice? = null
    /** The page's JavaScript dialog waiting for its answer (Robolectric's JsResult records a cancel without reporting it). */
    private var jsDialog: Pair<String, JsResult>? = null
    private val app = RuntimeEnvironment.getApplication()
    private var stepNo = 0
    /** The notifications already printed (each post: the notification and its time); the number of toasts printed. */
    private val notificationsSeen = HashSet<Pair<android.app.Notification, Long>>()
    private var toastsSeen = 0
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
        // The phone is on no Wi-Fi network the program knows until it joins one (wifi:).
        ShadowWifi.joined = null
        // What the system shows of the devices near (the band's pairing prompt) is printed with the rest.
        BleDevice.output = ::line
        // The display shows a frame each 16 ms as time passes (its vsync), as a phone's does. Robolectric otherwise runs
        // the next frame at once, moving its clock on, so an animation that never ends (the class player's heartbeat)
        // kept the looper busy for ever.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // The animation clock starts with the test's clock: the main thread's last reported animation time outlived the
        // earlier test, whose clock had run further, and a frame's animation time stood still until this clock passed it
        // (pagers and lists did not scroll).
        (android.view.animation.AnimationUtils::class.java.getDeclaredField("sAnimationState").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()
        // The device's motion sensor (sensor: steps send its readings).
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // The phone has Bluetooth LE (off until a bluetooth: step turns it on).
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // The paired watch is away until a watch:on step.
        WatchPeer.nearby = false
        // The device's id (Settings.Secure.ANDROID_ID), which every device has and Robolectric leaves unset.
        if (Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) == null)
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "3f8a2c41d95e7b06")
        // The phone has the platform's Health Connect service (ShadowHealthConnect: the records health: steps write).
        ShadowHealthConnect.install()
        // The phone has a step counter (the sensor: step reports it).
        if (stepCounter() == null) shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        // A service that the program binds runs for real and its client gets its name and binder, as on the platform.
        System.setProperty("robolectric.bindRealServices", "true")
        // A spinner reports its selection after layout, with the selected view, as on the platform.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // An activity's context is an activity context, tied to the display, as on the platform (Activity.getDisplay).
        System.setProperty("robolectric.createActivityContexts", "true")
        // Android's HTTP stack sends an address's non-ASCII characters and spaces percent-encoded (UTF-8); the JVM's does not.
        if (System.getProperty("shp.host.httpEncodes") == null) {
            System.setProperty("shp.host.httpEncodes", "true")
            val jvm = URL("http://127.0.0.1/")
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "http") null else object : URLStreamHandler() {
                    override fun openConnection(u: URL): URLConnection = URL(jvm, encoded(u.toExternalForm())).openConnection()
                    override fun openConnection(u: URL, p: Proxy): URLConnection = URL(jvm, encoded(u.toExternalForm())).openConnection(p)
                }
            }
        }
        // What the platform does at process start: the manifest's content providers (library initializers).
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // The device's shared storage: one tree with its standard folders, as a phone's (pictures the program saves go there).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs()
        // The device's media store, with the pictures that picture: steps put in its gallery.
        Gallery.PICTURES.clear()
        Robolectric.buildContentProvider(Gallery::class.java).create(MediaStore.AUTHORITY)
        // The phone's back camera (a barcode scanner's preview opens it).
        ShadowCamera.addCameraInfo(0, android.hardware.Camera.CameraInfo().apply { facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK })
        // The messaging app's stores: MMS (Telephony's "mms") and RCS chats ("im").
        Messages.MMS.clear()
        Messages.CHATS.clear()
        Robolectric.buildContentProvider(Messages::class.java).create("mms")
        Robolectric.buildContentProvider(Messages::class.java).create("im")
    }

    /**
     * scan:TEXT: the camera of the barcode scanner on the screen (zxing's BarcodeView, in its CaptureActivity or in the
     * program's own layout) sees a QR code holding TEXT: its decoder thread hands the decoded result to the view, as
     * it does for a camera frame, and the view gives it to the program's callback if it is decoding.
     */
    private fun scan(text: String) {
        val view = roots().firstNotNullOfOrNull { root -> views(root).firstOrNull { it is BarcodeView && it.isShown } } as BarcodeView?
            ?: error("no barcode scanner on the screen")
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(view) as android.os.Handler
        val result = BarcodeResult(com.google.zxing.Result(text, text.toByteArray(), arrayOf(), com.google.zxing.BarcodeFormat.QR_CODE), null)
        android.os.Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget()
    }

    /** Starts the manifest's launcher activity as the launcher would. */
    fun launch() {
        line("== step ${++stepNo}: launch")
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).firstOrNull()
            ?: error("no launcher activity in the manifest")
        start(main.setClassName(app.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1)
        settle(1000)
        print()
    }

    /** The program's process ends (as when the system kills it): its activities and services go, with no results. */
    fun close() {
        stack.toList().asReversed().forEach { destroy(it) }
        // The process ends: services it both started and bound end with it.
        startedBound.keys.toList().forEach { unstartBound(it) }
        services.values.forEach { ended.add(it.get()); runCatching { it.destroy() } }
        services.clear()
        endBindings()
        // The process's image loader (Glide, one for the process) goes with it: a new process starts with empty caches.
        com.bumptech.glide.Glide.tearDown()
    }

    fun run(steps: List<String>) = steps.filter { it.isNotBlank() }.forEach { step(it.trim()) }

    fun step(step: String) {
        // The step's header comes first: what the step prints while it runs follows it.
        line("== step ${++stepNo}: $step")
        val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        when (verb) {
            "tap" -> tap(shown(arg))
            "type" -> arg.split("=", limit = 2).let { (id, text) -> (find(id) as EditText).takeIf { reachable(it) }?.apply { requestFocus() }?.setText(text) }
            "scroll" -> shown(arg).let { it.scrollBy(0, it.height * 2 / 3) }
            "ime" -> (find(arg) as EditText).let { it.onEditorAction(it.imeOptions and EditorInfo.IME_MASK_ACTION) }
            "back" -> topDialog()?.onBackPressed() ?: current?.onBackPressed()
            "home" -> stack.lastOrNull()?.takeUnless { stopped(it) }?.controller?.pause()?.stop()
            "wait" -> settle(arg.toLong())
            "video" -> video(arg)
            "grant", "deny" -> answerPermissions(verb == "grant")
            "intent" -> deliver(arg)
            "broadcast" -> app.sendBroadcast(intentOf(arg))
            "message" -> message(arg)
            "sms" -> arg.split("=", limit = 2).let { (from, text) -> app.sendBroadcast(sms(from, text)) }
            "browser" -> browser(arg)
            "web" -> web(arg)
            "bridge" -> bridge(arg)
            "sensor" -> sensor(arg)
            "gallery" -> gallery(arg)
            "camera" -> camera(arg)
            "alarm" -> alarm(arg)
            "notification" -> tapNotification(arg)
            "push" -> push(arg)
            "push-token" -> pushService().onNewToken(arg)
            "reboot" -> reboot()
            "done" -> (find(arg) as EditText).onEditorAction(EditorInfo.IME_ACTION_DONE)
            "seek" -> arg.split("=", limit = 2).let { (id, n) -> (find(id) as SeekBar).progress = n.toInt() }
            "picture" -> picture(File(arg))
            "swipe" -> swipe(shown(arg))
            "slide" -> arg.split("=", limit = 2).let { (key, end) -> slide(shown(key), end == "left") }
            "drag" -> arg.split("=", limit = 2).let { (key, rows) ->
                drag(shown(key.substringBefore("#")) as ViewGroup, key.substringAfter("#", "1").toInt(), rows.toInt())
            }
            "pull" -> pull(shown(arg))
            "touch" -> arg.split("=", limit = 2).let { (key, at) -> at.split(",").let { (fx, fy) -> touch(shown(key), fx.toFloat(), fy.toFloat()) } }
            "location" -> location(arg)
            "allow" -> allow(arg)
            "wifi" -> wifi(arg)
            "bluetooth" -> bluetooth(arg == "on")
            "watch" -> WatchPeer.nearby = arg == "on"
            "band" -> arg.split(";").let { parts ->
                band = BleDevice.band(parts[0], parts.drop(1).associate { it.substringBefore("=") to it.substringAfter("=") }).also { it.advertise() }
            }
            "pair" -> (band ?: error("no band near")).pair(arg)
            "glucose" -> meter = BleDevice.glucose(arg.toInt()).also { it.advertise() }
            "scale" -> meter = arg.split(",").map { it.toDouble() }.let { (w, f, m) -> BleDevice.scale(w, f, m) }.also { it.advertise() }
            "icomon" -> meter = BleDevice.icomon(arg.split(",").map { it.toDouble() }).also { it.advertise() }
            "bp" -> meter = arg.split("/").let { (sys, dia) -> BleDevice.bloodPressure(sys.toInt(), dia.toInt()) }.also { it.advertise() }
            "scan" -> scan(arg)
            "treadmill" -> treadmill = TreadmillSensor(arg).also { it.device.advertise() }
            "treadmill-reading" -> arg.split(",").map { it.trim().toDouble() }.let { (d, s, a) -> treadmill!!.reading(d, s, a) }
            "health" -> ShadowHealthConnect.write(arg)
            "app-notification" -> appNotification(arg)
            "mms" -> arg.split("=", limit = 2).let { (from, text) -> Messages.MMS.add(from to text) }
                .also { mms() }
            "rcs" -> arg.split("=", limit = 2).let { (from, text) -> Messages.CHATS.add(from to text) }
                .also { app.sendBroadcast(Intent("com.samsung.rcs.framework.instantmessaging.action.RECEIVE_NEW_MESSAGE")) }
            else -> error("unknown step '$step'")
        }
        // The display draws the step's frame at once, as a phone's does at its next vsync: an animated drawable (a
        // checkbox's check) starts its animation at the first frame drawn after its change, so it runs while time passes.
        screenshot(null)
        settle(if (verb == "wait") 0 else 500)
        jsDialog?.takeIf { shadowOf(it.second).wasCancelled() }?.let { jsDialog = null; line("(page: ${it.first} answered cancel)") }
        print()
    }

    /** Lets [ms] of time pass: the main looper, the program's threads, and the activity manager's part. */
    fun settle(ms: Long) {
        // Both clocks pass ms alike: the real one for the program's threads (network), the main looper's for its timers,
        // which follows the real one as it passes; while a request of the program is in flight it stands, as a person
        // waits while the spinner turns, until the request is answered and its result handed to the main thread (up to 30 s).
        val until = System.currentTimeMillis() + ms + 30_000
        val uptimeStart = SystemClock.uptimeMillis()
        var last = System.currentTimeMillis()
        var passed = 0L
        while (true) {
            val now = System.currentTimeMillis()
            val asked = now < until && requesting()
            if (!asked) passed = minOf(ms, passed + now - last)
            last = now
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(0, uptimeStart + passed - SystemClock.uptimeMillis())))
            manageActivities()
            if (passed >= ms && !asked && !(now < until && requesting())) break
            Thread.sleep(if (asked) 5 else 20)
        }
        ended.clear()
    }

    /**
     * A request of the program in flight: a thread of a pool (BackgroundTask starts one for each request) runs a
     * BackgroundTask's work (the request to the server, then it posts the result to the main thread), or has not taken its
     * task up yet. Only a working thread's stack is read (an idle one waits in its pool), as reading each costs.
     */
    private fun requesting(): Boolean {
        var group = Thread.currentThread().threadGroup
        while (group.parent != null) group = group.parent
        val threads = arrayOfNulls<Thread>(group.activeCount() + 16).let { it.copyOf(group.enumerate(it)) }
        return threads.any { t ->
            t!!.name.startsWith("pool-") && (t.state == Thread.State.RUNNABLE || t.state == Thread.State.BLOCKED) && t.stackTrace.let { frames ->
                frames.any { it.className == care.shp.library.task.RunnableTask::class.java.name } ||
                    frames.none { it.methodName == "getTask" } && frames.all { it.className.startsWith("java.") || it.className.startsWith("jdk.") }
            }
        }
    }

    private fun manageActivities() {
        waiting.toList().also { waiting.clear() }.forEach { startService(it) }
        while (true) {
            val startedService = shadowOf(app).nextStartedService
            if (startedService != null) {
                startService(startedService)
                continue
            }
            val stoppedService = shadowOf(app).nextStoppedService
            if (stoppedService != null) {
                stoppedService.component?.className?.let { unstartBound(it); services.remove(it) }?.let { ended.add(it.get()); runCatching { it.destroy() } }
                continue
            }
            // A bound service that was started and stopped itself runs on only while bound.
            startedBound.keys.filter { boundService(it)?.let { s -> shadowOf(s).isStoppedBySelf } ?: true }.forEach { unstartBound(it) }
            // In the order started (Robolectric hands back the newest first): the last one started is on top.
            starts.addAll(generateSequence { shadowOf(app).nextStartedActivityForResult }.toList().asReversed())
            val fromApp = starts.removeFirstOrNull()
            val fromActivity = if (fromApp != null) null else
                stack.asReversed().firstNotNullOfOrNull { e -> shadowOf(e.activity).nextStartedActivityForResult?.let { e to it } }
            val started = fromApp ?: fromActivity?.second
            if (started != null) {
                val asker = fromActivity?.first ?: stack.lastOrNull()
                if (started.intent.action == ACTION_REQUEST_PERMISSIONS && asker != null) askPermissions(asker, started)
                else if (started.intent.action in PICTURE_ACTIONS && asker != null) {
                    outside = Triple(asker, started.intent, started.requestCode)
                    line("(outside the program: ${started.intent.action}, waiting for a picture)")
                }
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
        // The services running (ActivityManager.getRunningServices): started ones and bound ones.
        val running = (services.keys + boundServiceNames()).distinct().map { name ->
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app.packageName, name); started = true }
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(running)
        alarmManagers()
    }

    /** The activities the program started that the host has yet to start, the first started first. */
    private val starts = ArrayDeque<ShadowActivity.IntentForResult>()

    private fun start(intent: Intent, requestCode: Int) {
        val name = intent.component?.className
        val cls = name?.let { runCatching { Class.forName(it) }.getOrNull() }
        if (cls == null || !Activity::class.java.isAssignableFrom(cls)) {
            line("(outside the program: ${intent.action ?: ""} ${intent.dataString ?: name ?: ""})")
            if (intent.data?.scheme?.startsWith("http") == true) browserPage = intent.data
            // An app outside (gallery, camera) asked for a result: its answer comes from a step (gallery:, camera:).
            if (requestCode >= 0) stack.lastOrNull()?.let {
                outside = Triple(it, intent, requestCode)
                // The system's prompt to turn Bluetooth on is a dialog over the activity: paused until bluetooth: answers.
                if (intent.action == BluetoothAdapter.ACTION_REQUEST_ENABLE && !it.activity.isFinishing) it.controller.pause()
            }
            return
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.toList().asReversed().forEach { destroy(it) }
        } else if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && stack.any { it.activity.javaClass == cls }) {
            val covered = stack.last().activity.javaClass != cls
            while (stack.last().activity.javaClass != cls) destroy(stack.last())
            stack.last().controller.newIntent(intent)
            // Back in front, as on the platform: an activity stopped under the ones above starts and resumes again,
            // unless the new intent finished it (e.g. Facebook's custom tab, which takes the browser's answer so).
            if (covered && !stack.last().activity.isFinishing) stack.last().controller.restart().start().resume()
            return
        }
        val below = stack.lastOrNull()?.takeUnless { stopped(it) }?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(cls as Class<Activity>, intent)
        // Started for a result: it knows its caller (Activity.getCallingActivity), as on the platform.
        if (requestCode >= 0) stack.lastOrNull()?.let { shadowOf(controller.get()).setCallingActivity(it.activity.componentName) }
        // Only the task's first activity is its root (Activity.isTaskRoot).
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty())
        stack.add(Entry(controller, requestCode, intent))
        controller.setup()
        // As the platform: the one below stops once the new one shows, unless its window is translucent (it stays visible, paused).
        if (!translucent(controller.get())) below?.stop()
    }

    private fun translucent(a: Activity) = a.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).getBoolean(0, false)

    private fun finish(entry: Entry) {
        val index = stack.indexOf(entry)
        val parent = stack.getOrNull(index - 1)
        if (parent != null && entry.requestCode >= 0) {
            val child = shadowOf(entry.activity)
            shadowOf(parent.activity).receiveResult(entry.intent, child.resultCode, child.resultIntent)
        }
        destroy(entry)
        if (index == stack.size && parent != null && !parent.activity.isFinishing) {
            if (translucent(entry.activity)) parent.controller.resume() else parent.controller.restart().start().resume()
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

    /** The program's web view on the screen. */
    private fun webView(): WebView = roots().firstNotNullOfOrNull { root -> views(root).firstOrNull { it is WebView && it.isShown } }
        as WebView? ?: error("no web view on the screen")
    /**
     * web:load | web:alert=TEXT | web:confirm=TEXT | web:sslerror=N: the web engine's part for the web view on the screen.
     * load: fetches the page the program loaded last, with the headers it gave, from its server, and tells the program's
     * clients that the page started, its title and that it finished. alert / confirm: the page's script shows a
     * JavaScript dialog (the program's chrome client shows it; the answer is printed). sslerror: the page's certificate
     * fails with android.net.http.SslError's code N (the program's client decides; proceed or cancel is printed).
     */
    private fun web(arg: String) {
        val view = webView()
        val shadow = shadowOf(view)
        val client = shadow.webViewClient ?: WebViewClient()
        val chrome = shadow.webChromeClient ?: WebChromeClient()
        val url = shadow.lastLoadedUrl ?: error("the web view has loaded nothing")
        val (what, value) = arg.split("=", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        when (what) {
            "load" -> {
                val conn = URL(url).openConnection() as HttpURLConnection
                shadow.lastAdditionalHttpHeaders?.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                val status = conn.responseCode
                val html = (if (status < 400) conn.inputStream else conn.errorStream)?.reader()?.readText() ?: ""
                val title = Regex("<title>(.*?)</title>", RegexOption.DOT_MATCHES_ALL).find(html)?.groupValues?.get(1) ?: url
                val body = html.substringAfter("<body>").replace(Regex("<script.*?</script>|<[^>]*>", RegexOption.DOT_MATCHES_ALL), " ")
                line("(page $url -> $status: ${body.replace(Regex("\\s+"), " ").trim()})")
                client.onPageStarted(view, url, null)
                chrome.onReceivedTitle(view, title)
                client.onPageFinished(view, url)
            }
            "alert", "confirm" -> {
                val result = JsResult { jsDialog = null; line("(page: $what answered OK)") }
                jsDialog = what to result
                val shown = if (what == "alert") chrome.onJsAlert(view, url, value, result) else chrome.onJsConfirm(view, url, value, result)
                if (!shown) line("(page: the web view's own $what dialog)")
            }
            "sslerror" -> {
                val handler = object : SslErrorHandler() {
                    override fun proceed() = line("(page: loading goes on despite the certificate)")
                    override fun cancel() = line("(page: loading cancelled)")
                }
                client.onReceivedSslError(view, handler, SslError(value.toInt(), null as android.net.http.SslCertificate?, url))
            }
            else -> error("unknown web step '$arg'")
        }
    }

    /**
     * bridge:METHOD[;ARG...]: the page's script calls window.AndroidInterface.METHOD(ARG, ...) of the web view on the
     * screen, on the engine's bridge thread as a page does. Arguments take the method's parameter types; null is null.
     */
    private fun bridge(arg: String) {
        val parts = arg.split(";")
        val target = shadowOf(webView()).getJavascriptInterface("AndroidInterface") ?: error("the page has no AndroidInterface")
        val method = target.javaClass.methods.firstOrNull {
            it.name == parts[0] && it.parameterCount == parts.size - 1 && it.isAnnotationPresent(JavascriptInterface::class.java)
        } ?: error("AndroidInterface has no ${parts[0]} with ${parts.size - 1} arguments")
        val args = method.parameterTypes.mapIndexed { i, type ->
            val v = parts[i + 1]
            when {
                v == "null" -> null
                type == Int::class.javaPrimitiveType -> v.toInt()
                type == Boolean::class.javaPrimitiveType -> v.toBoolean()
                else -> v
            }
        }
        method.isAccessible = true
        var failure: Throwable? = null
        Thread({
            try { method.invoke(target, *args.toTypedArray()) } catch (e: InvocationTargetException) { failure = e.targetException }
        }, "JavaBridge").apply { start(); join() }
        failure?.let { throw it }
    }

    /**
     * sensor:TYPE=V1,V2,...[;V1,V2,...]: the device's sensor of that type (Sensor.TYPE_ name, e.g. accelerometer) reads
     * these values; readings after a ';' follow one another 20 ms apart, as a sensor streams them (e.g. a shake).
     */
    private fun sensor(arg: String) {
        val (type, readings) = arg.split("=", limit = 2)
        val manager = app.getSystemService(SensorManager::class.java)
        val sensor = manager.getDefaultSensor(Sensor::class.java.getField("TYPE_" + type.uppercase()).getInt(null))
            ?: error("the device has no $type sensor")
        readings.split(";").forEachIndexed { i, values ->
            if (i > 0) {
                // The time passes on both clocks: the program may time readings by either (System.currentTimeMillis).
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            }
            val event = SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(SystemClock.elapsedRealtimeNanos())
                .setValues(values.split(",").map { it.trim().toFloat() }.toFloatArray())
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build()
            shadowOf(manager).sendSensorEventToListeners(event, sensor)
        }
    }

    /** gallery:FILE: the gallery (or another picker) the program opened for a result gives back the picture FILE. */
    private fun gallery(arg: String) {
        val (entry, intent, requestCode) = outside ?: error("no picker was opened for a result")
        outside = null
        val picture = File(arg).absoluteFile.also { require(it.isFile) { "no picture $it" } }
        shadowOf(entry.activity).receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        line("(picked ${picture.name} for request $requestCode)")
    }

    /**
     * camera[:COLOR]: the camera app the program opened takes a picture (a 640x480 JPEG of one colour, default
     * gray), writes it where the program asked (EXTRA_OUTPUT) and returns RESULT_OK, as a camera app does.
     */
    private fun camera(arg: String) {
        val (entry, intent) = outside?.takeIf { it.second.action == MediaStore.ACTION_IMAGE_CAPTURE } ?: error("no camera app is open")
        outside = null
        @Suppress("DEPRECATION")
        val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) ?: error("the program asked for no file")
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(if (arg.isBlank()) Color.GRAY else Color.parseColor(arg))
        app.contentResolver.openOutputStream(output)!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(entry.activity).receiveResult(intent, Activity.RESULT_OK, Intent())
    }

    /**
     * picture:FILE: the camera app or the picture picker the program opened answers with the file, as Android's do:
     * the camera writes it where EXTRA_OUTPUT points and returns OK; a picker returns OK with a content address of a copy.
     * With neither open, the file goes into the device's gallery (the media store the program's own picker reads).
     */
    private fun picture(file: File) {
        val (entry, asked) = outside ?: run {
            // No camera or picker waits: the picture is one the user took earlier, in the device's gallery.
            Gallery.PICTURES.add(File(app.cacheDir, "gallery-" + Gallery.PICTURES.size + "-" + file.name).apply { writeBytes(file.readBytes()) })
            line("(the gallery holds ${file.name})")
            return
        }
        outside = null
        val data = Intent()
        @Suppress("DEPRECATION")
        val output = asked.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        if (asked.action == MediaStore.ACTION_IMAGE_CAPTURE) {
            app.contentResolver.openOutputStream(output ?: error("the camera was given no EXTRA_OUTPUT"))!!.use { it.write(file.readBytes()) }
        } else {
            val copy = File(app.cacheDir, "picked-" + file.name).apply { writeBytes(file.readBytes()) }
            data.data = Uri.fromFile(copy)
        }
        shadowOf(entry.activity).receiveResult(asked, Activity.RESULT_OK, data)
    }

    /** location:LAT,LON[,ACCURACY]: the device's GPS fixes the position; the platform's LocationManager hands it on. */
    /** video:ID=MS: the platform's player has prepared the video the program gave the VideoView (MS long) and says so; it plays to its end. */
    private fun video(arg: String) {
        val (id, ms) = arg.split("=", limit = 2)
        val view = shadowOf(find(id) as android.widget.VideoView)
        val source = view.videoPath ?: view.videoURIString
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), ShadowMediaPlayer.MediaInfo(ms.toInt(), 0))
        val player = android.media.MediaPlayer()
        player.setDataSource(source)
        player.prepare()
        // The player plays at the speed of the time that passes; at the end it tells the VideoView, which tells the
        // program's completion listener, as Android's VideoView does.
        player.setOnCompletionListener { view.onCompletionListener?.onCompletion(it) }
        view.setDuration(ms.toInt())
        view.onPreparedListener?.onPrepared(player)
    }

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
        // Notification access (Settings > Notifications > Device & app notifications): the program's listeners.
        if (arg == "NOTIFICATION_LISTENER") Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            notificationListeners().joinToString(":") { ComponentName(app.packageName, it).flattenToString() })
        else shadowOf(app).grantPermissions(if (arg.contains('.')) arg else "android.permission.$arg")
        stack.lastOrNull()?.controller?.pause()?.resume()
    }

    /** wifi:SSID: in the system's Wi-Fi settings or panel (which the program opened) the user joins the Wi-Fi network SSID
     *  and comes back to the program. */
    private fun wifi(ssid: String) {
        ShadowWifi.joined = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) }
        stack.lastOrNull()?.controller?.pause()?.resume()
    }

    /** The system's WAP push of an MMS, to the receivers of its action (Robolectric keeps a manifest receiver's actions, not its data type). */
    private fun mms() {
        val push = Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
        shadowOf(app).getReceiversForIntent(push).forEach { it.onReceive(app, Intent(push).setType("application/vnd.wap.mms-message")) }
    }

    private fun notificationListeners() = app.packageManager.queryIntentServices(
        Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.packageName), 0).map { it.serviceInfo.name }

    /** app-notification:PACKAGE;title=T;text=X: another app posts a notification; the system hands it to the program's
     *  notification listeners that have notification access (allow:NOTIFICATION_LISTENER). */
    private fun appNotification(arg: String) {
        val extras = intentOf(arg).extras ?: Bundle()
        val posted = android.app.Notification.Builder(app, "app").setContentTitle(extras.getString("title"))
            .setContentText(extras.getString("text")).build()
        val pkg = arg.substringBefore(";")
        val sbn = StatusBarNotification(pkg, pkg, 1, null, 0, 0, posted, android.os.Process.myUserHandle(), null, System.currentTimeMillis())
        val allowed = Settings.Secure.getString(app.contentResolver, "enabled_notification_listeners") ?: ""
        notificationListeners().filter { ComponentName(app.packageName, it).flattenToString() in allowed }.forEach { name ->
            val controller = services[name] ?: @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name) as Class<Service>).create().also { services[name] = it }
            (controller.get() as NotificationListenerService).onNotificationPosted(sbn)
        }
    }

    /** bluetooth:on|off: the user turns Bluetooth on or off; the system's prompt the program opened to turn it on answers so. */
    private fun bluetooth(on: Boolean) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
        val (entry, intent) = outside?.takeIf { it.second.action == BluetoothAdapter.ACTION_REQUEST_ENABLE } ?: return
        outside = null
        shadowOf(entry.activity).receiveResult(intent, if (on) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent())
        if (!entry.activity.isFinishing) entry.controller.resume()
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
        // The package's own record of its granted permissions (PackageInfo.requestedPermissionsFlags), which Health Connect reads.
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        p.permissions.filter { it in requested }.forEach {
            if (grant) app.packageManager.grantRuntimePermission(app.packageName, it, android.os.Process.myUserHandle())
            else app.packageManager.revokeRuntimePermission(app.packageName, it, android.os.Process.myUserHandle())
        }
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
            BroadcastReceiver::class.java.isAssignableFrom(cls) -> (cls.getDeclaredConstructor().newInstance() as BroadcastReceiver).let {
                // As the platform delivers it: with its broadcast's pending result, finished when onReceive returns unless the
                // receiver took it (goAsync) to finish later.
                it.setPendingResult(ShadowBroadcastPendingResult::class.java.getDeclaredMethod("create", Int::class.javaPrimitiveType,
                    String::class.java, Bundle::class.java, Boolean::class.javaPrimitiveType).apply { isAccessible = true }
                    .invoke(null, 0, null, null, false) as BroadcastReceiver.PendingResult)
                shadowOf(it).onReceive(app, intent, AtomicBoolean())
            }
            else -> error("$cls is no activity, service or receiver")
        }
    }

    /** A started service: created once, then each start is an onStartCommand of the running one. */
    private fun startService(intent: Intent): Service? {
        val name = intent.component?.className ?: return null
        val cls = runCatching { Class.forName(name) }.getOrNull() ?: return null
        // Robolectric lists a bind among the started services too; a bound service already runs (created on bind).
        boundRecord(name)?.let { record ->
            // A binding whose service is not created yet waits for it, and so does a start that comes with it.
            val service = field(record, "service") as Service? ?: return null.also { waiting.add(intent) }
            @Suppress("UNCHECKED_CAST") val connections = field(record, "connections") as MutableSet<ServiceConnection>
            bindsSeen.retainAll(connections)
            connections.firstOrNull { it !in bindsSeen && it != startedBound[name] }?.let { bindsSeen.add(it); return service }
            // Started as well: it runs until it is stopped, not only while bound (the platform's rule; Robolectric
            // would destroy it on the last unbind, so the start holds a place among its connections).
            if (name !in startedBound) startedBound[name] = object : ServiceConnection {
                override fun onServiceConnected(n: ComponentName?, b: IBinder?) {}
                override fun onServiceDisconnected(n: ComponentName?) {}
            }.also { connections.add(it) }
            service.onStartCommand(intent, 0, 1)
            return service
        }
        val running = services[name]
        val controller = running ?: @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(cls as Class<Service>, intent).create().also { services[name] = it }
        if (running == null) line("(service started: $name)")
        controller.withIntent(intent).startCommand(0, 1)
        return controller.get()
    }

    /** The binds already matched with their entry among the started services; the starts that bound services hold. */
    private val bindsSeen = HashSet<ServiceConnection>()
    private val startedBound = HashMap<String, ServiceConnection>()
    /** The starts and binds whose bound service is not created yet. */
    private val waiting = ArrayList<Intent>()

    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    /** Robolectric's record of a service that the program bound (robolectric.bindRealServices), if any. */
    private fun boundRecords(): MutableMap<*, *> {
        val shadow = Shadow.extract<ShadowInstrumentation>(ShadowInstrumentation.getInstrumentation())
        return field(field(shadow, "realBoundServices")!!, "records") as MutableMap<*, *>
    }

    private fun boundRecord(name: String): Any? = runCatching {
        boundRecords().entries.firstOrNull { (it.key as ComponentName).className == name }?.value
    }.getOrNull()

    /** The running instance of a service that the program bound, if any. */
    private fun boundService(name: String): Service? = boundRecord(name)?.let { field(it, "service") as Service? }

    /** A bound service's start ends (stopped): with no binds left it is destroyed, as the platform does. */
    private fun unstartBound(name: String) {
        val start = startedBound.remove(name) ?: return
        val record = boundRecord(name) ?: return
        val connections = field(record, "connections") as MutableSet<*>
        connections.remove(start)
        if (connections.isEmpty()) {
            ended.add(field(record, "service") as Service)
            boundRecords().values.remove(record)
            record.javaClass.getDeclaredMethod("unbindAndDestroy").apply { isAccessible = true }.invoke(record)
        }
    }

    /** The process ends: every binding goes with it, its services end (GroundActivity unbinds only once connected). */
    private fun endBindings() = runCatching {
        val real = field(Shadow.extract<ShadowInstrumentation>(ShadowInstrumentation.getInstrumentation()), "realBoundServices")!!
        val records = boundRecords().values.filterNotNull()
        boundRecords().clear()
        (field(real, "recordsByConnection") as MutableMap<*, *>).clear()
        bindsSeen.clear()
        waiting.clear()
        records.filter { field(it, "service") != null }.forEach { r ->
            ended.add(field(r, "service") as Service)
            runCatching { r.javaClass.getDeclaredMethod("unbindAndDestroy").apply { isAccessible = true }.invoke(r) }
        }
    }

    /** The names of the services the program has bound and that run (robolectric.bindRealServices). */
    private fun boundServiceNames(): List<String> = runCatching {
        val shadow = Shadow.extract<ShadowInstrumentation>(ShadowInstrumentation.getInstrumentation())
        val real = ShadowInstrumentation::class.java.getDeclaredField("realBoundServices").apply { isAccessible = true }.get(shadow)
        val records = real.javaClass.getDeclaredField("records").apply { isAccessible = true }.get(real) as Map<*, *>
        records.keys.map { (it as ComponentName).className }
    }.getOrDefault(emptyList())

    private fun stepCounter(): Sensor? = app.getSystemService(SensorManager::class.java).getDefaultSensor(Sensor.TYPE_STEP_COUNTER)

    /** reboot: the phone restarts: the program's process ends, the alarms set are gone, BOOT_COMPLETED is sent. */
    private fun reboot() {
        close()
        alarmManagers().forEach { m -> shadowOf(m).scheduledAlarms.mapNotNull { it.operation }.forEach { m.cancel(it) } }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
    }

    /** The alarm service: under Robolectric each context has its own; the alarms set through any of them stay set. */
    private val alarmServices = LinkedHashSet<AlarmManager>()

    fun alarmManagers(): List<AlarmManager> {
        (listOf(app) + stack.map { it.activity } + services.values.map { it.get() })
            .forEach { alarmServices.add(it.getSystemService(AlarmManager::class.java)) }
        return alarmServices.toList()
    }

    /** alarm:ACTION: the alarm set for a PendingIntent with that action comes due; the platform sends it. */
    private fun alarm(action: String) {
        val (manager, due) = alarmManagers().firstNotNullOfOrNull { m ->
            shadowOf(m).scheduledAlarms.firstOrNull { it.operation != null && shadowOf(it.operation).savedIntent.action == action }?.let { m to it }
        } ?: error("no alarm is set for $action")
        shadowOf(manager).fireAlarm(due)
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun notificationText(n: android.app.Notification) = listOfNotNull(
        n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE), n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT),
        n.extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT)).joinToString(" / ").ifEmpty {
        // A notification with only a view of its own (the step counter's): the texts that view shows.
        @Suppress("DEPRECATION") (n.contentView ?: n.bigContentView)?.let { views(it.apply(app, android.widget.FrameLayout(app))) }.orEmpty()
            .filter { it is TextView && it.visibility == View.VISIBLE && it.text.isNotBlank() }.joinToString(" / ") { (it as TextView).text }
    }

    /** An activity the home key sent to the background (stopped): the next activity started starts over it. */
    private fun stopped(e: Entry) = (e.activity as? LifecycleOwner)?.lifecycle?.currentState == Lifecycle.State.CREATED

    /** notification:TEXT: the user taps the posted notification whose title or text holds TEXT (its content intent). */
    private fun tapNotification(text: String) {
        val n = notifications().lastOrNull { notificationText(it).contains(text) } ?: error("no notification shows '$text'")
        n.contentIntent.send()
    }

    /** The program's Firebase messaging service (its MESSAGING_EVENT filter), running. */
    private fun pushService(): FirebaseMessagingService {
        val filter = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(filter, 0).firstOrNull()?.serviceInfo?.name
            ?: error("no service of the program receives Firebase messages")
        val controller = services[name] ?: @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(name) as Class<Service>, filter).create().also { services[name] = it }
        return controller.get() as FirebaseMessagingService
    }

    /** push:KEY=VALUE[;...]: a Firebase message with that data arrives, handed to the service as Firebase does. */
    private fun push(arg: String) {
        val message = RemoteMessage.Builder(app.packageName + "@fcm.googleapis.com")
        arg.split(";").filter { it.isNotBlank() }.map { it.split("=", limit = 2) }.forEach { (k, v) -> message.addData(k, v) }
        pushService().onMessageReceived(message.build())
    }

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
    private fun tap(touched: View) {
        if (!reachable(touched)) return
        // The touch goes to the innermost view under the finger that handles clicks, as the platform dispatches it.
        var v = touched
        while (!v.isClickable && !v.hasOnClickListeners() && v.parent is View && v.parent !is AdapterView<*>) v = v.parent as View
        if (!v.isClickable && !v.hasOnClickListeners()) v = touched
        // A disabled view takes the touch and does nothing (View.onTouchEvent).
        if (!v.isEnabled && (v.isClickable || v.hasOnClickListeners())) return line("(${idName(v) ?: v.javaClass.simpleName} is disabled: the touch does nothing)")
        // A view that takes focus from a touch (a text field) takes it from the one focused before.
        if (v.isFocusable && v.isFocusableInTouchMode && !v.isFocused) v.requestFocus()
        var row = v
        while (row.parent is View && row.parent !is AdapterView<*>) row = row.parent as View
        val list = row.parent as? AdapterView<*>
        // A clickable view in a row (a switch) takes the touch itself; the row's item click is for the rest of the row.
        if (list == null || v.isClickable || v.hasOnClickListeners()) v.performClick()
        // A row that takes its own clicks (a calendar's day cell) gets the touch.
        else if (row.hasOnClickListeners()) row.performClick()
        else list.getPositionForView(row).let { list.performItemClick(row, it, list.getItemIdAtPosition(it)) }
    }

    /** A finger reaches a view only in the window's visible area: one below the screen or scrolled off it takes no touch
     *  (printed), nor one in the activity's window under a modal dialog, whose window takes every touch (printed). */
    private fun reachable(v: View): Boolean {
        val name = idName(v) ?: (v as? TextView)?.text ?: v.javaClass.simpleName
        val modal = topDialog()?.window?.attributes?.let { it.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL == 0 } == true
        if (modal && v.rootView == current?.window?.decorView) return false.also { line("($name is under the dialog: the touch does nothing)") }
        return v.getGlobalVisibleRect(android.graphics.Rect()).also { if (!it) line("($name is outside the screen: the touch does nothing)") }
    }

    /**
     * A finger drags up across the view's part on the screen (its list towards the end), then rests and lifts: a scroll,
     * no fling; the window hands the touch to the view under the finger (a drag on a page's card scrolls the page).
     */
    private fun swipe(v: View) {
        val down = SystemClock.uptimeMillis()
        val seen = android.graphics.Rect().also { v.getGlobalVisibleRect(it) }
        val x = seen.exactCenterX()
        val from = seen.top + seen.height() * 0.8f
        val to = seen.top + seen.height() * 0.2f
        fun touch(action: Int, at: Long, y: Float) =
            MotionEvent.obtain(down, down + at, action, x, y, 0).also { v.rootView.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 0, from)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, i * 50L, from + (to - from) * i / 10)
        touch(MotionEvent.ACTION_MOVE, 1000, to)
        touch(MotionEvent.ACTION_UP, 1000, to)
    }

    /**
     * slide:ID=left|right: a finger presses the middle of the view and drags sideways to its left or right end in
     * about 160 ms, then lifts (a slide-to-unlock knob): the window dispatches the touch to the view under the finger.
     */
    private fun slide(v: View, left: Boolean) {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val y = at[1] + v.height / 2f
        stroke(v, at[0] + v.width / 2f, y, if (left) at[0].toFloat() else at[0] + v.width - 1f, y)
    }

    /**
     * A finger on [v]'s window presses at (x0, y0), moves to (x1, y1) in ten steps, one a frame (16 ms apart, as a touch
     * screen reports them), and lifts: a swipe fast enough to fling a watch's pager (its minimum fling is 500 dp/s).
     */
    private fun stroke(v: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val down = SystemClock.uptimeMillis()
        windowTouch(v, down, MotionEvent.ACTION_DOWN, x0, y0)
        for (i in 1..10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            windowTouch(v, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        }
        windowTouch(v, down, MotionEvent.ACTION_UP, x1, y1)
    }

    /** One touch event of a finger that went down at [down], now, dispatched by [v]'s window. */
    private fun windowTouch(v: View, down: Long, action: Int, x: Float, y: Float) =
        MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0).also { v.rootView.dispatchTouchEvent(it); it.recycle() }

    /**
     * drag:LIST#N=ROWS: a finger presses the middle of the N-th row shown in the list and holds it (a long press), then
     * drags it ROWS rows and a half down (up if negative), a quarter row at a time, and lifts: the window hands the touch
     * to the list (its ItemTouchHelper), as on the platform.
     */
    private fun drag(list: ViewGroup, n: Int, rows: Int) {
        val row = list.getChildAt(n - 1) ?: error("the list shows no row $n")
        val at = IntArray(2).also { row.getLocationInWindow(it) }
        val x = at[0] + row.width / 2f
        val from = at[1] + row.height / 2f
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = windowTouch(list, down, action, x, y)
        touch(MotionEvent.ACTION_DOWN, from)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100L))
        for (i in 1..Math.abs(rows) * 4 + 2) {
            touch(MotionEvent.ACTION_MOVE, from + Integer.signum(rows) * row.height * i / 4f)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        touch(MotionEvent.ACTION_UP, from + Integer.signum(rows) * row.height * (Math.abs(rows) + 0.5f))
        // The row settles into its place (its animation) and is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * pull:ID_OR_TEXT: a finger presses the upper part of the view and drags down by half the screen's height in about
     * 160 ms, then lifts (pull to refresh): the window hands the touch to the view under the finger.
     */
    private fun pull(v: View) {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val from = at[1] + v.height / 4f
        stroke(v, x, from, x, from + v.rootView.height / 2f)
        animationsEnd(v.rootView, 800)
    }

    /**
     * Lets [ms] pass frame by frame; a view whose animation ended hears so (View.onAnimationEnd), as the platform's
     * drawing tells it (Robolectric runs a view's animation and clears it without telling the view: a refresh spinner).
     */
    private fun animationsEnd(root: View, ms: Long) {
        val end = View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }
        repeat((ms / 16).toInt()) {
            val animating = views(root).filter { it.animation != null }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            animating.filter { it.animation == null }.forEach { end.invoke(it) }
        }
    }

    /** touch:ID_OR_TEXT=FX,FY: a finger taps where the fractions FX, FY of the view's width and height lie; the window dispatches it. */
    private fun touch(v: View, fx: Float, fy: Float) {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            MotionEvent.obtain(down, down + 50, action, at[0] + v.width * fx, at[1] + v.height * fy, 0).also { v.rootView.dispatchTouchEvent(it); it.recycle() }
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

    /** The newest dialog still showing (a loading dialog shown and closed later does not hide an earlier one) over the activity
     *  on the screen: a dialog's window goes with its activity's, hidden while another activity is over it, gone once it ends. */
    private fun topDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && ownerOf(it).let { a -> a == null || a == current } }

    private fun ownerOf(dialog: Dialog): Activity? {
        var context: Context? = dialog.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        return context as? Activity
    }

    private fun roots(): List<View> =
        listOfNotNull(topDialog()?.window?.decorView) + popups() + listOfNotNull(current?.window?.decorView)

    /** Open popup windows (drop-down lists), the newest first. */
    private fun popups(): List<View> = windows().filter { it.javaClass.name == "android.widget.PopupWindow\$PopupDecorView" }.asReversed()

    /** The windows' views, in the order the window manager added them: the last on top. */
    private fun windows(): List<View> = runCatching {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        views.filterIsInstance<View>()
    }.getOrDefault(emptyList())

    /** A view by its id name or its text, in the top dialog first; KEY#N: the N-th of them (from 1), in the order printed. */
    fun find(key: String): View? {
        val (name, n) = Regex("(.+)#(\\d+)").matchEntire(key)?.destructured?.let { (k, n) -> k to n.toInt() } ?: (key to 1)
        return roots().asSequence().flatMap { views(it) }.filter { it.isShown && (idName(it) == name || (it as? TextView)?.text?.toString() == name) }
            .elementAtOrNull(n - 1)
    }

    /** The view [find] names, once it shows: as a person waits for it, up to 3 s (a slow network or a loaded machine). */
    private fun shown(key: String): View {
        repeat(30) { find(key)?.let { return it }; settle(100) }
        return find(key) ?: error("no view '$key' on the screen")
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun print() {
        line("activity: ${current?.javaClass?.name ?: "(none)"}")
        runCatching { shadowOf(webView()).lastLoadedUrl }.getOrNull()?.let { line("web view: $it") }
        topDialog()?.let { line("dialog: ${it.javaClass.name}") }
        shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications.sortedBy { it.postTime }
            .filter { notificationsSeen.add(it.notification to it.postTime) }.forEach { line("notification: ${notificationText(it.notification).replace("\n", " ")}") }
        shadowOf(app).shownToasts.drop(toastsSeen).forEach { line("toast: ${field(shadowOf(it), "text")}") }
        toastsSeen = shadowOf(app).shownToasts.size
        for (root in roots()) for (v in views(root)) {
            if (!v.isShown) continue
            // What the map engine shows: the camera, lines and markers the program gave the map.
            if (v is MapView) line("  [${idName(v) ?: ""}] map: ${ShadowMapView.drawn(v)}")
            val text = (v as? TextView)?.let { it.text?.toString()?.ifEmpty { it.hint?.toString() } }
            val id = idName(v)
            if (!text.isNullOrBlank() || (id != null && v !is ViewGroup)) {
                line("  [${id ?: ""}] ${v.javaClass.simpleName}${text?.let { " \"${it.replace("\n", " ")}\"" } ?: ""}")
            }
        }
        screenshot(File(out, "step-%02d.png".format(stepNo)))
    }

    private fun screenshot(file: File?) {
        val decor = current?.window?.decorView ?: return
        val w = decor.width.coerceAtLeast(1)
        val h = decor.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        // The activities under a translucent window show through it, down to the first opaque one.
        stack.drop(stack.indexOfLast { !translucent(it.activity) }.coerceAtLeast(0)).forEach { it.activity.window.decorView.draw(canvas) }
        // Over it the top dialog's window and the open pop-ups' (a pop-up where it is put in the window it belongs to), the last added on top.
        val placed = HashMap<IBinder?, Rect>()
        val over = listOfNotNull(topDialog()?.window?.decorView) + popups()
        for (d in windows().filter { it in over }) {
            val at = d.layoutParams as WindowManager.LayoutParams
            // As the window manager shows it: the dim layer behind, when the window asks for one, and the window where its gravity puts it.
            if (at.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawARGB((at.dimAmount * 255).toInt(), 0, 0, 0)
            val r = Rect().also { Gravity.apply(at.gravity, d.width, d.height, placed[at.token] ?: Rect(0, 0, w, h), at.x, at.y, it) }
            placed[d.windowToken] = r
            canvas.save()
            canvas.translate(r.left.toFloat(), r.top.toFloat())
            d.draw(canvas)
            canvas.restore()
        }
        // A round display (the watch's) shows only its circle: the corners outside it are dark, as on the device.
        if (decor.resources.configuration.isScreenRound) canvas.drawPath(Path().apply {
            addCircle(w / 2f, h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
            fillType = Path.FillType.INVERSE_WINDING
        }, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK })
        if (file != null) FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * The messages the phone received, as its messaging app keeps them (the newest first): MMS under Telephony's "mms"
     * (content://mms the message ids, content://mms/ID/addr its sender, content://mms/part its text part) and RCS chats
     * under "im" (content://im/chat: address, body, date).
     */
    class Messages : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            val columns = projection ?: arrayOf("_id")
            val cursor = MatrixCursor(columns)
            val messages = if (uri.authority == "im") CHATS else MMS
            for (i in messages.indices.reversed()) {
                val id = (i + 1).toString()
                val (from, text) = messages[i]
                val row = when {
                    uri.authority == "im" -> mapOf("_id" to id, "address" to from, "body" to text, "date" to i + 1L)
                    uri.pathSegments.lastOrNull() == "addr" -> if (uri.pathSegments[0] == id) mapOf("address" to from, "type" to 137) else null
                    uri.pathSegments.firstOrNull() == "part" ->
                        if (selectionArgs?.firstOrNull() == id) mapOf("mid" to id, "_id" to id, "ct" to "text/plain", "text" to text) else null
                    else -> mapOf("_id" to id)
                } ?: continue
                cursor.addRow(columns.map { row[it] })
            }
            return cursor
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

        companion object {
            /** Sender and text of each message, the newest last. */
            val MMS = ArrayList<Pair<String, String>>()
            val CHATS = ArrayList<Pair<String, String>>()
        }
    }

    /** The device's media store (MediaStore, authority "media"): the gallery's pictures, the newest first. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.SIZE)
            val cursor = MatrixCursor(columns)
            val id = uri.lastPathSegment?.toLongOrNull()
            for (i in PICTURES.indices.reversed()) {
                if (id == null || id == i + 1L) cursor.addRow(columns.map { column(it, i + 1L, PICTURES[i]) })
            }
            return cursor
        }

        override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor =
            query(uri, projection, null, null, null)

        private fun column(name: String, id: Long, file: File): Any? = when (name) {
            MediaStore.MediaColumns._ID -> id
            MediaStore.MediaColumns.SIZE -> file.length()
            MediaStore.MediaColumns.BUCKET_ID -> "1"
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> "Camera"
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DATE_ADDED -> file.lastModified()
            MediaStore.MediaColumns.ORIENTATION -> 0
            MediaStore.MediaColumns.MIME_TYPE -> if (file.name.endsWith(".png")) "image/png" else "image/jpeg"
            MediaStore.MediaColumns.DISPLAY_NAME -> file.name
            MediaStore.MediaColumns.DATA -> file.path
            else -> null
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(PICTURES[uri.lastPathSegment!!.toInt() - 1], ParcelFileDescriptor.parseMode(mode))

        override fun getType(uri: Uri): String = "image/jpeg"

        /** A new picture (e.g. the one a camera app is to write): an empty file, its address by the next id. */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "picture.jpg"
            PICTURES.add(File(context!!.cacheDir, "gallery-" + PICTURES.size + "-" + name).apply { writeBytes(ByteArray(0)) })
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PICTURES.size.toLong())
        }
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

        companion object {
            val PICTURES = ArrayList<File>()
        }
    }

    private companion object {
        /**
         * The services the host ended (stopped, or gone with the process), kept until the main looper has run what their
         * end posted to it: as on the platform, whose main thread runs it at once, a LifecycleService's ON_STOP and
         * ON_DESTROY reach it (its LifecycleRegistry holds it weakly; a collected one failed the next step).
         */
        val ended = ArrayList<Service>()

        fun encoded(address: String) = address.map { c ->
            if (c > '\u007f' || c == ' ') c.toString().toByteArray().joinToString("") { "%%%02X".format(it) } else c.toString()
        }.joinToString("")

        const val ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        val PICTURE_ACTIONS = setOf(MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT)
        const val EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }

    fun line(s: String) {
        println(s)
        report.append(s).append('\n')
        File(out, "report.txt").writeText(report.toString())
    }
}
