/*
 * Shows one coaching notice in a list row: an optional image that opens a detail view, the date,
 * and the description folded to a few lines with a grey fold label added. bind fills the views and
 * then posts ellipsizeMessage, because line counts and the text layout exist only after the
 * TextView has been laid out. A tap on folded text calls expandMessage to restore the full
 * description. The holder is reused across rows, so each bind clears the message click listener
 * and cancels the fold still pending from the previous bind.
 */
package care.shp.services.coaching.program

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.common.ui.picker.activity.ImageDetailActivity
import care.shp.services.coaching.model.CoachingProgramInfoModel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy

class NoticeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val foldText: String = view.context.getString(R.string.coaching_program_fold_text)
    private val noticeImage: ImageView = view.findViewById(R.id.image_notice)
    private val nameText: TextView = view.findViewById(R.id.text_name)
    private val dateText: TextView = view.findViewById(R.id.text_date)
    private val messageText: TextView = view.findViewById(R.id.text_message)
    /**
     * Fold runnable posted by the last bind, kept so the next bind can remove it before it runs on
     * a row that now shows other data.
     */
    private var pendingEllipsize: Runnable? = null

    private fun openImageDetail(holder: NoticeViewHolder, data: CoachingProgramInfoModel.RS.Noti, view: View) {
        // notiImgUrl is non-blank here, because bind sets this listener only in its non-blank
        // branch.
        ImageDetailActivity.start(holder.noticeImage.context, data.notiImgUrl!!)
    }

    private fun ellipsizeMessage(holder: NoticeViewHolder, maxLines: Int, data: CoachingProgramInfoModel.RS.Noti) {
        // Folds only when the text reaches maxLines lines or its last line is ellipsized; shorter
        // text stays whole and gets no click listener.
        if (holder.messageText.lineCount >= maxLines
            || (holder.messageText.layout?.getEllipsisCount(holder.messageText.lineCount - 1) ?: 0) > 0) {
            val endLine = maxLines - 1
            val text = holder.messageText.text

            val sb = StringBuilder()
            for (i in 0..endLine) {
                val start = holder.messageText.layout.getLineStart(i)
                val end = holder.messageText.layout.getLineVisibleEnd(i).let { end ->
                    if (text.length <= end) {
                        text.length - 1
                    } else {
                        end
                    }
                }
                if (text.length > start) {
                    // On the last kept line, room for the label is made by dropping
                    // foldText.length characters from the visible end; e.g. a line from 40 to 60
                    // with a four-character label keeps indices 40 to 55. Lines of six characters
                    // or fewer are kept whole.
                    if (i == endLine && end - start > 6) {
                        sb.append(text.substring(start until (end - holder.foldText.length)))
                    } else {
                        // An empty visible line is kept as a bare line break, so blank lines
                        // survive the fold.
                        if (start == end) {
                            sb.append("\n")
                        } else {
                            sb.append(text.substring(start until end))
                        }
                    }
                    // Joins lines with a break unless the line's own text already ended in one, so
                    // no break is doubled.
                    if (i < endLine && !sb.endsWith("\n")) {
                        sb.append("\n")
                    }
                }
            }

            val keptText = sb.toString()
            val source = "$keptText ${holder.foldText}"
            val foldSpan = SpannableString(source)
            // The grey span covers the separating space and the fold label, from keptText.length to
            // source.length.
            foldSpan.setSpan(
                ForegroundColorSpan(holder.messageText.context.resources.getColor(R.color.color_b3b3b3, null)),
                keptText.length, source.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.messageText.setText(foldSpan, TextView.BufferType.SPANNABLE)
            holder.messageText.setOnClickListener { view ->
                expandMessage(holder, data, view)
            }
        }
    }

    private fun expandMessage(holder: NoticeViewHolder, data: CoachingProgramInfoModel.RS.Noti, view: View) {
        holder.messageText.text = data.description
        // Lets the restored text grow past the folded limit by setting maxLines to the line count
        // the TextView reports at this moment.
        holder.messageText.maxLines = holder.messageText.lineCount
    }

    fun bind(data: CoachingProgramInfoModel.RS.Noti) {
        // Two folded lines when the notice has an image, eight when it has none.
        var maxLines = 2
        if (data.notiImgUrl.isNullOrBlank()) {
            noticeImage.visibility = View.GONE
            maxLines = 8
        } else {
            noticeImage.visibility = View.VISIBLE
            Glide.with(noticeImage)
                .load(data.notiImgUrl)
                .placeholder(R.drawable.image_loading_90)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .downsample(DownsampleStrategy.FIT_CENTER)
                .fitCenter()
                .into(noticeImage)

            noticeImage.setOnClickListener { view ->
                openImageDetail(this, data, view)
            }
        }
        dateText.text = data.date
        messageText.text = data.description
        messageText.setOnClickListener(null)
        pendingEllipsize?.let { messageText.removeCallbacks(it) }
        val ellipsize = Runnable {
            ellipsizeMessage(this, maxLines, data)
        }
        pendingEllipsize = ellipsize
        // Posting defers the fold until the new text has been laid out.
        messageText.post(ellipsize)
    }
}
