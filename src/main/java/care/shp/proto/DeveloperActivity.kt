/*
 * Shows a vertical list of developer menu entries, and tapping an entry opens the activity it
 * names. The static list in the companion is the only data source. The adapter takes its item
 * count from that list, binds titles from it by position, and the click listener reads it again by
 * the holder's current position to choose the activity class. Each row is a bare LinearLayout
 * whose single TextView child is created on its first bind and reused on later binds.
 */
package care.shp.proto

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.library.util.DisplayUtil
import care.shp.proto.crop.ImageCropActivity
import care.shp.proto.game.GameActivity
import care.shp.proto.ocr.InBodyOCRActivity
import care.shp.proto.pi.activity.FitnessHomeActivity
import care.shp.proto.pi.activity.FitnessInfoActivity
import care.shp.proto.pi.activity.FitnessSearchActivity
import care.shp.proto.sensor.SensorActivity
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.healthdata.activity.HealthConnectGuideActivity

class DeveloperActivity : BaseActivity() {

    /**
     * 개발자메뉴 객체
     */
    companion object {
        /**
         * Pairs a row label with the class used as the explicit Intent target, so the class must
         * be an Activity declared in the manifest for startActivity to succeed.
         */
        data class MenuItem(
            val title: String,  // 메뉴아이템 타이틀
            val clazz: Class<*> // 메뉴아이템 클래스 객체
        )

        /**
         * List order is row order; adding an entry here adds a tappable row with no other change.
         */
        val devMenuArrayList = arrayListOf(
            MenuItem("Health Connect", HealthConnectGuideActivity::class.java),
            MenuItem("피트니스 인증", FitnessSearchActivity::class.java),
            MenuItem("피트니스 센터", FitnessHomeActivity::class.java),
            MenuItem("피트니스 정보", FitnessInfoActivity::class.java),
            MenuItem("Game", GameActivity::class.java),
            MenuItem("Inbody OCR", InBodyOCRActivity::class.java),
            MenuItem("SENSOR", SensorActivity::class.java),
            MenuItem("CROP", ImageCropActivity::class.java),
            MenuItem("CHALLENGE", ChallengeActivity::class.java),
            MenuItem("QR 로그인", QRLoginActivity::class.java)
        )
    }

    /**
     * DeveloperMenuAdapter(RecyclerView.Adapter)
     */
    inner class DeveloperMenuAdapter : RecyclerView.Adapter<DeveloperMenuViewHolder>() {

        override fun getItemCount(): Int = devMenuArrayList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeveloperMenuViewHolder {
            // The row starts empty with no layout params of its own; its TextView is added later
            // by setData, not here.
            return DeveloperMenuViewHolder(LinearLayout(this@DeveloperActivity))
        }

        override fun onBindViewHolder(holder: DeveloperMenuViewHolder, position: Int) {
            holder.setData(devMenuArrayList[position])
        }
    }

    /**
     * DeveloperMenuViewHolder(RecyclerView.ViewHolder)
     */
    inner class DeveloperMenuViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        /**
         * Builds the row's label view: full parent width, 80 dp tall converted to pixels, with
         * white, centered 17 sp text.
         */
        fun createItemView(): TextView {
            return TextView(this@DeveloperActivity).apply {
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.convertDpToPixel(80f)
                    )
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                // The position is read when the click happens rather than captured at bind time,
                // so a recycled holder opens the activity for the row it currently shows.
                setOnClickListener {
                    this@DeveloperActivity.startActivity(
                        Intent(
                            this@DeveloperActivity,
                            devMenuArrayList[absoluteAdapterPosition].clazz
                        )
                    )
                }
            }
        }

        /**
         * On a holder's first bind, child 0 is absent, so a new TextView is created and added;
         * later binds find it and only swap the text. The TextView cast holds because this method
         * is the only place children are added.
         */
        fun setData(item: MenuItem) {
            val viewGroup = itemView as LinearLayout
            (viewGroup.getChildAt(0) ?: createItemView().also { viewGroup.addView(it) }).apply {
                (this as TextView).text = item.title
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain a RecyclerView with id recycler_view, or the apply block below
        // fails on a null view.
        setContentView(R.layout.activity_developer)
        // 개발자 메뉴아이템 생성
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@DeveloperActivity)
            adapter = DeveloperMenuAdapter()
        }
    }
}
