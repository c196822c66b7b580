/*
 * Shows three liver-function graphs (AST, ALT, r-GTP), each with its own no-data layout. The base
 * class supplies the shared state: a position and a "more data" flag per graph, the position map,
 * and the current detail list. Data is requested in onCreate. Each batch goes through updateView,
 * which draws all three graphs. appendGraphData adds older entries to one graph. refreshGraph and
 * onDateChanged sort the entries, mark deletions and drop entries for a date. Index 0, 1 and 2
 * mean AST, ALT and r-GTP in every array and in the position map.
 */
package care.shp.services.dashboard.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import care.shp.R
import care.shp.library.util.DateUtil
import care.shp.model.data.GraphModel
import care.shp.model.server.MyBodyDetailModel
import care.shp.services.dashboard.menu.customview.MyBodyView
import care.shp.services.my_body.activity.MyBodyDetailActivity
import java.util.Collections

class MyBodyLiverFunctionFragment : MyBodyFragment() {

    private lateinit var scrollView: NestedScrollView
    private lateinit var llNoData: LinearLayout
    private lateinit var llMyBodyAST: LinearLayout
    private lateinit var llMyBodyALT: LinearLayout
    private lateinit var llMyBodyrGTP: LinearLayout
    private lateinit var llNoDataAST: LinearLayout
    private lateinit var llNoDataALT: LinearLayout
    private lateinit var llNoDatarGTP: LinearLayout

    private lateinit var myBodyAst: MyBodyView
    private lateinit var myBodyAlt: MyBodyView
    private lateinit var myBodyGtp: MyBodyView

    private var astList = mutableListOf<GraphModel>()
    private var astData: MyBodyDetailModel.RS.MyBodyData? = null
    private var altList = mutableListOf<GraphModel>()
    private var altData: MyBodyDetailModel.RS.MyBodyData? = null
    private var gtpList = mutableListOf<GraphModel>()
    private var gtpData: MyBodyDetailModel.RS.MyBodyData? = null

