/*
 * Runs a fitness-center certification flow for a profile screen and publishes the confirmed center
 * as LiveData. requestFitnessList fetches the centers and shows a searchable pick list. A pick
 * copies the center's id and name into the private fitnessSelection and opens the certification
 * dialog in view type 1. That dialog's onCertification keeps the typed user name and calls
 * requestFitnessCertification. A mapped, non-duplicate result saves the response as the profile
 * and reopens the dialog in view type 2. There onCheck marks the stored profile certified and
 * publishes fitnessSelection to selectedFitness, while any other view type restarts the list.
 */
package care.shp.services.dashboard.menu.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonFitnessCertificationDialog
import care.shp.dialog.CommonListDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.interfaces.IListClickCallback
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.ViewModelFactory
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.CertificationFitnessModel
import care.shp.model.server.SearchFitnessModel
import com.google.gson.Gson

class ProfileFitnessViewModel : ViewModel() {
    companion object {
        /**
         * Scoped to the given activity through ViewModelProvider, so repeated calls from the same
         * activity return one shared instance while that activity lives.
         */
        fun create(activity: BaseActivity): ProfileFitnessViewModel {
            return ViewModelProvider(activity, ViewModelFactory(ProfileFitnessViewModel::class.java)).get(
                ProfileFitnessViewModel::class.java
            )
        }
    }

    /**
     * Starts as an empty FitnessList rather than null, so observers get a non-null value at once.
     * Only the updateFitness overloads and onCheck with view type 2 replace it.
     */
    private val _selectedFitness: MutableLiveData<SearchFitnessModel.RS.FitnessList> = MutableLiveData(SearchFitnessModel.RS.FitnessList())
    val selectedFitness: LiveData<SearchFitnessModel.RS.FitnessList>
        get() = _selectedFitness
    /**
     * Working pick from the list dialog, kept apart from the published value. The certification
     * dialog and request read the name and id from here. The pick reaches selectedFitness only
     * after a successful check. The object is never replaced, and its fields are overwritten in
     * place.
     */
    private val fitnessSelection : SearchFitnessModel.RS.FitnessList = SearchFitnessModel.RS.FitnessList()
    /**
     * Name entered in the last certification attempt, passed back into the dialog when it reopens.
     * It is null until the first onCertification.
     */
    private var userName: String? = null

    /**
     * Publishes a fresh FitnessList built from the given id and name and leaves fitnessSelection
     * untouched. A later certification therefore still uses the last list pick.
     */
    fun updateFitness(ftnsId: String?, ftnsNm: String?) {
        _selectedFitness.value = SearchFitnessModel.RS.FitnessList().also {
            it.ftnsId = ftnsId
            it.ftnsNm = ftnsNm
        }
    }

    /**
     * Publishes the caller's object itself rather than a copy.
     */
    fun updateFitness(fitness: SearchFitnessModel.RS.FitnessList) {
        _selectedFitness.value = fitness
    }

    /**
     * Last list returned by requestFitnessList. Positions from the pick dialog index into it, so
     * it must stay in the same order as the names shown.
     */
    var fitnessList: List<SearchFitnessModel.RS.FitnessList>? = null

