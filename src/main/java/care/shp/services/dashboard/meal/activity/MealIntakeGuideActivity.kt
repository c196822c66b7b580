/*
 * Shows a four-page image guide in a ViewPager2 controlled by a tab. The tab's selection callback
 * moves the pager, and the pager's page-change callback sets the tab back, keeping both on the
 * same index. Swiping is turned off, so pages change only through the tab. The nested adapter
 * binds one drawable per page and sizes it by screen width.
 */
package care.shp.services.dashboard.meal.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.databinding.ActivityMealIntakeGuideBinding
import care.shp.databinding.ListItemMealIntakeGuideBinding
import care.shp.library.util.DisplayUtil

class MealIntakeGuideActivity : BaseActivity() {

    private lateinit var binding: ActivityMealIntakeGuideBinding

    private fun initView() {
        // Passing true makes the pager scroll to the chosen page with animation rather than jump.
        binding.tab.setSelectionCallback({
            binding.viewPager.setCurrentItem(it, true)
        })

        binding.viewPager.adapter = MealIntakeGuideAdapter()
        // Mirrors the pager index back to the tab, so page changes made in code also update the
        // tab's selection.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.tab.setSelection(position)
            }
        })
        // Blocks swipe gestures, while setCurrentItem from the tab still works.
        binding.viewPager.isUserInputEnabled = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMealIntakeGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initSubPopupActionBar(getString(R.string.meal_intake_guide))
        initView()
    }

    class MealIntakeGuideAdapter : RecyclerView.Adapter<MealIntakeGuideViewHolder>() {

        /**
         * The order of this list sets the page order, and its size is the page count.
         */
        private val imageIds = listOf(
            R.drawable.image_meal_intake_guide_energy,
            R.drawable.image_meal_intake_guide_natrium,
            R.drawable.image_meal_intake_guide_suger,
            R.drawable.image_meal_intake_guide_food,
        )

        override fun onBindViewHolder(holder: MealIntakeGuideViewHolder, position: Int) {
            // Screens 1500 px wide or more cap the image at 65% of the screen width; for example,
            // 1600 px gives 1040 px. Narrower screens get full-width LinearLayout params with the
            // height taken from the content.
            if (DisplayUtil.screenWidth >= 1500) {
                holder.binding.image.layoutParams = holder.binding.image.layoutParams.apply {
                    width = (DisplayUtil.screenWidth * 0.65).toInt()
                }
            } else {
                holder.binding.image.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            // getOrNull skips positions outside the four drawables instead of throwing.
            imageIds.getOrNull(position)?.let {
                holder.binding.image.setImageResource(it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealIntakeGuideViewHolder {
            // attachToParent is false because RecyclerView adds the item view itself.
            val binding = ListItemMealIntakeGuideBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            return MealIntakeGuideViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return imageIds.size
        }
    }

    /**
     * Only holds the item binding so that onBindViewHolder can reach the image view.
     */
    class MealIntakeGuideViewHolder(var binding: ListItemMealIntakeGuideBinding) : RecyclerView.ViewHolder(binding.root)
}