    // One position and one request flag per graph (AST, ALT, r-GTP)
    init {
        // Both arrays are sized to match the three graphs. Each flag starts true so every graph
        // may ask for more data until a short page turns it off.
        currentPosArray = IntArray(3)
        dataRequestFlagArray = BooleanArray(3) { true }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request type is set before requestDetail so the detail call for today uses type 0;
        // "C00715" is the same code that every GraphType in this class is given as its first
        // argument.
        requestType = 0
        requestDetail(DateUtil.getTodayDate(), "C00715")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  =
        inflater.inflate(R.layout.fragment_my_body_liver_function, container, false)?.apply {
            scrollView = findViewById(R.id.sv_is_data)
            llNoData = findViewById(R.id.ll_no_data)
            // bodyImageView is a base-class field; it is assigned here with the other views
            // because it belongs to this layout.
            bodyImageView = findViewById(R.id.iv_no_data)
            llMyBodyAST = findViewById(R.id.ll_my_body_ast)
            llMyBodyALT = findViewById(R.id.ll_my_body_alt)
            llMyBodyrGTP = findViewById(R.id.ll_my_body_r_gtp)
            llNoDataAST = findViewById(R.id.ll_no_data_ast)
            llNoDataALT = findViewById(R.id.ll_no_data_alt)
            llNoDatarGTP = findViewById(R.id.ll_no_data_r_gtp)
            myBodyAst = findViewById(R.id.my_body_ast)
            myBodyAlt = findViewById(R.id.my_body_alt)
            myBodyGtp = findViewById(R.id.my_body_gtp)
        }

    override fun setupViews() {
        // Maps each item code to its graph index so updateView can store each item's last position
        // in the right slot of currentPosArray.
        positionMap["C00814"] = 0
        positionMap["C00815"] = 1
        positionMap["C00816"] = 2
    }

    override fun refreshGraph(list: MutableList<MyBodyDetailModel.RS.MyBodyData>, date: String) {
        // The items are assigned and sorted first, so astData, altData and gtpData hold the latest
        // entries before markDeleted reads them for the given date.
        assignAndSort(list)
        markDeleted(astData, date, 0)
        markDeleted(altData, date, 1)
        markDeleted(gtpData, date, 2)
    }

    override fun onDateChanged(date: String) {
        (context as? MyBodyDetailActivity)?.setIsDelete(true)
        removeByDate(astList, date)
        removeByDate(altList, date)
        removeByDate(gtpList, date)
    }

    /**
     * True only when all three graph layouts are GONE, meaning no graph is left to show.
     */
    override fun shouldFinish() = llMyBodyAST.visibility == View.GONE && llMyBodyALT.visibility == View.GONE && llMyBodyrGTP.visibility == View.GONE

    override fun updateView(list: MutableList<MyBodyDetailModel.RS.MyBodyData>, isInitView: Boolean) {
        bodyDataList = list
        // On the first draw each graph starts at its newest entry. For example, an item with 5
        // entries sets its position to 4. Codes missing from positionMap are skipped. A null
        // dataList throws here.
        if (isInitView) {
            bodyDataList.forEach { it ->
                if (positionMap[it.itmCd] != null) currentPosArray[positionMap[it.itmCd]!!] = it.dataList!!.size - 1
            }
        }
        drawAstGraph()
        drawAltGraph()
        drawGtpGraph()
    }

    override fun appendGraphData(itmCd: String, list: MutableList<MyBodyDetailModel.RS.MyBodyData>) {
        // Only the first item of the response is read; if its dataList is null, nothing changes
        // and nothing is redrawn.
        val parsedList = list[0].dataList ?: return
        var currentData: MyBodyDetailModel.RS.MyBodyData? = null

        when (itmCd) {
            "C00814" -> {
                // A short page means no older data is left. For example, 8 new entries give 9,
                // which is below 10, so further requests stop; 9 entries give 10 and requests
                // continue. The position then moves forward by the number of entries added.
                if (parsedList.size + 1 < 10) dataRequestFlagArray[0] = false
                for (bodyItem in bodyDataList) if ("C00814" == bodyItem.itmCd) currentData = bodyItem
                currentPosArray[0] += parsedList.size
                currentData?.dataList?.addAll(parsedList)
                drawAstGraph()
            }

            "C00815" -> {
                if (parsedList.size + 1 < 10) dataRequestFlagArray[1] = false
                for (bodyItem in bodyDataList) if ("C00815" == bodyItem.itmCd) currentData = bodyItem
                currentPosArray[1] += parsedList.size
                currentData?.dataList?.addAll(parsedList)
                drawAltGraph()
            }

            "C00816" -> {
                if (parsedList.size + 1 < 10) dataRequestFlagArray[2] = false
                for (bodyItem in bodyDataList) if ("C00816" == bodyItem.itmCd) currentData = bodyItem
                currentPosArray[2] += parsedList.size
                currentData?.dataList?.addAll(parsedList)
                drawGtpGraph()
            }
        }
    }

    private fun assignAndSort(list: MutableList<MyBodyDetailModel.RS.MyBodyData>): IntArray {
        // Each of the three known codes stores its item and returns it so its dataList is sorted
        // in place with the base comparator. Other codes give null and are left unsorted. A null
        // dataList on a known code throws.
        list.forEach { data ->
            when (data.itmCd) {
                "C00814" -> {
                    astData = data
                    data
                }
                "C00815" -> {
                    altData = data
                    data
                }
                "C00816" -> {
                    gtpData = data
                    data
                }
                else -> null
            }?.let { Collections.sort(it.dataList!!, comparator) }
        }

        return currentPosArray
    }

    private fun drawAstGraph() {
        // Each draw method pairs its code, its graph and no-data layouts, and its title and unit
        // strings. All three share one unit string. If the fragment is detached, the strings are
        // null.
        val graphType = GraphType("C00715", "C00814")
        val bgLayout = GraphBackgroundLayout(llMyBodyAST, llNoDataAST)
        val titleString =
            GraphTitleString(context?.getString(R.string.my_body_liver_function_ast), context?.getString(R.string.common_liver_function_unit))
        renderGraph(myBodyAst, astList, graphType, bgLayout, titleString)
    }

    private fun drawAltGraph() {
        val graphType = GraphType("C00715", "C00815")
        val bgLayout = GraphBackgroundLayout(llMyBodyALT, llNoDataALT)
        val titleString =
            GraphTitleString(context?.getString(R.string.my_body_liver_function_alt), context?.getString(R.string.common_liver_function_unit))
        renderGraph(myBodyAlt, altList, graphType, bgLayout, titleString)
    }

    private fun drawGtpGraph() {
        val graphType = GraphType("C00715", "C00816")
        val bgLayout = GraphBackgroundLayout(llMyBodyrGTP, llNoDatarGTP)
        val titleString =
            GraphTitleString(context?.getString(R.string.my_body_liver_function_gtp), context?.getString(R.string.common_liver_function_unit))
        renderGraph(myBodyGtp, gtpList, graphType, bgLayout, titleString)
    }


}
