/*
 * Called when sign-up finishes, with nullable profile and registration models and an optional fail
 * listener from UserAgreeTermFragment.
 */
package care.shp.interfaces

import care.shp.model.data.UserProfileInfoModel
import care.shp.model.server.RegisterProfileModel
import care.shp.services.auth.fragment.UserAgreeTermFragment

interface ISignUpCompleteListener {
    fun onComplete(uModel: UserProfileInfoModel?, rModel: RegisterProfileModel?, listener: UserAgreeTermFragment.ISignUpFailListener?)
}
