/*
 * Shows a band heart-rate chart when a wearable is paired and connected, and otherwise a
 * three-page image guide with a dot indicator. onCreateView picks the layout from the stored
 * device name and the wearable manager's connection state, and only the connected branch builds
 * the chart through initHrmChartView. Callers then push samples through updateGraph, which stores
 * them, pulls time labels from the realtime exercise service and reconfigures the shared
 * curveChartView on the UI thread. Samples already held in heartRateDataList are drawn as soon as
 * the chart is created.
 */
package care.shp.services.dashboard.activity.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.fragment.BaseFragment
import care.shp.common.customview.CustomCircleIndicator
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.ui.base.BasePageAdapter
import care.shp.library.util.StringUtil
import care.shp.services.dashboard.activity.customview.CustomHeartRateChartView

import java.io.Serializable

class ActivityBandGraphFragment : BaseFragment(), Serializable {

    private var curveChartView: CustomHeartRateChartView? = null

    /**
     * Only initHrmChartView sets this, and onCreateView always passes 0.
     */
    var stabilityHrm: Int = 0

    private lateinit var circleIndicator: CustomCircleIndicator

    /**
     * Does nothing while the fragment is detached (activity is null), which leaves curveChartView
     * null. The chart's range runs from a fixed 50 up to ExerciseUtil.getMaxHrm for this context.
     */
    private fun initHrmChartView(flBandGraph: FrameLayout, stabilityHeartbeat: Int) {
        stabilityHrm = stabilityHeartbeat

        activity?.let {
            val customHeartRateChartView = CustomHeartRateChartView(it)
            customHeartRateChartView.apply {
                setMaxValue(ExerciseUtil.getMaxHrm(context).toInt())
                setStabilityHeartbeat(stabilityHeartbeat)
                setMinValue(50)
                setInputMode("realtime")
                setHeartRateGraphData(heartRateDataList)
            }
            curveChartView = customHeartRateChartView

            it.runOnUiThread { flBandGraph.addView(curveChartView) }
        }
    }

    /*
     * indicator
     */
    private fun initIndicator() {
        circleIndicator.itemMargin = 10
        circleIndicator.animDuration = 300
        circleIndicator.createDotPanel(
            GUIDE_PAGE_COUNT,
            R.drawable.icon_shp_band_setting_paging_dot,
            R.drawable.icon_shp_band_setting_paging_dot_on
        )
    }

    /*
     * ViewPager 이미지가 추가되는 경우 이미지 추가해야함!!!
     */
    private val pageImgResource = intArrayOf(
        R.drawable.image_activity_band_slide_01,
        R.drawable.image_activity_band_slide_02,
        R.drawable.image_activity_band_slide_04
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layoutView = inflater.inflate(R.layout.fragment_activity_graph, container, false)

        //ViewPager
        val pager = layoutView.findViewById<ViewPager>(R.id.vp_guide)
        pager?.run {
            val adapter = BasePageAdapter(inflater, GUIDE_PAGE_COUNT, pageImgResource)
            setAdapter(adapter)
            // With a limit of 3 and three pages, every guide page stays built while swiping.
            offscreenPageLimit = GUIDE_PAGE_COUNT
            currentItem = 0
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // The listener reads circleIndicator when a page is selected, and by then
                    // onCreateView has already assigned it.
                    circleIndicator.selectDot(position)
                }
            })
        }
        val connectView = layoutView.findViewById<LinearLayout>(R.id.ll_connected_band)
        val disConnectView = layoutView.findViewById<LinearLayout>(R.id.ll_disconnected_band)

        //indicator
        circleIndicator = layoutView.findViewById(R.id.circle_indicator)
        initIndicator()

        // The check short-circuits, so an empty stored device name shows the disconnected view
        // without querying isConnected.
        if (StringUtil.isEmpty(PreferencesUtil.getDeviceName(requireActivity())) || !SHPApplication.instance.mWearableManager.isConnected()
        ) {
            connectView.visibility = View.GONE
            disConnectView.visibility = View.VISIBLE
        } else {
            connectView.visibility = View.VISIBLE
            disConnectView.visibility = View.GONE

            val flBandGraph = layoutView.findViewById<FrameLayout>(R.id.fl_band_graph)
            // A stability heartbeat of 0 is passed here, so stabilityHrm becomes 0 too.
            initHrmChartView(flBandGraph, 0)
        }
        return layoutView
    }

    var heartRateDataList: ArrayList<Map<String, Any>> = arrayListOf()

    private var timeList: ArrayList<String> = arrayListOf()

    /**
     * An empty list is still stored, but the chart is left unchanged. If no chart exists yet, as
     * in the disconnected layout, a new one is created and kept in curveChartView without being
     * added to any layout.
     */
    fun updateGraph(heartRateDataList: ArrayList<Map<String, Any>>) {

        this.heartRateDataList = heartRateDataList
        // Falls back to an empty list when the realtime exercise service is null.
        timeList = shpApplication.mRealtimeExerciseService?.timeList ?: arrayListOf()

        activity?.run {
            runOnUiThread {
                try {
                    if (heartRateDataList.isNotEmpty()) {
                        val customHeartRateChartView = curveChartView
                            ?: CustomHeartRateChartView(this)

                        val mMaxHRM =
                            ExerciseUtil.getMaxHrm(customHeartRateChartView.context).toInt()
                        customHeartRateChartView.setMinValue(50)
                        customHeartRateChartView.setMaxValue(mMaxHRM)
                        customHeartRateChartView.setInputMode("realtime")
                        customHeartRateChartView.setExerciseTime(timeList)
                        customHeartRateChartView.setHeartRateGraphData(this@ActivityBandGraphFragment.heartRateDataList)

                        curveChartView = customHeartRateChartView
                    }
                } catch (e: Exception) {

                }
            }
        }
    }

    companion object {

        /**
         * Matches the three entries in pageImgResource. It is passed to the adapter, the indicator
         * and offscreenPageLimit alike.
         */
        private const val GUIDE_PAGE_COUNT = 3

        /**
         * Attaches an empty arguments bundle, so the fragment reads no creation parameters.
         */
        fun newInstance(): ActivityBandGraphFragment {
            val fragment = ActivityBandGraphFragment()

            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }
}
