package care.shp.proto.pi.activity

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.databinding.ActivityFitnessGraphBinding
import care.shp.library.util.DateUtil
import care.shp.proto.pi.AngleGraphView
import care.shp.proto.pi.FitnessGraphView.GraphItem
import care.shp.proto.pi.model.FitnessHomeModel

class FitnessGraphActivity : BaseActivity() {

    /**
     * Set in initView and passed to the graph. It chooses which code set is drawn.
     */
    private var hasUnder65Data = false

    private var binding: ActivityFitnessGraphBinding? = null
    private val mBinding: ActivityFitnessGraphBinding
        get() = binding!!

    private fun initActionBar() = with(mBinding.customActionbar) {
        setOnLeftBack(this@FitnessGraphActivity)
        setTextTitle(getString(R.string.fitness_graph_title))
        setLeftBackCloseImage()
    }

    /**
     * Codes carry the "itemCd" prefix. The list position becomes the graph item index, so
     * reordering moves items on the graph.
     */
    private fun getGraphCodes() = if (hasUnder65Data) {
        arrayListOf("itemCd100", "itemCd120", "itemCd130", "itemCd110", "itemCd150", "itemCd160")
    } else {
        arrayListOf("itemCd100", "itemCd140", "itemCd110", "itemCd180", "itemCd170")
    }

    /**
     * (${DATE})
     */
    private fun formatMeasureDate(map: Map<String, Any>?) : String? {
        // A yyyyMMdd msmtDt is shown as "(yy.MM.dd)".
        return String.format("(%s)", DateUtil.format(map?.get("msmtDt").toString(), "yyyyMMdd", "yy.MM.dd"))
    }

    private fun initView() {
        // Throws if the "data" extra is missing, because the cast is to a non-null type.
        val fitnessData = intent.getSerializableExtra("data") as FitnessHomeModel.RS
        // True if any entry is under 65. A null or empty dataList gives the 65-and-over set.
        hasUnder65Data = fitnessData.dataList?.find { e -> e.age < 65 } != null

        mBinding.tvCenterAverage.text = formatMeasureDate(fitnessData.evaluation?.ftnsAvgData)
        mBinding.tvCurrentDate.text = formatMeasureDate(fitnessData.evaluation?.crntData)
        mBinding.tvSelectDate.text = formatMeasureDate(fitnessData.evaluation?.slctData)

        mBinding.layoutCenterAverage.setOnClickListener { onLayoutCenterAverageClick(it) }
        mBinding.chkAverage.setOnCheckedChangeListener { button, isChecked -> onChkAverageChanged(button, isChecked) }

        mBinding.layoutCurrent.setOnClickListener { onLayoutCurrentClick(it) }
        mBinding.chkCurrent.setOnCheckedChangeListener { button, isChecked -> onChkCurrentChanged(button, isChecked) }

        mBinding.layoutSelect.setOnClickListener { onLayoutSelectClick(it) }
        mBinding.chkSelect.setOnCheckedChangeListener { button, isChecked -> onChkSelectChanged(button, isChecked) }

        bindGraph(mBinding.healthGraph, getGraphCodes(), fitnessData)
    }

    /**
     * 센터평균 레이아웃 클릭 이벤트 처리기
     *
     * @param view 선택된 선택바 레이아웃 뷰
     */
    fun onLayoutCenterAverageClick(view: View) {
        // Clicking the layout toggles the checkbox, so its listener updates the graph and both
        // stay in sync.
        mBinding.chkAverage.performClick()
    }

    /**
     * 센터평균 선택바 체크박스 상태변경 이벤트 처리기
     *
     * @param buttonView 선택바 체크박스 뷰
     * @param isChecked 변경 된 체크 상태값
     */
    fun onChkAverageChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Series index 0 is the center average, 1 is current and 2 is selected. Each handler must
        // keep its own index.
        mBinding.healthGraph.setVisibility(0, isChecked)
    }

    /**
     * 측정값 레이아웃 클릭 이벤트 처리기
     * @param view 선택된 선택바 레이아웃 뷰
     */
    fun onLayoutCurrentClick(view: View) {
        mBinding.chkCurrent.performClick()
    }

    /**
     * 측정값 선택바 체크박스 상태변경 이벤트 처리기
     *
     * @param buttonView 선택바 체크박스 뷰
     * @param isChecked 변경 된 체크 상태값
     */
    fun onChkCurrentChanged(buttonView: CompoundButton, isChecked: Boolean) {
        mBinding.healthGraph.setVisibility(1, isChecked)
    }

    /**
     * 선택값 레이아웃 클릭 이벤트 처리기
     * @param view 선택된 선택바 레이아웃 뷰
     */
    fun onLayoutSelectClick(view: View) {
        mBinding.chkSelect.performClick()
    }

    /**
     * 선택값 선택바 체크박스 상태변경 이벤트 처리기
     *
     * @param buttonView 선택바 체크박스 뷰
     * @param isChecked 변경 된 체크 상태값
     */
    fun onChkSelectChanged(buttonView: CompoundButton, isChecked: Boolean) {
        mBinding.healthGraph.setVisibility(2, isChecked)
    }

    fun bindGraph(graph: AngleGraphView, codes: ArrayList<String>, source: FitnessHomeModel.RS) {
        val list = ArrayList<GraphItem>()
        codes.forEachIndexed { index, code ->
            list.add(source.getGraphItem(index, code))
        }
        graph.setData(hasUnder65Data, list)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated before initActionBar and initView, because both read mBinding.
        binding = ActivityFitnessGraphBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        initActionBar()
        initView()
    }
}
