/*
 * Loads, rotates, crops, scales, captures and saves Android bitmaps, using file paths, content
 * URIs and MediaStore queries as sources and targets. Screenshots go from createScreenshot through
 * setListViewHeightBasedOnChildren and createBitmap to saveBitmapToSharedFolder, which clears any
 * MediaStore entry with the same name, writes to a public SHP folder, and returns a FileProvider
 * URI after a media scan. resizeImageFile combines FileUtil's stream and getImageInfo's MediaStore
 * row, shrinks the image in a loop into a cache JPEG and rewrites its EXIF. getResizeBitmap chains
 * loadBitmapFromUrl and rotateImageIfRequired before a centre crop. The cache "image" folder is
 * shared by getCacheImage, saveCacheImage and resizeImageFile.
 */
package care.shp.library.util

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Size
import android.view.View
import android.widget.ListView

import androidx.core.content.FileProvider

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

import kotlin.math.roundToInt

/**
 * Has no fields of its own, so its methods share state only through files on disk and MediaStore
 * rows.
 */
object ImageUtil {

    /**
     * Passes a null path, so the other overload resolves one through getRealPathFromUri.
     */
    fun getScaleBitmapImage(context: Context, uri: Uri, scale: Boolean = true): Bitmap? {
        return getScaleBitmapImage(context, uri, null, scale)
    }

    /**
     * Get Image
     */
    fun getScaleBitmapImage(context: Context, uri: Uri, realImagePath: String?, scale: Boolean = true): Bitmap? {
        // This outer catch only handles IOException, which can come from the MediaStore fallbacks
        // in the inner catches; in that case the method returns null.
        try {
            // A caller-supplied path wins; the local variable shadows the parameter so later steps
            // can replace it.
            var realImagePath = realImagePath ?: getRealPathFromUri(context, uri)

            // replace swaps every "/cache" occurrence, so "/cache/a.jpg" becomes the external
            // cache directory followed by "/a.jpg".
            if (realImagePath != null && realImagePath.startsWith("/cache")) {
                realImagePath = realImagePath.replace("/cache", context.externalCacheDir!!.absolutePath)
            }

            // resultPath starts empty and only overrides realImagePath if the DATA query below
            // yields a non-empty value.
            var resultPath: String? = ""
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            var cursor: Cursor? = null
            // Any failure here, such as a provider without a DATA column or an empty cursor making
            // getString throw, is swallowed and leaves resultPath as it was.
            try {
                if (context.contentResolver.query(uri, proj, null, null, null)
                        .also { cursor = it } != null
                ) {
                    val column_index =
                        cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    cursor!!.moveToFirst()
                    resultPath = cursor!!.getString(column_index)
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }

            try {
                // The MediaStore DATA path is preferred over the derived path whenever
                // StringUtil.isEmpty reports it as not empty.
                if (!StringUtil.isEmpty((resultPath))) {
                    realImagePath = resultPath
                }
                val filePath = realImagePath
                // The same file feeds both the pixel decode and the EXIF read; a missing file
                // makes ExifInterface throw FileNotFoundException, which triggers the fallback
                // below.
                var bitmap: Bitmap? = BitmapFactory.decodeFile(filePath)
                val ei = ExifInterface(filePath!!)
                val orientation =
                    ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                var rotatedBitmap: Bitmap? = null
                // Only the three pure rotations are handled; mirrored or transposed EXIF values
                // fall to 0 and the bitmap is left unrotated.
                val degree = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
                if (degree != 0 && bitmap != null) {
                    val matrix = Matrix()
                    // createBitmap can return the source instance, so the original is recycled
                    // only when a new bitmap was produced.
                    matrix.setRotate(degree.toFloat(), bitmap!!.width / 2f, bitmap!!.height / 2f)
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    if (bitmap != rotatedBitmap) {
                        bitmap.recycle()
                        bitmap = rotatedBitmap
                    }
                }
                // With scale on, each side shrinks to 30% and toInt truncates, e.g. 4000x3000
                // becomes 1200x900.
                val width = if (scale) bitmap!!.width * 0.3 else bitmap!!.width
                val height = if (scale) bitmap!!.height * 0.3 else bitmap!!.height
                return Bitmap.createScaledBitmap(bitmap, width.toInt(), height.toInt(), true)
            } catch (e: OutOfMemoryError) {
                val fullBitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                return resizeBitmapImage(fullBitmap, 200, 200)
            } catch (e: FileNotFoundException) {
                val fullBitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                return resizeBitmapImage(fullBitmap, 200, 200)
            }
        } catch (e: IOException) {
        }
        return null
    }

    /**
     * Deletes every external-volume image row whose DISPLAY_NAME equals fileName plus the format's
     * extension, e.g. "shot" with JPEG matches "shot.jpg", and returns the row count; a null
     * fileName is concatenated as the text "null".
     */
    fun deleteMediaByName(context: Context, compressFormat: CompressFormat, fileName: String?): Int {
        val filePathColumn = arrayOf(fileName + getImageExtension(compressFormat))
        var contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        return context.contentResolver.delete(
            contentUri,
            MediaStore.Images.Media.DISPLAY_NAME + " =?",
            filePathColumn
        )
    }

    fun loadBitmapFromUrl(context: Context, url: String): Bitmap? {
        val contentResolver = context.contentResolver
        val uri = Uri.parse(url)

        if (isLocalUrl(context, url)) {
            val file = if (url.startsWith("file:///")) File(uri.path!!) else File(url)
            return BitmapFactory.decodeFile(file.path)
        }

        // get Bitmap instance
        var bitmap: Bitmap? = null
        try {
            bitmap = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                MediaStore.Images.Media.getBitmap(contentResolver, uri)
            } else {
                val decode = ImageDecoder.createSource(contentResolver, uri)
                ImageDecoder.decodeBitmap(decode)
            }
        } catch (e: Exception) {
            LogUtil.e(ImageUtil::class.java.name, "getBitmap exception >> $uri")
        }

        return bitmap
    }

