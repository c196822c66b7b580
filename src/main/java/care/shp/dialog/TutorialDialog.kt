/*
 * Shows a full-screen tutorial in which a ViewPager2 pages through TutorialItem entries via
 * TutorialAdapter. A RadioGroup holds one dot per page, and onPageSelected keeps the current
 * page's dot checked. buttonIds maps each page position to its dot's view id. Every close goes
 * through the overridden dismiss, which records in preferences that the tutorial has run.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import care.shp.R
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DisplayUtil

class TutorialDialog(context: Context,private val adapter: TutorialAdapter) : Dialog(context, R.style.NoTitleBar_FullScreen) {

    private lateinit var viewPager : ViewPager2
    private lateinit var radioGroupIndicator : RadioGroup

    /**
     * Index i holds the view id of the dot for page i; the list is filled once in addIndicators.
     */
    private  val buttonIds = arrayListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = WindowManager.LayoutParams()
        window.gravity = Gravity.CENTER
        getWindow()?.also {
            // Alpha 166 of 255 makes the black background about 65% opaque; mutate() keeps this
            // change off the shared drawable.
            it.setBackgroundDrawable(ContextCompat.getDrawable(context,R.color.color_000000)?.mutate()?.also {drawable -> drawable.alpha = 166 })
        }
        setContentView(R.layout.dialog_tutorial_guide)
        initViews()
    }

    private fun initViews() {
        radioGroupIndicator = findViewById(R.id.rg_page_indicator)
        // Dots are built before the pager gets its adapter and callback, so buttonIds already
        // covers each position when onPageSelected fires.
        addIndicators()

        viewPager = findViewById<ViewPager2>(R.id.viewpager).also {
            it.adapter = adapter

            it.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){
                override fun onPageSelected(position: Int) {
                    selectIndicator(position)
                }
            })
        }

        findViewById<View>(R.id.view_close).setOnClickListener {
            dismiss()
        }
    }

    private fun addIndicators() {
        val sizePixel = DisplayUtil.convertDpToPixel(6.0f)
        // The dot count is read once here. The adapter needs at least one item, since
        // selectIndicator(0) indexes buttonIds, and its count must not grow later.
        for(i in 0 until adapter.itemCount) {
            val button = RadioButton(context)
            // Each dot is sizePixel square with half that size as margin on each side, so
            // neighbouring dots sit one dot width apart.
            button.layoutParams = RadioGroup.LayoutParams(sizePixel, sizePixel).also {
                it.setMargins(sizePixel/2, 0, sizePixel/2, 0)
            }
            button.setBackgroundResource(R.drawable.selector_oval_white_gray)
            // Removing the radio circle leaves only the background selector to draw the dot.
            button.buttonDrawable = null
            // A generated id lets RadioGroup.check select this button by id.
            button.id = ViewCompat.generateViewId()
            buttonIds.add(button.id)
            radioGroupIndicator.addView(button)
        }
        selectIndicator(0)
    }

    private fun selectIndicator(position: Int) {
        radioGroupIndicator.check(buttonIds[position])
    }

    override fun dismiss() {
        PreferencesUtil.setHaveRunActivity(
            (context as ContextThemeWrapper?)?.baseContext?:context
        )
        super.dismiss()
    }

    data class TutorialItem(val guideText: SpannableString, @DrawableRes val guideImageRes: Int)

    class TutorialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val guideTextView : TextView = itemView.findViewById(R.id.tv_guide_text)
        private val guideImageView : ImageView = itemView.findViewById(R.id.iv_guide_img)

        fun setData(data : TutorialItem) {
            guideTextView.text = data.guideText
            guideImageView.setImageResource(data.guideImageRes)
        }
    }

    class TutorialAdapter(private val itemList: List<TutorialItem>) : RecyclerView.Adapter<TutorialViewHolder>() {
        override fun onBindViewHolder(holder: TutorialViewHolder, position: Int) {
            holder.setData(itemList[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_tutorial_item, parent, false)
            return TutorialViewHolder(view)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }
    }
}
