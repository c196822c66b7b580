/*
 * Loads the fitness entries a user can join and maps a user to one of them. requestSearch sends
 * SearchFitnessModel with an optional key, empty by default, and publishes the returned list to
 * fitnessList for the activity to observe. requestAuth sends FitnessAuthModel. Failure code 9910
 * gets a retry dialog that resets the search view, and other failures get the generic fail dialog.
 * On success, an alert names the user and fitness, and its left button opens FitnessHomeActivity
 * with the returned unMbrNo and finishes the search screen.
 */
package care.shp.proto.pi.viewmodel

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import care.shp.R
import care.shp.common.utils.DialogUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.model.server.SearchFitnessModel
import care.shp.proto.pi.activity.FitnessHomeActivity
import care.shp.proto.pi.activity.FitnessSearchActivity
import care.shp.proto.pi.model.FitnessAuthModel
import care.shp.server.RequestManager

class FitnessSearchViewModel : ViewModel()
{
    /**
     * Replaced as a whole on each successful search; the previous list is not merged.
     */
    var fitnessList = MutableLiveData<ArrayList<SearchFitnessModel.RS.FitnessList>>()

    // REQUEST - 참여 가능 피트니스 조회
    fun requestSearch(context: Context, key: String = "")
    {
        SearchFitnessModel(key).apply {
            RequestManager.getInstance().sendRequest(context, this, object : IHTTPListener() {
                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    DialogUtil.showFailDialog(context, code)
                }

                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    // The base listener's onSuccess runs first, and the list is then assigned
                    // whatever the refreshToken flag is.
                    super.onSuccess(request, result, refreshToken)

                    fitnessList.value = (result as SearchFitnessModel.RS).fitnessList
                }
            })
        }
    }

    // REQUEST - 피트니스 자동 매핑
    fun requestAuth(activity: FitnessSearchActivity, userId: String, userName: String, fitnessId: String, fitnessName: String) {
        // The model takes fitnessId, userId, userName in that order, which differs from
        // requestAuth's own parameter order.
        FitnessAuthModel(fitnessId, userId, userName).apply {
            RequestManager.getInstance().sendRequest(activity, this, object : IHTTPListener() {
                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    // Only code 9910 gets the retry dialog, whose right button calls
                    // initSearchView so the user can search again; any other code, including null,
                    // goes to showFailDialog.
                    if (code == "9910") {
                        DialogUtil.showConfirmDialog(activity, R.string.sign_up_fitness_certification_fail_comment, R.string.common_dialog_btn_retry, object : IDialogButtonListener() {
                            override fun onRightClick() {
                                activity.initSearchView()
                            }
                        })
                    } else {
                        DialogUtil.showFailDialog(activity, code)
                    }
                }

                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    super.onSuccess(request, result, refreshToken)

                    // Smart cast: after this line result is treated as FitnessAuthModel.RS, so
                    // result.unMbrNo below compiles; a different type throws here instead.
                    result as FitnessAuthModel.RS

                    activity.apply {
                        // userName and fitnessName fill the format arguments of
                        // fitness_auth_complete in that order.
                        DialogUtil.showAlertDialog(activity, getString(R.string.fitness_auth_complete, userName, fitnessName), object : IDialogButtonListener() {
                            override fun onLeftClick() {
                                Intent(activity, FitnessHomeActivity::class.java).apply {
                                    putExtra("unMbrNo", result.unMbrNo)
                                    activity.startActivity(this)
                                }
                                // Finishing right after startActivity removes the search screen,
                                // so going back from the home screen does not return to it.
                                activity.finish()
                            }
                        })
                    }
                }
            })
        }
    }
}
