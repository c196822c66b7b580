/*
 * Shows a three-column gallery grid, loads the media buckets on a background coroutine and selects
 * the first one. Each bucket selection triggers paged media loading, and the results reach the
 * adapter through the view model's LiveData. Paging depends on shared state: bucketId detects when
 * the bucket has changed, and loadedCount serves as both the offset and the end-of-list signal.
 * Item clicks either start camera capture or report the picked item. resizeImageFile re-encodes an
 * image as JPEG until it is under MAX_MEDIA_SIZE.
 */
package care.shp.common.ui.picker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.common.base.activity.BaseImageActivity
import care.shp.common.ui.picker.activity.ImageDetailActivity
import care.shp.common.ui.picker.adapter.MediaPickerAdapter
import care.shp.common.ui.picker.adapter.MediaPickerItemDecoration
import care.shp.common.ui.picker.model.MediaPickerBucketViewModel
import care.shp.common.ui.picker.model.MediaPickerMediaViewModel
import care.shp.databinding.LayoutMediaPickerBinding
import care.shp.library.util.FileUtil
import care.shp.library.util.ImageUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MediaPickerView
(
    private val activity: BaseImageActivity,
    isCameraVisible: Boolean = true,
    isMultiSelection: Boolean = false,
    private val bucketViewModel: MediaPickerBucketViewModel,
    private val mediaViewModel: MediaPickerMediaViewModel,
    private val onPickMediaListener: ((MediaPickerItemModel?) -> Unit)?
) : FrameLayout(activity) {
    // Id of the bucket whose media were last requested; loadMedia compares it with the current
    // selection to spot a bucket switch.
    private var bucketId: String? = null
    // Items received so far for the current bucket; it is the offset of the next page, and the
    // data observer replaces rather than appends while it is zero.
    private var loadedCount = 0

    private val binding = LayoutMediaPickerBinding.inflate(activity.layoutInflater, null, false)
    private var loadBucketJob: Job? = null
    private var loadMediaJob: Job? = null
    private val adapter: MediaPickerAdapter
    private val takeManager = MediaTakeManager()
    // A short page ends paging: after 51+51+20 items, 122 % 51 = 20 > 0, so no further page is
    // requested; an exact multiple such as 102 allows one more request.
    private var pageSize = 51

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(binding.root)
        adapter = MediaPickerAdapter(activity, isCameraVisible, isMultiSelection, ::onGalleryItemClick,::onMediaPickerItemDetailClickListener)
        binding.recyclerMediaList.run {
            itemAnimator = null
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            addItemDecoration(MediaPickerItemDecoration(3))
            adapter = this@MediaPickerView.adapter
        }
        // The selection made by loadBucket reaches the observer below, which calls loadMedia for
        // the first page.
        loadBucket()
        mediaViewModel.data.observe(activity) {
            if (loadedCount <= 0) {
                this.adapter.setData(it)
            } else {
                this.adapter.addData(it)
            }
            binding.recyclerMediaList.adapter?.notifyDataSetChanged()
        }
        // Every bucket selection reloads media; loadMedia resets the offset only when the id has
        // changed.
        mediaViewModel.getSelectedBucket().observe(activity) {
            loadMedia()
        }
        binding.recyclerMediaList.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false at the bottom edge; a null job also fails the
                // isCompleted check, so no page is added before the first load starts.
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && loadMediaJob?.isCompleted == true)
                        loadMedia()
                }
            }
        })
    }

    // The load jobs run in standalone scopes that are not tied to the activity lifecycle, so the
    // host has to stop them here.
    fun cancel() {
        loadBucketJob?.cancel()
        loadMediaJob?.cancel()
    }

    private fun loadBucket() {
        // Cancels an unfinished earlier load so that only the newest request updates the view
        // models.
        loadBucketJob?.run {
            if (!isCompleted) cancel()
        }
        loadBucketJob = CoroutineScope(Dispatchers.IO).launch {
            bucketViewModel.loadBucketList(activity)
            // Switches to Main to select the first bucket, which is null when the list is empty or
            // absent.
            CoroutineScope(Dispatchers.Main).launch {
                mediaViewModel.selectBucket(bucketViewModel.data.value?.getOrNull(0))
            }
        }
    }

    private fun loadMedia() {
        loadMediaJob?.run {
            if (!isCompleted) cancel()
        }
        loadMediaJob = CoroutineScope(Dispatchers.IO).launch {
            val isScrollToPosition = bucketId != mediaViewModel.getSelectedBucket().value?.id
            val isComplete = loadedCount % pageSize > 0
            // A bucket switch is checked first, so a short last page from the old bucket does not
            // block loading of the new one.
            when {
                isScrollToPosition -> {
                    bucketId = mediaViewModel.getSelectedBucket().value?.id
                    loadedCount = 0
                }
                isComplete -> {
                    CoroutineScope(Dispatchers.Main).launch {
                        // The footer is assumed to be the last adapter row, so it is removed
                        // before the flag is cleared.
                        if (adapter.hasFooter) adapter.notifyItemRemoved(adapter.itemCount - 1)
                        adapter.hasFooter = false
                    }
                    return@launch
                }
            }
            // Requests pageSize items starting at loadedCount; the first callback receives the
            // page that was loaded.
            mediaViewModel.loadMediaList(
                activity,
                mediaViewModel.getSelectedBucket().value,
                pageSize,
                loadedCount,
                { rangeIt: List<MediaPickerItemModel> ->
                    this@MediaPickerView.loadedCount += rangeIt.size
                    if (!mediaViewModel.data.value.isNullOrEmpty())
                        binding.emptyView.visibility = GONE
                    // The footer appears only after more than 30 items, for example after the
                    // first full page of 51.
                    adapter.hasFooter = loadedCount > 30
                    // After a bucket switch the list returns to the top.
                    if (isScrollToPosition)
                        binding.recyclerMediaList.smoothScrollToPosition(0)
                },
                {
                    // The second callback drops the footer in the same way as the end-of-list
                    // branch above.
                    if (adapter.hasFooter) adapter.notifyItemRemoved(adapter.itemCount - 1)
                    adapter.hasFooter = false
                }
            )
        }
    }

    private fun onGalleryItemClick(v: View?, data: MediaPickerItemModel?) {
        // Id 0 marks the camera tile; the captured image's size, orientation and uri are written
        // into that same model, which is reported even if capture returned nothing.
        if (data?.id == 0L)
            takeManager.onTakeMedia(activity, MediaTakeManager.ChooserType.IMAGE) {
                it?.run {
                    val imageData = ImageUtil.getImageInfo(activity, it)
                    if (imageData != null) {
                        data.size = imageData.size
                        data.orientation = imageData.orientation
                        data.uri = imageData.uri.toString()
                    }
                }
                onPickMediaListener?.invoke(data)
            }
        else
            onPickMediaListener?.invoke(data)
    }

    fun getSelectedItem(): List<MediaPickerItemModel> {
        // Returns the models in the adapter's selection order.
        return adapter.selectedFile.map {
            it.second
        }
    }

    private fun onMediaPickerItemDetailClickListener(v: View?, data: MediaPickerItemModel?) {
        ImageDetailActivity.start(activity, data?.uri)
    }

    fun removeSelection(data: MediaPickerItemModel) {
        // Renumbers the selections made after the removed one; with numbers 1, 2, 3, removing 2
        // turns 3 into 2.
        val pair = adapter.selectedFile.firstOrNull {
            it.second == data
        }
        val indexOf = adapter.selectedFile.indexOf(pair)
        adapter.selectedFile.forEachIndexed { index, pair ->
            if (indexOf < index)
                pair.second.checkNumber--
        }
        adapter.selectedFile.remove(pair)
        pair?.second?.check = false
        adapter.notifyDataSetChanged()
    }

    // Mutates and returns the same model; it is returned unchanged if the stream cannot be opened
    // or decoded.
    fun resizeImageFile(data: MediaPickerItemModel): MediaPickerItemModel {
        val inputStream = FileUtil.getInputStreamFromUri(activity, data.uri) ?: return data
        var bitmap = inputStream.use { BitmapFactory.decodeStream(it) } ?: return data
        // Rotates the pixels by the stored orientation, which is why the EXIF orientation is later
        // written as normal.
        if (data.orientation != 0) {
            val matrix = Matrix()
            matrix.setRotate(
                data.orientation.toFloat(),
                bitmap.width.toFloat(), bitmap.height.toFloat()
            );
            bitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height,
                matrix, true
            )
        }
        val baseDir = File(activity.cacheDir, "/resize")
        if (!baseDir.exists()) {
            baseDir.mkdir()
        }

        val destination = File(
            baseDir,
            "resize_${System.currentTimeMillis()}.jpeg"
        )

        // When the original is already under the limit, the loop body never runs.
        var fileSize = data.size
        // Each pass scales the already scaled bitmap, so the factors compound: 0.9, then 0.9 ×
        // 0.85 = 0.765 of the original width.
        var resizePercentValue = 0.9
        // Shrink the bitmap step by step until the written file fits under MAX_MEDIA_SIZE
        while (fileSize >= MAX_MEDIA_SIZE) {
            try {
                bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * resizePercentValue).roundToInt(),
                    (bitmap.height * resizePercentValue).roundToInt(),
                    true
                )

                FileOutputStream(destination).use { outStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                    outStream.flush()
                }

            } catch (e: Exception) {
                // If scaling or writing fails, the original model is returned untouched.
                bitmap.recycle()
                return data
            }
            resizePercentValue -= 0.05
            fileSize = destination.length()
        }
        bitmap.recycle()
        try {
            // The authority has to match a FileProvider declared in the manifest, otherwise
            // getUriForFile throws and the model keeps its old uri.
            val uri = FileProvider.getUriForFile(activity, "care.shp.fileprovider", destination)
            val parcelFileDescriptor = activity.contentResolver.openFileDescriptor(uri, "rw", null)
            if (parcelFileDescriptor != null) parcelFileDescriptor.use {
                val fileDescriptor = parcelFileDescriptor.fileDescriptor
                val fis = FileInputStream(fileDescriptor)
                val newexif = ExifInterface(fis)
                newexif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL.toString())
                // Stores the model's dateTaken value as text in the DATETIME tag.
                newexif.setAttribute(ExifInterface.TAG_DATETIME, data.dateTaken.toString())

                try {
                    newexif.saveAttributes()
                } catch (e: IOException) {
                }
                parcelFileDescriptor.close()

                // Registers the new file with the media scanner.
                MediaScannerConnection.scanFile(activity, arrayOf(destination.absolutePath), null, null)
                data.uri = uri.toString()
                // The reported size is the length of the last file written.
                data.size = fileSize
            }
        } catch (e: Exception) {
        }
        return data
    }

    companion object {
        /**
         * 5 × 1024 × 1024 = 5,242,880 bytes, held as a Float.
         */
        const val MAX_MEDIA_SIZE = 5.0f * 1024 * 1024
        /**
         * Sizes under 0.1 MB (104,857.6 bytes) are shown in KB and larger ones in MB, both rounded
         * up to two decimals: 2048 gives 2.0KB, and 1,572,864 gives 1.5MB.
         */
        fun getFileSizeText(size: Long) = when {
            size.toFloat() < 1024 * 1024 * 0.1f -> "${Math.ceil((size.toFloat() / 1024 * 100).toDouble()) / 100}KB"
            else -> "${Math.ceil((size.toFloat() / 1024 / 1024 * 100).toDouble()) / 100}MB"
        }
    }
}
