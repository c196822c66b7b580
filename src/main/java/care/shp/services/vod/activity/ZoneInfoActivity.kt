/*
 * Fills a fixed screen of five heart-rate zone panels from three parallel resource arrays, which
 * hold a range string, a description and a color for each zone. onCreate must load the arrays
 * before initView runs, because initView indexes them by panel position. The color TypedArray is
 * held until onDestroy recycles it, and a close button finishes the activity.
 */
package care.shp.services.vod.activity

import android.content.res.TypedArray
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import care.shp.R
import care.shp.common.base.activity.BaseActivity

class ZoneInfoActivity: BaseActivity() {
    private lateinit var zoneRangeList: Array<String>
    private lateinit var zoneDescriptionList: Array<String>
    private lateinit var zoneColorList: TypedArray

    private fun setZoneInformation(zone: Int, layout: ViewGroup, hrmRange: String, description: String, color: Int): Unit = with(layout) {
        findViewById<TextView>(R.id.tv_hrm_zone).apply {
            // zone is zero-based, so the first panel (index 0) is labeled "ZONE 1".
            text = "ZONE ${zone + 1}"
            setTextColor(color)
        }

        findViewById<TextView>(R.id.tv_hrm_range).apply {
            text = hrmRange
        }

        findViewById<TextView>(R.id.tv_hrm_description).apply {
            text = description
        }
    }

    fun initView() {
        val zoneInfoLayoutList = listOf<ViewGroup>(
            findViewById(R.id.ll_zone1),
            findViewById(R.id.ll_zone2),
            findViewById(R.id.ll_zone3),
            findViewById(R.id.ll_zone4),
            findViewById(R.id.ll_zone5),
        )

        // Index i pairs panel ll_zone(i+1) with entry i of each array, so a string array with
        // fewer than five entries throws here. The color falls back to color_a7a8a9 when the typed
        // array has no color at that index.
        zoneInfoLayoutList.forEachIndexed { index, layout ->
            setZoneInformation(index, layout, zoneRangeList[index], zoneDescriptionList[index], zoneColorList.getColor(index, getColor(R.color.color_a7a8a9)))
        }

        findViewById<View>(R.id.img_close).setOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zone_infomation)

        zoneRangeList = resources.getStringArray(R.array.exercise_zone_range)
        zoneDescriptionList = resources.getStringArray(R.array.exercise_zone_description)
        zoneColorList = resources.obtainTypedArray(R.array.exercise_zone_color)
        initView()
    }

    override fun onDestroy() {
        // Recycled before super.onDestroy; zoneColorList must not be read after this point.
        zoneColorList.recycle()
        super.onDestroy()
    }
}
