/*
 * Reacts to an incoming MMS push by waiting five seconds, reading the newest MMS from the system
 * provider and sending its sender and text to the connected band. onReceive filters the broadcast
 * against the band settings, then parseMMS posts delayed work on the application's message
 * handler. That work takes the newest message _id, passes it to parseNumber for the sender address
 * and to parseMessage for the body, resolves a contact name, and calls the wearable manager's
 * setSMSNotification. Nothing is kept between broadcasts, because each run reads the provider
 * again.
 */
package care.shp.background.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.provider.Telephony
import android.telephony.PhoneNumberUtils
import care.shp.SHPApplication
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.MessageFormat

/**
 * MMS 수신시 앱없이 실제 수신된 데이터 확인 방법
 * 수신 전화번호가 있는 Row Id와 수신된 문자가 있는 Row Part Id가 다른 Table에 들어가서 관리 되므로
 * 조회 하기 위해서 rowId가 같은 Row를 이용하여 번호와 문자 정보를 처리한다.
 */
class MMSReceiver : BroadcastReceiver() {

    companion object {
        /**
         * This text goes after ORDER BY, so it sorts by _id descending and also limits every query
         * to one row, the newest.
         */
        private const val SORT_ORDER = "_id desc limit 1"
    }

    /**
     * MMS 수신시 문자에 대한 처리 (텍스트만 가져옴)
     */