    /**
     * The outcome is reported only through dialogs. A null or empty cfcMappingYn in the response
     * ends the flow without any dialog.
     */
    fun requestFitnessCertification(context: Context, certificationFitnessModel: CertificationFitnessModel) {
        SHPApplication.instance.requestManager.sendRequest(context,
                                                           certificationFitnessModel,
                                                           object : IHTTPListener() {
                                                               override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?,
                                                                                            code: String?,
                                                                                            msg: String?,
                                                                                            result: Any?
                                                               ) {
                                                                   DialogUtil.showFailDialog(context,
                                                                                             code,
                                                                                             null)
                                                               }

                                                               override fun <RQ, RS> onSuccess(
                                                                   request: IBaseRequest<RQ, RS>?,
                                                                   result: Any?,
                                                                   refreshToken: Boolean
                                                               ) {
                                                                   // After a token refresh the request is sent again
                                                                   // with this same listener, so the retry gets
                                                                   // identical handling.
                                                                   if (refreshToken) {
                                                                       SHPApplication.instance.requestManager.sendRequest(
                                                                           context,
                                                                           certificationFitnessModel,
                                                                           this
                                                                       )
                                                                   } else {
                                                                       // The cast relies on the request manager returning
                                                                       // the response type that belongs to this request.
                                                                       val rs =
                                                                           result as CertificationFitnessModel.RS
                                                                       if (rs.cfcMappingYn != null && StringUtil.isNotEmpty(
                                                                               rs.cfcMappingYn
                                                                           )
                                                                       ) {
                                                                           // Only an exact "Y" counts as mapped. Any other
                                                                           // non-empty value falls to the retry prompt.
                                                                           when (rs.cfcMappingYn) {
                                                                               "Y" -> {
                                                                                   // Only an explicit "N" passes. A null or any other
                                                                                   // cfcDuplicateYn value shows the duplicate-email
                                                                                   // alert instead.
                                                                                   if (rs.cfcDuplicateYn == "N") {
                                                                                       // The whole certification response is stored as the
                                                                                       // profile JSON before view type 2 opens. onCheck
                                                                                       // later reloads the profile through
                                                                                       // CommonUtil.getProfile.
                                                                                       PreferencesUtil.setProfile(
                                                                                           context,
                                                                                           Gson().toJson(rs)
                                                                                       )
                                                                                       showFitnessCertificationPopup(
                                                                                           context,
                                                                                           2
                                                                                       )
                                                                                   } else {
                                                                                       DialogUtil.showAlertDialog(
                                                                                           context,
                                                                                           context.resources.getString(
                                                                                               R.string.common_duplicated_email_fitness_msg
                                                                                           ),
                                                                                           null
                                                                                       )
                                                                                   }
                                                                               }

                                                                               else -> {
                                                                                   // Offers to choose again. The right-hand button
                                                                                   // restarts the list flow, so a failed mapping leads
                                                                                   // back to picking a center.
                                                                                   DialogUtil.showConfirmDialog(
                                                                                       context,
                                                                                       context.resources.getString(
                                                                                           R.string.sign_up_fitness_certification_fail_comment
                                                                                       ),
                                                                                       context.resources.getString(
                                                                                           R.string.common_dialog_btn_msg01
                                                                                       ),
                                                                                       object :
                                                                                           IDialogButtonListener() {
                                                                                           override fun onRightClick() {
                                                                                               requestFitnessList(
                                                                                                   context
                                                                                               )
                                                                                           }
                                                                                       }
                                                                                   )
                                                                               }
                                                                           }
                                                                       }
                                                                   }
                                                               }
                                                           })
    }

    /**
     * Fetches all centers with an empty search term. The pick dialog appears only when the list is
     * non-empty and the activity is in the foreground, so an empty or null list shows nothing.
     * nameList is created once per call and filled by whichever response is not a token refresh.
     */
    fun requestFitnessList(context: Context) {
        val nameList = ArrayList<String>()
        SHPApplication.instance.requestManager.sendRequest(
            context,
            SearchFitnessModel(""), object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    // A refresh-token result carries no usable response, so the request is sent
                    // again with this same listener.
                    if (refreshToken) {
                        SHPApplication.instance.requestManager.sendRequest(context, SearchFitnessModel(""), this)
                        return
                    }
                    // Stored in the field before the dialog is built, so the click callback maps a
                    // dialog position back to this same response.
                    fitnessList = (result as SearchFitnessModel.RS).fitnessList
                    if (fitnessList != null && fitnessList!!.isNotEmpty()) {
                        fitnessList!!.forEach {
                            // A null name is shown as a dash, so nameList keeps exactly one entry
                            // per center and positions stay aligned with fitnessList.
                            val item = it.ftnsNm ?: "-"
                            nameList.add(item)
                        }
                        // When the response arrives after the screen has left the foreground, no
                        // dialog is shown, but fitnessList has already been updated.
                        if(AppUtil.isForegroundActivity(context)){
                            CommonListDialog(
                                context,
                                false,
                                context.getString(R.string.common_dialog_btn_msg05),
                                context.getString(R.string.input_user_select_fitness),
                                nameList,
                                object : IListClickCallback {
                                    override fun onItemClicked(position: Int) {
                                        // getOrNull covers a position outside the list. In that
                                        // case both id and name become null and the popup opens
                                        // with no center name.
                                        val fitness = fitnessList?.getOrNull(position)
                                        fitnessSelection.ftnsId = fitness?.ftnsId
                                        fitnessSelection.ftnsNm = fitness?.ftnsNm
                                        // Opens the certification dialog in view type 1. In
                                        // onCheck, any type other than 2, including 1, leads back
                                        // to the list.
                                        showFitnessCertificationPopup(context, 1)
                                    }
                                }
                            ).apply {
                                // Turns on the dialog's search field and gives it a center-search
                                // hint.
                                search = true
                                searchHint = context.getString(R.string.common_search_fitness)
                            }.show()
                        }
                    }
                }

                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    // Only the server code is passed to the fail dialog.
                    DialogUtil.showFailDialog(context, code, null)
                }
            })
    }

    /**
     * Does nothing unless the activity is in the foreground. The dialog receives the current
     * fitnessSelection name and the last user name, and its two callbacks decide the next step.
     */
    fun showFitnessCertificationPopup(context: Context, viewType: Int) {
        if(AppUtil.isForegroundActivity(context)){
            CommonFitnessCertificationDialog(context, viewType, fitnessSelection.ftnsNm, userName,
                                             object : CommonFitnessCertificationDialog.ICertificationListener {
                                                 override fun onCertification(
                                                     userId: String,
                                                     userName: String
                                                 ) {
                                                     // Kept on the view model so that the next popup in
                                                     // this flow receives this name.
                                                     this@ProfileFitnessViewModel.userName =
                                                         userName
                                                     // Takes the center id from fitnessSelection, so
                                                     // certification targets the last list pick and not a
                                                     // value set through updateFitness.
                                                     val certificationFitnessModel = CertificationFitnessModel(
                                                         userId,
                                                         userName,
                                                         fitnessSelection.ftnsId
                                                     )
                                                     requestFitnessCertification(
                                                         context,
                                                         certificationFitnessModel
                                                     )
                                                 }

                                                 override fun onCheck(viewType: Int) {
                                                     when (viewType) {
                                                         // Type 2 is the popup opened after a mapped,
                                                         // non-duplicate certification. Confirming it
                                                         // finalizes the choice.
                                                         2 -> {
                                                             val profileModel =
                                                                 CommonUtil.getProfile(context)
                                                             // Marks the cached profile as certified and writes
                                                             // it back before the center is published.
                                                             profileModel?.profile?.cfcUsrYn = "Y"
                                                             PreferencesUtil.setProfile(
                                                                 context,
                                                                 SHPApplication.instance.gson.toJson(
                                                                     profileModel
                                                                 )
                                                             )
                                                             // Publishes a new copy rather than fitnessSelection
                                                             // itself. A later list pick mutates fitnessSelection
                                                             // in place, and this keeps it from changing the
                                                             // value observers already hold.
                                                             _selectedFitness.value =
                                                                 SearchFitnessModel.RS.FitnessList().also {
                                                                     it.ftnsId =
                                                                         fitnessSelection.ftnsId
                                                                     it.ftnsNm =
                                                                         fitnessSelection.ftnsNm
                                                                 }
                                                         }
                                                         else -> {
                                                             // Any other view type sends the user back to choose
                                                             // a center again.
                                                             requestFitnessList(context)
                                                         }
                                                     }
                                                 }
                                             }).show()
        }
    }
}
