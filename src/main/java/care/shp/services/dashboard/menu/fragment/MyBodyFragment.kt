/*
 * Base fragment for the body-composition detail screens. Subclasses build their views, fill
 * bodyDataList and the per-item arrays, then call renderGraph, which turns one item's server
 * entries into GraphModel points and hooks scroll, delete and select callbacks onto a MyBodyView.
 * Scrolling sends requestGraphData, and graphListener passes older points to appendGraphData.
 * Deleting confirms in showDeleteDialog, sends the request, and deleteListener then calls
 * onDateChanged, refreshGraph and updateView, finishing the activity if shouldFinish says so.
 * Fields such as graphList, selectedDate, selectedItmCd and the request models carry context from
 * the sending call to the listener that answers it.
 */
package care.shp.services.dashboard.menu.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import care.shp.R
import care.shp.common.utils.DialogUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.model.data.GraphModel
import care.shp.model.server.MyBodyDeleteModel
import care.shp.model.server.MyBodyDetailModel
import care.shp.server.RequestManager
import care.shp.services.dashboard.menu.customview.MyBodyView
import care.shp.services.my_body.MyBodyDataManager
import care.shp.services.my_body.activity.MyBodyDetailActivity

/**
 * 나의 체성분 정보
 */
abstract class MyBodyFragment : Fragment() {

    /**
     * Assigned in onCreate by casting the context, so the fragment must be attached to a
     * MyBodyDetailActivity or the cast throws ClassCastException.
     */
    lateinit var detailActivity: MyBodyDetailActivity

    /**
     * Last detail or graph request sent; both requestDetail and requestGraphData overwrite it, and
     * the listeners resend it unchanged when the access token has expired.
     */
    private var detailModel: MyBodyDetailModel? = null
    /**
     * Last delete request, kept so deleteListener can resend it after a token refresh.
     */
    private var deleteModel: MyBodyDeleteModel? = null
    protected val requestManager: RequestManager = RequestManager.getInstance()
    /**
     * Set by requestGraphData and showDeleteDialog before their requests go out; deleteListener
     * reads it, so it must not be reached before either has run or it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var graphList: MutableList<MyBodyDetailModel.RS.MyBodyData>
    /**
     * Stays 0 until a delete (1) or a scroll load (2) sets it; renderGraph passes it to
     * setGraphList.
     */
    var requestType: Int = 0
    private var selectedDate: String = ""
    /**
     * Server items, one per item code; renderGraph finds the entry whose itmCd matches the item
     * being drawn.
     */
    var bodyDataList: MutableList<MyBodyDetailModel.RS.MyBodyData> =
        mutableListOf()
    private var selectedItmCd: String = ""
    /**
     * Maps an item code to its index in currentPosArray and dataRequestFlagArray; an item missing
     * here gets no graph data, no listeners and no scroll loading.
     */
    val positionMap: HashMap<String, Int> = HashMap()
    lateinit var bodyImageView: ImageView
    abstract fun setupViews()
    abstract fun updateView(bodyList: MutableList<MyBodyDetailModel.RS.MyBodyData>, isGraphAdd: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before detailActivity is assigned, so setupViews must not touch detailActivity.
        setupViews()
        detailActivity = context as MyBodyDetailActivity
    }

    protected abstract fun refreshGraph(bodyList: MutableList<MyBodyDetailModel.RS.MyBodyData>, date: String)
    protected abstract fun appendGraphData(itmCd: String, bodyList: MutableList<MyBodyDetailModel.RS.MyBodyData>)
    protected abstract fun onDateChanged(date: String)
    protected abstract fun shouldFinish(): Boolean

    /**
     * Per-item selected point index, written by the select listener, read by renderGraph and
     * decremented by markDeleted; subclasses must initialise it and the flag array before
     * renderGraph.
     */
    lateinit var currentPosArray: IntArray
    /**
     * Per-item flag; the scroll listener requests older data only while the item's flag is true.
     */
    lateinit var dataRequestFlagArray: BooleanArray

