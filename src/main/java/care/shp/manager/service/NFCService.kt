/*
 * Host card emulation service that answers every command APDU from an NFC reader with the same
 * fixed payload, regardless of the command received. When started as a service, it promotes itself
 * to the foreground with an ongoing notification that reopens MainActivity in a fresh task.
 * Deactivation by the reader is recorded through the crash log utility.
 */
package care.shp.manager.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import android.util.Log
import care.shp.R
import care.shp.library.crash.LogUtil
import care.shp.library.util.IntentUtil
import care.shp.ui.activity.MainActivity

class NFCService : HostApduService() {

    override fun onCreate() {
        super.onCreate()
        println("NFCService ==> onCreate()")
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. A failure to post
     * the foreground notification is only printed, and the service still returns sticky.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            startForegroundNotification()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return START_STICKY
    }

    private fun startForegroundNotification() {
        val notificationManager: NotificationManager?
        val channelId = "100"
        val channelName = "NFC_SERVICE"

        val notificationIntent = Intent(applicationContext, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK makes a tap on the notification discard any existing task and
        // start MainActivity as its root.
        notificationIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, 0, notificationIntent, IntentUtil.getPendingIntentFlag()
        )
        val builder: Notification.Builder

        // Creating a channel whose id already exists does not duplicate it, so repeated starts
        // reuse the same channel.
        notificationManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        if (notificationManager != null) {
            val notificationChannelHigh: NotificationChannel
            notificationChannelHigh = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannelHigh.setShowBadge(false)
            notificationChannelHigh.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannelHigh)
        }
        // The builder uses the channel id whether or not the manager was available to create the
        // channel.
        builder = Notification.Builder(applicationContext, channelId)
        builder.setChannelId(channelId)
        builder
            .setAutoCancel(false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(Notification.CATEGORY_ALARM)
        builder.setContentTitle(applicationContext.getString(R.string.app_name))
        builder.setSmallIcon(R.mipmap.ic_launcher)
            .setShowWhen(false)
        builder.setVisibility(Notification.VISIBILITY_PUBLIC)
        builder.setContentIntent(pendingIntent)
        val notification = builder.build()
        startForeground(1, notification)
    }

    /**
     * Both arguments are ignored. Each character of the constant string becomes one UTF-8 byte, so
     * the 40-character string yields a 40-byte response.
     */
    override fun processCommandApdu(commandApdu: ByteArray?, extras: Bundle?): ByteArray {
        val strNfcData = "032ff32322231111032ff3232223111194942532"
        println("processCommandApdu ==> strNfcData:$strNfcData")
        return strNfcData.toByteArray(charset = Charsets.UTF_8)
    }

    /**
     * Each pair of hex digits becomes one byte; for example, "0a1F" gives bytes 10 and 31. An odd
     * trailing digit is dropped by the integer division, pairs above 7f wrap negative ("ff" gives
     * -1), and a non-hex pair throws NumberFormatException.
     */
    private fun hexToBytes(hex: String): ByteArray {
        Log.d(this.javaClass.simpleName, "hexToBytes() ==> $hex")
        val len = hex.length / 2
        val result = ArrayList<Byte>()
        for (i in 0 until len) {
            val substr = hex.substring(i * 2, i * 2 + 2)
            result.add(substr.toInt(16).toByte())
        }
        return result.toByteArray()
    }

    override fun onDeactivated(reason: Int) {
        // The reason is the platform's deactivation code, such as link loss or selection of a
        // different AID.
        LogUtil.log(applicationContext, "destroyed", "onDeactivated reason:$reason")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
