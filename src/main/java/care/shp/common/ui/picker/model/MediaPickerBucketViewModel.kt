/*
 * Builds the picker's list of image folders from MediaStore and publishes it through LiveData.
 * queryBuckets reads one row per BUCKET_ID and fills each folder's count with a separate
 * countImages query. It then appends a shared all-images entry counted without a folder filter and
 * hands the list to updateBuckets on the main thread. loadBucketList runs that query for the image
 * type and posts the result again. updateBuckets merges by id into the current list, so existing
 * folders keep their position and new ones are appended.
 */
package care.shp.common.ui.picker.model

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.BaseColumns
import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import care.shp.common.ui.picker.MediaPickerItemModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MediaPickerBucketViewModel : ViewModel() {
    companion object {
        /**
         * Companion-level, so every instance shares this entry and each queryBuckets overwrites
         * its count; countImages treats its id "0" as no folder filter.
         */
        private val allBucket = MediaPickerBucketModel("모든 사진", "0", 0)
    }

    /**
     * Starts with only the all-images entry, so observers have a list before any query finishes.
     */
    private val buckets: MutableLiveData<List<MediaPickerBucketModel>?> = MutableLiveData(listOf(allBucket))

    /**
     * Exposes the same MutableLiveData object, so callers can also write to it.
     */
    val data: MutableLiveData<List<MediaPickerBucketModel>?>
        get() = buckets

    /**
     * Counts by running a query and reading the cursor's row count; any failure yields 0, and the
     * cursor is closed on every path.
     */
    private fun countImages(contentResolver: ContentResolver, contentUri: Uri, bucketId: String?): Int {
        var cursor: Cursor? = null
        return try {
            val projection = arrayOf(BaseColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID)
            val selection: String

            // A null id or "0" counts across all folders; otherwise the id is bound as a
            // parameter. Only jpg, jpeg and png rows with a positive size are counted, while the
            // folder query filters on size alone.
            val selectionArgs = if (bucketId == null || bucketId == "0") {
                selection = "_size > 0 and (mime_type in ('image/jpg', 'image/jpeg', 'image/png'))"
                null
            } else {
                selection = "_size > 0 and (mime_type in ('image/jpg', 'image/jpeg', 'image/png'))" +
                    " and ${MediaStore.Images.ImageColumns.BUCKET_ID} =?"
                arrayOf(bucketId)
            }

            cursor = contentResolver.query(
                contentUri,
                projection,
                selection,
                selectionArgs,
                null
            )
            cursor?.count ?: 0
        } catch (e: Exception) {
            0
        } finally {
            cursor?.close()
        }
    }

    /**
     * Runs the folder query on the calling thread and returns the list directly, and also
     * schedules updateBuckets and callback on the main thread. It returns an empty list if any
     * step throws.
     */
    fun queryBuckets(contentResolver: ContentResolver, type: Int, callback: ((List<MediaPickerBucketModel>) -> Unit)? = null): List<MediaPickerBucketModel> {
        val buckets: MutableList<MediaPickerBucketModel> = ArrayList()
        var cursor: Cursor? = null
        return try {
            val mediaUri: Uri = MediaPickerMediaViewModel.getContentUri(type)
            val projection = arrayOf(
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
            )
            // API 30 and up accept both the selection and the grouping columns through a query
            // Bundle.
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                contentResolver.query(
                    mediaUri,
                    projection,
                    Bundle().apply {
                        putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "_size > 0")
                        putStringArray(
                            ContentResolver.QUERY_ARG_GROUP_COLUMNS,
                            arrayOf(
                                MediaStore.Images.ImageColumns.BUCKET_ID
                            )
                        )
                    },
                    null
                )
            } else {
                // Older providers only allow grouping through the selection clause.
                contentResolver.query(
                    mediaUri,
                    projection,
                    "_size > 0) GROUP BY (" + MediaStore.Images.ImageColumns.BUCKET_ID,
                    null,
                    null
                )
            }
            // Each group row yields one entry with count 0, filled in below; entries keep the
            // provider's row order.
            cursor?.apply {
                if (moveToFirst()) {
                    val bucketIdIndex: Int = getColumnIndex(projection[0])
                    val bucketNameIndex: Int = getColumnIndex(projection[1])
                    do {
                        val bucketId: String? = getString(bucketIdIndex)
                        val bucketName: String? = getString(bucketNameIndex)
                        buckets.add(
                            MediaPickerBucketModel(
                                bucketName,
                                bucketId,
                                0
                            )
                        )
                    } while (moveToNext())
                }
            }
            // Closed and nulled before the count queries so the finally block does not close it a
            // second time.
            cursor?.close()
            cursor = null
            // One extra query runs per folder, so 12 folders cause 13 count queries including the
            // all-images one.
            buckets.forEach {
                val count = countImages(contentResolver, mediaUri, it.id)
                it.count = count
            }
            // The shared all-images entry is added last, after its total is computed with no
            // folder filter.
            allBucket.count = countImages(contentResolver, mediaUri, null)
            buckets.add(allBucket)

            // Delivered on the main thread, after queryBuckets has already returned the same list.
            CoroutineScope(Dispatchers.Main).launch {
                updateBuckets(buckets)
                callback?.invoke(buckets)
            }
            buckets
        } catch (e: Exception) {
            emptyList()
        } finally {
            cursor?.close()
        }
    }

    /**
     * Merges by id: a matching entry is replaced at the same index and an unmatched one is
     * appended. Current [A, All] with items [B, A'] becomes [A', All, B].
     */
    fun updateBuckets(items: List<MediaPickerBucketModel>) {
        // If the LiveData holds null, newItems is null, nothing is merged and null is posted.
        val newItems: MutableList<MediaPickerBucketModel>? = buckets.value?.toMutableList()
        items.forEach { newItem ->
            val index = newItems?.indexOfFirst { it.id == newItem.id } ?: -1
            if (index < 0) {
                newItems?.add(newItem)
            } else {
                newItems?.removeAt(index)
                newItems?.add(index, newItem)
            }
        }
        // postValue may be called from any thread, and observers receive the list on the main
        // thread.
        this.buckets.postValue(newItems)
    }

    /**
     * Queries image folders synchronously on the caller's thread, then merges and invokes callback
     * on the main thread. Because queryBuckets also schedules updateBuckets, the merge runs twice
     * with the same ids.
     */
    fun loadBucketList(context: Context, callback: ((List<MediaPickerBucketModel>) -> Unit)? = null) {
        val contentResolver: ContentResolver = context.contentResolver
        val buckets = queryBuckets(contentResolver, MediaPickerItemModel.MediaType.IMAGE.ordinal)

        CoroutineScope(Dispatchers.Main).launch {
            updateBuckets(buckets)
            callback?.invoke(buckets)
        }
    }
}
