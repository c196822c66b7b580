package care.shp.background.receiver

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import care.shp.SHPApplication
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.AppUtil
import care.shp.library.util.DatabaseUtil
import care.shp.library.util.StringUtil

/**
 * RCS 수신시 발생되는 리시버
 */
class RCSReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        // A null context makes this false, so without a context the broadcast is ignored.
        val permissionGranted: Boolean =
            context?.checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED

        if ("com.samsung.rcs.framework.instantmessaging.action.RECEIVE_NEW_MESSAGE" == intent?.action && permissionGranted) {

            intent?.extras?.let { extras ->
                extras.keySet().forEach {
                    println("${RCSReceiver::class.java.simpleName} :: onReceive ==> $it:${extras.get(it)}")
                }
            }

            try {
                // The task runs 1000 ms after the broadcast and reads whichever chat row is newest
                // at that moment.
                SHPApplication.instance.mMessageReceiverHandler.postDelayed({
                    try {
                        val contact = arrayOf("address", "body")
                        // Rows are sorted by date descending, so moveToFirst lands on the newest
                        // message. An empty result sends nothing.
                        context?.contentResolver?.query(Uri.parse("content://im/chat"), contact, null, null, "date DESC")?.use {
                            if (it.moveToFirst()) {
                                val phoneNumber = DatabaseUtil.getString(it,"address")
                                val body = DatabaseUtil.getString(it, "body")
                                val contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
                                val callingName = AppUtil.getPhoneCallingName(context, contactUri)
                                val manager = SHPApplication.instance.mWearableManager
                                println("${this@RCSReceiver.javaClass.simpleName} :: cursor ==> phoneNumber:$phoneNumber, callingName:$callingName, body:$body")

                                // The argument order matches the MMS path: sender then body for
                                // band version C03103, and otherwise " - " plus the body first and
                                // the sender second.
                                if (StringUtil.isEmpty(callingName)) {
                                    var formattedPhoneNumber = ""

                                    formattedPhoneNumber = PhoneNumberUtils.formatNumber(phoneNumber, AppUtil.getLocale().country)

                                    if ("C03103" == PreferencesUtil.getBandVersion(context)) {
                                        manager.setSMSNotification(formattedPhoneNumber, body)
                                    } else {
                                        manager.setSMSNotification(" - $body", formattedPhoneNumber)
                                    }
                                } else {
                                    if ("C03103" == PreferencesUtil.getBandVersion(context)) {
                                        manager.setSMSNotification(callingName, body)
                                    } else {
                                        manager.setSMSNotification(" - $body", callingName)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        DeLog.logCrash("$e")
                    }
                }, 1000)
            } catch (e: Exception) {
                DeLog.logCrash("$e")
            }
        }
    }
}
