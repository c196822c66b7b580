/*
 * Binds one coaching chat row, which is either a date or bookmark divider or a message bubble,
 * using the rows above and below to decide grouping and spacing. bind handles the divider case
 * first and returns early. For messages it works out whether the row continues a same-side,
 * same-time run and whether it ends that run. It then sets margins and avatar visibility, passes
 * bubble styling to styleMessage, and fills either the text or the image view by type. A tap on
 * the image view opens a screen chosen by openAttachment.
 */
package care.shp.services.coaching.list.adapter

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.ui.picker.activity.ImageDetailActivity
import care.shp.common.ui.web.WebBrowserActivity
import care.shp.library.util.DisplayUtil
import care.shp.services.coaching.list.detail.CoachingMessageDetailActivity
import care.shp.services.coaching.model.CoachingLocalModel
import care.shp.video.VideoActivity

class ChatViewHolder constructor(rootView: View) :
    BaseCoachingViewHolder(rootView) {

    private val dateText = rootView.findViewById<TextView>(R.id.chat_date)
    private val profileImage = rootView.findViewById<ImageView>(R.id.chat_profile_image)
    private val nameText = rootView.findViewById<TextView>(R.id.chat_name)
    private val messageContainer = rootView.findViewById<RelativeLayout>(R.id.chat_message_container)
    private val messageText = rootView.findViewById<TextView>(R.id.chat_text)
    private val timeText = rootView.findViewById<TextView>(R.id.chat_time)
    /**
     * isVideo is set to true for both VIDEO and URL rows, and to false for every other type.
     */
    private val chatImage = rootView.findViewById<LoadingImageView>(R.id.chat_image)

    /**
     * prevData and nextData are the neighbouring rows, or null at either end of the list.
     */
    fun bind(
        prevData: CoachingLocalModel?,
        data: CoachingLocalModel,
        nextData: CoachingLocalModel?
    ) {
        if (data.isNotMessage) {
            dateText.visibility = View.VISIBLE
            profileImage.visibility = View.GONE
            nameText.visibility = View.GONE
            messageContainer.visibility = View.GONE
            chatImage.visibility = View.GONE
            timeText.visibility = View.GONE
            if (data.type == CoachingLocalModel.Companion.ChatType.BOOKMARK) {
                dateText.text = dateText.context.resources.getString(R.string.coaching_bookmark)
                dateText.setBackgroundResource(R.drawable.background_coaching_bookmark_list_item)
                dateText.setTextColor(dateText.context.getColor(R.color.color_b3b3b3))
            } else {
                dateText.text = data.date
                dateText.setBackgroundResource(R.drawable.background_coaching_date_list_item)
                dateText.setTextColor(dateText.context.getColor(R.color.color_808080))
            }
            val params = dateText.layoutParams as ConstraintLayout.LayoutParams
            // Two dividers in a row get no top margin between them. The bottom margin subtracts
            // the next row's kind of margin: before a coach message it is 26 - 16 = 10dp, and
            // before a user message, another divider or the list end it stays 26dp.
            params.topMargin = if (prevData?.isNotMessage == true) 0 else dateTopMargin
            params.bottomMargin = dateTopMargin - if (nextData == null || nextData.isNotMessage) 0 else if (nextData.isUserMessage) noMargin else coachTopMargin

            dateText.layoutParams = params
            (rootView.layoutParams as RecyclerView.LayoutParams).topMargin = noMargin
            (rootView.layoutParams as RecyclerView.LayoutParams).bottomMargin = 0
            return
        }

        // Messages from the same sender with the same time form a group: the first one shows
        // the coach's profile, the last one shows the time.
        val isNextMessageFromSamePerson = prevData?.isNotMessage?.let { !it } == true && prevData.isUserMessage == data.isUserMessage && prevData.time == data.time
        // Needs a message directly above, not both rows from the user, and no continuation. A row
        // at the top or right after a divider is never first. Example: a coach message at 10:00
        // after a user message at 09:59 gives true, and a user message after another user message
        // gives false.
        val isFirstMessage = prevData?.isNotMessage?.let { !it } == true && (!prevData.isUserMessage || !data.isUserMessage) && !isNextMessageFromSamePerson
        // The row ends its run and shows the time unless the next row is a message from the same
        // side with the same time.
        val isLastMessage =
            !(nextData != null && !nextData.isNotMessage && data.isUserMessage == nextData.isUserMessage && data.time == nextData.time)

        dateText.visibility = View.GONE
        messageContainer.visibility = View.VISIBLE
        timeText.visibility = if (isLastMessage) View.VISIBLE else View.GONE

        if (data.isUserMessage) {
            (rootView.layoutParams as RecyclerView.LayoutParams).topMargin =
                if (isFirstMessage) userTopMargin else noMargin

            profileImage.visibility = View.GONE
            nameText.visibility = View.GONE
            // The third argument marks the start of a run, which styleMessage uses for its margin
            // and activated background. isFirstMessage only drives the top margin.
            styleMessage(messageContainer, Gravity.END, !isNextMessageFromSamePerson)
        } else {
            (rootView.layoutParams as RecyclerView.LayoutParams).topMargin =
                if (isFirstMessage) coachTopMargin else noMargin

            // Only the first row of a coach run shows the avatar and name.
            if (!isNextMessageFromSamePerson) {
                profileImage.visibility = View.VISIBLE
                nameText.visibility = View.VISIBLE
            } else {
                profileImage.visibility = View.GONE
                nameText.visibility = View.GONE
            }
            styleMessage(messageContainer, Gravity.START, !isNextMessageFromSamePerson)
        }

        (rootView.layoutParams as RecyclerView.LayoutParams).bottomMargin =
            if (absoluteAdapterPosition == (bindingAdapter?.itemCount ?: 0) - 1) lastItemBottomMargin else 0

        when (data.type) {
            CoachingLocalModel.Companion.ChatType.UPLOADING -> {
                messageText.visibility = View.GONE
                chatImage.isVideo = false
                chatImage.visibility = View.VISIBLE
                // Only the first local URI of the upload is previewed.
                val uri = data.uploadData?.uriList?.get(0)
                chatImage.setImage(uri)
            }
            CoachingLocalModel.Companion.ChatType.IMAGE -> {
                messageText.visibility = View.GONE
                chatImage.isVideo = false
                chatImage.visibility = View.VISIBLE
                // Only the first image is shown. The sender side goes in as the second argument,
                // while video and URL rows always pass false.
                val coachingImage = data.imageData?.urlList?.get(0)
                chatImage.setImage(coachingImage, data.isUserMessage)
            }
            CoachingLocalModel.Companion.ChatType.VIDEO -> {
                messageText.visibility = View.GONE
                chatImage.isVideo = true
                chatImage.visibility = View.VISIBLE
                chatImage.setImage(data.videoData?.thumbnail, false)
            }
            CoachingLocalModel.Companion.ChatType.URL -> {
                messageText.visibility = View.GONE
                chatImage.isVideo = true
                chatImage.visibility = View.VISIBLE
                chatImage.setImage(data.urlData, false)
            }
            else -> {
                messageText.visibility = View.VISIBLE
                messageText.text = data.textData?.text ?: ""
                chatImage.isVideo = false
                chatImage.visibility = View.GONE
            }
        }
        // Set again on every bind so the listener captures this row's data and not a row bound
        // earlier.
        chatImage.setOnClickListener {
            openAttachment(data, it)
        }

        timeText.text = data.time ?: ""
    }

    /**
     * Margins shared by all holders and computed once. noMargin is 0dp, passed through the same
     * conversion as the others.
     */
    companion object {
        val dateTopMargin = DisplayUtil.convertDpToPixel(26f)
        val coachTopMargin = DisplayUtil.convertDpToPixel(16f)
        val userTopMargin = DisplayUtil.convertDpToPixel(10f)
        val noMargin = DisplayUtil.convertDpToPixel(0f)
        val lastItemBottomMargin = DisplayUtil.convertDpToPixel(21f)

        /**
         * Picks a destination by type. TEXT and UPLOADING do nothing. IMAGE opens the first image
         * URL, and VIDEO and URL start their activities with the row's URL. Any other type opens
         * the message detail screen.
         */
        private fun openAttachment(data: CoachingLocalModel, view: View) {
            val context = view.context

            when (data.type) {
                CoachingLocalModel.Companion.ChatType.TEXT,
                CoachingLocalModel.Companion.ChatType.UPLOADING -> {
                    // do nothing
                }
                CoachingLocalModel.Companion.ChatType.IMAGE -> {
                    // The tap is ignored when the first image URL is missing.
                    if (data.imageData?.urlList?.get(0) != null) {
                        ImageDetailActivity.start(
                            context,
                            data.imageData!!.urlList[0].url
                        )
                    }
                }
                CoachingLocalModel.Companion.ChatType.VIDEO -> {
                    val intent = Intent(context, VideoActivity::class.java)
                    intent.data = Uri.parse(data.videoData!!.url)

                    context.startActivity(intent)
                }
                CoachingLocalModel.Companion.ChatType.URL -> {
                    val intent = Intent(context, WebBrowserActivity::class.java)
                    // The link is passed as a string extra under the key webUrl.
                    intent.putExtra("webUrl", data.urlData!!.url)

                    context.startActivity(intent)
                }
                else -> {
                    CoachingMessageDetailActivity.start(context, data)
                }
            }
        }
    }
}
