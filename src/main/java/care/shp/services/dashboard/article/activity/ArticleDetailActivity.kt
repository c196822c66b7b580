/*
 * Shows one article's detail screen: it loads the article for the "seq" extra and fills in the
 * tag, the title, a large image slider with a strip of small thumbnails kept in step with it, an
 * optional exercise button and like/share checkboxes. Each server response that changes what the
 * caller should know (detail load, like toggle, share count) reuses or creates one result Intent
 * holding "seq" as a string, adds its extras and sets RESULT_OK. A share tap registers a broadcast
 * receiver that refetches the share count when RECEIVER_ACTION arrives. That receiver is
 * unregistered on an OK result for request code 17 or REQUEST_SHARE_ARTICLE, or in onDestroy if
 * still registered.
 */
package care.shp.services.dashboard.article.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.ImageSliderView
import care.shp.library.ui.recyclerview.GridSpacingItemDecoration
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.ArticleDetailModel
import care.shp.services.dashboard.article.viewmodel.ArticleDetailViewModel
import care.shp.services.dashboard.article.viewmodel.ArticleReactionViewModel
import care.shp.services.vod.activity.VodDetailActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.launch

class ArticleDetailActivity : BaseActivity() {
    companion object {
        /**
         * Minimum thumbnail edge in pixels, converted from 105dp once when the companion is
         * initialized.
         */
        private val smallImageSize = DisplayUtil.convertDpToPixel(105f)
        /**
         * Action passed to shareArticle and matched by the receiver, which ties a share to a
         * refresh of the share count.
         */
        const val RECEIVER_ACTION = "care.shp.article.intentchooser.result"
        /**
         * Request code whose OK result unregisters the share receiver in onActivityResultCallback,
         * as does the literal 17.
         */
        const val REQUEST_SHARE_ARTICLE = 900
    }

    private val viewModel: ArticleDetailViewModel by viewModels()
    private val reactionViewModel: ArticleReactionViewModel by viewModels()

    /**
     * A missing extra, the -1 default and zero all skip the detail request, so the screen stays
     * unfilled.
     */
    private var articleSeq: Int = 0
    /**
     * Created by the first response that needs it and then reused, so extras from detail, like and
     * share responses build up on one object.
     */
    private var resultIntent: Intent? = null
    /**
     * Lets onDestroy unregister only a receiver that is still registered, since unregisterReceiver
     * throws IllegalArgumentException for an unregistered one.
     */
    private var receiverRegistered = false

