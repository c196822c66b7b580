/*
 * Holds the state of a meal entry screen: photo search results, a flat food list, the intake date
 * and the meal type, each exposed as read-only LiveData over a private mutable one. Photo searches
 * add images and their grouped foods to both lists. Removal, replacement, amount and tag-order
 * edits copy the current list, change it and publish the copy, so observers always get a new list
 * instance. Network calls run in an IO coroutine and hand results and errors back to the
 * activity's lifecycle scope. Every dialog helper dismisses the previous currentDialog before
 * showing its own.
 */
package care.shp.services.dashboard.meal.viewmodel

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.ui.picker.MediaPickerItemModel
import care.shp.common.utils.DeLog
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.MealUtil
import care.shp.dialog.BaseBottomDialog
import care.shp.dialog.BottomDatePickerDialog
import care.shp.dialog.BottomListDialog
import care.shp.dialog.BottomTimePickerDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.ImageUtil
import care.shp.model.data.MealFoodInfo
import care.shp.model.server.MealDeleteModel
import care.shp.model.server.MealDetailModel
import care.shp.model.server.MealFoodImageSearchModel
import care.shp.server.RequestManager

import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MealViewModel : ViewModel() {

    /**
     * The one dialog this model keeps open; each show helper dismisses it first, so pickers and
     * confirmations never stack.
     */
    private var currentDialog: Dialog? = null
    /**
     * Last detail response applied by updateDetailData; it is compared by equality there so the
     * same response is not applied twice.
     */
    var detailData: MealDetailModel.RS? = null
        private set
    /**
     * Images from photo search or from a saved meal; each carries its own foodList, whose groupSeq
     * values are meant to equal the image's index in this list and are renumbered after removals.
     */
    private val imageSearchLiveData: MutableLiveData<List<MealFoodImageSearchModel.RS.MealFoodImageSearchInfo>> =
        MutableLiveData(emptyList())

    val mealImageSearchList: LiveData<List<MealFoodImageSearchModel.RS.MealFoodImageSearchInfo>>
        get() = imageSearchLiveData

    /**
     * Flat list of foods shown for the meal; foods that came from a photo are tied to their image
     * by attachSeq.
     */
    private var foodLiveData: MutableLiveData<List<MealFoodInfo>> = MutableLiveData(emptyList())

    val mealFoodList: LiveData<List<MealFoodInfo>>
        get() = foodLiveData

    private val intakeDateLiveData: MutableLiveData<Date> = MutableLiveData(Date())

    val intakeDate: LiveData<Date>
        get() = intakeDateLiveData

    /**
     * Starts with a fixed meal type code until updateMealType or the type picker replaces it.
     */
    private val mealTypeLiveData: MutableLiveData<String> = MutableLiveData("C01304")

    val mealType: LiveData<String>
        get() = mealTypeLiveData

    /**
     * Label naming the kind of edit that last changed the lists; the values set here are search,
     * adapter, album, remove and replace.
     */
    var foodDataOrigin: String = "search"
    /**
     * True until a saved meal is requested or applied; requestMealDetail and updateDetailData both
     * clear it.
     */
    var isCreateAction = true

    /**
     * Only asks for confirmation here; the removal runs later in the dialog's right-button
     * callback. The true result means the dialog was requested, not that anything was removed; a
     * null context gives false. Example: images [A, B, C] and position 1 leave [A, C], and C's
     * foods get groupSeq 1.
     */
    fun removeImageSearchModel(context: Context?, position: Int): Boolean {
        if (context == null) return false
        var removeImage: MealFoodImageSearchModel.RS.MealFoodImageSearchInfo? = null

        showPhotoDeleteDialog(
            context,
            object : IDialogButtonListener() {
                override fun onRightClick() {
                    super.onRightClick()

                    // Working on a copy means the LiveData receives a new list instance instead of
                    // a list it already holds.
                    imageSearchLiveData.value?.toMutableList()?.apply {
                        removeImage = removeAt(position)

                        forEachIndexed { index, mealFoodImageSearchInfo ->
                            mealFoodImageSearchInfo.foodList?.forEach { it.groupSeq = index }
                        }
                    }?.let {
                        imageSearchLiveData.value = it
                    }

                    foodLiveData.value?.toMutableList()?.apply {
                        // Foods are matched to the removed image by attachSeq, so every tag of
                        // that photo goes with it.
                        removeIf { it.attachSeq == removeImage?.attachSeq }

                        forEach {
                            // A food whose attachSeq matches no remaining image gets groupSeq -1,
                            // because indexOfFirst returns -1 when nothing matches.
                            imageSearchLiveData.value?.indexOfFirst {
                                    image -> image.attachSeq == it.attachSeq
                            }?.let { index -> it.groupSeq = index }
                        }

                        foodDataOrigin = "remove"
                    }?.let {
                        foodLiveData.value = it
                    }
                }
            }
        )
        return true
    }

    /**
     * Returns null only when the image list itself is null; otherwise the position found by
     * attachSeq goes to the position overload and true is returned.
     */
    fun removeImageSearchModel(
        context: Context?,
        targetFoodImageSearchModel: MealFoodImageSearchModel.RS.MealFoodImageSearchInfo?
    ): Boolean? {
        val position = imageSearchLiveData.value?.indexOfFirst {
            it.attachSeq == targetFoodImageSearchModel?.attachSeq
        } ?: return null
        removeImageSearchModel(context, position)
        return true
    }

    /**
     * Numbers each new food by the position it will take: with 3 foods already listed and 2 added,
     * the new ones get seq 3 and 4, and each food's referenceFoodList members get the same seq as
     * their head. Null data returns false and leaves the list as it was.
     */
    fun addFoodList(data: List<MealFoodInfo>?): Boolean {
        if (data == null) return false

        val list: MutableList<MealFoodInfo> = (foodLiveData.value?.toMutableList() ?: mutableListOf())
        data.forEachIndexed { index, mealFoodInfo ->
            mealFoodInfo.initSeq(seq = list.size + index)
            mealFoodInfo.referenceFoodList.forEach { it.initSeq(seq = list.size + index) }
        }
        list.addAll(data)

        foodDataOrigin = "search"
        foodLiveData.value = list
        return true
    }


    /*
        음식 어댑터 변경 되었을때
     */
    fun changeAdapterFood(data: List<MealFoodInfo>?): Boolean {
        // The adapter's list replaces the current one as is, with no renumbering.
        if (data == null) return false
        foodDataOrigin = "adapter"
        foodLiveData.value = data
        return true
    }

    /**
     * For each returned image, foods are grouped by coordinateInfo.mealSeq (0 when absent). Only
     * the first food of each group is kept in the image's foodList, and it holds the whole group,
     * itself included, in referenceFoodList. Example: foods with mealSeq 1, 1, 2 give two heads,
     * and the first head references both mealSeq-1 foods. The heads are appended to the food list
     * through addFoodList.
     */
    fun addImageSearchResult(data: MealFoodImageSearchModel.RS?): Boolean {
        val size = data?.result?.firstOrNull()?.foodList?.size ?: 0
        // Only the first result's food count is checked, so a response whose first image has no
        // foods is rejected as a whole, even if later images have foods.
        if (size <= 0 || data == null) return false

        imageSearchLiveData.value?.toMutableList()?.apply {

            data.result?.forEach { imageInfo ->
                val tmpFoodList = mutableListOf<MealFoodInfo>()

                imageInfo.foodList
                    ?.map { it.apply { this.seq = this.coordinateInfo?.mealSeq ?: 0 } }
                    ?.groupBy { it.seq }
                    ?.forEach { (groupSeq, groupList) ->
                        val foodInfoList = mutableListOf<MealFoodInfo>()

                        groupList.forEach {
                            // this.size is the copied image list's size before any result is added
                            // at the end, so every image in one response gets the same groupSeq:
                            // the number of images that were already present.
                            it.groupSeq = this.size
                            it.initSeq(attachSeq = imageInfo.attachSeq, seq = groupSeq)
                        }
                        foodInfoList.addAll(groupList)

                        // The group's first member becomes its head; the other members are
                        // reachable only through its referenceFoodList.
                        groupList.getOrNull(0)?.let { foodInfo ->
                            foodInfo.referenceFoodList = foodInfoList
                            tmpFoodList.add(foodInfo)
                        }
                    }
                imageInfo.foodList = tmpFoodList
                addFoodList(tmpFoodList)
            }

            // Images are appended after their foods went through addFoodList, so the food list is
            // published before the image list.
            data.result?.let { this.addAll(it) }

            foodDataOrigin = "album"
        }?.let {
            imageSearchLiveData.value = it
        }
        return true
    }

    /**
     * A null context shows nothing; the caller's listener gets the button presses, and the right
     * button is the delete action.
     */
    fun showPhotoDeleteDialog(context: Context?, listener: IDialogButtonListener) {
        if (context == null) return
        currentDialog?.dismiss()

        currentDialog = DialogUtil.showConfirmDialog(
            context,
            R.string.meal_create_confirm_photo_delete_title,
            context.getString(R.string.meal_create_confirm_photo_delete_message),
            context.getString(R.string.common_dialog_btn_msg05),
            context.getString(R.string.common_delete),
            listener
        )
    }

    /**
     * Removes the first food in each image's foodList that matches data on seq, attachSeq and
     * foodId, and then removes data from the flat list by equality. Returns true for any non-null
     * data, even when nothing matched.
     */
    fun removeFood(
        context: Context,
        data: MealFoodInfo?
    ): Boolean {
        if (data == null) return false

        imageSearchLiveData.value?.let { currentList ->
            val newList = currentList.toMutableList()
            var removeTarget: MealFoodImageSearchModel.RS.MealFoodImageSearchInfo? = null
            newList.forEach { item ->
                item.foodList?.let { foodList ->
                    val tmp: MutableList<MealFoodInfo> = foodList.toMutableList()
                    val removeFoodIdx = tmp.indexOfFirst {
                        it.seq == data.seq &&
                                it.attachSeq == data.attachSeq &&
                                it.foodId == data.foodId
                    }
                    // 삭제 대상이 발견되면
                    if (removeFoodIdx >= 0) {
                        tmp.removeAt(removeFoodIdx)
                    }
                    item.foodList = tmp
                    // An image left with no foods is dropped below; this also applies to an image
                    // whose foodList was already empty.
                    if (tmp.isEmpty()) {
                        removeTarget = item
                    }
                }
            }
            removeTarget?.let { removeTargetInfo ->
                newList.removeIf { it.attachSeq == removeTargetInfo.attachSeq }
                // Remaining images shift down, so their foods' groupSeq is reset to the new index.
                newList.forEachIndexed { index, info ->
                    info.foodList?.forEach { it.groupSeq = index }
                }
                ToastUtil.toast(
                    context,
                    R.string.meal_save_remove_tag_with_image
                )
            }
            imageSearchLiveData.value = newList
        }

        foodLiveData.value?.let { list ->
            val newList = list.toMutableList() // list 복제
            // 삭제할 대상을 가져옴
            val removeFoodData = newList.firstOrNull { it == data }
            // 있으면
            removeFoodData?.let { food ->
                // 삭제함
                newList.remove(food)
                // Label and publish happen only when the food was actually found in the flat list.
                foodDataOrigin = "remove"
                // 삭제 변경된 정보를 전달
                foodLiveData.value = newList
            }
        }

        return true
    }

    /**
     * The new food takes over the old one's groupSeq, seq, attachSeq, coordinateInfo and
     * inputType, so it sits on the same tag and in the same group. The old food, kept in target,
     * is then found in the flat list by those fields plus foodId and replaced there too.
     */
    fun replaceImageTag(
        imageIndex: Int,
        foodIndex: Int,
        changedFood: MealFoodInfo
    ) {
        var target: MealFoodInfo? = null
        foodDataOrigin = "replace"

        imageSearchLiveData.value?.let { list ->
            val newList = list.toMutableList()
            val imageTarget = newList.getOrNull(imageIndex)
            val newData: MutableList<MealFoodInfo>? = imageTarget?.foodList?.toMutableList()

            // Example: foodList size 2 and foodIndex 2 return here; a missing image counts as size
            // -1. The return sits inside an inline let, so it leaves the whole method and the flat
            // list stays unchanged, though the label was already set.
            if ((newData?.size ?: -1) <= foodIndex)
                return

            // target must be taken before set() below replaces the entry, since the flat list
            // lookup needs the old food's fields.
            target = newData?.getOrNull(foodIndex)
                ?.also {
                    changedFood.apply {
                        groupSeq = it.groupSeq
                        initSeq(seq = it.seq, attachSeq = it.attachSeq)
                        this.coordinateInfo = it.coordinateInfo
                        this.inputType = it.inputType
                    }
                }

            newData?.set(foodIndex, changedFood)
            imageTarget?.foodList = newData
            imageSearchLiveData.value = newList
        }

        foodLiveData.value?.let { list ->
            val newList = list.toMutableList()
            newList.indexOfFirst {
                return@indexOfFirst it.seq == target?.seq
                        && it.groupSeq == target?.groupSeq
                        && it.attachSeq == target?.attachSeq
                        && it.foodId == target?.foodId
            }.takeIf { tp -> tp > -1 }?.let { tp ->
                newList[tp] = changedFood
                foodLiveData.value = newList
            }
        }

    }

    /**
     * Copies intakeRatio and drinkRatio onto every flat-list food with the same foodId and
     * groupSeq, and onto the matching foods, and their referenceFoodList members, in images with
     * the same attachSeq. The food objects are changed in place; the list copies only give
     * LiveData new instances. Returns false only for a null food.
     */
    fun changeFoodAmount(food: MealFoodInfo?): Boolean {
        food ?: return false
        foodLiveData.value?.let { list ->
            val newList = list.toMutableList() // list 복제
            newList.forEach {
                // foodId와 groupSeq로 대상을 찾는다.
                if (it.foodId == food.foodId && it.groupSeq == food.groupSeq) {
                    it.intakeRatio = food.intakeRatio
                    it.drinkRatio = food.drinkRatio
                }
            }
            foodLiveData.value = newList
        }

        foodDataOrigin = "replace"
        imageSearchLiveData.value?.let { list ->
            val newList = list.toMutableList()
            newList.forEach { item ->
                if (item.attachSeq == food.attachSeq) {
                    item.foodList?.let { foodList ->
                        val tmp: MutableList<MealFoodInfo> = foodList.toMutableList()
                        tmp.forEach {
                            if (it.foodId == food.foodId && it.groupSeq == food.groupSeq) {
                                it.referenceFoodList.forEach {
                                    it.intakeRatio = food.intakeRatio
                                    it.drinkRatio = food.drinkRatio
                                }
                                it.intakeRatio = food.intakeRatio
                                it.drinkRatio = food.drinkRatio
                            }
                        }
                        item.foodList = tmp
                    }

                }
            }
            imageSearchLiveData.value = newList
        }
        return true
    }

    /**
     * Makes another member of a tag's group its head. changedFoodIndex counts positions in a
     * choice list that leaves the current head out. Example: referenceFoodList [X, H, Y] with head
     * H at oldIndex 1; choice 0 picks X, and choice 1 becomes 2 and picks Y.
     */
    fun changeImageTagIndex(foodIndex: Int, changedFoodIndex: Int, data: MealFoodImageSearchModel.RS.MealFoodImageSearchInfo) {
        val foodList = data.foodList ?: return
        val changeTarget = foodList.getOrNull(foodIndex) ?: return
        val oldIndex = changeTarget.referenceFoodList.indexOfFirst { it.foodId == changeTarget.foodId }

        // 선택 목록에는 자기 자신이 빠져 있으므로 참조 음식 목록의 위치로 보정
        val otherModelIndex = if (oldIndex <= changedFoodIndex) changedFoodIndex + 1 else changedFoodIndex
        val otherInfo = changeTarget.referenceFoodList.getOrNull(otherModelIndex) ?: return

        // The new head takes over the group and the old head's list is emptied, so the group stays
        // attached to exactly one head.
        otherInfo.referenceFoodList = changeTarget.referenceFoodList
        changeTarget.referenceFoodList = mutableListOf()

        foodDataOrigin = "replace"
        imageSearchLiveData.value?.let {
            val list = it.toMutableList()
            val searchTarget = list.firstOrNull { it.attachSeq == data.attachSeq }
            searchTarget?.foodList?.let {
                val list = it.toMutableList()
                list.removeAt(foodIndex)
                list.add(foodIndex, otherInfo)
                searchTarget.foodList = list
            }
            imageSearchLiveData.value = list
        }

        foodLiveData.value?.let {
            val list = it.toMutableList()
            // The old head is located by equality and replaced in place, keeping the new head at
            // the same position in the flat list.
            list[list.indexOf(changeTarget)] = otherInfo
            foodLiveData.value = list
        }

    }

    /**
     * Defaults to the current date and meal type, and the date is sent as yyyyMMdd. Returns true
     * once the request is launched, not once the meal is deleted; a null activity, date or type
     * gives false and sends nothing.
     */
    fun requestDeleteMeal(
        activity: BaseActivity?,
        date: Date? = intakeDateLiveData.value,
        type: String? = mealTypeLiveData.value
    ): Boolean {
        activity ?: return false
        date ?: return false
        type ?: return false

        CoroutineScope(Dispatchers.IO).launch {
            val model =
                MealDeleteModel(DateUtil.format(date, "yyyyMMdd"), type)
            try {
                activity.requestManager.sendRequestSync(
                    activity,
                    model
                )
            } catch (e: RequestManager.RequestException) {
                // The error dialog is shown from the activity's lifecycle scope rather than from
                // the IO coroutine. Any other exception is swallowed.
                activity.lifecycleScope.launch {
                    e.showErrorDialog(activity)
                }
            } catch (e: Exception) {
            }
        }
        return true
    }

    /**
     * Handles one picked image per call and schedules the next call when it finishes, so images
     * are searched strictly one after another. stepCallback first gets (step, size). Steps that
     * return a non-empty search result are collected in resultList, and the last call compares
     * that count with the number of picked images. Example: with 3 images and 2 successes, the
     * toast reports 1 failure; with 0 successes, a different message is shown.
     */
    fun requestImageProcessing(
        activity: BaseActivity?,
        isCameraImage: Boolean = false,
        step: Int = 0,
        mediaPickedModelList: MutableList<MediaPickerItemModel>,
        resultList: ArrayList<Int> = arrayListOf(),
        stepCallback: (progress: Int, max: Int) -> Unit
    ) {
        stepCallback.invoke(step, mediaPickedModelList.size)
        if (step >= mediaPickedModelList.size) {
            // The final call reports one past the end: for 3 images, (3, 3) and then (4, 3).
            stepCallback.invoke(step + 1, mediaPickedModelList.size)
            //사진 파싱에 실패한 횟수 계산
            val requestSize = mediaPickedModelList.size
            val successSize = resultList.size

            if (requestSize > successSize && activity != null) {
                activity.lifecycleScope.launch {

                    if (successSize == 0) {
                        ToastUtil.toast(
                            activity,
                            activity.getString(
                                R.string.meal_save_image_all_different_message
                            )
                        )
                    } else {
                        ToastUtil.toast(
                            activity,
                            String.format(
                                Locale.getDefault(),
                                activity.getString(
                                    R.string.meal_save_image_different_count_message
                                ),
                                requestSize - successSize
                            )
                        )
                    }

                }
            }
            return
        }

        // With a null activity the chain ends here, after only the progress callback for this
        // step.
        activity ?: return
        CoroutineScope(Dispatchers.IO).launch {
            val uri = mediaPickedModelList[step].uri

            uri?.let {
                // The picked image is re-encoded into a cached resize.jpg, and that cached copy is
                // what gets uploaded.
                ImageUtil.getResizeBitmap(activity, it, 1.0)?.let { bitmap ->
                    val path =
                        ImageUtil.saveCacheImage(activity, bitmap, "resize.jpg")
                    var resultUri = Uri.parse(path)
                    val imgInfo = ImageUtil.getImageInfo(activity, resultUri)

                    // 5MB 초과 시 다시 줄임
                    if (imgInfo == null && File(resultUri.path).length() > 5242880f ||
                        (imgInfo?.size?.toFloat() ?: 5242880f) > 5242880f
                    ) {
                        DeLog.d(javaClass.name, "resize before : ${imgInfo?.size}")
                        val resizeImgInfo =
                            ImageUtil.resizeImageFile(activity, path, 5242880f)
                        DeLog.d(javaClass.name, "resize after : ${resizeImgInfo?.size}")
                        // Falls back from the shrunk file to the cached file, and then to the
                        // original uri.
                        mediaPickedModelList[step].uri =
                            resizeImgInfo?.uri?.toString() ?: path ?: it
                    } else {
                        mediaPickedModelList[step].uri = path ?: it
                    }

                    if (isCameraImage) {
                        // Camera shots are removed from media by their original uri, after the
                        // cached copy was made.
                        ImageUtil.deleteMedia(activity, Uri.parse(it))
                    }
                }
            }

            try {
                // The uri stored above is what gets uploaded; a picked item with no uri sends
                // nothing and counts as a failed step.
                mediaPickedModelList.getOrNull(step)?.uri?.let {
                    val api = MealFoodImageSearchModel(activity, it)
                    val rs = activity.requestManager.sendRequestSync(
                        activity,
                        api
                    ) as MealFoodImageSearchModel.RS?

                    activity.lifecycleScope.launch {
                        // Applied in the lifecycle scope because addImageSearchResult sets
                        // LiveData values, and setValue must run on the main thread.
                        addImageSearchResult(rs)
                    }

                    // 검색 결과가 있는 경우에만 성공 목록에 추가
                    rs?.result?.let {
                        // A null or empty result counts as a failure in the final toast.
                        if (ArrayUtil.isNotNullAndEmpty(it))
                            resultList.add(step)
                    }
                }
            } catch (e: Exception) {
            } finally {
                // finally runs after success and after swallowed exceptions alike, so one failing
                // image does not stop the images after it.
                activity.lifecycleScope.launch {
                    requestImageProcessing(activity, isCameraImage, step + 1, mediaPickedModelList, resultList, stepCallback)
                }
            }
        }
    }

    /**
     * isCreateAction is cleared when the request is launched, before any response arrives. Returns
     * true once the request is launched, and false, without sending anything, for a null activity,
     * date or type.
     */
    fun requestMealDetail(
        activity: BaseActivity?,
        date: Date? = intakeDateLiveData.value,
        type: String? = mealTypeLiveData.value
    ): Boolean {

        activity ?: return false
        date ?: return false
        type ?: return false

        isCreateAction = false
        CoroutineScope(Dispatchers.IO).launch {
            val model =
                MealDetailModel(DateUtil.format(date, "yyyyMMdd"), type)
            try {
                val rs = activity.requestManager.sendRequestSync(
                    activity,
                    model
                ) as MealDetailModel.RS?
                val coroutineScope =
                    CoroutineScope(Dispatchers.Main + activity.lifecycleScope.coroutineContext)
                coroutineScope.launch {
                    updateDetailData(rs)
                }
            } catch (e: RequestManager.RequestException) {
                activity.lifecycleScope.launch {
                    e.showErrorDialog(activity)
                }
            } catch (e: Exception) {
                activity.lifecycleScope.launch {
                    // Any failure other than a RequestException ends in a fixed toast instead of
                    // an error dialog.
                    ToastUtil.toast(activity, "식사 정보를 불러오지 못했습니다.")
                }
            }
        }
        return true
    }

    /**
     * The open dialog is dismissed even when the context is null. On confirm, a day after today is
     * refused with a toast; otherwise only year, month and day are copied into the existing Date,
     * so the chosen time stays.
     */
    fun showDialogDatePicker(context: Context?) {
        currentDialog?.dismiss()

        val dialog = BottomDatePickerDialog()
        context?.let {
            currentDialog = dialog.show(
                context,
                "식사 날짜를 선택해주세요.",
                intakeDateLiveData.value,
                object : BaseBottomDialog.OnBottomDialogActionListener() {
                    override fun onRightButtonClick() {
                        super.onRightButtonClick()
                        val cal = dialog.getCalendar()
                        if (DateUtil.compareToday(cal) > 0) {
                            ToastUtil.toast(
                                context,
                                "오늘 이후 일자에서 식사 기록을 할 수 없습니다.",
                                Toast.LENGTH_LONG,
                            )
                        } else {

                            intakeDateLiveData.value?.let {
                                // Setting the day to 1 first keeps the month change from rolling
                                // over: going from Jan 31 to Feb 10, setting February while the
                                // day is still 31 would give a day in March, whereas day 1 gives
                                // Feb 1 and then Feb 10.
                                it.date = 1
                                it.year = cal.time.year
                                it.month = cal.time.month
                                it.date = cal.time.date
                                // The same Date object is set again; LiveData still notifies
                                // observers on setValue even when the value is unchanged.
                                intakeDateLiveData.value = it
                            }
                        }
                    }
                }
            )
        }
    }

    fun showDialogMealTypePicker(context: Context?) {
        context ?: return

        val items: List<String> =
            context.resources.getStringArray(R.array.meal_types).toList()
        // The preselected row is the title that matches the current type code, or -1 when none
        // matches.
        val index =
            items.indexOfFirst {
                it == MealUtil.getMealTitle(
                    context,
                    mealTypeLiveData.value
                )
            }
        currentDialog?.dismiss()

        currentDialog = BottomListDialog().show(
            context,
            context.getString(R.string.meal_create_type_dialog_title),
            items,
            index,
            object : BottomListDialog.OnBottomListDialogActionListener() {
                override fun onListItemClick(position: Int) {
                    // The chosen title is turned back into a type code through MealUtil before it
                    // is stored.
                    mealTypeLiveData.value =
                        MealUtil.getMealType(
                            context,
                            items[position]
                        )
                }
            }
        )
    }

    /**
     * Same rule as the date picker: a result after today is refused. Only hours, minutes and
     * seconds are copied into the existing Date, so the chosen day stays.
     */
    fun showDialogTimePicker(context: Context?) {
        currentDialog?.dismiss()
        context ?: return
        val dialog = BottomTimePickerDialog()
        currentDialog = dialog.show(
            context,
            context.getString(R.string.meal_create_time_picker_title),
            intakeDateLiveData.value,
            object : BaseBottomDialog.OnBottomDialogActionListener() {
                override fun onRightButtonClick() {
                    super.onRightButtonClick()

                    val cal = dialog.getCalendar()

                    // 오늘보다 큰 날은 선택하지 못함.
                    if (DateUtil.compareToday(cal) > 0) {
                        ToastUtil.toast(
                            context,
                            context.getString(
                                R.string.meal_create_time_picker_error_message
                            ),
                            Toast.LENGTH_LONG,
                        )
                    } else {

                        intakeDateLiveData.value?.let {
                            it.hours = cal.time.hours
                            it.minutes = cal.time.minutes
                            it.seconds = cal.time.seconds
                            intakeDateLiveData.value = it
                        }
                    }
                }
            }
        )
    }

    /**
     * Shows the alternative tag names with two buttons; the selection is handled only by the
     * caller's listener, and this model's state does not change here.
     */
    fun showTagChangeDialog(
        context: Context?,
        otherClassInfoList: MutableList<String>,
        listener: BottomListDialog.OnBottomListDialogActionListener
    ) {
        currentDialog?.dismiss()
        context ?: return

        currentDialog = BottomListDialog().show(
            context,
            context.getString(R.string.meal_create_confirm_photo_change_message),
            otherClassInfoList,
            context.getString(R.string.meal_create_confirm_photo_change_left),
            context.getString(R.string.meal_create_confirm_photo_change_right),
            listener
        )
    }

    /**
     * On confirm, deletes the meal for the current date and type and calls onConfirmed right away,
     * without waiting for the delete request to finish.
     */
    fun showDeleteDialog(activity: BaseActivity?, onConfirmed: (() -> Unit)? = null) {
        activity ?: return

        currentDialog?.dismiss()
        currentDialog =
            DialogUtil.showConfirmDialog(
                activity,
                R.string.common_dialog_title,
                activity.getString(R.string.common_dialog_all_delete),
                activity.getString(R.string.common_dialog_btn_msg05),
                activity.getString(R.string.common_delete),
                object : IDialogButtonListener() {
                    override fun onRightClick() {
                        requestDeleteMeal(activity)
                        onConfirmed?.invoke()
                    }
                }
            )
    }

    fun updateDate(intakeDate: Date?) {
        intakeDate?.let {
            // A null date is ignored and the current one is kept.
            intakeDateLiveData.value = it
        }
    }

    /**
     * Images are rebuilt from attachList sorted by attachSeq, and each gets the foods with its
     * attachSeq. Example: attachSeq 5 and 2 sort to [2, 5], so foods of 2 get groupSeq 0 and foods
     * of 5 get groupSeq 1. The equality check comes before the null check, so a null response also
     * returns at the first line while nothing is stored.
     */
    fun updateDetailData(data: MealDetailModel.RS?) {
        if (detailData == data) return
        data ?: return

        isCreateAction = false
        detailData = data

        data.run {
            updateDate(date)
            updateMealType(mealType)

            imageSearchLiveData.value = attachList?.let { attachList ->
                attachList.sortedBy { it.attachSeq }.mapIndexed { index, attach ->
                    MealFoodImageSearchModel.RS.MealFoodImageSearchInfo().apply {
                        this@apply.attachSeq = attach.attachSeq
                        this@apply.imageUrl = attach.filePath
                        // The foods are tagged in place, so the image list and the flat list share
                        // the same food objects and an edit to one shows in both.
                        this@apply.foodList = data.foodList?.filter { it.attachSeq == attach.attachSeq }?.map { it.apply { groupSeq = index } } ?: emptyList()
                    }
                }
            } ?: emptyList()

            foodLiveData.value = foodList
        }
    }

    fun updateMealType(mealType: String?) {
        mealType?.let {
            // A null type is ignored and the current one is kept.
            mealTypeLiveData.value = it
        }
    }
}
