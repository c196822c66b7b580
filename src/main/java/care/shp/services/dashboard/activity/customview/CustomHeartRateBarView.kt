/*
 * Draws five heart rate zone rows in a ListView. Each row has a zone number, a bar filled by that
 * zone's share of the total exercise time that the user cannot drag, and the zone time as
 * hours:minutes:seconds. The host calls setAdapter with the total minutes and the per-zone
 * seconds; this replaces the adapter and then hands the list to
 * CommonUtil.setListViewHeightBasedOnChildren. The adapter lists zones from five down to one,
 * reading timeArray in reverse, and colours each row by its position.
 */
package care.shp.services.dashboard.activity.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import care.shp.R
import care.shp.common.utils.CommonUtil

class CustomHeartRateBarView : LinearLayout {
    private lateinit var lvHeartRateBar : ListView


    constructor(context: Context) : super(context) { setupViews() }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) { setupViews() }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context,attributeSet,defStyleAttr) { setupViews() }

    private fun setupViews() {
        inflateListView()
    }

    private fun inflateListView() {
        val inflater = LayoutInflater.from(context)
        // Passing this as root attaches the layout and returns this view, so the lookup searches
        // the inflated content.
        val listView = inflater.inflate(R.layout.layout_heart_rate_bar, this).findViewById<ListView>(R.id.lv_heart_rate_bar)
        lvHeartRateBar = listView
    }

    /**
     * timeArray needs at least five entries, index 0 for zone one up to index 4 for zone five;
     * getView reads indices 4 down to 0.
     */
    fun setAdapter(exerciseMinute: Double, timeArray : IntArray) {
        val adapter = HeartRateBarAdapter(context,exerciseMinute, timeArray)
        lvHeartRateBar.adapter = adapter
        CommonUtil.setListViewHeightBasedOnChildren(lvHeartRateBar)
    }


    /**
     * Declared inner so that getView can use the outer view's resources when loading the zone
     * drawables.
     */
    inner class HeartRateBarAdapter(private val context: Context?, private val exerciseMinute : Double, private val timeArray: IntArray): BaseAdapter() {

        /**
         * Scratch values overwritten on every getView call; they carry nothing from one row to the
         * next.
         */
        private var zoneNumber = 0
        private var zoneSeconds = 0

        //drawable
        private var zoneDrawable : Drawable? = null

        /**
         * Always five rows, one per zone, whatever the length of timeArray.
         */
        override fun getCount(): Int {
           return 5
        }

        override fun getItem(position: Int): Any {
            return 0
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convert = convertView
            if(convert == null){
                val inflater = LayoutInflater.from(context)
                convert = inflater.inflate(R.layout.view_heart_rate_bar_item, parent, false)
            }

            // A freshly inflated row has no tag yet, so a holder is created, and it stores itself
            // as the tag for later reuse.
            var viewHolder: HeartRateBarHolder? = convertView?.tag as HeartRateBarHolder?
            if (viewHolder == null) {
                viewHolder = HeartRateBarHolder(convert!!)
            }
            viewHolder.sbBar.setPadding(0,0,0,0)
            // The bar only displays progress; swallow all touches
            viewHolder.sbBar.setOnTouchListener { _, _ ->
                true
            }

            // Position 0 is zone 5 and reads timeArray[4]; position 4 is zone 1 and reads
            // timeArray[0].
            zoneNumber = 5 - position
            zoneSeconds = timeArray[4-position]

            // With a null context the drawable from the previous row (or null for the first row)
            // is kept and the text colour is left unchanged.
            if (context != null) {
                when(position){
                    0 -> {
                        zoneDrawable = ResourcesCompat.getDrawable(resources, R.drawable.background_activity_heart_rate_bar_zone_five, null)
                        viewHolder.tvZoneTime.setTextColor(ContextCompat.getColor(context, R.color.color_ff6716))
                    }
                    1 -> {
                        zoneDrawable = ResourcesCompat.getDrawable(resources, R.drawable.background_activity_heart_rate_bar_zone_four, null)
                        viewHolder.tvZoneTime.setTextColor(ContextCompat.getColor(context, R.color.color_ff9e16))
                    }
                    2 -> {
                        zoneDrawable = ResourcesCompat.getDrawable(resources, R.drawable.background_activity_heart_rate_bar_zone_three, null)
                        viewHolder.tvZoneTime.setTextColor(ContextCompat.getColor(context, R.color.color_ffce52))
                    }
                    3 -> {
                        zoneDrawable = ResourcesCompat.getDrawable(resources, R.drawable.background_activity_heart_rate_bar_zone_two, null)
                        viewHolder.tvZoneTime.setTextColor(ContextCompat.getColor(context, R.color.color_bedc5c))
                    }
                    4 -> {
                        zoneDrawable = ResourcesCompat.getDrawable(resources, R.drawable.background_activity_heart_rate_bar_zone_one, null)
                        viewHolder.tvZoneTime.setTextColor(ContextCompat.getColor(context, R.color.color_75d180))
                    }

                }
            }

            viewHolder.tvZoneNumber.text = zoneNumber.toString()
            viewHolder.sbBar.progressDrawable = zoneDrawable
            // Share of the total exercise seconds: for example, 450 s in a 30 minute session gives
            // 450 / 1800 = 0.25, so the progress is 25.
            val percent = (zoneSeconds / (exerciseMinute * 60)).toFloat()
            val percentage = percent * 100
            viewHolder.sbBar.progress = percentage.toInt()
            // Splits the seconds into hours, minutes and seconds, so 3725 becomes 01:02:05.
            viewHolder.tvZoneTime.text = String.format("%02d:%02d:%02d",
                zoneSeconds / 3600,
                zoneSeconds % 3600 / 60,
                zoneSeconds % 3600 % 60)

            return convert!!
        }


        inner class HeartRateBarHolder(convertView : View){
            val tvZoneNumber : TextView = convertView.findViewById(R.id.tv_zone_number)
            val sbBar : SeekBar = convertView.findViewById(R.id.sb_bar)
            val tvZoneTime : TextView = convertView.findViewById(R.id.tv_zone_time)

            init {
                convertView.tag = this
            }
        }
    }

}