    /**
     * JPEG maps to ".jpg"; every other format, WEBP included, maps to ".png".
     */
    fun getImageExtension(compressFormat: CompressFormat): String {
        return if (compressFormat == CompressFormat.JPEG) ".jpg" else ".png"
    }

    /**
     * Only checks for null; the bitmap's dimensions are not examined.
     */
    fun checkBitmapSize(bmpSource: Bitmap?): Boolean {
        return bmpSource != null
    }

    /**
     * Draws the optional action bar and then the view onto one white ARGB_8888 canvas;
     * captureHeight may exceed the view's own height, as with a ListView measured to its full
     * content.
     */
    fun createBitmap(captureView: View, actionBarView: View?, captureHeight: Int): Bitmap {
        val bgColor = Color.WHITE
        captureView.isDrawingCacheEnabled = true

        val bitmap: Bitmap
        val canvas: Canvas
        if (actionBarView != null) {
            bitmap = Bitmap.createBitmap(captureView.width, captureHeight + actionBarView.height, Bitmap.Config.ARGB_8888)
            canvas = Canvas(bitmap)
            canvas.drawColor(bgColor)
            actionBarView.buildDrawingCache()
            actionBarView.draw(canvas)
            actionBarView.destroyDrawingCache()
            // Shifts the origin down by the bar height so the view is drawn beneath the bar
            // instead of over it.
            canvas.translate(0f, actionBarView.height.toFloat())
        } else {
            bitmap = Bitmap.createBitmap(captureView.width, captureHeight, Bitmap.Config.ARGB_8888)
            canvas = Canvas(bitmap)
            canvas.drawColor(bgColor)
        }

        captureView.buildDrawingCache()
        captureView.draw(canvas)
        captureView.destroyDrawingCache()
        captureView.isDrawingCacheEnabled = false

        // The crop starts 1 dp in from the top and is sized from the full bitmap, trimming one
        // margin at each end.
        val margin = DisplayUtil.convertDpToPixel(1f)
        // If 1 dp is 3 px and the bitmap is 1000 px tall, the result covers rows 3 to 996, 994 px
        // in height.
        return Bitmap.createBitmap(bitmap, 0, margin, bitmap.width, bitmap.height - margin * 2)
    }

