/*
 * Models one row of a coaching chat: an optional sender profile, a ChatType, five nullable payload
 * fields, and display strings for time and date. Every secondary constructor funnels into the
 * primary one. Along the way it fills a missing id with 0, missing upload data with null, and
 * missing time or date with the current moment, formatted by the companion's helpers. A null
 * profile marks the row as the user's own message. The companion also builds ready-made rows
 * (upload, image, date separator, bookmark) and saves a video thumbnail as a JPEG in app storage.
 */
package care.shp.services.coaching.model

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Size

import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.ImageUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Primary constructor; nothing here ties the payload fields to type, so several can be set at
 * once, and date is the only text field that cannot be null.
 */
data class CoachingLocalModel(
    var id: Int = 0,
    var profile: Profile?,
    var type: ChatType,
    var textData: TextChatData?,
    var uploadData: UploadChatData?,
    var imageData: ImageChatData?,
    var videoData: VideoChatData?,
    var urlData: URLChatData?,
    var time: String?,
    var date: String
) : Serializable {

    /**
     * Leaves uploadData null, so rows built through this overload or the ones below it never carry
     * upload data.
     */
    constructor(
        id: Int = 0,
        profile: Profile?,
        type: ChatType,
        textData: TextChatData?,
        imageData: ImageChatData?,
        videoData: VideoChatData?,
        urlData: URLChatData?,
        time: String?,
        date: String
    ) : this(id, profile, type, textData, null, imageData, videoData, urlData, time, date)

    /**
     * Same as the overload above with id fixed at 0.
     */
    constructor(
        profile: Profile?,
        type: ChatType,
        textData: TextChatData?,
        imageData: ImageChatData?,
        videoData: VideoChatData?,
        urlData: URLChatData?,
        time: String?,
        date: String
    ) : this(0, profile, type, textData, imageData, videoData, urlData, time, date)

    /**
     * Stamps the row with the current time and date from the companion helpers.
     */
    constructor(
        id: Int,
        profile: Profile?,
        type: ChatType,
        textData: TextChatData?,
        imageData: ImageChatData?,
        videoData: VideoChatData?,
        urlData: URLChatData?
    ) : this(id, profile, type, textData, imageData, videoData, urlData, getTimeString(), getDateString())

    /**
     * As above with id 0; used by createBookmarkItem.
     */
    constructor(
        profile: Profile?,
        type: ChatType,
        textData: TextChatData?,
        imageData: ImageChatData?,
        videoData: VideoChatData?,
        urlData: URLChatData?
    ) : this(0, profile, type, textData, imageData, videoData, urlData, getTimeString(), getDateString())

    // Only an explicit `false` gives the message a sender profile; only the data field matching [type] is filled.
    constructor(
        id: Int,
        isUserChat: Boolean? = false,
        type: ChatType,
        data: BaseChatData?,
        time: String?,
        date: String?
    ) : this(
        id,
        if (isUserChat != false) null else Profile("", "Example Coach"),
        type,
        if (type == ChatType.TEXT) data as TextChatData else null,
        if (type == ChatType.UPLOADING) data as UploadChatData else null,
        if (type == ChatType.IMAGE) data as ImageChatData else null,
        if (type == ChatType.VIDEO) data as VideoChatData else null,
        if (type == ChatType.URL) data as URLChatData else null,
        time ?: getTimeString(),
        date ?: getDateString()
    )

    /**
     * Differs from the id overload: it routes through the overload without upload data, so only
     * TEXT, IMAGE, VIDEO and URL payloads are kept and any other type leaves every payload null.
     * It also uses a different fixed sender name. When type matches but data is null or of another
     * class, the cast throws.
     */
    constructor(
        isUserChat: Boolean? = false,
        type: ChatType,
        data: BaseChatData?,
        time: String?,
        date: String?
    ) : this(
        0,
        if (isUserChat != false) null else Profile("", "고객센터"),
        type,
        if (type == ChatType.TEXT) data as TextChatData else null,
        if (type == ChatType.IMAGE) data as ImageChatData else null,
        if (type == ChatType.VIDEO) data as VideoChatData else null,
        if (type == ChatType.URL) data as URLChatData else null,
        time ?: getTimeString(),
        date ?: getDateString()
    )

    companion object {
        enum class ChatType {
            TEXT, IMAGE, VIDEO, URL, DATE, BOOKMARK, UPLOADING;

            companion object {
                /**
                 * Maps a stored ordinal back to its constant, e.g. 0 gives TEXT and 6 gives
                 * UPLOADING; a value outside 0..6 makes first throw NoSuchElementException.
                 */
                fun getInstance(value: Int): ChatType {
                    return ChatType.values().first { it.ordinal == value }
                }
            }
        }

        fun getTimeString(): String {
            return getTimeString(Date())
        }

        // Returns an empty string for null. Otherwise it expects the text in the "yyyy-MM-dd
        // HH:mm:ss" layout before reformatting.
        fun getTimeString(date: String?): String {
            if (date == null) return ""
            val d = DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss")
            return getTimeString(d)
        }

        private fun getTimeString(d: Date): String {
            // The pattern asks for an AM/PM marker followed by a two-digit 12-hour hour and
            // minutes.
            return DateUtil.format(d, "a hh:mm")
        }

        fun getDateString(): String {
            val c = Calendar.getInstance()
            return getDateString(c)
        }

        // Null gives an empty string; non-null input must use the same layout as
        // getTimeString(String?).
        fun getDateString(date: String?): String {
            if (date == null) return ""
            val d = DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss")
            return getDateString(d)
        }

        // Builds the calendar with the app locale before reading its fields.
        private fun getDateString(d: Date): String {
            val c = Calendar.getInstance(AppUtil.getLocale())
            c.time = d
            return getDateString(c)
        }

        // Calendar.MONTH counts from 0, hence the +1. No field is zero-padded, and the weekday
        // always uses its long Korean name whatever the app locale is.
        private fun getDateString(c: Calendar): String {
            val date = c.get(Calendar.DAY_OF_MONTH)
            val month = c.get(Calendar.MONTH) + 1
            val year = c.get(Calendar.YEAR)
            val dayOfWeek = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.KOREAN)
            return "${year}.${month}.${date} ${dayOfWeek}"
        }

        // Pads 0..9 with a leading zero, e.g. 7 becomes "07" and 12 stays "12".
        private fun getTwoDigit(value: Int): String {
            return if (value < 10) "0$value" else "$value"
        }

        // Passes id 0 explicitly so the id-taking constructor is chosen, the one that keeps
        // UPLOADING data. If the image size cannot be read, width and height fall back to 0.
        // isUserChat true yields a null profile, marking it as the user's message.
        fun createUploadItem(context: Context, path: String, msg: String): CoachingLocalModel {
            val imageSize = ImageUtil.getImageSize(context, Uri.parse(path))
            return CoachingLocalModel(
                0,
                isUserChat = true,
                type = ChatType.UPLOADING,
                data = UploadChatData(uriList = listOf(
                    UploadData(path,
                        imageSize?.width ?: 0,
                        imageSize?.height ?: 0
                    )
                ), text = msg),
                time = getTimeString(),
                date = getDateString()
            )
        }

        fun getImageModel(url: String, msg: String): CoachingLocalModel {
            return getImageModel(url, msg, 0, 0)
        }

        fun getImageModel(url: String): CoachingLocalModel {
            return getImageModel(url, 0, 0)
        }

        // Width and height are always 0 from the public overloads. Null time and date make the
        // constructor stamp the current moment.
        private fun getImageModel(url: String, msg: String, width: Int, height: Int): CoachingLocalModel {
            return CoachingLocalModel(
                0,
                isUserChat = true,
                type = ChatType.IMAGE,
                data = ImageChatData(
                    urlList = listOf(ImageData(url, width, height)), text = msg
                ),
                time = null,
                date = null
            )
        }

        private fun getImageModel(url: String, width: Int, height: Int): CoachingLocalModel {
            return getImageModel(url, "", width, height)
        }

        // Returns the saved file's Uri as text. If no frame could be obtained, the null Uri is
        // interpolated and the result is the text "null".
        @Throws(IOException::class)
        fun getSavedThumbnail(context: Context, uri: String): String {
            return getSavedThumbnail(context, Uri.parse(uri))
        }

        @Throws(IOException::class)
        private fun getSavedThumbnail(context: Context, uri: Uri) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29+ the content resolver produces the thumbnail, with 640x480 passed as
                // the requested size.
                val size = Size(640, 480)
                val thumbnail: Bitmap = context.contentResolver.loadThumbnail(uri, size, null)
                "${saveBitmap(context, thumbnail)}"
            } else {
                // Older versions grab a frame near the start of the video; getFrameAtTime takes
                // microseconds, so 10 is essentially the first frame. The finally block releases
                // the retriever even when setDataSource throws.
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(context, uri)
                    val thumbnail = retriever.getFrameAtTime(10)
                    "${saveBitmap(context, thumbnail)}"
                } finally {
                    retriever.release()
                }
            }

        private fun saveBitmap(context: Context, bmp: Bitmap?): Uri? {
            if (bmp == null) return null

            // The name has one-second resolution, so two thumbnails saved within the same second
            // share a file and the later one overwrites the earlier.
            val bitmapFile = "thumb_${SimpleDateFormat("yyyyMMddHHmmss").format(Date())}.jpg"

            // Writes under a Pictures folder in app-internal files. The external storage root is
            // used only if filesDir is null.
            val directory = File("${context.filesDir ?: Environment.getExternalStorageDirectory()}/Pictures")
            // The mkdirs result is not checked; if the folder is missing, opening the stream below
            // throws FileNotFoundException, an IOException.
            if (!directory.exists()) directory.mkdirs()

            val imageFile = File(directory, bitmapFile)

            var outStream: FileOutputStream? = null
            try {
                outStream = FileOutputStream(imageFile)
                // JPEG at quality 100. A false return from compress is turned into an IOException,
                // and the finally block still closes the stream.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                    throw IOException("Could not write thumbnail")
                }
            } finally {
                outStream?.close()
            }

            return Uri.fromFile(imageFile)
        }

        // A date separator row with no payload; the given text is used for both time and date.
        fun createDateItem(date: String): CoachingLocalModel {
            return CoachingLocalModel(null, ChatType.DATE, null, null, null, null, date, date)
        }

        // A bookmark row with no payload, stamped with the current time and date.
        fun createBookmarkItem(): CoachingLocalModel {
            return CoachingLocalModel(null, ChatType.BOOKMARK, null, null, null)
        }
    }

    data class Profile(val profile: String, val name: String) : Serializable

    /**
     * Rows with no profile count as the user's; this includes date and bookmark rows, which is why
     * isNotMessage is checked separately.
     */
    val isUserMessage: Boolean
        get() = profile == null

    val isNotMessage: Boolean
        get() = type == ChatType.BOOKMARK || type == ChatType.DATE

    /**
     * Common parent that lets the typed constructors accept any payload; it is not Serializable
     * itself, while each subclass declares Serializable.
     */
    abstract class BaseChatData

    data class TextChatData(var title: String, val text: String) : BaseChatData(), Serializable

    /**
     * The path constructor parses its text into a Uri. The single-Uri constructor leaves both
     * dimensions at 0.
     */
    data class UploadData(var uri: Uri, var width: Int, var height: Int) : Serializable {
        constructor(path: String, width: Int, height: Int) : this(Uri.parse(path), width, height)
        constructor(uri: Uri): this(uri, 0, 0)
    }
    data class UploadChatData(var uriList: List<UploadData>, var text: String) : BaseChatData(), Serializable {
        constructor(uri: Uri, width: Int, height: Int, text: String) : this(listOf(UploadData(uri, width, height)), text)
        constructor(uri: Uri, text: String) : this(listOf(UploadData(uri)), text)
    }

    data class ImageData(var url: String, var width: Int, var height: Int) : Serializable {
        constructor(url: String): this(url, 0, 0)
    }
    data class ImageChatData(var urlList: List<ImageData>, var text: String) : BaseChatData(), Serializable {
        constructor(url: String, text: String): this(listOf(ImageData(url)), text)
        constructor(url: String, width: Int, height: Int, text: String): this(listOf(ImageData(url, width, height)), text)
    }

    /**
     * A null thumbnail string gives a null ImageData, and a non-null one is wrapped with the given
     * size or 0 by 0.
     */
    data class VideoChatData(val url: String, val thumbnail: ImageData?, var text: String) : BaseChatData(), Serializable {
        constructor(url: String, thumbnail: String?, text: String)
                : this(url, if (thumbnail == null) null else ImageData(thumbnail, 0, 0), text)

        constructor(url: String, thumbnail: String?, width: Int, height: Int, text: String)
                : this(url, if (thumbnail == null) null else ImageData(thumbnail, width, height), text)
    }

    /**
     * Same thumbnail handling as VideoChatData: null stays null, and any other string is wrapped
     * in an ImageData.
     */
    data class URLChatData(val url: String, val thumbnail: ImageData?, var text: String) : BaseChatData(), Serializable {
        constructor(url: String, thumbnail: String?, text: String)
                : this(url, if (thumbnail == null) null else ImageData(thumbnail, 0, 0), text)

        constructor(url: String, thumbnail: String?, width: Int, height: Int, text: String)
                : this(url, if (thumbnail == null) null else ImageData(thumbnail, width, height), text)
    }

}
