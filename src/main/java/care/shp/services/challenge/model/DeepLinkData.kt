/*
 * Builds a serializable snapshot of how the app was opened from a launch Intent, covering
 * notification extras, the data URI and its query parameters. A challenge-participant link sets
 * the mode to 1202 and uses the program sequence as the parameter. While the referral flag is
 * unset, it also queries the Play install referrer asynchronously. Because of this, actionType,
 * deepLinkParameter and major may change after the constructor returns.
 */
package care.shp.services.challenge.model

import android.content.Intent
import android.net.Uri
import care.shp.SHPApplication
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.PreferencesUtil
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import java.io.Serializable

class DeepLinkData constructor(intent: Intent) : Serializable {
    var major = -1
    var minor: String? = null
    var isExerciseStop = false
    var time: Long = 0
    var data: String
    var url: String? = null
    var deepLinkParameter: String? = null
    var actionType: String? = null

    init {
        major = -1
        major = intent.getIntExtra("notificationMode", -1)
        isExerciseStop = intent.getBooleanExtra("IS_NOTIFICATION_STOP_EXERCISE", false)
        time = intent.getLongExtra("eatMealTime", 0)
        url = intent.getStringExtra("receiveUrl")
        deepLinkParameter = intent.getStringExtra("deep_link_parameter")
        // With no data URI, this yields the string "null", not null.
        data = (intent.data as Uri?).toString()
        actionType = intent.data?.getQueryParameter("type")
        // A link's prgSeq replaces any deep_link_parameter extra.
        if ("challengeParticipant" == actionType) {
            major = 1202
            deepLinkParameter = intent.data?.getQueryParameter("prgSeq")
        }
        if (!PreferencesUtil.isCheckedReferral(SHPApplication.getContext())) {
            getReferralInfo()
        }
    }

    private fun getReferralInfo() {
        val referrerClient = InstallReferrerClient.newBuilder(SHPApplication.getContext()).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        try {
                            // Connection established
                            val response = referrerClient.installReferrer
                            val referrerUrl = response.installReferrer
                            DeLog.logDebug("referrerUrl ==> $referrerUrl")
                            // Splits the referrer into key=value pairs. For example,
                            // "utm_source=challengeParticipant&utm_medium=42" gives actionType
                            // "challengeParticipant" and deepLinkParameter "42", and then major
                            // becomes 1202 below.
                            for (item in referrerUrl.split("&")) {
                                val parameters = item.split("=")
                                if ("utm_source" == parameters[0]) {
                                    actionType = parameters[1]
                                } else if ("utm_medium" == parameters[0]) {
                                    deepLinkParameter = parameters[1]
                                }
                            }
                            // This is set only after parsing succeeds; an exception skips it, so
                            // the next instance queries the referrer again.
                            PreferencesUtil.setReferral(SHPApplication.getContext())
                        } catch (e: Exception) {
                        } finally {
                            referrerClient.endConnection()
                        }
                        // Runs even when parsing failed, using whatever actionType holds by then.
                        if ("challengeParticipant" == actionType) {
                            major = 1202
                        }
                    }
                    else -> referrerClient.endConnection()
                }
            }

            // A disconnection is ignored, and no reconnection is attempted.
            override fun onInstallReferrerServiceDisconnected() {
            }
        })
    }
}
