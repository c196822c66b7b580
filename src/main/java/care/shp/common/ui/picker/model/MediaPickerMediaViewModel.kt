/*
 * Loads one page of image entries from the device's MediaStore, optionally limited to one bucket,
 * and publishes that page through LiveData next to a separately held selected bucket.
 * loadMediaList runs the query on the calling thread through queryMedia. It then switches to the
 * main dispatcher to set the data, call onLoaded and, when the page looks short, call onComplete.
 * queryMedia builds the selection from DEFAULT_QUERY plus an optional bucket filter, pages with
 * limit and offset ordered newest-modified first, and maps each cursor row to an item.
 * getContentUri picks the image or video collection URI, which is used both for the query and for
 * each item's content URI.
 */
package care.shp.common.ui.picker.model

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import care.shp.common.ui.picker.MediaPickerItemModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MediaPickerMediaViewModel : ViewModel() {
    /**
     * Holds only the most recently loaded page, because each load replaces the whole list rather
     * than appending to it.
     */
    private val mediaItems = MutableLiveData<List<MediaPickerItemModel>>()
    /**
     * Changed only through selectBucket. Loading never reads it, so callers pass the bucket to
     * loadMediaList themselves.
     */
    private val selectedBucket = MutableLiveData<MediaPickerBucketModel?>()

    val data: LiveData<List<MediaPickerItemModel>>
        get() = mediaItems

    fun getSelectedBucket(): LiveData<MediaPickerBucketModel?> = selectedBucket

    private fun setMediaItems(mediaList: List<MediaPickerItemModel>) {
        mediaItems.value = mediaList
    }

    /**
     * limit and offset page through the results newest-first, and callers advance offset
     * themselves. An empty page calls only onComplete and leaves data unchanged. A non-empty page
     * updates data and calls onLoaded, and also calls onComplete when the page is short.
     */
    fun loadMediaList(
        context: Context, bucket: MediaPickerBucketModel?,
        limit: Int, offset: Int,
        onLoaded: ((mediaList: List<MediaPickerItemModel>) -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    ) {

        val contentResolver = context.contentResolver
        val mediaList =
            queryMedia(
                contentResolver,
                MediaPickerItemModel.MediaType.IMAGE.ordinal,
                bucket,
                limit,
                offset
            )

        // An empty page means paging has reached the end, or queryMedia caught an exception and
        // returned an empty list. In both cases listeners are told that loading is complete.
        if (mediaList.isEmpty()) {
            CoroutineScope(Dispatchers.Main).launch { onComplete?.invoke() }
            return
        }

        // LiveData.value must be set on the main thread, so the update and both callbacks run
        // there.
        CoroutineScope(Dispatchers.Main).launch {
            setMediaItems(mediaList)
            onLoaded?.invoke(mediaList)

            // A page more than five rows short of limit counts as the last one. With limit 30, a
            // page of 24 rows calls onComplete, while 25 rows does not and leaves the caller to
            // request another page.
            if (mediaList.size < (limit - 5))
                onComplete?.invoke()
        }
    }

    /**
     * Returns an empty list when the cursor is null or has no rows, and also when any exception is
     * thrown. The cursor is closed in every case.
     */
    private fun queryMedia(
        contentResolver: ContentResolver,
        type: Int? = MediaPickerItemModel.MediaType.IMAGE.ordinal,
        bucket: MediaPickerBucketModel? = null,
        limit: Int,
        offset: Int
    ): ArrayList<MediaPickerItemModel> {
        var cursor: Cursor? = null
        val mediaList = ArrayList<MediaPickerItemModel>()

        try {
            // Tracks the content URI strings already added, so a row repeated in the cursor yields
            // a single item.
            val completedUrl = ArrayList<String>()
            val mediaUri = getContentUri(type)

            val filesQueryColumns = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.ORIENTATION,
            )

            var filesQuery = DEFAULT_QUERY

            val bucketId = bucket?.id
            // A bucket id of "0" is treated the same as no bucket, so every matching image is
            // returned instead of filtering on that id.
            val shouldFilterBucket = bucketId != null && bucketId != "0"

            if (shouldFilterBucket) {
                filesQuery = "$filesQuery and ${MediaStore.Files.FileColumns.BUCKET_ID} =?"
            }

            val queryArgs = if (bucketId != null && bucketId != "0")
                arrayOf(bucketId)
            else
                null

            // From Android R onward, paging and ordering are passed as structured query arguments
            // in a Bundle. Both branches order by DATE_MODIFIED descending and apply the same
            // limit and offset.
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryBundle = Bundle().apply {
                    putString(
                        ContentResolver.QUERY_ARG_SQL_SELECTION,
                        filesQuery
                    )
                    putStringArray(
                        ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                        queryArgs
                    )
                    putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
                    putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                    putStringArray(
                        ContentResolver.QUERY_ARG_SORT_COLUMNS,
                        arrayOf(
                            MediaStore.Files.FileColumns.DATE_MODIFIED
                        )
                    )
                    putInt(
                        ContentResolver.QUERY_ARG_SORT_DIRECTION,
                        ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                    )
                }

                contentResolver.query(mediaUri, filesQueryColumns, queryBundle, null)
            } else {
                // Older versions take paging as part of the sort order clause
                val sortBy =
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC LIMIT " + limit + " OFFSET " + offset

                contentResolver.query(mediaUri, filesQueryColumns, filesQuery, queryArgs, sortBy)
            }


            // moveToFirst also places the cursor on the first row for the do-while loop below,
            // which reads that row before advancing.
            if (cursor == null || !cursor.moveToFirst()) {
                return mediaList
            }

            do {
                val idColumn = cursor.getColumnIndexOrThrow(filesQueryColumns[0])
                val sizeColumn = cursor.getColumnIndexOrThrow(filesQueryColumns[1])
                val bucketIdColumn = cursor.getColumnIndexOrThrow(filesQueryColumns[2])
                val dateTakenColumn = cursor.getColumnIndexOrThrow(filesQueryColumns[3])
                val orientationColumn = cursor.getColumnIndexOrThrow(filesQueryColumns[4])


                val id = cursor.getLong(idColumn)
                val size = cursor.getLong(sizeColumn)
                val bucketIds = cursor.getString(bucketIdColumn)
                val taken = cursor.getLong(dateTakenColumn)
                val orientation = cursor.getInt(orientationColumn)

                // Each row's id is appended to the collection that was queried; for example, id 42
                // becomes the images URI ending in /42.
                val contentUri = ContentUris.withAppendedId(mediaUri, id)

                if (!completedUrl.contains(contentUri.toString())) {
                    completedUrl.add(contentUri.toString())
                    // loadMediaList always passes the IMAGE ordinal, so its items are IMAGE. Any
                    // other value, or null, gives VIDEO here.
                    val mediaType = if (type != null && type == MediaPickerItemModel.MediaType.IMAGE.ordinal)
                        MediaPickerItemModel.MediaType.IMAGE
                    else
                        MediaPickerItemModel.MediaType.VIDEO

                    mediaList.add(
                        MediaPickerItemModel(
                            id, contentUri.toString(), mediaType,
                            size, bucketIds, taken, orientation
                        )
                    )
                }
            } while (cursor.moveToNext())

        } catch (e: Exception) {
            return ArrayList()
        } finally {
            cursor?.close()
        }

        return mediaList
    }


    fun selectBucket(bucketData: MediaPickerBucketModel?) {
        this.selectedBucket.value = bucketData
    }

    companion object {

        /**
         * Keeps only files with a size above zero whose MIME type is one of the three listed image
         * types. The optional bucket clause is appended to this string with "and".
         */
        private const val DEFAULT_QUERY =
            "${MediaStore.Files.FileColumns.SIZE} > 0 " +
                    "and (${MediaStore.Files.FileColumns.MIME_TYPE} in ('image/jpg', 'image/jpeg', 'image/png'))"

        /**
         * A null type, like any value other than the IMAGE ordinal, selects the video collection.
         * From Android Q onward the external-volume URI is built with VOLUME_EXTERNAL, while
         * earlier versions use the fixed EXTERNAL_CONTENT_URI constant.
         */
        fun getContentUri(type: Int? = MediaPickerItemModel.MediaType.IMAGE.ordinal): Uri {
            return if (type != null && type == MediaPickerItemModel.MediaType.IMAGE.ordinal) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                } else {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                } else {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
            }
        }
    }
}
