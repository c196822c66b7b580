/*
 * Handles three broadcast actions: incoming SMS, phone-state changes and an app-defined
 * notification-cancel action. SMS and call work is posted to SHPApplication's
 * mMessageReceiverHandler, so onReceive returns at once and the parsing, preference reads and
 * wearable calls run later on that handler. Each SMS body, joined from all its parts, goes through
 * three separate steps. A verification code is pulled out and handed to whichever auth activity is
 * running. The message is forwarded to a connected band, and a meal-message match raises a local
 * notification. Call ringing and off-hook states reach the band only when the band preferences
 * allow it.
 */
package care.shp.background.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Telephony
import android.telephony.PhoneNumberUtils
import android.telephony.SmsMessage
import android.telephony.TelephonyManager
import care.shp.R
import care.shp.SHPApplication
import care.shp.common.utils.DeLog
import care.shp.common.utils.NotificationUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.services.auth.activity.DormantAccountActivity
import care.shp.services.auth.activity.IntroActivity
import care.shp.services.auth.activity.SearchPasswordActivity
import care.shp.services.auth.activity.SignUpProcessActivity
import java.util.regex.Pattern

/**
 * Has no fields. Everything it reads comes from the Intent, PreferencesUtil or
 * SHPApplication.instance, so each broadcast is handled on its own.
 */
class SMSReceiver : BroadcastReceiver() {