    private fun getMmsText(context: Context, id: String): String {
        // Returns the part's content as one string. If the stream is missing or an IOException
        // occurs, it returns whatever was read so far, which may be "".
        val partURI = Uri.parse("content://mms/part/$id")
        val text = StringBuilder()
        var inputStream: InputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(partURI)
            if (inputStream != null) {
                val isr = InputStreamReader(inputStream, "utf-8")
                val reader = BufferedReader(isr)
                var line = reader.readLine()
                // The loop runs while StringUtil.isNotEmpty accepts the line, and line breaks are
                // not appended, so lines "ab" and "cd" become "abcd".
                while (StringUtil.isNotEmpty(line)) {
                    text.append(line)
                    line = reader.readLine()
                }
            }
        } catch (e: IOException) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    // Do Nothing
                }
            }
        }
        return text.toString()
    }

    /**
     * MMS 수신시 정보 분류 및 처리
     */
    private fun parseMMS(context: Context) {
        try {
            // Runs 5000 ms later on the application's handler. Any exception inside is swallowed,
            // so a failed lookup sends nothing to the band.
            SHPApplication.instance.mMessageReceiverHandler.postDelayed({
                try {
                    val cr = context.contentResolver
                    val columns = arrayOf(Telephony.Mms._ID)
                    val mCursor = cr.query(Telephony.Mms.CONTENT_URI, columns, null, null, SORT_ORDER)

                    mCursor?.use { cursor ->
                        if (cursor.count == 0) return@postDelayed
                        cursor.moveToFirst()

                        // This is the message's own _id, not a part id. parseNumber and
                        // parseMessage both match it against msg_id in the addr and part tables.
                        val recPartId = cursor.getString(cursor.getColumnIndex(Telephony.Mms._ID))

                        cursor.close()

                        // parseNumber has no catch of its own, so a failing address query ends the
                        // task through the surrounding catch.
                        val phoneNumber = parseNumber(context, recPartId)
                        val contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
                        val callingName = AppUtil.getPhoneCallingName(context, contactUri)
                        val body = parseMessage(context, recPartId)

                        val manager = SHPApplication.instance.mWearableManager

                        if (StringUtil.isEmpty(callingName)) {
                            var formattedPhoneNumber = ""
                            // formatNumber returns null when it cannot format the number for the
                            // locale's country, and the raw number is then used instead.
                            formattedPhoneNumber = PhoneNumberUtils.formatNumber(phoneNumber, AppUtil.getLocale().country) ?: phoneNumber
                            // For band version C03103 the sender is passed first and the body
                            // second. Other versions swap the order and prefix the body with " -
                            // ", so body "hi" from "12345" becomes (" - hi", "12345").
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

                } catch (e: Exception) {
                    // Do Nothing
                }
            }, 5000)
        } catch (e: Exception) {

        }
    }

    /**
     * 문자 가져오기
     */
    private fun parseMessage(context: Context, partId: String): String {
        // Returns "" when no part matches, when the newest part is not text/plain, or when any
        // exception occurs.
        var data = ""
        try {
            val cr = context.contentResolver
            val columns = arrayOf(Telephony.Mms.Part.MSG_ID, Telephony.Mms.Part._ID, Telephony.Mms.Part.CONTENT_TYPE, Telephony.Mms.Part._DATA, Telephony.Mms.Part.TEXT)
            // Only the part with the highest _id for this msg_id is read, so a message whose last
            // part is not text yields "" even if an earlier part holds text.
            var mCursor = cr.query(Uri.parse("content://mms/part"), columns, Telephony.Mms.Part.MSG_ID + "=?", arrayOf(partId), SORT_ORDER)
            mCursor?.use {cursor ->
                if (cursor.count == 0) return@use
                cursor.moveToFirst()
                val recId = cursor.getColumnIndex(Telephony.Mms.Part._ID)
                val recType = cursor.getColumnIndex(Telephony.Mms.Part.CONTENT_TYPE)
                val contentId = cursor.getString(recId)
                val type = cursor.getString(recType)
                if ("text/plain" == type) {
                    val dataIndex = cursor.getColumnIndex(Telephony.Mms.Part._DATA)
                    val txtIndex = cursor.getColumnIndex(Telephony.Mms.Part.TEXT)
                    val partData = cursor.getString(dataIndex)

                    // An empty _data path means the text is stored inline in the text column.
                    // Otherwise the part's content is streamed through getMmsText using the part's
                    // _id.
                    data = if (StringUtil.isEmpty(partData)) {
                        cursor.getString(txtIndex)
                    } else {
                        getMmsText(context, contentId)
                    }
                }
                cursor.close()
            }
        } catch (e: Exception) {
            //Do Nothing
        }

        return data
    }

    /**
     * 번호 가져오기
     */
    private fun parseNumber(context: Context, partId: String): String {
        var contact = ""
        val cr = context.contentResolver
        // The message _id is used both in the addr path and in the msg_id selection, and the type
        // = 137 filter further limits which address rows match.
        val uri = Uri.parse(MessageFormat.format("content://mms/{0}/addr", partId))
        val columns = arrayOf(Telephony.Mms.Addr.ADDRESS)
        val selectionArgs = arrayOf(partId)
        val cursor = cr.query(uri, columns, Telephony.Mms.Addr.MSG_ID + " = ? and " +
                Telephony.Mms.Addr.TYPE + " = 137", selectionArgs, SORT_ORDER)
        cursor?.use {
            if (it.count != 0) {
                it.moveToFirst()
                val address = it.getString(it.getColumnIndex(Telephony.Mms.Addr.ADDRESS))
                if(address != null) contact = address
                it.close()
            }
        }
        return contact
    }

    override fun onReceive(context: Context, intent: Intent?) {

        println("${MMSReceiver::class.java.simpleName} :: onReceive ==> action:${intent?.action}, data:${intent?.extras}")

        intent?.extras?.let { extras ->
            extras.keySet().forEach {
                println("${MMSReceiver::class.java.simpleName} :: onReceive ==> $it:${extras.get(it)}")
            }
        }

        // Every condition must hold before anything is sent: a WAP push with the MMS MIME type,
        // the band marked connected, push messages enabled, disturb position 0, a non-null
        // stepCounterService and a connected wearable manager.
        if (Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION == intent?.action
            && "application/vnd.wap.mms-message" == intent.type) {
            if (PreferencesUtil.getBandConnected(context) && PreferencesUtil.getBandPushMessage(context)) {
                if (PreferencesUtil.getBandDisturbPosition(context) == 0) {
                    if (SHPApplication.instance.stepCounterService != null && SHPApplication.instance.mWearableManager.isConnected()) {
                        parseMMS(context)
                    }
                }
            }
        }
    }
}
