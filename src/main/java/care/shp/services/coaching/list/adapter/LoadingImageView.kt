/*
 * Displays one chat image or video thumbnail with Glide, inside an inflated layout that holds the
 * image, a loading overlay and a video badge. Each public setImage overload turns its model into a
 * Uri and optional Size and passes them to loadImage. loadImage sizes the image view, schedules
 * the overlay and foreground style, and starts a Glide request with this view as its listener. The
 * listener callbacks then switch to the loaded or failed look. The flags isVideo and isUploading
 * are read when those callbacks run, so isVideo should be set before calling setImage.
 */
package care.shp.services.coaching.list.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams

import care.shp.R
import care.shp.library.util.DisplayUtil
import care.shp.services.coaching.model.CoachingLocalModel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements RequestListener itself, so every request started in loadImage reports back to
 * onResourceReady or onLoadFailed on this instance.
 */
class LoadingImageView : ConstraintLayout, RequestListener<Drawable> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Both sizes are in pixels: defaultSize is the square used for small images, and thumbWidth is
     * the fixed width for normal images.
     */
    private val defaultSize = DisplayUtil.convertDpToPixel(50f)
    private val thumbWidth = DisplayUtil.convertDpToPixel(215f)
    private val container = LayoutInflater.from(context).inflate(R.layout.layout_coaching_loading_image_view, null, false)
    private val thumbnailView = container.findViewById<ImageView>(R.id.image_thumbnail)
    private val loadingContainer = container.findViewById<View>(R.id.container_loading)
    private val videoIdentityView = container.findViewById<View>(R.id.image_video_identity)
    /**
     * Used for network and upload images: centre-cropped with rounded corners, and Glide shows the
     * error drawable if the load fails.
     */
    private val cropOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .downsample(DownsampleStrategy.CENTER_INSIDE)
        .dontAnimate()
        .transform(MultiTransformation(CenterCrop(), RoundedCorners(30)))
        .error(R.drawable.icon_coaching_image_error)
    /**
     * Used only for bundled drawables (default and error icons), which are fitted inside the view
     * instead of cropped.
     */
    private val insideOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .downsample(DownsampleStrategy.CENTER_INSIDE)
        .fitCenter()
        .dontAnimate()
        .transform(MultiTransformation(CenterInside(), RoundedCorners(30)))

    /**
     * Public flag read by applyStyle, showLoaded and showFailedState to decide whether the video
     * badge is shown.
     */
    var isVideo = false
    /**
     * While true, showLoaded keeps the loading overlay visible after the image arrives; only the
     * upload overloads set it.
     */
    private var isUploading = false
    private var userMessage = false

    init {
        // Wrap-content params are set here because the layout was inflated without a parent, so it
        // has none of its own.
        container.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        addView(container)
    }

    /**
     * Applies the upload style at once, then also schedules it through loadImage. Missing
     * dimensions become Size(0, 0), which applySize treats as not small with a wrap-content
     * height.
     */
    fun setImage(data: CoachingLocalModel.UploadData?) {
        isUploading = true
        applyStyle(true, false)
        loadImage(
            data?.uri,
            Size(data?.width ?: 0, data?.height ?: 0),
            true
        )
    }

    /**
     * A null model shows the default thumbnail. Otherwise the bundled loading drawable is passed
     * as a Glide thumbnail, so it appears until the full image loads.
     */
    fun setImage(data: CoachingLocalModel.ImageData?, userMessage: Boolean) {
        isUploading = false
        data?.let { imageData ->
            loadImage(
                Uri.parse(imageData.url),
                Uri.parse("android.resource://care.shp/${R.drawable.coaching_image_loading}"),
                Size(imageData.width, imageData.height),
                userMessage
            )
            return
        }
        showDefaultThumbnail()
    }

    /**
     * The default thumbnail is set first, so a model without a thumbnail keeps showing it and
     * starts no request.
     */
    fun setImage(data: CoachingLocalModel.VideoChatData?, userMessage: Boolean) {
        resetToDefaultThumbnail()
        data?.thumbnail?.let { thumbnailData ->
            loadImage(
                Uri.parse(thumbnailData.url),
                Size(thumbnailData.width, thumbnailData.height),
                userMessage
            )
        }
    }

    fun setImage(data: CoachingLocalModel.URLChatData?, userMessage: Boolean) {
        resetToDefaultThumbnail()
        data?.thumbnail?.let { thumbnailData ->
            loadImage(
                Uri.parse(thumbnailData.url),
                Size(thumbnailData.width, thumbnailData.height),
                userMessage
            )
        }
    }

    /**
     * No Size is passed, so loadImage uses wrap-content instead of applySize.
     */
    fun setImage(url: String?, userMessage: Boolean) {
        isUploading = false
        url?.let {
            loadImage(Uri.parse(url), null, userMessage)
            return
        }
        showDefaultThumbnail()
    }

    /**
     * Same as the single-argument upload overload, but it also loads a second local Uri as a Glide
     * thumbnail.
     */
    fun setImage(data: CoachingLocalModel.UploadData?, thumbnail: CoachingLocalModel.UploadData?) {
        isUploading = true
        loadImage(
            data?.uri,
            thumbnail?.uri,
            Size(data?.width ?: 0, data?.height ?: 0),
            true
        )
    }

    /**
     * A null uri skips every layout change and shows the error thumbnail. The thumbnail request
     * reuses cropOptions so its shape matches the final image.
     */
    private fun loadImage(uri : Uri?, thumbnail: Uri?, size: Size?, userMessage: Boolean) {
        uri?.let {
            this.userMessage = userMessage
            size?.let {
                val small = applySize(it)
                prepareLoad(userMessage, small)
            } ?: run {
                // Without dimensions the overlay stays visible and both views size from content.
                prepareLoad(userMessage, false)
                thumbnailView.updateLayoutParams { height = LayoutParams.WRAP_CONTENT }
                loadingContainer.updateLayoutParams { height = LayoutParams.MATCH_PARENT}
            }

            // Returning false from both listener methods lets Glide still place the result, or the
            // error drawable from cropOptions, into thumbnailView.
            Glide
                .with(context)
                .load(it)
                .thumbnail(thumbnail?.let { thumb -> Glide.with(context).load(thumb).apply(cropOptions) })
                .apply(cropOptions)
                .listener(this)
                .into(thumbnailView)
            return
        }
        showErrorThumbnail()
    }

    private fun loadImage(uri : Uri?, size: Size?, userMessage: Boolean) {
        loadImage(uri, null, size, userMessage)
    }

    /**
     * With small set, the loading overlay is hidden. For user messages a shadow foreground is
     * drawn over the image, otherwise a transparent one.
     */
    private fun applyStyle(userMessage: Boolean, small: Boolean) {
        loadingContainer.isVisible = !small
        videoIdentityView.isVisible = isVideo
        if (userMessage) {
            thumbnailView.foreground = AppCompatResources.getDrawable(context, R.drawable.background_coaching_image_shadow)
        } else {
            thumbnailView.foreground = AppCompatResources.getDrawable(context, android.R.color.transparent)
        }
    }

    private fun prepareLoad(userMessage: Boolean, small: Boolean) {
        // Dispatchers.Main queues the block instead of running it inline, so the style is applied
        // after the current call returns. It can therefore run after a quick onResourceReady has
        // already reset the foreground.
        CoroutineScope(Dispatchers.Main).launch {
            applyStyle(userMessage, small)
        }
    }


    /**
     * Runs once the main image, or its thumbnail, is ready.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        showLoaded()
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        showFailedState()
        return false
    }

    /**
     * The background colour changes right away, while the visibility and foreground changes are
     * queued on the main dispatcher.
     */
    private fun showLoaded() {
        container.setBackgroundColor(Color.TRANSPARENT)
        CoroutineScope(Dispatchers.Main).launch {
            // During an upload the overlay stays visible even after the image appears.
            if (!isUploading) {
                loadingContainer.isVisible = false
                if (isVideo) {
                    videoIdentityView.isVisible = true
                }
            }
            thumbnailView.foreground = AppCompatResources.getDrawable(context, android.R.color.transparent)
        }
    }

    /**
     * Marks the view loaded first, then replaces any shown image with the bundled default icon.
     */
    private fun showDefaultThumbnail() {
        showLoaded()
        Glide
            .with(context)
            .load(R.drawable.icon_coaching_default_thumbnail)
            .apply(insideOptions)
            .into(thumbnailView)
    }

    /**
     * Shown when there is no uri at all, as opposed to a request that failed.
     */
    private fun showErrorThumbnail() {
        showFailedState()
        Glide
            .with(context)
            .load(R.drawable.background_coaching_image_error)
            .apply(insideOptions)
            .into(thumbnailView)
    }

    /**
     * Unlike showLoaded, this hides the overlay even during an upload. It is internal, so other
     * code in the module can also force the failed look.
     */
    internal fun showFailedState() {
        container.setBackgroundResource(R.drawable.background_coaching_placeholder)
        CoroutineScope(Dispatchers.Main).launch {
            loadingContainer.isVisible = false
            if (isVideo) {
                videoIdentityView.isVisible = true
            }

            thumbnailView.foreground = AppCompatResources.getDrawable(context, android.R.color.transparent)
        }
        // These layout changes run at once, unlike the queued visibility changes above.
        thumbnailView.updateLayoutParams { height = LayoutParams.WRAP_CONTENT }
        loadingContainer.updateLayoutParams { height = LayoutParams.MATCH_PARENT }
    }


    // Sizes the thumbnail from the image dimensions; returns true when the image is shown as small.
    private fun applySize(size: Size): Boolean {
        var small = false
        val width = size.width
        val height = size.height

        // Zero or negative dimensions skip both checks, so the image is never small and falls
        // through to the wrap-content height below.
        if (width > 0 && height > 0) {
            val ratio = width.toDouble() / height
            val flip = height / width

            if (width < 150) {
                small = true
            }

            // Example: 1000×200 gives ratio 5.0, which is above 4.3, so the image is small.
            // 430×100 is small because its height is below 150. 800×600 passes all checks and is
            // not small.
            if (height < 150 || ratio > 4.3) {
                small = true
            }
        }

        thumbnailView.updateLayoutParams {
            if (small) {
                this.width = defaultSize
                this.height = defaultSize

            } else {
                this.width = thumbWidth
                // Keeps the aspect ratio at the fixed width: 800×600 gives a height of 0.75 ×
                // thumbWidth. For 0×0 the division gives NaN, which toInt turns into 0.
                var calculatedHeight = if (thumbWidth > 0) {
                    ((height.toDouble() / width) * thumbWidth).toInt()
                } else {
                    0
                }
                // A zero height from missing dimensions becomes wrap-content, and the overlay is
                // stretched to fill the container.
                if (calculatedHeight <= 0 ) {
                    calculatedHeight = LayoutParams.WRAP_CONTENT
                    loadingContainer.updateLayoutParams { this.height = LayoutParams.MATCH_PARENT }
                }
                this.height =calculatedHeight
            }
        }
        return small
    }

    /**
     * Clears the upload flag and shows the default icon at once, so a reused view never keeps the
     * previous image while the next request runs.
     */
    private fun resetToDefaultThumbnail() {
        isUploading = false
        showLoaded()
        thumbnailView.setImageResource(R.drawable.icon_coaching_default_thumbnail)
    }
}
