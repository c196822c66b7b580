/*
 * Holds the workplace restaurant chosen on a profile screen and lets the user pick one from a
 * server list. selectedRestaurant changes only through the two updateRestaurant overloads.
 * requestRestaurantList never writes it and instead hands the clicked entry to an optional
 * callback. The pick dialog opens with the empty-result filter and filters by the typed text only
 * once at least two characters are entered.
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
import care.shp.common.utils.DialogUtil
import care.shp.dialog.CommonListDialog
import care.shp.interfaces.IListClickCallback
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.ViewModelFactory
import care.shp.library.util.AppUtil
import care.shp.model.data.CommonWorkPlaceRestaurantList
import care.shp.model.server.SearchRestaurantModel

class ProfileRestaurantViewModel : ViewModel() {
    companion object {
        /**
         * Returns the instance scoped to the activity, so every caller in that activity shares one
         * selection.
         */
        fun create(activity: BaseActivity): ProfileRestaurantViewModel {
            return ViewModelProvider(
                activity,
                ViewModelFactory(ProfileRestaurantViewModel::class.java)
            ).get(ProfileRestaurantViewModel::class.java)
        }
    }

    /**
     * Null means nothing is selected. It starts with no value, so observers are not called until
     * the first update.
     */
    private val _selectedRestaurant: MutableLiveData<CommonWorkPlaceRestaurantList?> =
        MutableLiveData()
    val selectedRestaurant: LiveData<CommonWorkPlaceRestaurantList?>
        get() = _selectedRestaurant

    /**
     * Builds a selection from loose fields, and four nulls clear the selection instead of
     * publishing an empty object. Example: updateRestaurant(workPlaceId = "W1") publishes an entry
     * with that id, null workPlaceNm and restaurantId, and an empty restaurantNm.
     */
    fun updateRestaurant(
        workPlaceNm: String? = null,
        workPlaceId: String? = null,
        restaurantNm: String? = null,
        restaurantId: String? = null
    ) {
        if (workPlaceNm == null && workPlaceId == null && restaurantNm == null && restaurantId == null) {
            _selectedRestaurant.value = null
            return
        }
        _selectedRestaurant.value = CommonWorkPlaceRestaurantList().also {
            it.workPlaceNm = workPlaceNm
            it.workPlaceId = workPlaceId
            // A missing restaurant name is stored as an empty string, so restaurantNm is never
            // null in a published entry built here.
            it.restaurantNm = restaurantNm ?: ""
            it.restaurantId = restaurantId
        };
    }

    /**
     * Publishes the given object as it is. Calling it with no argument or with null clears the
     * selection.
     */
    fun updateRestaurant(workPlace: CommonWorkPlaceRestaurantList? = null) {
        this._selectedRestaurant.value = workPlace;
    }

    /**
     * Response of the last list request, kept so a dialog position can be mapped back to its
     * entry.
     */
    private var workPlaceRestaurantList: List<CommonWorkPlaceRestaurantList>? = null

    /**
     * Fetches the restaurant list and shows a search dialog if the list is non-empty and the
     * screen is in the foreground. The clicked entry goes to function, or null if the position is
     * outside the list. A failed request shows the server code in a fail dialog.
     */
    fun requestRestaurantList(context: Context, function: ((CommonWorkPlaceRestaurantList?) -> Unit)? = null) {
        val nameList = ArrayList<String>()
        SHPApplication.instance.requestManager.sendRequest(context,
                                                           SearchRestaurantModel(),
                                                           object : IHTTPListener() {
                                                               override fun <RQ, RS> onFail(
                                                                   request: IBaseRequest<RQ, RS>?,
                                                                   code: String?,
                                                                   msg: String?,
                                                                   result: Any?
                                                               ) {
                                                                   DialogUtil.showFailDialog(
                                                                       context,
                                                                       code,
                                                                       null
                                                                   )
                                                               }

                                                               override fun <RQ, RS> onSuccess(
                                                                   request: IBaseRequest<RQ, RS>?,
                                                                   result: Any?,
                                                                   refreshToken: Boolean
                                                               ) {
                                                                   // Overwrites the stored list before the dialog is
                                                                   // built, so click positions index into this
                                                                   // response.
                                                                   workPlaceRestaurantList =
                                                                       (result as SearchRestaurantModel.RS).workPlaceRestaurantList
                                                                   if (workPlaceRestaurantList != null && workPlaceRestaurantList!!.isNotEmpty()) {
                                                                       // Adds one name per entry in list order, so dialog
                                                                       // positions match workPlaceRestaurantList indexes.
                                                                       for (i in 0..<workPlaceRestaurantList!!.size) {
                                                                           nameList.add(
                                                                               workPlaceRestaurantList!![i].restaurantNm
                                                                           )
                                                                       }
                                                                       if (AppUtil.isForegroundActivity(
                                                                               context
                                                                           )
                                                                       ) {
                                                                           CommonListDialog(
                                                                               context,
                                                                               false,
                                                                               context.getString(
                                                                                   R.string.common_dialog_btn_msg05
                                                                               ),
                                                                               "",
                                                                               nameList,
                                                                               object :
                                                                                   IListClickCallback {
                                                                                   override fun onItemClicked(
                                                                                       position: Int
                                                                                   ) {
                                                                                       // With no callback given, a click has no effect
                                                                                       // here.
                                                                                       function?.invoke(
                                                                                           workPlaceRestaurantList?.getOrNull(
                                                                                               position
                                                                                           )
                                                                                       )
                                                                                   }
                                                                               }
                                                                           ).also { dialog ->
                                                                               // Filter only once at least two characters are typed
                                                                               dialog.setTextWatcher { text ->
                                                                                   if (text.toString().length < 2) {
                                                                                       // With fewer than two characters, for example a
                                                                                       // single typed letter or a cleared box, the
                                                                                       // empty-result filter is applied instead of a text
                                                                                       // filter.
                                                                                       dialog.setEmptyResultFilter()
                                                                                   } else {
                                                                                       // From two characters on, the typed text is handed
                                                                                       // to the dialog's filter.
                                                                                       dialog.setFilter(
                                                                                           text
                                                                                       )
                                                                                   }
                                                                               }
                                                                           }.apply {
                                                                               search = true
                                                                               searchHint = (
                                                                                   context.getString(
                                                                                       R.string.common_search_restaurant
                                                                                   )
                                                                               )
                                                                               // setEmptyResultFilter runs after show, so the
                                                                               // dialog starts in the same filter state it uses for
                                                                               // input under two characters.
                                                                               show()
                                                                               setEmptyResultFilter()
                                                                           }
                                                                       }
                                                                   }
                                                               }
                                                           })
    }

}
