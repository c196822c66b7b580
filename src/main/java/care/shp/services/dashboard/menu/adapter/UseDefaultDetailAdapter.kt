/*
 * Lays out a detail screen in a RecyclerView in this order: an optional header view, the
 * description text, a video row, the attachment images and an optional bottom view. Positions come
 * from computed getters that read hasHeaderView and hasBottomView. Because of this, setHeaderView
 * and setBottomView must run before the list is laid out, or be followed by a refresh. The caller
 * supplies the header and bottom views, which are detached from any earlier parent before being
 * wrapped. The description, video and image rows are built per holder. Image rows load the
 * attachment path through Glide with rounded corners, and a tap opens the image viewer, or the
 * video player on the video row.
 */
package care.shp.services.dashboard.menu.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.common.ui.picker.activity.ImageDetailActivity
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.UseAttachMediaModel
import care.shp.video.VideoActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**이용안내 상세 공통 Adapter*/
open class UseDefaultDetailAdapter(private var description: String, private var attachments: List<UseAttachMediaModel>? = emptyList(), private var videoUrl: String? = null): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These views are owned by the caller. onCreateViewHolder unwraps them with !!, so each view
     * must be non-null whenever its flag is on, which the setters guarantee.
     */
    private var headerView: View? = null
    private var bottomView: View? = null

    private var hasHeaderView = false
    private var hasBottomView = false
    /**
     * Both flags are fixed at construction from the constructor values and, unlike the header and
     * bottom flags, never change.
     */
    private val hasDescription = StringUtil.isNotNullAndEmpty(description)
    private val hasVideo = StringUtil.isNotNullAndEmpty(videoUrl)

    /**
     * Each present section takes the slot after the previous present one, the bottom view takes
     * the last slot, and an absent one gets -1, which matches no adapter position. Example: with
     * header, description, video, one attachment and bottom, the slots are 0, 1, 2 and 3.
     */
    private val headerPosition get() = if (hasHeaderView) 0 else -1
    private val descriptionPosition get() = if (hasDescription) headerPosition + 1 else -1
    /**
     * getItemCount adds no row for the video, so this slot is also the slot of the first
     * attachment. The video row therefore shows attachment 0 as its picture, in place of that
     * attachment's image row.
     */
    private val videoPosition get() = if (hasVideo) maxOf(headerPosition, descriptionPosition) + 1 else -1
    /**
     * This getter reads itemCount, so the bottom view always sits at the last position.
     */
    private val bottomPosition get() = if (hasBottomView) itemCount - 1 else -1
    /**
     * This is the number of rows ahead of the attachments; subtracting it from an adapter position
     * gives the attachment index. Example: with a header and a description, position 3 reads
     * attachment 1.
     */
    private val attachmentStart get() = (if (hasHeaderView) 1 else 0) + (if (hasDescription) 1 else 0)

    /**
     * 1. header
     * 2. description
     * 3. video
     * 4. image
     * 5. bottom
     * */
    override fun getItemViewType(position: Int): Int {
        // Branches are tried in order, so a position equal to both videoPosition and
        // bottomPosition is treated as video. Absent sections hold -1 and never match.
        return when (position) {
            headerPosition -> VIEW_TYPE_HEADER
            descriptionPosition -> VIEW_TYPE_DESCRIPTION
            videoPosition -> VIEW_TYPE_VIDEO
            bottomPosition -> VIEW_TYPE_BOTTOM
            else -> VIEW_TYPE_IMAGE
        }
    }

    override fun getItemCount(): Int {
        // The video gets no row of its own and reuses an attachment slot. Example: a header, a
        // description, three attachments and a bottom view give 6 rows.
        return (attachments?.size ?: 0) + (if (hasDescription) 1 else 0) + (if(hasHeaderView) 1 else 0) + (if (hasBottomView) 1 else 0)
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // A view can have only one parent, so the shared header is removed from its current
            // parent before a holder wraps it.
            VIEW_TYPE_HEADER -> {
                (headerView?.parent as? ViewGroup)?.removeView(headerView)
                BasicViewHolder(headerView!!)
            }

            VIEW_TYPE_DESCRIPTION -> {
                val textView = TextView(parent.context, null, R.style.Renewal_TextView_1a1a1a).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    gravity = Gravity.START
                    setTextAppearance(R.style.Renewal_TextView_1a1a1a)
                }
                TextViewHolder(textView)
            }

            VIEW_TYPE_VIDEO -> {
                // VideoViewHolder finds its image through the inherited tag lookup, so this layout
                // is expected to hold a view tagged with VIEW_TAG_IMAGE.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_use_default_video, parent, false)
                VideoViewHolder(view)
            }

            VIEW_TYPE_BOTTOM -> {
                (bottomView?.parent as? ViewGroup)?.removeView(bottomView)
                BasicViewHolder(bottomView!!)
            }

            else -> {
                val imageView = ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    adjustViewBounds = true
                }
                // ImageViewHolder looks up its image with findViewWithTag, which also checks the
                // view itself. The tag therefore lets this bare ImageView serve as its own target.
                imageView.tag = VIEW_TAG_IMAGE
                ImageViewHolder(imageView)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TextViewHolder -> {
                // The whole description string goes into the single text row; a null description
                // clears the text.
                holder.bind(description)
            }
            is VideoViewHolder -> {
                // Attachments are read behind the header and description rows. getOrNull gives
                // null past either end, and a null binding clears the image.
                holder.bind(attachments?.getOrNull(position - attachmentStart), videoUrl)
            }
            is ImageViewHolder -> {
                holder.bind(attachments?.getOrNull(position - attachmentStart))
            }
        }
    }

    /**
     * This setter only records the view and its flag. Positions shift at once, but no notification
     * is sent.
     */
    fun setHeaderView(view: View?) {
        headerView = view
        hasHeaderView = (view != null)
    }

    fun setBottomView(view: View?) {
        bottomView = view
        hasBottomView = (view != null)
    }

    /**
     * bind takes a nullable value so a holder can clear itself when it has no data.
     */
    abstract class BaseViewHolder<T>(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(data: T?)
    }

    //region Description
    class TextViewHolder(itemView: TextView) : BaseViewHolder<String>(itemView) {
        private val textView = itemView
        override fun bind(data: String?) {
            textView.text = data ?: ""
        }
    }

    //endregion

    //region image
    open class ImageViewHolder(itemView: View) : BaseViewHolder<UseAttachMediaModel>(itemView) {
        companion object {
            /**
             * The 8 dp corner radius is converted to pixels once and shared by all image holders.
             */
            private val roundedCorners = RoundedCorners(DisplayUtil.convertDpToPixel(8.0f))
            @SuppressLint("CheckResult")
            private val requestOptions = RequestOptions().transform(roundedCorners)

            fun openImageDetail(data: UseAttachMediaModel?, view: View) {
                // The path passed on is null when the holder was bound without data.
                ImageDetailActivity.start(view.context, data?.filePath)
            }
        }

        private val rootView: View = itemView
        private val imageView = itemView.findViewWithTag<ImageView>(VIEW_TAG_IMAGE)
        /**
         * This grey rounded background shows while Glide loads. It is tinted separately for each
         * holder.
         */
        private val placeholder: Drawable? = itemView.context.getDrawable(R.drawable.background_radius_8)?.apply {
            setTintList(ColorStateList.valueOf(itemView.context.getColor(R.color.color_cccccc)))
        }

        override fun bind(data: UseAttachMediaModel?) {
            // Without data no request is built and the image is cleared with resource 0. The click
            // listener is still set and opens the detail screen with a null path.
            val request = data?.let {
                Glide.with(imageView)
                    .load(it.filePath)
                    .placeholder(placeholder)
                    .apply(requestOptions)
            }
            request?.into(imageView) ?: imageView.setImageResource(0)

            // The listener is set again on every bind, so a recycled row opens its current
            // attachment.
            rootView.setOnClickListener {
                openImageDetail(data, it)
            }
        }
    }

    //endregion

    //region video
    class VideoViewHolder(itemView: View) : ImageViewHolder(itemView) {
        companion object {
            fun openVideo(videoUrl: String?, view: View) {
                // The explicit intent targets VideoActivity and carries the video URL as its data.
                val intent = Intent()
                intent.setClass(view.context, VideoActivity::class.java)
                intent.data = Uri.parse(videoUrl)
                view.context.startActivity(intent)
            }
        }
        private val videoContainer: View = itemView
        fun bind(data: UseAttachMediaModel?, videoUrl: String?) {
            // The picture comes from the attachment, as in an image row. The click listener set
            // there is then replaced on the same root view, so a tap plays the video instead of
            // opening the image.
            super.bind(data)

            videoContainer.setOnClickListener {
                openVideo(videoUrl, it)
            }
        }
    }
    //endregion
    class BasicViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * These are the view type ids shared by getItemViewType and onCreateViewHolder. The tag links
     * each image view to the holder that looks it up.
     */
    companion object {
        private const val VIEW_TAG_IMAGE = "image"
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_DESCRIPTION = 1
        private const val VIEW_TYPE_IMAGE = 2
        private const val VIEW_TYPE_VIDEO = 3
        private const val VIEW_TYPE_BOTTOM = 4
    }
}
