/*
 * Shows a challenge's certification photos as a horizontal strip of thumbnails, each marked with
 * an icon for its kind. setData replaces the view's list and rebinds the strip, and the adapter
 * and holder read that same list. Tapping any thumbnail opens an image detail screen with the
 * whole list, starting at the tapped position.
 */
package care.shp.services.challenge.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.library.ui.base.BaseViewHolder
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.model.ChallengeMyStatusModel
import care.shp.services.challenge.model.data.ImageDetailModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy

/**
 * Both constructors set up the same horizontal layout, adapter and background, so a change to one
 * has to be made in the other as well.
 */
class ChallengeFeedView : RecyclerView {
    val data = ArrayList<ChallengeMyStatusModel.RS.CertInfo>()
    var mAdapter: FeedViewAdapter? = null

    constructor(context: Context) : super(context) {
        this.requestDisallowInterceptTouchEvent(true)
        setNestedScrollingEnabled(true)

        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        mAdapter = FeedViewAdapter().apply {
            adapter = this
        }
        setDuplicateParentStateEnabled(false)
        setBackgroundColor(Color.WHITE)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.requestDisallowInterceptTouchEvent(true)
        setNestedScrollingEnabled(true)

        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        mAdapter = FeedViewAdapter().apply {
            adapter = this
        }
        setDuplicateParentStateEnabled(false)
        setBackgroundColor(Color.WHITE)
    }

    fun setData(
        certList: ArrayList<ChallengeMyStatusModel.RS.CertInfo>
    ) {
        // The items are copied into data, so the caller's list can change later without affecting
        // the strip until the next call.
        data.clear()
        data.addAll(certList)
        mAdapter?.notifyDataSetChanged()
    }

    inner class FeedViewAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.view_holder_challenge_main_state_feed, parent, false)
            return FeedViewHolder(view)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder.setData(data[position], position)
        }

        /**
         * Built fresh on each tap from the current data, in the same order, so the adapter
         * position indexes the matching entry; each title is the record's rwrdTypNm followed by a
         * fixed suffix.
         */
        fun getImageDetailModelList():ArrayList<ImageDetailModel> = ArrayList<ImageDetailModel>().apply {
            data.forEach{
                add(ImageDetailModel(
                    it.filePath,
                    it.rwrdTypNm + " 인증",
                    it.certDt,
                    it.attachSeq
                ))
            }
        }


        override fun getItemCount() = data.size
    }

    inner class FeedViewHolder(v: View) : BaseViewHolder(v) {
        private val imgFeedThumb: ImageView = v.findViewById(R.id.img_feed_thumb)
        private val imgType: ImageView = v.findViewById(R.id.img_type)

        override fun setData(any: Any?, position: Int) {
            // Only CertInfo items can be bound here; any other value makes the cast throw
            // ClassCastException.
            any as ChallengeMyStatusModel.RS.CertInfo

            imgFeedThumb.scaleType = ImageView.ScaleType.CENTER_CROP
            // Glide downsamples the bitmap only as far as it still covers the view, which matches
            // the CENTER_CROP scale type set above.
            Glide.with(imgFeedThumb.context)
                .asBitmap()
                .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                .load(any.filePath)
                .into(imgFeedThumb)

            imgFeedThumb.setOnClickListener {
                mAdapter?.let {
                    ChallengeActivity.showImageDetailActivity(imgFeedThumb.context, it.getImageDetailModelList(), position )
                }
            }

            // The icon is picked by exact match on rwrdTypNm: "운동" gives the exercise image, "식사"
            // the meal image, and any other value, including null, the step image.
            imgType.setImageResource(when (any.rwrdTypNm) {
                "운동" -> R.drawable.image_challenge_cert_exercise
                "식사" -> R.drawable.image_challenge_cert_meal
                else -> R.drawable.image_challenge_cert_step
            })
        }
    }
}
