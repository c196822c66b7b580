/*
 * Listens to posted system notifications and relays those from two packages to the band.
 * PACKAGE_KNOX triggers a setKnoxNotification call with no content, and PACKAGE_KAKAO sends its
 * title and text through setSNSNotification. Relaying requires the band marked connected, disturb
 * position 0, a connected wearable manager and the per-package push preference.
 */
package care.shp.background.receiver

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import care.shp.SHPApplication
import care.shp.common.utils.shp.PreferencesUtil

class SHPNotificationListener : NotificationListenerService() {

    companion object {
        private const val PACKAGE_KNOX = "com.sds.mysinglesquare"
        private const val PACKAGE_KAKAO = "com.kakao.talk"
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        sbn?.let {
            if (PreferencesUtil.getBandConnected(applicationContext)) {

                if (PreferencesUtil.getBandDisturbPosition(applicationContext) == 0) {
                    if (SHPApplication.instance.mWearableManager.isConnected()) {
                        val packageName = it.packageName
                        val title = it.notification.extras.getString(Notification.EXTRA_TITLE) ?: ""
                        // A notification with missing or empty text returns here, so it skips the
                        // stopSelf call at the end.
                        val text = it.notification.extras.getString(Notification.EXTRA_TEXT) ?: return
                        if (text == "") return
                        // With its preference on, PACKAGE_KNOX sends only a content-free signal,
                        // then stops the service and returns. With the preference off, it falls
                        // through to the check below, which does not match.
                        if (PACKAGE_KNOX == packageName) {
                            if (PreferencesUtil.getBandPushKnox(applicationContext)) {
                                SHPApplication.instance.mWearableManager.setKnoxNotification()
                                stopSelf()
                                return
                            }
                        }
                        if (PACKAGE_KAKAO == packageName) {
                            if (PreferencesUtil.getBandPushKakao(applicationContext)) {
                                SHPApplication.instance.mWearableManager.setSNSNotification(title, text)
                            }
                        }
                    }
                }
            }
        }

        stopSelf()
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        super.onNotificationRemoved(sbn)
    }
}