    /**
     * Returns true only when a URI was produced; the callback receives the URI even if it is null,
     * but is skipped when an exception occurs before it.
     */
    fun createScreenshot(activity: Activity, captureView: View, actionBarView: View?, callback: ((Uri?) -> Unit)? = null): Boolean {
        val path = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shpcash")
        if (!path.exists()) {
            path.mkdirs()
        }

        try {
            // For a ListView, the measured content height is used, and that call also resizes the
            // list's layout params.
            val captureHeight = if (captureView is ListView) {
                setListViewHeightBasedOnChildren(captureView)
            } else captureView.height
            val bm = createBitmap(captureView, actionBarView, captureHeight)
            // The file is named from the current time in yyyyMMddHHmmss form and saved as a
            // quality-100 JPEG in the shared folder.
            val uri = saveBitmap2MediaStore(activity, bm, DateUtil.format(Date(), "yyyyMMddHHmmss"))
            callback?.let { callback.invoke(uri) }

            return uri != null
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * For document URIs, a "raw:" ID yields the path after the first colon, and other IDs take the
     * part after the first colon, e.g. "image:42" gives 42, which is looked up as _ID in the
     * external Files table; an ID with no colon returns uri.path. Non-document URIs return
     * uri.path unchanged.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        if (uri.path!!.startsWith("/document")) {
            val wholeID = DocumentsContract.getDocumentId(uri)
            if (wholeID.startsWith("raw:")) return wholeID.substringAfter(':')
            val id = wholeID.split(":".toRegex()).toTypedArray().getOrNull(1) ?: return uri.path

            val column = arrayOf(MediaStore.Files.FileColumns.DATA)
            val sel = MediaStore.Files.FileColumns._ID + " = ?"
            val cursor = context.contentResolver.query(MediaStore.Files.getContentUri("external"), column, sel, arrayOf(id), null)
            var filePath: String? = null
            cursor.use {
                val columnIndex = it!!.getColumnIndex(column[0])
                // filePath stays null when no row matches the ID.
                if (it.moveToFirst()) filePath = it.getString(columnIndex)
            }
            return filePath
        } else return uri.path
    }

    /**
     * Returns true when the file was absent or removed; false only when an existing file could not
     * be deleted.
     */
    fun deleteBitmap(filepath: String): Boolean {
        val file = File(filepath)
        if (file.exists()) {
            return file.delete()
        }
        return true
    }

    /**
     * Local URLs are removed from disk directly, so no MediaStore row is touched. A "file" scheme
     * uses the URI path, while a cache path is used as the whole string.
     */
    fun deleteMedia(activity: Activity?, uri: Uri): Boolean {
        var result = false
        if (activity == null) return false

        if(isLocalUrl(activity, uri.toString())) {
            val file = if (uri.scheme == "file") File(uri.path!!) else File(uri.toString())
            return file.delete()
        }

        try {
            // From API 30, success means at least one row was deleted; any exception thrown by the
            // provider is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val deleteCount = activity.contentResolver.delete(uri, null)
                if(deleteCount > 0)
                    result = true
            } else {
                activity.contentResolver.delete(uri, null, null)
            }
        } catch (ex: Exception) {
        }
        return result
    }

    fun isLocalUrl(context: Context, url: String): Boolean {
        if(url.startsWith("file:///") || url.startsWith(context.cacheDir.path)) {
            return true
        }

        return false
    }

