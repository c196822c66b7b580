package care.shp.services.coaching.utils

import android.content.Context
import care.shp.SHPApplication
import care.shp.common.utils.NotificationUtil
import care.shp.common.utils.ToastUtil
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions

/**
 * Coaching chat state in Firestore. The coach side counts unread messages in msgCount of
 * coaching/{programSeq}_{memberNo}; the app listens to it while an activity is in front and sets
 * it back to 0 when the messages are read. members/{memberNo} keeps the FCM token.
 */
object FirebaseManager {
    interface FirebaseChatCallback {
        fun onMessageCount(count: Int)
    }

    val coachingFirebase = CoachingFirebase()
        @JvmName("coachingFirebase") get

    fun getCoachingFirebase() = coachingFirebase

    class CoachingFirebase {
        private var document: DocumentReference? = null
        private var registration: ListenerRegistration? = null
        private var countListener: FirebaseChatCallback? = null
        private var messageCount = 0

        /**
         * Without a program (null or 0) there is no chat document, so no count is heard.
         */
        fun initFireStore(programSeq: Any?, memberNo: String) {
            unregisterCountSnapshot()
            document = if (programSeq == null || programSeq.toString() == "0") null
            else FirebaseFirestore.getInstance().collection("coaching").document("${programSeq}_$memberNo")
            registerCountSnapshot()
        }

        fun setOnMessageCountListener(listener: FirebaseChatCallback?) {
            countListener = listener
        }

        fun registerCountSnapshot() {
            if (registration != null) return
            registration = document?.addSnapshotListener { snapshot, _ ->
                messageCount = snapshot?.getLong("msgCount")?.toInt() ?: 0
                countListener?.onMessageCount(messageCount)
            }
        }

        fun unregisterCountSnapshot() {
            registration?.remove()
            registration = null
        }

        fun updateRead() {
            document?.set(mapOf("msgCount" to 0), SetOptions.merge())
        }

        fun updateToken(memberNo: String, token: String) {
            if (memberNo.isEmpty()) return
            FirebaseFirestore.getInstance().collection("members").document(memberNo).set(mapOf("fcmToken" to token), SetOptions.merge())
        }

        fun showSnackBar(application: SHPApplication) {
            application.currentActivity?.run { runOnUiThread { ToastUtil.snackBar(this, "새 코칭메시지가 도착했습니다.") } }
        }

        /**
         * Each coaching push adds one to the unread count shown in the notification.
         */
        fun showNotification(context: Context) {
            messageCount += 1
            NotificationUtil.showCoachingNotification(context, messageCount)
        }
    }
}
