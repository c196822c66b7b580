/*
 * Handles three broadcasts: incoming SMS, phone-state changes and a notification-cancel action.
 * For an SMS it joins the parts of the message, sends any verification code it finds to whichever
 * sign-up, password-search or dormant-account screen is running, and, when an access token is
 * stored, passes the text to a connected band. The same SMS can also post a meal-registration
 * notification when it carries the sender marker, today's date and a listed name. When a call
 * starts ringing or goes off-hook, that state is passed to the band under similar preference
 * checks. The cancel action dismisses the notification whose id arrives as an extra.
 */
package care.shp.background.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import care.shp.R;
import care.shp.SHPApplication;
import care.shp.common.utils.CommonUtil;
import care.shp.common.utils.PreferencesUtil;
import care.shp.services.auth.activity.DormantAccountActivity;
import care.shp.services.auth.activity.IntroActivity;
import care.shp.services.auth.activity.SearchPasswordActivity;
import care.shp.services.auth.activity.SignUpProcessActivity;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SHPBroadcastReceiver extends BroadcastReceiver
{

    /**
     * NEW_TASK is needed because a receiver's Context is not an Activity. CLEAR_TOP together with
     * SINGLE_TOP delivers the "message" extra to the instance already running instead of stacking
     * a new copy.
     */
    private void startActivityWithMessage(Context context, Intent intent, String msg)
    {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("message", msg);
        context.startActivity(intent);
    }

    /**
     * Returns the text between the first '(' and the first ')' only when all three markers are
     * present; for example, "[Web발신] [SHP] 인증번호 (123456)" gives "123456". In every other case it
     * returns an empty string.
     */
    private String extractAuthNumber(String msg)
    {

        Pattern pattern1 = Pattern.compile("\\[Web발신]");
        Pattern pattern2 = Pattern.compile("\\[SHP]");
        Pattern pattern3 = Pattern.compile("인증번호");
        Matcher m1 = pattern1.matcher(msg);
        Matcher m2 = pattern2.matcher(msg);
        Matcher m3 = pattern3.matcher(msg);
        boolean isWebSend = false;
        boolean isWeb = false;
        boolean isAuthNumber = false;

        // Each flag becomes true as soon as its pattern occurs at least once anywhere in the text.
        while (m1.find())
        {
            isWebSend = true;
        }
        while (m2.find())
        {
            isWeb = true;
        }
        while (m3.find())
        {
            isAuthNumber = true;
        }

        // Only the first '(' and the first ')' are compared, so "a)b(123)" is rejected even though
        // a matching pair comes later.
        if (isWebSend && isWeb && isAuthNumber && msg.indexOf('(') >= 0 && msg.indexOf(')') > msg.indexOf('('))
        {
            return msg.substring(msg.indexOf('(') + 1, msg.indexOf(')'));
        } else
        {
            return "";
        }
    }

    /**
     * searchData holds pairs: even indexes are the patterns searched for and odd indexes are the
     * names returned. In all pairs but one both halves are the same, so for that one pair the
     * returned name differs from the matched text.
     */
    private String extractMealMenu(String msg)
    {
        String[] searchData = {"스타벅스", "스타벅스", "탐앤탐스", "탐앤탐스", "이디야", "이디야", "비해피컴퍼니", "카페베네", "엔제리너스", "엔제리너스", "투썸플레이스", "투썸플레이스",
                "파스쿠찌", "파스쿠찌", "할리스", "할리스", "커피빈", "커피빈", "공차", "공차"};
        int length = searchData.length / 2;
        int matchCount = 0;
        String partner = "";

        Pattern pattern1 = Pattern.compile("\\[Web발신]");
        Pattern pattern2 = Pattern.compile("[0-9]+/[0-9]+");       // 날짜파악용

        Matcher m1 = pattern1.matcher(msg);
        Matcher m2 = pattern2.matcher(msg);

        // Every occurrence adds to matchCount, so the check below allows exactly two hits in
        // total. One marker plus today's date passes, but so do two markers or two copies of
        // today's date, and three hits fail.
        while (m1.find())
        {
            matchCount++;
        }

        while (m2.find())
        {
            Date date = new Date(System.currentTimeMillis());
            String groupString = m2.group();
            // "MM/dd" is zero-padded, so a date written as "3/5" never equals today's "03/05".
            if (CommonUtil.format(date.getTime(), "MM/dd").equals(groupString))
            {
                matchCount++;
            }
        }

        if (matchCount != 2)
        {
            return "";
        }   // 웹발신 or 날짜만 있으면.

        // Each name is compiled as a regex, and every occurrence adds to the count. When several
        // names match, the last matching pair in array order supplies the result.
        for (int i = 0; i < length; i++)
        {
            Pattern pm = Pattern.compile(searchData[i * 2]);
            Matcher mc = pm.matcher(msg);

            while (mc.find())
            {
                matchCount++;
                partner = searchData[i * 2 + 1];
            }
        }

        // matchCount is exactly 2 on entering the loop, so reaching 3 means at least one name was
        // found.
        if (matchCount >= 3)
        {
            return partner;
        } else
        {
            return "";
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction()))
        {
            // Each element is one raw PDU, and a long SMS arrives as several of them.
            Object[] pdusObj = (Object[]) bundle.get("pdus");
            SmsMessage[] messages = null;

            if (pdusObj != null)
            {
                String format;
                messages = new SmsMessage[pdusObj.length];

                for (int i = 0; i < pdusObj.length; i++)
                {
                    format = bundle.getString("format");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    {
                        // From M, the two-argument createFromPdu uses the "format" extra to decode
                        // the PDU.
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i], format);
                    } else
                    {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    }
                }


                // The body is joined from all PDUs of a multi-part SMS; sender and time come from
                // the first.
                StringBuilder bodyBuilder = new StringBuilder();
                for (SmsMessage part : messages)
                {
                    bodyBuilder.append(part.getMessageBody());
                }
                String body = bodyBuilder.toString();
                String message = extractAuthNumber(body);

                if (!TextUtils.isEmpty(message))
                {
                    // Only the first running screen, checked in this order, receives the code. If
                    // none of them is running, the code is dropped.
                    if (CommonUtil.isActivityRunning(context, SignUpProcessActivity.class))
                    {
                        Intent intentStart = new Intent(context, SignUpProcessActivity.class);
                        startActivityWithMessage(context, intentStart, message);
                    } else if (CommonUtil.isActivityRunning(context, SearchPasswordActivity.class))
                    {
                        Intent intentStart = new Intent(context, SearchPasswordActivity.class);
                        startActivityWithMessage(context, intentStart, message);
                    } else if (CommonUtil.isActivityRunning(context, DormantAccountActivity.class))
                    {
                        Intent intentStart = new Intent(context, DormantAccountActivity.class);
                        startActivityWithMessage(context, intentStart, message);
                    }
                }

                // Passing the text to the band and the meal notification both run only when an
                // access token is stored. Code delivery above does not need one.
                if (!TextUtils.isEmpty(PreferencesUtil.getAccessToken(context)))
                {
                    if (PreferencesUtil.getBandConnected(context) && PreferencesUtil.getBandPushMessage(context) && PreferencesUtil.getBandDisturbPosition(context) == 0)
                    {
                        if (SHPApplication.getInstance().getStepCounterService() != null && SHPApplication.getInstance().getStepCounterService().getBand() != null)
                        {
                            // For this stored band version the band is asked to fetch the SMS
                            // itself. Other bands get the body plus ", " and the sender's contact
                            // name, or the sender's number formatted for the locale's country when
                            // no contact matches.
                            if ("C03101".equals(PreferencesUtil.getBandVersion(context)))
                            {
                                SHPApplication.getInstance().getStepCounterService().getBand().requestSms();
                            } else
                            {
                                String number = messages[0].getDisplayOriginatingAddress();
                                Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                                String name = CommonUtil.getPhoneCallingName(context, lookupUri);
                                if (TextUtils.isEmpty(name))
                                {
                                    number = PhoneNumberUtils.formatNumber(number, CommonUtil.getLocale().getCountry());
                                    SHPApplication.getInstance().getBandTwoManager().setSmsNotification(body, ", " + number);
                                } else
                                {
                                    SHPApplication.getInstance().getBandTwoManager().setSmsNotification(body, ", " + name);
                                }
                            }
                        }
                    }

                    // 부가기능 - 식사 등록 노티 처리
                    message = extractMealMenu(body);
                    // The first part's timestamp is passed on as the meal time.
                    long smsTime = messages[0].getTimestampMillis();

                    if (!TextUtils.isEmpty(message))
                    {
                        String notiMessage = context.getString(R.string.text_side_menu_meal);
                        notiMessage += " & " + message;

                        String[] bankMessage = context.getResources().getStringArray(R.array.whatToEat);
                        // Math.random() lies in [0, 1), so with 5 entries the index is always
                        // between 0 and 4.
                        String contentMessage = bankMessage[(int) (Math.random() * bankMessage.length)];

                        Intent st_intent = new Intent(context.getApplicationContext(), IntroActivity.class);
                        st_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        // 식사등록 플래그값 설정, 식사시간 - 메뉴 함께 전달.
                        st_intent.putExtra("notificationMode", 116);
                        st_intent.putExtra("eatMealTime", smsTime);
                        st_intent.putExtra("eatMealMenu", message);

                        CommonUtil.showNotification(context, 105, notiMessage, contentMessage, st_intent);
                    }
                }
            }

        } else if ("android.intent.action.PHONE_STATE".equals(intent.getAction()))
        {
            if (bundle != null)
            {
                // Unlike the SMS path, this path does not need a stored access token, only the
                // band connection, call-push and disturb-position checks.
                if (PreferencesUtil.getBandConnected(context) && PreferencesUtil.getBandPushCall(context) && PreferencesUtil.getBandDisturbPosition(context) == 0)
                {
                    if (SHPApplication.getInstance().getStepCounterService() != null && SHPApplication.getInstance().getStepCounterService().getBand() != null)
                    {
                        String state = bundle.getString(TelephonyManager.EXTRA_STATE);
                        if (!TextUtils.isEmpty(state) && TelephonyManager.EXTRA_STATE_RINGING.equals(state))
                        {

                            String incomeNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                            // When the incoming number is empty, the ring is not passed to the
                            // band at all.
                            if (!TextUtils.isEmpty(incomeNum))
                            {
                                Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomeNum));
                                String name = CommonUtil.getPhoneCallingName(context, lookupUri);
                                if (TextUtils.isEmpty(name))
                                {
                                    incomeNum = PhoneNumberUtils.formatNumber(incomeNum, CommonUtil.getLocale().getCountry());
                                    SHPApplication.getInstance().getStepCounterService().getBand().requestCallRinging(incomeNum);
                                } else
                                {
                                    SHPApplication.getInstance().getStepCounterService().getBand().requestCallRinging(name);
                                }
                            }

                        } else if (!TextUtils.isEmpty(state) && TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
                        {
                            // The off-hook state is sent to the band without any number or name.
                            SHPApplication.getInstance().getStepCounterService().getBand().requestCallOffhook();
                        }
                    }
                }
            }
        } else if ("care.shp.settings.action.NOTI_CANCEL_ACTION".equals(intent.getAction()))
        {
            // When the extra is missing, the id defaults to 0 and notification 0 is cancelled.
            int id = intent.getIntExtra("extra_id", 0);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null)
            {
                nm.cancel(id);
            }
        }

    }
}