    /**
     * The order matters: first the old MediaStore row with the same display name is removed, then
     * the file is replaced, then a URI is built and a scan requested. Returns null if the folder
     * cannot be created, compression reports failure or writing throws.
     */
    fun saveBitmapToSharedFolder(context: Context, bitmap: Bitmap, compressFormat: CompressFormat, quality: Int, fileName: String?): Uri? {
        deleteMediaByName(context, compressFormat, fileName)
        // The SHP folder sits under public Pictures from API 29 and under the external storage
        // root below that; mkdir creates only this last level.
        val path = if (Build.VERSION.SDK_INT >= 29) {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + "/SHP")
        }
        else {
            File(Environment.getExternalStorageDirectory().absolutePath + "/SHP")
        }
        if(!path.exists()) {
            if(!path.mkdir()) {
                return null
            }
        }

        val file = File(path.path + File.separator + fileName + getImageExtension(compressFormat))
        if (file.exists()) file.delete()
        // A failed write returns null, so no URI is built for it.
        try {
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(compressFormat, quality, out)) return null
                out.flush()
            }
        } catch (e: Exception) {
            return null
        }

        // notify as media to share folder
        val mediaUri = FileProvider.getUriForFile(context, "care.shp.fileprovider", file)
        // The scan runs asynchronously with no callback, so the returned URI does not wait for
        // indexing.
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)

        return mediaUri
    }

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    fun getBitmap(filePath: String): Bitmap? {
        return BitmapFactory.decodeFile(filePath)
    }

    /**
     * Encodes as JPEG at quality 80 entirely in memory.
     */
    fun getByteFromBitmap(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(CompressFormat.JPEG, 80, stream)
        return stream.toByteArray()
    }

    /**
     * Reads from the same cacheDir/image folder that saveCacheImage writes to, creating the folder
     * if it is missing; null when the file is absent.
     */
    fun getCacheImage(context: Context, fileName: String): Bitmap? {
        val path = File(context.cacheDir, "/image")
        if (!path.exists()) {
            path.mkdir()
        }

        val file = File(path, fileName)
        return getBitmap(file.path)
    }

    /**
     * Returns the DATE_ADDED column of the first row as text, or null for a null URL, a missing
     * column or any exception, including the one getString throws on an empty cursor; finally
     * closes the cursor on every path.
     */
    fun getImageCreateDate(context: Context, url: String?): String? {
        if(url == null)
            return null

        val fields = arrayOf(MediaStore.Images.ImageColumns.DATE_ADDED)

        var cursor: Cursor? = null
        return try {
            cursor = context.contentResolver.query(Uri.parse(url), fields, null, null, null)
            val dateAddedIndex = cursor?.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)
            var dateTaken: String? = null

            cursor?.moveToFirst()
            // A null cursor makes the index fall back to -1, so it counts as a missing column.
            if ((dateAddedIndex?:-1) >= 0 && cursor != null) {
                dateTaken = cursor.getString(dateAddedIndex?:0)
            }
            dateTaken
        } catch (e: Exception) {
            return null
        } finally {
            cursor?.close()
        }
    }

    /**
     * Reads the last row of the query; a null or empty cursor, or any exception while reading,
     * yields null, and the cursor is closed in every case.
     */
    fun getImageInfo(context: Context, uri : Uri) : ImageInfo? {
        var cursor: Cursor? = null
        try {
            val columns = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.ORIENTATION
            )
            cursor = context.contentResolver?.query(uri, columns, null, null,null)

            if(cursor != null && cursor.moveToLast()) {
                val idIndex = cursor.getColumnIndex(columns[0])
                val sizeIndex = cursor.getColumnIndex(columns[1])
                val bucketIdIndex = cursor.getColumnIndex(columns[2])
                val createdIndex = cursor.getColumnIndex(columns[3])
                val orientationIndex = cursor.getColumnIndex(columns[4])
                val id = cursor.getLong(idIndex)
                val size = cursor.getLong(sizeIndex)
                val bucketId = cursor.getString(bucketIdIndex)
                // DATE_TAKEN can be null in MediaStore, so it is kept nullable rather than read as
                // an empty string.
                val created = if (cursor.isNull(createdIndex)) null else cursor.getString(createdIndex)
                val orientation = cursor.getInt(orientationIndex)

                return ImageInfo(
                    uri = uri,
                    id = id,
                    size = size,
                    bucketId = bucketId,
                    dateTaken = created,
                    orientation = orientation
                )
            }
            return null
        }
        catch(ex : Exception) {
            return null
        }
        finally {
            cursor?.close()
        }
    }

    /**
     * Returns the size as displayed: width and height swap for orientation 90 or 270, e.g. a
     * stored 4000x3000 with 90 gives 3000x4000. Null when no rows or no size columns exist.
     */
    fun getImageSize(context: Context, uri: Uri): Size? {
        try {
            val columns = arrayOf(
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.ORIENTATION,
            )
            val cursor =
                context.contentResolver?.query(uri, columns, null, null, null)
            val imageSize = if (cursor != null && cursor.moveToLast()) {
                val widthIndex = cursor.getColumnIndex(columns[0])
                val heightIndex = cursor.getColumnIndex(columns[1])
                val orientationIndex = cursor.getColumnIndex(columns[2])

                // A missing orientation column is treated as 0, so the stored size is used
                // unchanged.
                val orientation = if (orientationIndex > 0) cursor.getInt(orientationIndex) else 0
                if (widthIndex >= 0 && heightIndex >= 0) {
                    if (orientation == 90 || orientation == 270) {
                        Size(cursor.getInt(heightIndex), cursor.getInt(widthIndex))
                    } else {
                        Size(cursor.getInt(widthIndex), cursor.getInt(heightIndex))
                    }
                } else {
                    null
                }
            } else {
                null
            }

            cursor?.close()
            return imageSize
        } catch (ex: Exception) {
            return null
        }
    }

    /**
     * Centre-crops the loaded image to width/height equal to ratio. The EXIF rotation is applied
     * only up to API 27; if the rotation step returns null the unrotated bitmap is kept.
     */
    fun getResizeBitmap(context: Context?, url: String, ratio: Double): Bitmap? {
        if(context == null) return null

        var returnedBitmap: Bitmap? = loadBitmapFromUrl(context, url)

        if(returnedBitmap != null) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                val selectedImage = Uri.parse(url)
                val rotateImage = rotateImageIfRequired(context, returnedBitmap, selectedImage)
                if(rotateImage != null) {
                    returnedBitmap = rotateImage
                }
            }

            var height: Int
            var width: Int
            // E.g. 4000x3000 with ratio 1.0: 4000 > 3000, so the crop is 3000x3000 at x 500;
            // 1000x1000 with ratio 2.0 gives 1000x500 at y 250.
            if (returnedBitmap.width / ratio > returnedBitmap!!.height) {
                height = returnedBitmap.height
                width = (returnedBitmap.height * ratio).toInt()
            } else {
                width = returnedBitmap.width
                height = (returnedBitmap.width / ratio).toInt()
            }

            var xOffset = 0
            var yOffset = 0
            if (width == returnedBitmap.width) {
                xOffset = 0
                yOffset = (returnedBitmap.height - height) / 2
            } else {
                xOffset = (returnedBitmap.width - width) / 2
                yOffset = 0
            }

            // Clamping keeps the crop rectangle within the source bitmap's bounds.
            if(xOffset < 0) xOffset = 0
            if(yOffset < 0) yOffset = 0
            if(width > returnedBitmap.width) width = returnedBitmap.width
            if(height > returnedBitmap.height) height = returnedBitmap.height

            returnedBitmap = Bitmap.createBitmap(returnedBitmap, xOffset, yOffset, width, height)
        }
        return returnedBitmap
    }

    /**
     * Scales so the width is at most half the screen width, keeping the aspect; e.g. on a 1080 px
     * screen, 1620x1200 becomes 540x400. Narrower bitmaps are returned as the same instance.
     */
    fun resizeBitmapAsScreenRatio(bitmap: Bitmap): Bitmap {
        val screenWidthHalf = DisplayUtil.getScreenWidth() / 2f
        val ratio: Float = bitmap.width / screenWidthHalf
        if (ratio > 1) {
            val h = bitmap.height
            val w = bitmap.width
            return Bitmap.createScaledBitmap(bitmap, (w / ratio).roundToInt(), (h / ratio).roundToInt(), true)
        }

        return bitmap
    }
    /**
     * Stretches to exactly width by height, ignoring the aspect ratio; null input gives null.
     */
    fun resizeBitmapImage(bmpSource: Bitmap?, width: Int, height: Int): Bitmap? {
        return if (bmpSource != null) {
            Bitmap.createScaledBitmap(bmpSource, width, height, true)
        } else null
    }

    /**
     * The stream is closed on every early return, and the MediaStore row supplies both the
     * starting byte size and the orientation. When the file is already below maxByte, the original
     * ImageInfo is returned untouched and the rotated bitmap is discarded.
     */
    fun resizeImageFile(context: Context, uri: String?, maxByte: Float): ImageInfo? {
        if(uri == null) return null

        val fi = FileUtil.getInputStreamFromUri(context, uri) ?: return null
        val uriImage = Uri.parse(uri)
        val imageInfoResult = getImageInfo(context, uriImage) ?: run { fi.close(); return null }

        var imageInfo = imageInfoResult
        var bitmap = BitmapFactory.decodeStream(fi) ?: run { fi.close(); return null }
        var fileSize: Long = imageInfo!!.size

        // The rotation comes from the MediaStore ORIENTATION column, not from EXIF.
        if(imageInfo.orientation != 0) {
            // image rotate
            val matrix = Matrix()
            matrix.setRotate(imageInfo.orientation.toFloat(), bitmap!!.width.toFloat(), bitmap!!.height.toFloat())
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        // cache save
        val path = File(context.cacheDir, "/image")
        if (!path.exists()) path.mkdir()
        val file = File(path, "resize_" + System.currentTimeMillis() + ".jpeg")

        var isResized = false
        // scale applies to each side, so the area shrinks by its square. With maxByte 1,000,000
        // and a 4,000,000-byte file, the first pass uses 0.25, and a second pass scales the
        // already-shrunk bitmap by 0.20, so the shrink compounds.
        var scale = (maxByte / fileSize).toDouble()
        while(fileSize >= maxByte) {
            isResized = true
            try {
                // Once a side rounds to 0, createScaledBitmap throws, the catch runs and the
                // method returns null.
                bitmap = Bitmap.createScaledBitmap(bitmap!!, (bitmap.width * scale).roundToInt(), (bitmap.height * scale).roundToInt(), true)
                // Each pass overwrites the same cache file at quality 100, and its new length
                // decides whether the loop repeats.
                FileOutputStream(file).use { out ->
                    bitmap.compress(CompressFormat.JPEG, 100, out)
                    out.flush()
                }
            } catch (e: Exception) {
                fi.close()
                bitmap.recycle()
                return null
            }
            scale -= 0.05
            fileSize = file.length()
        }

        fi.close()
        bitmap!!.recycle()

        // Only a resized file gets its EXIF rewritten, a scan and a URI; the descriptor is opened
        // read-write so the tags can be saved back into that file.
        if(isResized) {
            val uri = FileProvider.getUriForFile(context, "care.shp.fileprovider", file)
            val pfd: ParcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "rw", null) ?: return null
            pfd.use {
                val fd = FileInputStream(pfd.fileDescriptor)
                val exif = ExifInterface(fd)

                // set orientation information: the pixels are already rotated upright
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL.toString())

                // set created date information
                if (imageInfo.dateTaken != null) {
                    // The DATETIME tag is filled from MediaStore's DATE_TAKEN text, as read by
                    // getImageInfo.
                    exif.setAttribute(ExifInterface.TAG_DATETIME, imageInfo.dateTaken)
                }

                exif?.saveAttributes()
            }

            // notify as media to share folder
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
            // Mutates the ImageInfo from getImageInfo so that it points at the cache copy and its
            // new byte length.
            imageInfo.uri = uri
            imageInfo.size = fileSize
        }

        return imageInfo
    }

    @Throws(IOException::class)
    fun rotateImageIfRequired(context: Context, bitmap: Bitmap, selectedImage: Uri): Bitmap? {
        val input = context.contentResolver.openInputStream(selectedImage) ?: return null
        val ei = input.use { ExifInterface(it) }
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        val rotated: Bitmap?
        val degree = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }

        if(degree != 0) {
            val matrix = Matrix()
            matrix.setRotate(degree.toFloat(), bitmap.width / 2f, bitmap.height / 2f)
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            return rotated
        }

        return bitmap
    }

    /**
     * Replaces any existing file and writes a quality-100 JPEG, returning compress's result; IO
     * exceptions from creating or opening the file propagate to the caller.
     */
    fun saveBitmap(bitmap: Bitmap, filePath: String): Boolean {
        val file = File(filePath)
        if (file.exists()) file.delete()
        if (!file.exists()) file.createNewFile()
        val fos = FileOutputStream(file)

        return fos.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /**
     * Stores a quality-100 JPEG through saveBitmapToSharedFolder, so it returns a FileProvider URI
     * or null.
     */
    fun saveBitmap2MediaStore(context: Context, bitmap: Bitmap, fileName: String): Uri? {
        return saveBitmapToSharedFolder(context, bitmap, CompressFormat.JPEG, 100, fileName)
    }

    /**
     * Writes a JPEG into cacheDir/image under fileName, where getCacheImage can read it back, and
     * returns that path.
     */
    fun saveCacheImage(context: Context, bitmap: Bitmap, fileName: String): String? {
        val path = File(context.cacheDir, "/image")
        if (!path.exists()) {
            path.mkdir()
        }
        val file = File(path, fileName)
        saveBitmap(bitmap, file.path)
        return file.path
    }

    /**
     * Captures the view at its current size on a white background, without the action bar or
     * margin crop that createBitmap applies.
     */
    fun screenshot(v: View): Bitmap {
        val bm = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        canvas.drawColor(Color.WHITE)

        v.buildDrawingCache()
        v.draw(canvas)
        v.destroyDrawingCache()

        return bm
    }

    /**
     * Measures each item at most as wide as the list with an unspecified height, since a spec of 0
     * is UNSPECIFIED. The layout height includes the dividers, but the returned value does not:
     * e.g. 3 items of 100 px with 2 px dividers set the height to 304 and return 300.
     */
    fun setListViewHeightBasedOnChildren(listView: ListView): Int {
        var totalHeight = 0
        val adapter = listView.adapter ?: // pre-condition
            return totalHeight

        val measureSpec = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.AT_MOST)

        val totalCount = adapter.count
        for (i in 0 until totalCount) {
            // A null convertView makes the adapter build a fresh view for every item.
            val listItem = adapter.getView(i, null, listView)
            listItem.measure(measureSpec, 0)
            totalHeight += listItem.measuredHeight
        }

        val params = listView.layoutParams
        val count = adapter.count
        val divider = listView.dividerHeight
        params.height = totalHeight + divider * (count - 1)
        listView.layoutParams = params
        listView.requestLayout()

        return totalHeight
    }

    /**
     * Cuts the image into count full-width horizontal strips of height/count rows each, and drops
     * the leftover rows: height 1000 with count 3 gives three 333-row strips and skips the last
     * row. A count of 0 throws ArithmeticException.
     */
    fun splitBitmap(src: Bitmap, count: Int) = ArrayList<Bitmap>().apply {
        val pieceW = src.height / count
        var x = 0
        var y = 0

        for(i in 0 until count) {
            add(Bitmap.createBitmap(src, x, y, src.width, pieceW))
            y += pieceW
        }
    }

    /**
     * Carries one MediaStore row from getImageInfo; uri and size are mutable so resizeImageFile
     * can repoint them at the resized cache file and its byte length.
     */
    data class ImageInfo(
        var uri : Uri,
        val id : Long,
        var size : Long,
        val bucketId: String,
        val dateTaken: String?,
        val orientation : Int
    )
}
