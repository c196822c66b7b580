/*
 * Handles Firebase messaging callbacks. A new token is saved to preferences and passed, with the
 * stored member number, to the coaching Firebase helper. Each incoming message takes one display
 * path. Messages whose intent extras carry the checked key become a notification titled from the
 * notification extras. Otherwise the data payload's pushType decides: type "0" depends on the
 * app's foreground state and current activity, type "1" shows a title and body notification, and
 * other types do nothing.
 */
package care.shp.firebase

import android.app.Activity
import care.shp.SHPApplication
import care.shp.common.utils.DeLog
import care.shp.common.utils.NotificationUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.services.coaching.list.CoachingActivity
import care.shp.services.coaching.utils.FirebaseManager
import care.shp.services.dashboard.home.activity.GroundActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PushManageService : FirebaseMessagingService() {

    companion object {

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        val memberNo = PreferencesUtil.getMemberNo(this)
        PreferencesUtil.setFCMToken(applicationContext, token)

        FirebaseManager.getCoachingFirebase().updateToken(memberNo, token)

        DeLog.d(PushManageService::class.java.simpleName, "onNewToken ==> token:$token")
    }

    fun getShpApplication(): SHPApplication {
        return application as SHPApplication
    }

    fun getCurrentActivity(): Activity? {
        return getShpApplication().currentActivity
    }

    fun isForeground(): Boolean {
        return getShpApplication().isForegroundState
    }

    //푸시가 왔을때
    override fun onMessageReceived(remoteMessage : RemoteMessage) {
        DeLog.d(PushManageService::class.java.name, "onMessageReceived == > remoteMessage.data :${remoteMessage.data}, extras:${remoteMessage.toIntent().extras}")
        super.onMessageReceived(remoteMessage)

        val extras = remoteMessage.toIntent().extras
        if (extras != null && extras.containsKey("google.c.a.c_l")) {
            NotificationUtil.showMessageNotification(applicationContext, extras.getString("gcm.notification.title") ?: "")
            return
        }else{

            // A missing pushType yields null, which the null branch below turns into an early
            // return.
            val pushType = remoteMessage.data.getOrDefault("pushType", null) as String?
            when(pushType){
                null -> {
                    return
                }
                "0" -> {
                    // In the foreground, the snackbar is shown only when the current activity is
                    // neither GroundActivity nor CoachingActivity. In the background, a system
                    // notification is posted instead.
                    if(isForeground()) {
                        if (!(getCurrentActivity() is GroundActivity || getCurrentActivity() is CoachingActivity)) {
                            FirebaseManager.getCoachingFirebase().showSnackBar(getShpApplication())
                        }
                    } else {
                        FirebaseManager.getCoachingFirebase().showNotification(this)
                    }
                }
                "1" -> {
                    // A missing title or body falls back to an empty string.
                    val title = remoteMessage.data["title"] ?: ""
                    val body = remoteMessage.data["body"] ?: ""

                    NotificationUtil.showMessageNotification(applicationContext, title, body)
                }
                else -> {

                }
            }
        }

        // This is reached only from the "0", "1" and unmatched branches, because the two earlier
        // returns skip it.
        stopSelf()
    }
}
