package care.shp.services.coaching.list.adapter

import android.content.Context
import android.net.Uri
import android.text.Html
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DateUtil
import care.shp.services.coaching.model.CoachingLocalModel
import care.shp.services.coaching.model.CoachingModel.RS.CoachingList
import com.bumptech.glide.Glide
import java.util.Comparator

class CoachingViewModel(context: Context) : ViewModel() {

    companion object {
        const val UNREAD_COUNT = 10
        fun create(activity: BaseActivity): CoachingViewModel {
            val appContext = activity as Context
            val factory = Factory(appContext)
            return ViewModelProvider(activity, factory)[CoachingViewModel::class.java]
        }
    }

    class Factory(val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(CoachingViewModel::class.java)) return CoachingViewModel(context) as T
            throw IllegalArgumentException()
        }
    }

    val data = MutableLiveData<List<CoachingLocalModel>>()

    var bookmarkIndex = 0
    var isReverseList = false

    init {
        data.value = arrayListOf()
    }

    var bookmarkItem = CoachingLocalModel.createBookmarkItem()
    var bookmarkInserted = false

    fun addData(context: Context, srcData: List<CoachingList>?, nickName: String) {
        val dataList = data.value?.toMutableList() ?: return
        if (srcData.isNullOrEmpty()) return

        val lastData = if (dataList.isNotEmpty()) {
            if (isReverseList) dataList.first() else dataList.last()
        } else null

        val srcLastItem = if (isReverseList) srcData.last() else srcData.first()
        val srcLastItemDate = CoachingLocalModel.getDateString(srcLastItem.sendDt)
        val isSameDate = lastData?.date == srcLastItemDate && lastData.type == CoachingLocalModel.Companion.ChatType.DATE
        if (isSameDate) {
            if (isReverseList) dataList.removeFirst() else dataList.removeLast()
        }
        val baseData = if (isSameDate) {
            if (dataList.isNotEmpty()) {
                if (isReverseList) dataList.first() else dataList.last()
            } else null
        } else lastData

        val lastReadDate = PreferencesUtil.getLastCoachingDate(context)

        if (lastReadDate.isBlank() || srcData.size <= UNREAD_COUNT) bookmarkIndex = -1

        var lastUserTime = ""
        var lastAdmTime = ""
        val dateIndexToInsert = LinkedHashMap<Int, CoachingLocalModel>()
        if (baseData != null && baseData.time != null && baseData.isUserMessage) lastUserTime = baseData.time!!
        if (baseData != null && baseData.time != null && !baseData.isUserMessage) lastAdmTime = baseData.time!!

        val srcItems = arrayListOf<CoachingLocalModel>()

        var lastDateString = ""

        var newestItemDate: String? = null

        val requestManager = Glide.with(context)

        run loop@ {
            srcData
                .sortedWith(compareByDescending<CoachingList> { it.sendDt }.thenBy { -it.boardSeq })
                .forEach sortedBy@{ details ->
                    if ((baseData?.id ?: 0) != 0 && (baseData?.id ?: 0) >= details.boardSeq && (baseData?.textData?.let { it.text == details.brdBody } == true || baseData?.imageData?.urlList == listOf(details.filePath) || baseData?.videoData?.url?.let { it == details.ctntUrlList?.getOrElse(0) { null } } == true)) {
                        return@sortedBy
                    }
                    if (!details.filePath.isNullOrBlank()) {
                        requestManager.load(details.filePath).preload()
                    }
                    if (newestItemDate == null) newestItemDate = details.sendDt
                    details.brdBody = if (details.brdBody.isNullOrEmpty()) {
                        ""
                    } else {
                        if (!details.isUserMessage) {
                            Html.fromHtml(details.brdBody?.replace("""\n""".toRegex(), "<br/>")?.replace("@@@".toRegex(), nickName), Html.FROM_HTML_MODE_LEGACY).toString()
                        } else {
                            details.brdBody
                        }
                    }

                    val listItems = details.toCoachingItemModel()
                    listItems?.forEach {itemModel ->
                        when  {
                            lastDateString.isEmpty() ->
                                lastDateString = itemModel.date
                            lastDateString != itemModel.date -> {
                                dateIndexToInsert[srcItems.size] = CoachingLocalModel.createDateItem(lastDateString)
                                lastDateString = itemModel.date
                            }
                            else -> {}
                        }
                        srcItems.add(itemModel)
                    }

                    if (listItems != null && bookmarkIndex >= 0) {
                        if (!details.sendDt.isNullOrBlank() && DateUtil.compareDate(details.sendDt, lastReadDate, "yyyy-MM-dd HH:mm:ss") > 0) {
                            bookmarkIndex = srcItems.size
                        }
                    }
                }
        }

        val lastItem = srcItems.lastOrNull()
        if (lastItem != null && srcItems.size > UNREAD_COUNT && lastDateString == lastItem.date) {
            if (dataList.size < 1 || dataList.first().date != lastItem.date) {
                dateIndexToInsert[srcItems.size] = CoachingLocalModel.createDateItem(lastDateString)
            }
        } else if ((data.value?.size ?: 0) < 1) {
            dateIndexToInsert[srcItems.size] = CoachingLocalModel.createDateItem(lastDateString)
        }

        if (bookmarkIndex > srcItems.size - 1 || bookmarkIndex < UNREAD_COUNT) bookmarkIndex = -1

        dateIndexToInsert.toSortedMap(Comparator.reverseOrder()).entries.forEach {
            if (bookmarkInserted.not() && it.key <= bookmarkIndex) {
                if (it.key <= bookmarkIndex) {
                    srcItems.add(bookmarkIndex, bookmarkItem)
                    srcItems.add(it.key, it.value)
                    bookmarkInserted = true
                } else if (it.key == bookmarkIndex) {
                    srcItems.add(it.key, it.value)
                    srcItems.add(bookmarkIndex, bookmarkItem)
                    bookmarkInserted = true
                }
            }
            srcItems.add(it.key, it.value)
        }

        if (bookmarkIndex > 0 && !bookmarkInserted) {
            srcItems.add(bookmarkIndex, bookmarkItem)
            bookmarkInserted = true
        }

        if (isReverseList) {
            dataList.addAll(0, srcItems)
        } else {
            srcItems.reverse()
            dataList.addAll(srcItems)
        }

        if (bookmarkInserted) bookmarkIndex = dataList.indexOf(bookmarkItem)

        if (lastReadDate.isBlank() || (!newestItemDate.isNullOrBlank() && DateUtil.compareDate(lastReadDate, newestItemDate, "yyyy-MM-dd HH:mm:ss") < 0)) {
            PreferencesUtil.setLastCoachingDate(context, newestItemDate)
        }

        data.value = dataList

    }

    fun getUploadingItems(): ArrayList<CoachingLocalModel>? {
        var dataList = data.value?.let {
            val list = arrayListOf<CoachingLocalModel>()
            it.forEach { item ->
                if (item.type == CoachingLocalModel.Companion.ChatType.UPLOADING) list.add(item)
            }
            list
        }
        return dataList
    }

    var pendingImageUris = mutableListOf<String>()

    // 업로드 미리보기에 이미지 추가
    fun showImageUploadPreview(context: Context, uri: Uri?): Int {
        if (uri == null) return 0
        val uriString = uri.toString()

        pendingImageUris.add(uriString)
        return refreshUploadItems(context)
    }

    // 올리고 있던 파일 목록 새로고침
    fun refreshUploadItems(context: Context): Int {
        val dataList = data.value?.toMutableList() ?: arrayListOf()
        var focusIdx = -1

        if (isReverseList) {
            val iterator = dataList.listIterator(dataList.size) // 뒤에서부터
            while (iterator.hasPrevious()) {
                val item = iterator.previous()
                if (item.type == CoachingLocalModel.Companion.ChatType.UPLOADING) {
                    focusIdx = iterator.nextIndex()
                    break
                }
            }
        } else {
            for ((index, item) in dataList.withIndex()) {
                if (item.type == CoachingLocalModel.Companion.ChatType.UPLOADING) {
                    focusIdx = index
                    break
                }
            }
        }

        // 모든 UPLOADING 아이템 제거
        dataList.removeIf { it.type == CoachingLocalModel.Companion.ChatType.UPLOADING }


        pendingImageUris.forEach { uriString ->
            val item = CoachingLocalModel.createUploadItem(context, uriString, "care.shp.services.coaching.adapter.UPLOAD")
            if (isReverseList) dataList.add(0, item)
            else dataList.add(item)
        }

        data.value = dataList

        return focusIdx
    }

    fun dismissImageUploadPreview(context: Context, uriString: String?): Int {
        if (uriString != null) pendingImageUris.remove(uriString)
        else if (pendingImageUris.isNotEmpty()) pendingImageUris.removeFirst()
        return refreshUploadItems(context)
    }

    fun getUploadingDataCount(): Int {
        return getUploadingItems()?.size ?: 0
    }

    fun setData(context: Context, srcData: List<CoachingList>?, nickName: String) {
        bookmarkInserted = false
        data.value = arrayListOf()
        addData(context, srcData, nickName)
    }

}
