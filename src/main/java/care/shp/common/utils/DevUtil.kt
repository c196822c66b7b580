/*
 * Decides whether the current or a given user counts as a developer by checking an identifier
 * against a fixed in-memory list, either taken from the stored profile or passed in as an email
 * string.
 */
package care.shp.common.utils

import android.content.Context
import care.shp.model.server.ProfileModel

object DevUtil {
    object DEVELOPER {
        /**
         * Membership is tested by exact, case-sensitive string equality.
         */
        val USER_LIST: ArrayList<String> = arrayListOf(
            "dev01@mail.example",
            "dev02@mail.example",
            "dev03@mail.example",
            "dev04@mail.example",
            "dev05@mail.example",
            "dev06@mail.example"
        )
    }

    fun isDevUser(context: Context): Boolean {
        val userInfo: ProfileModel.RS? = CommonUtil.getProfile(context)

        // A missing profile or user id gives a null search key, which matches no entry, so the
        // result is false.
        if (DEVELOPER.USER_LIST.contains(userInfo?.profile?.usrId))
            return true

        return false
    }

    /**
     * A null email likewise matches nothing and returns false.
     */
    fun isDevUser(email: String?): Boolean {
        if (DEVELOPER.USER_LIST.contains(email))
            return true

        return false
    }
}
