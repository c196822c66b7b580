/*
 * Shows one day's meal records in a RecyclerView, followed by placeholder rows for any missing
 * breakfast, lunch or dinner and one final extra slot. update stores the list, notes which main
 * meals are present and computes the row count. getItemViewType then picks one of three layouts by
 * position, and onBindViewHolder fills recorded rows from the list and placeholder rows from
 * getMealTypeAt. Each holder forwards clicks to the listener that the adapter held when the holder
 * was created. MealListDecoration reads filledItemCount so that it can space the placeholder rows
 * as a two-column grid.
 */
package care.shp.services.dashboard.meal.adapter

import android.content.res.ColorStateList
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.databinding.ListItemMealDailyBinding
import care.shp.databinding.ListItemMealDailyEmptyBinding
import care.shp.databinding.ListItemMealDailyEmptyStomachBinding
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.MealIntakeDailyModel
import care.shp.services.dashboard.meal.activity.MealSaveActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.util.Locale

// 건강관리>식단관리>리스트
class MealListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The three view type ids must stay distinct, because onCreateViewHolder compares against them
     * and sends any other value to the empty layout.
     */
    private var mealViewType = 0
    private val emptyStomachViewType = 1
    private val emptyViewType = 2
    /**
     * Recorded entries come first in adapter positions, and every position at or past its size is
     * a placeholder row.
     */
    private var meals = mutableListOf<MealIntakeDailyModel.RS.MealDaily?>()
    private var itemCount: Int = 0
    /**
     * These flags are set only by update and read by getMealTypeAt, so a placeholder's meal type
     * always matches the last list passed in.
     */
    private var hasBreakfast: Boolean = false
    private var hasLunch: Boolean = false
    private var hasDinner: Boolean = false
    /**
     * This counts null entries too, because they still occupy rows; the decoration uses it to find
     * where placeholder rows begin.
     */
    val filledItemCount: Int
        get() = meals.size

    // Positions after the filled items map to the missing breakfast, lunch and dinner slots in order
    fun getMealTypeAt(position: Int): MealSaveActivity.MealType {
        // Extra rows produced by duplicate main meals or by night, snack and other entries fall
        // through every check and become OTHER.
        if (position < meals.size) {
            return MealSaveActivity.MealType.OTHER
        }
        // emptyPosition moves forward past each missing main meal, so the n-th placeholder maps to
        // the n-th missing meal. For example, with breakfast and snack recorded (size 2), position
        // 2 gives offset 0 and returns LAUNCH. Position 3 gives offset 1 and returns DINNER, and
        // position 4 returns OTHER.
        var emptyPosition = 0
        val listAddPosition = position-meals.size


        if(listAddPosition == emptyPosition && !hasBreakfast){
            return MealSaveActivity.MealType.BREAKFAST
        }
        if(!hasBreakfast){
            emptyPosition++
        }
        if(listAddPosition == emptyPosition && !hasLunch){
            return MealSaveActivity.MealType.LAUNCH
        }

        if(!hasLunch){
            emptyPosition++
        }

        if(listAddPosition == emptyPosition&& !hasDinner){
            return MealSaveActivity.MealType.DINNER
        }
        return MealSaveActivity.MealType.OTHER
    }

    /**
     * Before the first update the list is empty and no flags are set, so the four rows map to
     * BREAKFAST, LAUNCH, DINNER and OTHER in turn.
     */
    init {
        meals = mutableListOf()
        itemCount = 4
        mealViewType = 0
    }

    override fun getItemCount(): Int {
        return itemCount
    }

    /**
     * Entries whose emptyStmch flag is "Y" use the empty-stomach layout. A null entry falls back
     * to the meal layout and shows a blank row.
     */
    override fun getItemViewType(position: Int): Int {
        // getOrNull plus the chained lets make a null entry or a null flag count as a normal meal
        // row instead of throwing.
        if (position < meals.size) {
            val isEmptyStomach = meals.getOrNull(position)?.let {
                return@let it.emptyStmch?.let { emptyStmch -> StringUtil.isY(emptyStmch) } ?: false
            } ?: false
            return if (isEmptyStomach) emptyStomachViewType else mealViewType
        }
        return emptyViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is dispatched on the holder's class rather than on the view type; recorded rows
        // read the entry at their position, and placeholder rows get a derived meal type.
        if (holder is MealViewHolder) {
            val data = meals.getOrNull(position)
            holder.setData(data)
        } else if (holder is MealEmptyStomachViewHolder) {
            val data = meals.getOrNull(position)
            holder.setData(data)
        } else if (holder is MealEmptyViewHolder) {
            val data = getMealTypeAt(position)
            holder.setData(data)
        }
    }

    /**
     * Each holder captures the listener values at construction, so listeners assigned after
     * holders exist do not reach rows already created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: BaseViewHolder
        if (viewType == mealViewType) {
            val binding = ListItemMealDailyBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
            )
            holder = MealViewHolder(
                    binding,
                    onMealSelectedListener
            )
        } else if (viewType == emptyStomachViewType) {
            val binding = ListItemMealDailyEmptyStomachBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
            )
            holder = MealEmptyStomachViewHolder(
                    binding,
                    onMealEmptyStomachSelectedListener
            )
        } else {
            val binding = ListItemMealDailyEmptyBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
            )
            holder = MealEmptyViewHolder(
                    binding,
                    onMealEmptySelectedListener,
                    onEmptyStomachListener
            )
        }
        return holder
    }

    /**
     * Every listener is optional; a null listener makes the matching click a no-op.
     */
    var onMealSelectedListener: ((MealIntakeDailyModel.RS.MealDaily?) -> Unit)? = null
    var onMealEmptyStomachSelectedListener: ((MealIntakeDailyModel.RS.MealDaily?) -> Unit)? = null
    var onEmptyStomachListener: ((MealSaveActivity.MealType) -> Unit)? = null
    var onMealEmptySelectedListener: ((MealSaveActivity.MealType?) -> Unit)? = null
    /**
     * Item count is three main-meal slots plus one per night, snack or other meal plus one
     * trailing slot. For example, breakfast and snack recorded gives 3 + 1 + 1 = 5 rows:
     * breakfast, snack, empty lunch, empty dinner, empty other. A repeated main meal or a null
     * entry adds one row as well.
     */
    fun update(list: List<MealIntakeDailyModel.RS.MealDaily?>?) {
        // The list is copied into a new mutable list. The flags are then reset so that a previous
        // day's main meals cannot hide placeholders for this one.
        meals = list?.toMutableList() ?: mutableListOf()
        itemCount = 3
        hasBreakfast = false
        hasLunch = false
        hasDinner = false
        // Null entries stay in meals and take a row, so each adds one to the count.
        list?.forEach {
            if (it == null) itemCount++
            it?.let{
                when (it.mealType) {
                    // Only the first breakfast, lunch or dinner fills its reserved slot among the
                    // initial three; each later one of the same type adds a row.
                    MealSaveActivity.MealType.BREAKFAST -> { if (hasBreakfast) itemCount++; hasBreakfast = true }
                    MealSaveActivity.MealType.LAUNCH -> { if (hasLunch) itemCount++; hasLunch = true }
                    MealSaveActivity.MealType.DINNER -> { if (hasDinner) itemCount++; hasDinner = true }
                    MealSaveActivity.MealType.NIGHT -> itemCount++
                    MealSaveActivity.MealType.SNACK -> itemCount++
                    MealSaveActivity.MealType.OTHER -> itemCount++
                }
            }
        }
        // The trailing slot always exists; getMealTypeAt returns OTHER for it because it comes
        // after every missing main meal.
        itemCount++
        notifyDataSetChanged()
    }
    /**
     * 건강관리>식단기록>정상식단
     */
    class MealViewHolder(
            val binding: ListItemMealDailyBinding,
            val onMealSelectedListener: ((MealIntakeDailyModel.RS.MealDaily?) -> Unit)?
    ) : BaseViewHolder(binding.root) {
        /**
         * One set of request options is built per holder and reused on each bind. It crops the
         * image to the center and rounds all four corners by 20 pixels.
         */
        private val cornerRadius = 20F
        private val roundedCorners = GranularRoundedCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
        private val requestOptions = RequestOptions()
                .transform(CenterCrop(), roundedCorners)

        private fun onRootClick(
                data: MealIntakeDailyModel.RS.MealDaily?,
                v: View?
        ) {
            onMealSelectedListener?.invoke(data)
        }

        fun setData(data: MealIntakeDailyModel.RS.MealDaily?) {
            // A null entry clears every field and cancels any Glide load, so a recycled view
            // cannot keep showing an earlier meal. Removing the click listener stops taps on a
            // blank row.
            if (data == null) {
                binding.textTitle.text = null
                binding.textCalorie.text = null
                binding.textCarbohydrateCalorie.text = null
                binding.textProteinCalorie.text = null
                binding.textFatCalorie.text = null
                Glide.with(binding.imageThumbnail).clear(binding.imageThumbnail)
                binding.textThumbnailCount.visibility = View.GONE
                binding.root.setOnClickListener(null)
                return
            }
            binding.textTitle.text = data.intkDvsnNm
            binding.textCalorie.text = StringUtil.toMoneyFormat(data.intkCntrlVl)
            binding.textCarbohydrateCalorie.text = StringUtil.toMoneyFormat(data.crbhydrtClry)
            binding.textProteinCalorie.text = StringUtil.toMoneyFormat(data.prtnClry)
            binding.textFatCalorie.text = StringUtil.toMoneyFormat(data.fatClry)
            Glide.with(binding.imageThumbnail).load(data.imgUrl).apply(requestOptions).into(binding.imageThumbnail)
            // The badge counts images beyond the shown thumbnail: imgCnt 3 gives "+ 2". It is
            // hidden below 2, so the "+ 0" built for a single image is never seen.
            binding.textThumbnailCount.text = String.format(Locale.getDefault(), "+ %d", data.imgCnt -1)
            binding.textThumbnailCount.visibility = if (data.imgCnt < 2) View.GONE else View.VISIBLE
            val backgroundColor = getBackgroundColor(data.mealType)
            // getBackgroundColor returns a resource id, which has to be resolved against the
            // view's context before it can become a tint.
            binding.root.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(binding.root.context, backgroundColor))
            binding.root.setOnClickListener { v: View? ->
                onRootClick(
                        data,
                        v
                )
            }
        }
    }

    /**
     * 건강관리>식단기록>공복
     */
    class MealEmptyStomachViewHolder(
            val binding: ListItemMealDailyEmptyStomachBinding,
            val onMealEmptyStomachSelectedListener: ((MealIntakeDailyModel.RS.MealDaily?) -> Unit)?
    ) : BaseViewHolder(binding.root) {

        private fun onRootClick(
                data: MealIntakeDailyModel.RS.MealDaily?,
                v: View?
        ) {
            onMealEmptyStomachSelectedListener?.invoke(data)
        }

        fun setData(data: MealIntakeDailyModel.RS.MealDaily?) {
            // A null entry returns early and leaves the view as it is, whereas the meal holder
            // clears its fields in that case.
            data ?: return
            binding.textTitle.text = data.intkDvsnNm
            val backgroundColor = getBackgroundColor(data.mealType)
            binding.root.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(binding.root.context, backgroundColor))
            binding.root.setOnClickListener { v: View? ->
                onRootClick(
                        data,
                        v
                )
            }
        }
    }

    /**
     * 건강관리>식단기록>미기록
     */
    class MealEmptyViewHolder(
            val binding: ListItemMealDailyEmptyBinding,
            val onMealEmptySelectedListener: ((MealSaveActivity.MealType?) -> Unit)?,
            val onEmptyStomachListener: ((MealSaveActivity.MealType) -> Unit)?
    ) : BaseViewHolder(binding.root) {

        private fun onRootClick(
                type: MealSaveActivity.MealType,
                v: View?
        ) {
            onMealEmptySelectedListener?.invoke(type)
        }

        private fun onEmptyStomachImageClick(
                type: MealSaveActivity.MealType,
                v: View?
        ) {
            onEmptyStomachListener?.invoke(type)
        }

        fun setData(type: MealSaveActivity.MealType) {
            // Only the three main meals show the empty-stomach text and button; every other type
            // hides them, so OTHER rows cannot trigger onEmptyStomachListener.
            when (type) {
                MealSaveActivity.MealType.BREAKFAST -> {
                    binding.textEmptyStomach.visibility = View.VISIBLE
                    binding.imageEmptyStomach.visibility = View.VISIBLE
                    binding.imageIcon.setImageResource(R.drawable.icon_meal_breakfast)
                    binding.textTitle.text = binding.textTitle.context.getString(R.string.meal_home_empty_morning)
                }
                MealSaveActivity.MealType.LAUNCH -> {
                    binding.textEmptyStomach.visibility = View.VISIBLE
                    binding.imageEmptyStomach.visibility = View.VISIBLE
                    binding.imageIcon.setImageResource(R.drawable.icon_meal_launch)
                    binding.textTitle.text = binding.textTitle.context.getString(R.string.meal_home_empty_lunch)
                }
                MealSaveActivity.MealType.DINNER -> {
                    binding.textEmptyStomach.visibility = View.VISIBLE
                    binding.imageEmptyStomach.visibility = View.VISIBLE
                    binding.imageIcon.setImageResource(R.drawable.icon_meal_dinner)
                    binding.textTitle.text = binding.textTitle.context.getString(R.string.meal_home_empty_dinner)
                }
                else -> {
                    binding.textEmptyStomach.visibility = View.GONE
                    binding.imageEmptyStomach.visibility = View.GONE
                    binding.imageIcon.setImageResource(R.drawable.icon_meal_etc)
                    binding.textTitle.text = binding.textTitle.context.getString(R.string.meal_detail_other)
                }
            }
            val backgroundColor = getBackgroundColor(type)
            binding.root.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(binding.root.context, backgroundColor))
            binding.root.setOnClickListener { v: View? ->
                onRootClick(
                        type,
                        v
                )
            }
            // The button passes the same meal type as the row, but to a separate listener, so it
            // can be handled differently from a tap on the row itself.
            binding.imageEmptyStomach.setOnClickListener {v:View ->
                onEmptyStomachImageClick(type,v)
            }
        }
    }

    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(
            view
    ) {
        /**
         * Main meals each get their own tint resource; every other type, including night, snack
         * and other, shares one.
         */
        @ColorRes
        fun getBackgroundColor(type: MealSaveActivity.MealType): Int {
            return when (type) {
                MealSaveActivity.MealType.BREAKFAST -> R.color.color_fcebeb
                MealSaveActivity.MealType.LAUNCH -> R.color.color_e8f6fc
                MealSaveActivity.MealType.DINNER -> R.color.color_e9fbe9
                else -> R.color.color_f5f5f5
            }
        }
    }

    /**
     * 리사이클러뷰 Decoration
     * RecyclerView 의 아이템 간격을 설정한다
     */
    class MealListDecoration @JvmOverloads constructor(private val spacing: Int = DisplayUtil.convertDpToPixel(8F)) : RecyclerView.ItemDecoration() {
        private val columnCount = 2
        /**
         * Recorded rows get no right spacing. Placeholder rows are counted from zero after them,
         * and only left-column ones (even offset) get right spacing. With two recorded rows,
         * position 2 gets spacing on the right and position 3 gets none.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position :Int = parent.getChildAdapterPosition(view)
            // If another adapter is attached, filledItemCount falls back to 0 and every position
            // is treated as a placeholder column.
            val adapter = (parent.adapter as? MealListAdapter)
            val filledItemCount = adapter?.filledItemCount ?: 0
            val listAddPosition = position-filledItemCount
            val column = listAddPosition % columnCount
            // Only the first row gets no top spacing. That is position 0 alone when recorded rows
            // exist; when none exist, the first two placeholder positions sit side by side and
            // both skip the top gap.
            val firstRow = position == 0 || filledItemCount == 0 && position < columnCount
            outRect.apply {
                right = if (position >= filledItemCount && column != columnCount-1) spacing else 0
                if (!firstRow) {
                    top = spacing
                }
            }
        }

    }
}