    /**
     * Assigned only when a detail response has articleInfo; the like handler reads it safely
     * because the like listener is installed in setData after this assignment.
     */
    private lateinit var articleDetailItem: ArticleDetailModel.ArticleInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)

        intent.let { intent ->
            if(intent.hasExtra("seq")) {
                articleSeq = intent.getIntExtra("seq", -1)
                if(articleSeq > 0) {
                    requestStoryDetail()
                }
            }
        }

        initSubPageActionBar()
    }

    // Refreshes the share count once the share chooser reports its result
    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if(RECEIVER_ACTION == action) {
                requestStoryShareCount()
            }
        }
    }

    private fun requestStoryDetail() {
        lifecycleScope.launch {
            // A null response or a null articleInfo leaves the screen empty and sets no result.
            viewModel.requestDetail(this@ArticleDetailActivity, articleSeq)?.let { articleDetailRs ->
                articleDetailRs.articleInfo?.also { detail ->
                    articleDetailItem = detail
                    setData(detail)

                    (resultIntent ?: Intent().apply { putExtra("seq", "$articleSeq") }).also {
                        resultIntent = it
                    }

                    setResult(RESULT_OK, resultIntent)
                }
            }
        }
    }

    /**
     * Sends the new like state; only when the response carries lkCnt is the count stored in the
     * article and written to the result with the liked flag.
     */
    private fun requestStoryLikeCount(button: CompoundButton, like: Boolean) {
        lifecycleScope.launch {
            reactionViewModel.requestLikeCount(this@ArticleDetailActivity, articleSeq, like)?.let { likeCountRs ->
                likeCountRs.lkCnt?.let {likeCount ->
                    articleDetailItem.likeCnt = likeCount.toInt()

                    (resultIntent ?: Intent().apply { putExtra("seq", "$articleSeq") }).also {
                        resultIntent = it
                    }

                    resultIntent?.putExtra("like_count", likeCount.toInt())
                    resultIntent?.putExtra("liked", like)
                    setResult(RESULT_OK, resultIntent)
                }
            }
            // Runs even if the request failed or returned no count, so likeYn follows the checkbox
            // while likeCnt keeps its old value.
            articleDetailItem.likeYn = if(like) "Y" else "N"

            // The label is rebuilt from the local state, e.g. a failed request while toggling to
            // liked shows the liked state with the previous count.
            button.text = reactionViewModel.getLikeCountStr(this@ArticleDetailActivity, like, articleDetailItem.likeCnt)

        }
    }

    /**
     * Called from the receiver; when the share checkbox is found it updates the label and the
     * result intent from the fetched count.
     */
    private fun requestStoryShareCount() {
        lifecycleScope.launch {
            val result = reactionViewModel.requestShareCount(this@ArticleDetailActivity, articleSeq)
            findViewById<CheckBox>(R.id.check_box_share)?.also { checkBox ->
                checkBox.text = reactionViewModel.getShareCountStr(checkBox.context, result?.shrCnt)

                (resultIntent ?: Intent().apply { putExtra("seq", "$articleSeq") }).also {
                    resultIntent = it
                }

                // shrCnt is null when the request returned nothing, and that null is passed on to
                // both the label and the extra.
                resultIntent?.putExtra("share_count", result?.shrCnt)
                setResult(RESULT_OK, resultIntent)
            }
        }
    }

    private fun setData(info: ArticleDetailModel.ArticleInfo) {
        val imageSlider = findViewById<ImageSliderView>(R.id.image_slider)

        // Fills the activity-level lateinit declared below, which the thumbnail holders also use
        // to scroll.
        recyclerView = findViewById(R.id.recycler_image)
        findViewById<TextView>(R.id.text_tag).apply {
            text = info.cntntNm
        }
        findViewById<TextView>(R.id.text_title).apply {
            text = info.articleTit
        }

        // Image
        val images: List<String> = info.articleImgList
            .sortedBy { it.orderNo }
            .map { it.articleDtlImgPath }

        val imageCount = images.size

        // The span count is the number of images, with 4dp and 16dp converted to pixels as the
        // side and horizontal spacing.
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                spanCount = imageCount,
                side = DisplayUtil.convertDpToPixel(4f),
                horizontal = DisplayUtil.convertDpToPixel(16f)
            )
        )

        smallImageRecyclerAdapter = ArticleSmallImageAdapter().apply {
            setData(images)
            // A thumbnail tap moves the slider to the same index.
            onItemClickListener = { position -> imageSlider.setSelectedPosition(position) }
        }

        recyclerView.adapter = smallImageRecyclerAdapter

        imageSlider.run {
            setIndicatorType(ImageSliderView.IndicatorType.FLOAT_NUMBER)
            // The other direction: when the slider focuses a page, the matching thumbnail is
            // selected and scrolled into view.
            setOnItemFocusedListener { position ->
                smallImageRecyclerAdapter.selectedPosition = position
                recyclerView.scrollToPosition(position)
            }
            // Slider images get all four corners rounded with a 16dp radius.
            setGlideRequestOption(
                RequestOptions()
                    .transform(
                        MultiTransformation(
                            DisplayUtil.convertDpToPixel(16f).toFloat().let { radius ->
                                GranularRoundedCorners (
                                    radius, radius, radius, radius
                                )
                            }
                        )
                    )
            )
            setData(images)
        }

        // The exercise button shows only when this flag is Y and exrcsLinkVl is not empty.
        if(StringUtil.isY(info.exrcsDsplYn)) {
            setupExerciseButton(info)
        } else {
            findViewById<TextView>(R.id.button_exercise).visibility = View.GONE
        }

        // likeYn must equal exactly "Y" here, while the other flags go through StringUtil.isY.
        setupReactionButtons(info.likeCnt, info.likeYn == "Y", info.shrCnt)
    }

    private fun setupExerciseButton(article: ArticleDetailModel.ArticleInfo) {
        findViewById<Button>(R.id.button_exercise).also { button ->
            if(article.exrcsLinkVl.isEmpty()) {
                button.visibility = View.GONE
            } else {
                button.visibility = View.VISIBLE
                button.setOnClickListener {
                    val intent = Intent().apply {
                        setClass(button.context, VodDetailActivity::class.java)
                        putExtra("exrcsRcmndSeq", article.exrcsLinkVl)
                        // classType is 0 when prmuYn is Y, otherwise 1.
                        putExtra("classType", if(StringUtil.isY(article.prmuYn)) 0 else 1)
                    }
                    button.context.startActivity(intent)
                }

            }
        }
    }

    private fun setupReactionButtons(likeCount: Int, liked: Boolean, shareCount: Int) {
        findViewById<CheckBox>(R.id.check_box_like).also {
            it.text = reactionViewModel.getLikeCountStr(this, liked, likeCount)
            it.isChecked = liked
            // The listener is attached after isChecked is set, so the initial state sends no like
            // request.
            it.setOnCheckedChangeListener { button, like ->
                requestStoryLikeCount(button, like)
            }
        }
        findViewById<CheckBox>(R.id.check_box_share).also {
            it.text = reactionViewModel.getShareCountStr(it.context, shareCount)
            // Resetting on every change keeps the share checkbox unchecked, so it works as a plain
            // button.
            it.setOnCheckedChangeListener { button, _ ->
                button.isChecked = false
            }
            // Registers the receiver before starting the share, so a RECEIVER_ACTION broadcast can
            // reach it. From Android 13 an export flag is required, and RECEIVER_EXPORTED also
            // accepts broadcasts from other apps.
            it.setOnClickListener {
                val filter = IntentFilter(RECEIVER_ACTION)
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    registerReceiver(receiver, filter)
                }
                receiverRegistered = true

                reactionViewModel.shareArticle(this, articleSeq, RECEIVER_ACTION)
            }
        }
    }

    /**
     * Only an OK result for the listed codes unregisters here; any other result leaves the
     * receiver to onDestroy.
     */
    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == RESULT_OK) {
            when(requestCode) {
                // An OK result for these request codes unregisters the receiver registered by
                // the share tap. Otherwise it is unregistered when the activity is destroyed.
                17, REQUEST_SHARE_ARTICLE -> {
                    unregisterReceiver(receiver)
                    receiverRegistered = false
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so a still-registered receiver is not left behind
        // when the activity goes away.
        if(receiverRegistered) {
            unregisterReceiver(receiver)
            receiverRegistered = false
        }
        super.onDestroy()
    }

    /**
     * Set in setData; the adapter's click handler scrolls this view by absolute position.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var smallImageRecyclerAdapter: ArticleSmallImageAdapter

    /**
     * An inner class so its holders can read the activity's recyclerView and the thumbnail size.
     */
    inner class ArticleSmallImageAdapter : RecyclerView.Adapter<ArticleSmallImageAdapter.SmallImageHolder>() {
        lateinit var imageUrlList: List<String>

        var onItemClickListener: ((Int) -> Unit)? = null

        /**
         * Notifies the old and new positions, so only those two rows rebind and redraw their
         * border, e.g. moving from 2 to 5 rebinds rows 2 and 5.
         */
        var selectedPosition: Int = 0
            set(value) {
                val previous = field
                field = value
                notifyItemChanged(previous)
                notifyItemChanged(field)
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmallImageHolder {
            val context = parent.context
            val view = createItemView(context)

            return SmallImageHolder(view)
        }

        /**
         * Builds the item in code as a ConstraintLayout with the thumbnail as child 0 and a border
         * overlay as child 1; SmallImageHolder relies on that child order.
         */
        private fun createItemView(context: Context): View {
            return ConstraintLayout(context).apply container@{
                ImageView(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topToTop = this@container.id
                        startToStart = this@container.id
                        endToEnd = this@container.id
                        bottomToBottom = this@container.id
                        // Height follows width at a 1:1 ratio, and the minimum size keeps each
                        // cell at least 105dp square.
                        dimensionRatio = "H,1:1"
                    }

                    minimumHeight = smallImageSize
                    minimumWidth = smallImageSize
                }.also {
                    addView(it)
                }

                ImageView(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topToTop = this@container.id
                        startToStart = this@container.id
                        endToEnd = this@container.id
                        bottomToBottom = this@container.id
                        dimensionRatio = "H,1:1"
                    }

                    minimumHeight = smallImageSize
                    minimumWidth = smallImageSize

                    setBackgroundResource(R.drawable.selector_article_detail_small_image)

                    // Mutating first applies the 2dp black stroke to this item's drawable only and
                    // not to others sharing its constant state; nothing changes if the background
                    // is not a GradientDrawable.
                    background.let { background ->
                        (background as? GradientDrawable)?.let { drawable ->
                            drawable.mutate()
                            drawable.setStroke(DisplayUtil.convertDpToPixel(2f), context.getColor(R.color.color_000000))
                        }
                    }
                }.also {
                    addView(it)
                }
            }
        }

        override fun onBindViewHolder(holder: SmallImageHolder, position: Int) {
            holder.setData(getItem(position))
        }

        override fun getItemCount() = imageUrlList.size

        /**
         * Ids are positions, so they identify slots rather than images.
         */
        override fun getItemId(position: Int) = position.toLong()

        override fun getItemViewType(position: Int) = 0

        fun setData(info: List<String>) {
            imageUrlList = info
            notifyDataSetChanged()
        }

        /**
         * Returns null for an out-of-range position, and that null goes straight to Glide.
         */
        fun getItem(position: Int) = imageUrlList.getOrNull(position)

        inner class SmallImageHolder(view: View): RecyclerView.ViewHolder(view) {
            val container = view
            val imageView = view.run {
                (this as ViewGroup).getChildAt(0) as ImageView
            }

            val borderView = view.run {
                (this as ViewGroup).getChildAt(1)
            }

            fun setData(url: String?) {
                // The border state is recomputed on every bind because holders are recycled across
                // positions.
                borderView.isSelected = (selectedPosition == adapterPosition)
                Glide.with(imageView)
                    .load(url)
                    .placeholder(R.drawable.background_article_placeholder)
                    .transform(CenterCrop(), RoundedCorners(DisplayUtil.convertDpToPixel(8f)))
                    .into(imageView)

                // adapterPosition is read when the click happens, so a recycled holder reports its
                // current row; the tap selects it, moves the slider through the listener and
                // scrolls the strip.
                imageView.setOnClickListener {
                    this@ArticleSmallImageAdapter.also {listener ->
                        listener.selectedPosition = adapterPosition
                        listener.onItemClickListener?.invoke(adapterPosition)

                        recyclerView.scrollToPosition(absoluteAdapterPosition)
                    }
                }
            }
        }
    }
}
