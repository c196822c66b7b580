/*
 * Draws a ranking avatar either as a circle-cropped image loaded through Glide or as a one-letter
 * badge on a coloured oval. The badge text size is read in dp from the first RankProfileImageView
 * styleable attribute, defaulting to 15. setRankImageView chooses the mode: no entry shows the
 * empty-rank image, solo mode loads the profile image URL, and team mode shows the first character
 * of the name with a colour picked from the rank. Stroke colour and width are applied as a
 * background tint and padding on the inflated root, so wider padding exposes more of the tinted
 * background.
 */
package care.shp.services.challenge.customview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import care.shp.R
import care.shp.SHPApplication
import care.shp.library.util.DisplayUtil
import care.shp.services.challenge.model.data.ChallengeRankInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class RankProfileImageView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {

    companion object {
        /**
         * Eleven colours: indices 0 to 9 cycle with the rank, and index 10 is kept for rank 0.
         */
        private val backgroundColorArrayList = arrayListOf(
            R.color.color_e55640,
            R.color.color_511e00,
            R.color.color_ffad42,
            R.color.color_4657ce,
            R.color.color_ea68d6,
            R.color.color_9747ff,
            R.color.color_127786,
            R.color.color_084a2f,
            R.color.color_579c3e,
            R.color.color_63c2d0,
            R.color.color_808080
        )
    }

    private val imageView: ImageView
    private val textImageView: TextView
    private val layout: View

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attributeSet, R.styleable.RankProfileImageView, 0, 0
        )

        val textSize = typedArray.getFloat(0, 15f)
        typedArray.recycle()

        layout = LayoutInflater.from(context)
            .inflate(R.layout.view_challenge_rank_profile_image, this, false)
        imageView = layout.findViewById(R.id.img_profile)
        textImageView = layout.findViewById(R.id.tv_profile)
        textImageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        addView(layout)
    }

    private fun getBackground(rank: Int): Drawable {
        // Ranks 1 to 10 map to indices 0 to 9 and repeat every ten, so rank 13 gives floorMod(12,
        // 10) = 2. floorMod also keeps negative ranks in range, so -1 gives 8.
        val index = if(rank == 0) 10 else Math.floorMod(rank - 1, 10)
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.OVAL
        shape.setColor(
            SHPApplication.context.getColor(backgroundColorArrayList[index])
        )
        return shape
    }

    /**
     * Typed as Comparable so both a drawable resource Int and a URL String can be passed, as
     * setRankImageView does; the placeholder shows until Glide finishes loading.
     */
    fun setImage(uri: Comparable<*>?) {
        Glide.with(context)
            .load(uri)
            .apply(RequestOptions().circleCrop())
            .placeholder(R.drawable.image_basic_profile)
            .into(imageView)
    }

    fun setImageTint(@ColorRes res: Int) {
        imageView.imageTintList = ColorStateList.valueOf(context.getColor(res))
    }

    fun setRankImageView(rankInfo: ChallengeRankInfo?, isSolo: Boolean) {
        if (rankInfo == null || isSolo) {
            setImage(if (rankInfo == null) R.drawable.image_challenge_rank_empty else rankInfo.prflImgUrl)
        } else {
            // A missing rank falls back to 0, which selects the reserved last colour.
            val rank = rankInfo?.usrRnk ?: 0
            // Only the first character of the nickname is shown; a null nickname leaves the badge
            // text null.
            val name = rankInfo?.usrNcknm?.substring(0, 1)
            setText(rank, name)
        }
    }

    fun setStrokeColor(@ColorRes res: Int) {
        layout.backgroundTintList = ColorStateList.valueOf(context.getColor(res))
    }

    /**
     * The width is applied as equal padding on all four sides of the root layout, converted from
     * dp to pixels.
     */
    fun setStrokeWidth(dp: Float) {
        val width = DisplayUtil.convertDpToPixel(dp)
        layout.setPadding(
            width,
            width,
            width,
            width
        )
    }

    fun setText(rank: Int, text: String?) {
        textImageView.text = text
        textImageView.background = getBackground(rank)
    }
}