    /**
     * 상세 조회 이벤트 리스너
     */
    protected val detailListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ : Any?, RS : Any?> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?
        ) {
            DialogUtil.showFailDialog(context, code, null)
        }

        override fun <RQ : Any?, RS : Any?> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            isAccessTokenExpired: Boolean
        ) {
            // The same detailModel is resent with this listener, so the retried result comes back
            // through this method.
            if (isAccessTokenExpired) {
                requestManager.sendRequest(
                    context,
                    detailModel,
                    this
                )
            } else {
                val response = result as MyBodyDetailModel.RS
                response.data?.let {
                    // A response with null data is ignored without any message.
                    updateView(it.toMutableList(), true)
                }
            }
        }
    }

    /**
     * 그래프 이벤트 리스너
     */
    protected val graphListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ : Any?, RS : Any?> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?
        ) {
            DialogUtil.showFailDialog(context, code, null)
        }

        override fun <RQ : Any?, RS : Any?> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            isAccessTokenExpired: Boolean
        ) {
            if (isAccessTokenExpired) {
                requestManager.sendRequest(
                    context,
                    detailModel,
                    this
                )
            } else {
                val response = result as MyBodyDetailModel.RS
                val list = response.data ?: return

                // A response with one item or none does nothing. With more than one, only the
                // first item's dataList is trimmed, and the whole list is passed on.
                if (list.size > 1) {
                    val data = list[0].dataList ?: return

                    // 마지막 항목은 이미 표시된 데이터이므로 제외
                    if (data.isNotEmpty()) {
                        // Example: 10 returned entries become 9 before appending, but a single
                        // entry becomes empty and nothing is appended.
                        data.removeAt(data.size - 1)
                    }

                    if (data.isNotEmpty()) {
                        appendGraphData(selectedItmCd, list.toMutableList())
                    }
                }
            }
        }
    }

    /**
     * 삭제 이벤트 리스너
     */
    protected val deleteListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ : Any?, RS : Any?> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?
        ) {
            // This one failure code gets a dedicated alert; every other code gets the generic fail
            // dialog.
            if ("9752" == code) {
                DialogUtil.showAlertDialog(
                    context,
                    context?.getString(R.string.my_body_no_delete_data),
                    null
                )
            } else {
                DialogUtil.showFailDialog(context, code, null)
            }
        }

        override fun <RQ : Any?, RS : Any?> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            isAccessTokenExpired: Boolean
        ) {
            if (isAccessTokenExpired) {
                requestManager.sendRequest(context, deleteModel, this)
            } else {
                // graphList and selectedDate were stored by showDeleteDialog. The views are
                // refreshed before shouldFinish is checked, so the activity only closes after the
                // update.
                onDateChanged(selectedDate)
                refreshGraph(graphList, selectedDate)

                updateView(graphList, true)

                if (shouldFinish()) {
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Orders entries by date parsed as an integer, which matches calendar order for yyyyMMdd
     * strings; a null date counts as 0 and sorts first, and a non-numeric date throws
     * NumberFormatException.
     */
    val comparator =
        Comparator<MyBodyDetailModel.RS.MyBodyData.MyBodyDataList>
        { o1, o2 ->
            (o1.date?.toInt() ?: 0).compareTo(o2.date?.toInt() ?: 0)
        }

    /**
     * pos indexes bodyList, whose elements must be GraphModel; the dialog itself works on
     * bodyDataList, not on this list.
     */
    private fun setOnDeleteListener(
        myBodyView: MyBodyView,
        bodyList: List<*>,
        category: String
    ) {
        myBodyView.setOnMyBodyDeleteListener(object : MyBodyView.OnMyBodyDeleteListener {
            override fun onMyBodyDelete(pos: Int) {
                // Set before the dialog opens, so it stays 1 even when the user cancels.
                requestType = 1
                // An entry with a null date opens no dialog.
                val data = bodyList[pos] as GraphModel
                data.date?.let {
                    showDeleteDialog(bodyDataList, it, category)
                }
            }
        })
    }


    private fun setOnScrollRequestDataListener(
        myBodyView: MyBodyView,
        bodyList: List<*>,
        category: String,
        itmCd: String
    ) {
        myBodyView.setOnScrollRequestData(object : MyBodyView.OnScrollRequestData {
            override fun onScrollChange() {
                // Returns without a request when the item has no index in positionMap.
                val flag: Boolean = positionMap[itmCd]?.let {
                    dataRequestFlagArray[it]
                } ?: return

                if (flag) {
                    requestType = 2
                    // The date of the first point in the drawn list is sent as the request date.
                    val data = bodyList[0] as GraphModel
                    val selectedDate = data.date
                    requestGraphData(bodyDataList, selectedDate, category, itmCd)
                }
            }

        })
    }

    private fun setOnSelectPositionListener(myBodyView: MyBodyView, itmCd: String) {
        myBodyView.setOnMyBodySelectListener(object : MyBodyView.OnMyBodySelectPositionListener {
            override fun onMyBodySelect(position: Int) {
                positionMap[itmCd]?.let {
                    // Stored so the next renderGraph call passes this position back to
                    // setGraphList.
                    currentPosArray[it] = position
                }
            }
        })
    }

    data class GraphBackgroundLayout(
        val bgLayout: ViewGroup,
        val noDataBgLayout: ViewGroup
    )

    data class GraphType(
        val category: String,
        val item: String
    )

    data class GraphTitleString(
        val typeStr: String?,
        val unitStr: String?
    )

    /**
     * Appends to graphDataList without clearing it, skipping entries flagged isDeleted. When there
     * is no matching item, or every entry is deleted, the no-data layout is shown instead of the
     * graph.
     */
    protected fun renderGraph(
        myBodyView: MyBodyView,
        graphDataList: MutableList<GraphModel>,
        category: GraphType,
        bgLayout: GraphBackgroundLayout,
        titleString: GraphTitleString
    ) {
        val bodyData = bodyDataList.find { category.item == it.itmCd }
        if (ArrayUtil.isNotNullAndEmpty(bodyData?.dataList)) {
            bgLayout.bgLayout.visibility = View.VISIBLE
            bgLayout.noDataBgLayout.visibility = View.GONE
            for (data in bodyData!!.dataList!!) {
                if (!data.isDeleted) {
                    val dataModel = GraphModel(
                        DateUtil.format(
                            data.date,
                            "yyyyMMdd",
                            "yyyyMMdd"
                        ),
                        data.chckVlNmbr,
                        data.level
                    )
                    graphDataList.add(dataModel)
                }
            }
            if (graphDataList.isNotEmpty()) {
                val position: Int? = positionMap[category.item]
                titleString.typeStr?.let { myBodyView.setTypeText(it) }
                titleString.unitStr?.let { myBodyView.setUnitText(it) }
                // Without a positionMap index, the titles are still set, but the graph and its
                // listeners are not.
                position?.let {
                    myBodyView.setGraphList(
                        requestType,
                        currentPosArray[it],
                        graphDataList,
                        bodyData
                    )

                    setOnScrollRequestDataListener(
                        myBodyView,
                        graphDataList,
                        category.category,
                        category.item
                    )
                    setOnDeleteListener(myBodyView, graphDataList, category.category)
                    setOnSelectPositionListener(myBodyView, category.item)
                }
            } else {
                bgLayout.noDataBgLayout.visibility = View.VISIBLE
                bgLayout.bgLayout.visibility = View.GONE
            }
        } else {
            bgLayout.noDataBgLayout.visibility = View.VISIBLE
            bgLayout.bgLayout.visibility = View.GONE
        }
    }

    /**
     * position indexes currentPosArray, not the data list; the counter drops once per entry whose
     * date matches, so two matches lower it by two.
     */
    fun markDeleted(
        bodyData: MyBodyDetailModel.RS.MyBodyData?,
        date: String,
        position: Int
    ) {
        bodyData?.dataList?.forEach {
            if (date == it.date) {
                it.isDeleted = true
                currentPosArray[position]--
            }
        }
    }

    fun removeByDate(
        dataList: MutableList<GraphModel>,
        date: String
    ) {
        // Removing through the iterator lets every matching point go during the loop without a
        // ConcurrentModificationException.
        dataList.iterator().apply {
            while (hasNext()) {
                if (date == next().date) {
                    remove()
                }
            }
        }
    }

    protected fun requestDetail(
        date: String?,
        category: String?
    ) {
        // Replaces detailModel, so a later token-expiry retry in either listener resends this
        // request.
        detailModel = MyBodyDetailModel(date, category)
        requestManager.sendRequest(context, detailModel, detailListener)
    }

    private fun requestGraphData(
        list: MutableList<MyBodyDetailModel.RS.MyBodyData>,
        date: String?,
        category: String?,
        itmCd: String
    ) {
        graphList = list
        // Kept for graphListener, which passes it to appendGraphData when the reply arrives.
        selectedItmCd = itmCd
        detailModel = MyBodyDetailModel(
            date, category, itmCd, 10.toString()
        )
        requestManager.sendRequest(context, detailModel, graphListener)
    }

    private fun showDeleteDialog(
        list: MutableList<MyBodyDetailModel.RS.MyBodyData>,
        date: String,
        ctgryCd: String
    ) {
        // Stored here because deleteListener needs the list and date after the server replies.
        graphList = list
        selectedDate = date
        // With no mapper for the category, type is null and the message is formatted with a null
        // title.
        val type = MyBodyDataManager.myBodyListDataMappers.find { it.category == ctgryCd }
        val contentString: String = String.format(
            requireActivity().getString(R.string.activity_my_body_graph_delete),
            DateUtil.format(
                date,
                "yyyyMMdd",
                "yyyy.MM.dd"
            ),
            type?.title
        )

        val dialog =
            CommonDialog(requireActivity(),
                context?.getString(R.string.common_dialog_btn_msg05),
                context?.getString(R.string.common_dialog_btn_msg01),
                contentString,
                object : IDialogButtonListener() {
                    // Only the right button sends the delete; the request date and category come
                    // from this dialog's arguments.
                    override fun onRightClick() {
                        deleteModel = MyBodyDeleteModel(
                            date, ctgryCd
                        )
                        requestManager.sendRequest(context, deleteModel, deleteListener)
                    }
                })
        val currentContext = context
        // When the fragment is detached, the app is in the background or the dialog is already
        // showing, nothing is shown and no delete can be sent.
        if (currentContext != null && AppUtil.isForegroundActivity(currentContext) && dialog.isShowing.not()) {
            dialog.show()
        }
    }
}