    /**
     * Everything runs inside a catch that swallows exceptions, so a failure while logging or
     * dispatching ends the handling quietly instead of crashing the receiver.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        try {
            // A null intent prints null for action and data here, and the let block below is then
            // skipped.
            println("" + SMSReceiver::class.java.simpleName + " :: onReceive ==> action:" + intent?.action + ", data:" + intent?.extras.toString())
            intent?.extras?.let { bundle ->
                for (key in bundle.keySet()) {
                    val value = bundle.get(key)

                    println("" + SMSReceiver::class.java.simpleName + " :: onReceive ==> " + key + ":" + value)
                }
                // The branches compare the action; any other action that carries extras matches
                // none of them and does nothing.
                intent?.extras?.let { bundle ->
                    if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION == intent.action) {
                        // 문자
                        parseSmS(context, bundle)
                    } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED == intent.action) {
                        // When this extra is absent, bandNotification is never called, so neither
                        // the ringing forward nor the off-hook forward happens.
                        val incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
                        // 수신 전화
                        incomingNumber?.let { bandNotification(context, bundle, it) }
                    }
                    else if ("care.shp.settings.action.NOTI_CANCEL_ACTION" == intent.action) {
                        // A missing extra_id defaults to 0, so the cancel then targets
                        // notification id 0.
                        val id = intent.getIntExtra("extra_id", 0)
                        val nMgr =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        nMgr.cancel(id)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    // 수신 전화
    private fun bandNotification(context: Context, bundle: Bundle, incomingNumber: String) {
        // The outer try guards only the post call. Errors inside the posted block happen later on
        // the handler's thread, so the inner try catches and logs them.
        try {
            SHPApplication.instance.mMessageReceiverHandler.post {
                try {
                    // Three preference gates run in order: band connected, call push enabled and
                    // do-not-disturb position 0. Failing any one of them drops the event silently.
                    if (!PreferencesUtil.getBandConnected(context)) return@post
                    if (!PreferencesUtil.getBandPushCall(context)) return@post
                    if (PreferencesUtil.getBandDisturbPosition(context) != 0) {
                        // 방해금지 설정 함
                        return@post
                    }
                    // The preference only records a pairing. This asks the wearable manager for
                    // the live link, and nothing is sent when the link is down.
                    if (SHPApplication.instance.mWearableManager.isConnected()) {
                        val state = bundle.getString(TelephonyManager.EXTRA_STATE)
                        // Only RINGING and OFFHOOK are forwarded; IDLE or a missing state falls
                        // through and does nothing.
                        if (StringUtil.isNotEmpty(state) && TelephonyManager.EXTRA_STATE_RINGING == state) {
                            if (!StringUtil.isNotEmpty(incomingNumber)) return@post
                            // Builds a PhoneLookup filter URI from the encoded number so AppUtil
                            // can look for a saved contact matching it.
                            val uri = Uri.withAppendedPath(
                                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(incomingNumber)
                            )
                            // When no contact name is found, the number is formatted for the
                            // locale's country, and if formatting yields null the raw number is
                            // sent instead.
                            val name = AppUtil.getPhoneCallingName(context, uri)
                            if (StringUtil.isEmpty(name)) {
                                SHPApplication.instance.mWearableManager.requestIncomingCall(
                                    PhoneNumberUtils.formatNumber(
                                        incomingNumber,
                                        AppUtil.getLocale().country
                                    ) ?: incomingNumber
                                )
                            } else {
                                SHPApplication.instance.mWearableManager.requestIncomingCall(name!!)
                            }
                        } else if (StringUtil.isNotEmpty(state) && TelephonyManager.EXTRA_STATE_OFFHOOK == state) {
                            // Sends only the state change; no number or name goes with it.
                            SHPApplication.instance.mWearableManager.requestCallOffHook()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    DeLog.logCrash(e.toString())
                }
            }
        } catch (e: java.lang.Exception) {
            DeLog.logCrash(e.toString())
        }
    }

    // 식단 파싱
    private fun checkFoodTxt(foodTxt: String): String {
        // Each row pairs a string searched for in the text (column 0) with the name returned on a
        // match (column 1). The two columns differ in one row, so that row reports a different
        // name than the one it matched.
        val foodList = arrayOf(
            arrayOf("스타벅스", "스타벅스"),
            arrayOf("탐앤탐스", "탐앤탐스"),
            arrayOf("이디야", "이디야"),
            arrayOf("비해피컴퍼니", "카페베네"),
            arrayOf("엔제리너스", "엔제리너스"),
            arrayOf("투썸플레이스", "투썸플레이스"),
            arrayOf("파스쿠찌", "파스쿠찌"),
            arrayOf("할리스", "할리스"),
            arrayOf("커피빈", "커피빈"),
            arrayOf("공차", "공차")
        )
        val patternForWeb = Pattern.compile("\\[Web발신]")
        val pattern = Pattern.compile("[0-9]+/[0-9]+")
        val matcherWebTxt = patternForWeb.matcher(foodTxt)
        val matcher = pattern.matcher(foodTxt)
        // foodCheckNum counts one point per [Web발신] tag and one per date token equal to today's
        // MM/dd. For example, one tag plus one matching date gives 2 and passes, while two tags
        // plus one date gives 3 and is rejected.
        var foodCheckNum = 0
        var foodSubName = ""
        var foodResult = ""
        while (matcherWebTxt.find()) {
            foodCheckNum++
        }
        while (matcher.find()) {
            // The date is formatted as zero-padded MM/dd, so a token whose month or day is written
            // as a single digit can never be equal to it.
            val date = DateUtil.format(System.currentTimeMillis(), "MM/dd")
            if (date == matcher.group()) {
                foodCheckNum++
            }
        }
        // Only an exact count of 2 continues to the name search; anything else returns the empty
        // result.
        if (foodCheckNum != 2) return foodResult //2일시 통과
        for (i in foodList.indices) {
            // Each column-0 string is compiled as a regex, and every occurrence adds 1, so
            // reaching 3 or more means at least one match. When several rows match, the last
            // matching row in table order wins, since each match overwrites foodSubName.
            val patternSubName = Pattern.compile(foodList[i][0])
            val matcherSubName = patternSubName.matcher(foodTxt)
            while (matcherSubName.find()) {
                foodSubName = foodList[i][1]
                foodCheckNum++
            }
        }
        // Returns an empty string when no row matched, and parseSmS treats empty as not a meal
        // message.
        return if (foodCheckNum >= 3) foodSubName else foodResult //3일시 통과
    }

    private fun parseSmS(context: Context, bundle: Bundle) {
        try {
            SHPApplication.instance.mMessageReceiverHandler.post {
                try {
                    // The SMS broadcast carries one PDU per message part under pdus and the
                    // encoding under format. A missing pdus array ends the work with nothing done.
                    val pdus = bundle.get("pdus") as Array<Any>?
                    if (pdus == null) return@post
                    // Parts are decoded in array order, and the format is read from the same
                    // bundle for every part.
                    val messages = arrayOfNulls<SmsMessage>(pdus.size)
                    for (i in pdus.indices) {
                        val format = bundle.getString("format")
                        messages[i] = SmsMessage.createFromPdu(pdus[i] as ByteArray, format)
                    }
                    // The checks below read the body joined from all PDUs; sender and time come from the first.
                    val sms = messages[0]
                    // Multipart bodies are joined with no separator, so the keyword and code
                    // checks see one continuous text. A null part adds nothing.
                    val message = messages.joinToString("") { it?.messageBody ?: "" }

                    //check [Web발신] and 인증번호 and [SHP] keyword
                    val otpNumber = returnOtpNumber(message)

                    if (StringUtil.isNotEmpty(otpNumber)) {
                        var intent: Intent? = null

                        // Activities are tried in a fixed order: sign-up, password search, then
                        // dormant account. Only the first one found running gets the code, and if
                        // none is running the code is dropped.
                        if (AppUtil.isActivityRunning(
                                context,
                                SignUpProcessActivity::class.java
                            )
                        ) {
                            intent = Intent(
                                context,
                                SignUpProcessActivity::class.java
                            )
                        } else if (AppUtil.isActivityRunning(
                                context,
                                SearchPasswordActivity::class.java
                            )
                        ) {
                            intent = Intent(
                                context,
                                SearchPasswordActivity::class.java
                            )
                        } else if (AppUtil.isActivityRunning(
                                context,
                                DormantAccountActivity::class.java
                            )
                        ) {
                            intent = Intent(
                                context,
                                DormantAccountActivity::class.java
                            )
                        }

                        if (intent != null) {
                            startIntent(context, intent, otpNumber)
                        }
                    }

                    // Band forwarding and meal detection both need a stored access token. With an
                    // empty token the SMS is used only for the code step above.
                    if (StringUtil.isNotEmpty(PreferencesUtil.getAccessToken(context))) {
                        // These are the same gates as for calls, except that the message-push
                        // preference replaces the call-push one.
                        if (PreferencesUtil.getBandConnected(context)
                            && PreferencesUtil.getBandPushMessage(context)
                            && PreferencesUtil.getBandDisturbPosition(context) == 0
                        ) {
                            if (SHPApplication.instance.mWearableManager.isConnected()) {
                                // 메세지가 들어왔을때.
                                val incomingNumber = messages[0]!!.displayOriginatingAddress
                                val uri = Uri.withAppendedPath(
                                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                    Uri.encode(incomingNumber)
                                )
                                val name = AppUtil.getPhoneCallingName(context, uri)
                                if (StringUtil.isEmpty(name)) {
                                    val number =
                                        PhoneNumberUtils.formatNumber(
                                            incomingNumber,
                                            AppUtil.getLocale().country
                                        )
                                    // Argument order depends on the stored band version. For
                                    // C03103 the sender goes first and the raw body second; for
                                    // any other value the body prefixed with " - " goes first and
                                    // the sender second.
                                    if ("C03103" == PreferencesUtil.getBandVersion(
                                            context
                                        )) {
                                        SHPApplication.instance.mWearableManager.setSMSNotification(
                                            number,
                                            message
                                        )
                                    } else {
                                        SHPApplication.instance.mWearableManager.setSMSNotification(
                                            " - " + message,
                                            number
                                        )
                                    }
                                } else {
                                    if ("C03103" == PreferencesUtil.getBandVersion(
                                            context
                                        )) {
                                        SHPApplication.instance.mWearableManager.setSMSNotification(
                                            name,
                                            message
                                        )
                                    } else {
                                        SHPApplication.instance.mWearableManager.setSMSNotification(
                                            " - " + message,
                                            name
                                        )
                                    }
                                }
                            }
                        }
                        // Meal detection runs whether or not the band branch sent anything, as
                        // long as the access token check passed.
                        val settingFoodText = checkFoodTxt(message)
                        // The first part's service-centre timestamp, in milliseconds, becomes the
                        // meal time passed to IntroActivity.
                        val eatTime = sms!!.timestampMillis
                        if (StringUtil.isNotEmpty(settingFoodText)) {
                            var title = context.getString(R.string.common_app_name)
                            // The title is the app name joined to the matched name with " & ".
                            title = "$title & $settingFoodText"
                            val contentTxt =
                                context.resources.getStringArray(R.array.meal_eat_notification_comment)
                            // Math.random() lies in [0, 1), so the product truncates to an index
                            // from 0 to size minus 1. With three comments, a draw of 0.8 gives 2.4
                            // and index 2.
                            val random = (contentTxt.size * Math.random()).toInt()
                            val detailTxt = contentTxt[random]

                            val intent = Intent(
                                context.applicationContext,
                                IntroActivity::class.java
                            )
                            // NEW_TASK is needed to start an activity from this non-activity
                            // context. CLEAR_TASK clears the task's existing activities before
                            // IntroActivity starts when the notification is opened.
                            intent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                            // IntroActivity receives mode 116, the meal time and the matched name
                            // under deep_link_parameter.
                            intent.putExtra(
                                "notificationMode",
                                116
                            )
                            intent.putExtra(
                                "eatMealTime",
                                eatTime
                            ) // 식사 시간. 밀리세컨즈

                            intent.putExtra(
                                "deep_link_parameter",
                                settingFoodText
                            )
                            // Shown under id 105, with the title and a random comment on separate
                            // lines. Every meal SMS uses this same id.
                            NotificationUtil.showMessageNotification(
                                context,
                                105,
                                "$title\n$detailTxt",
                                intent
                            )
                        }
                    }
                } catch (e: Exception) {
                    DeLog.logCrash(e.toString())
                }
            }
        } catch (e: Exception) {
            DeLog.logCrash(e.toString())
        }
    }

    /**
     * All three markers must appear somewhere in the text, in any order; the loops only set flags,
     * so repeats change nothing. The code is whatever lies between the first '(' and the first
     * ')'. For example, in "[Web발신][SHP] 인증번호(482913)" start is one past '(' and end is at ')',
     * giving 482913. With no '(' start becomes 0 and the result is empty, and a ')' before the
     * first '(' also gives empty.
     */
    private fun returnOtpNumber(message: String): String {
        val patternForWeb = Pattern.compile("\\[Web발신]")
        val patternForShp = Pattern.compile("\\[SHP]")
        val patternForOtp = Pattern.compile("인증번호")

        val matcherWebTxt = patternForWeb.matcher(message)
        val matcherShpTxt = patternForShp.matcher(message)
        val matcherOtpTxt = patternForOtp.matcher(message)
        var checkWeb = false
        var checkShp = false
        var checkOtp = false
        while (matcherWebTxt.find()) {
            checkWeb = true
        }
        while (matcherShpTxt.find()) {
            checkShp = true
        }
        while (matcherOtpTxt.find()) {
            checkOtp = true
        }
        return if (checkWeb && checkShp && checkOtp) {
            val start = message.indexOf('(') + 1
            val end = message.indexOf(')')
            if (start > 0 && end >= start) message.substring(start, end) else ""
        } else {
            ""
        }
    }

    /**
     * NEW_TASK lets the receiver context start the activity. With CLEAR_TOP and SINGLE_TOP, an
     * instance already at the top receives the intent through onNewIntent instead of being
     * recreated. The code travels in the message extra.
     */
    private fun startIntent(context: Context, intent: Intent, message: String) {
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("message", message)
        context.startActivity(intent)
    }
}
