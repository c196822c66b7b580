/*
 * Lays out one chat bubble on the coach or user side of a row. styleMessage sets the avatar
 * container's start margin and the text's maximum width, background and activated state for that
 * side, then calls applyGravity. applyGravity rewrites the layout rules of the container's
 * children and the container's own position in its parent. START or LEFT means the coach side, and
 * any other gravity value means the user side. Each call removes the opposite rules as well as
 * adding new ones, so a recycled view can switch sides without keeping rules from an earlier bind.
 */
package care.shp.services.coaching.list.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.library.util.DisplayUtil

abstract class BaseCoachingViewHolder constructor(val rootView: View) :
    RecyclerView.ViewHolder(rootView) {

    companion object {
        /**
         * Computed once, on first use of the class, and shared by every holder.
         */
        private val maxWidthCoachMessage = DisplayUtil.convertDpToPixel(210f)
        private val maxWidthUserMessage = DisplayUtil.convertDpToPixel(265f)
        private val avatarMarginStart = DisplayUtil.convertDpToPixel(44f)
    }

    /**
     * Only direct children with RelativeLayout params change. A TextView is placed after the image
     * container for START and before it otherwise. A nested RelativeLayout is pinned to the
     * parent's start or end. Other children are left as they are.
     */
    private fun applyGravity(view: ViewGroup, gravity: Int) {
        for (item in view.children) {
            val params = item.layoutParams
            if (params is RelativeLayout.LayoutParams) {
                if (gravity == Gravity.START || gravity == Gravity.LEFT) {
                    if (item is TextView) {
                        params.removeRule(RelativeLayout.START_OF)
                        params.addRule(RelativeLayout.END_OF, R.id.rl_image_container)
                    } else if (item is RelativeLayout) {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                        params.addRule(RelativeLayout.ALIGN_PARENT_START)
                    }
                } else {
                    if (item is TextView) {
                        params.removeRule(RelativeLayout.END_OF)
                        params.addRule(RelativeLayout.START_OF, R.id.rl_image_container)
                    } else if (item is RelativeLayout) {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_START)
                        params.addRule(RelativeLayout.ALIGN_PARENT_END)
                    }
                }
            }
        }

        // Placement depends on the parent's layout type. In a FrameLayout the gravity is copied as
        // is. In a ConstraintLayout the coach side aligns its start with chat_name and the user
        // side aligns its end with the parent's id, each clearing the opposite constraint.
        val params = view.layoutParams
        if (params is FrameLayout.LayoutParams) {
            params.gravity = gravity
        } else if (params is ConstraintLayout.LayoutParams) {
            if (gravity == Gravity.START || gravity == Gravity.LEFT) {
                params.startToStart = R.id.chat_name
                params.endToEnd = ConstraintLayout.LayoutParams.UNSET
            } else {
                params.startToStart = ConstraintLayout.LayoutParams.UNSET
                params.endToEnd = (view.parent as View).id
            }
        }
    }

    /**
     * On the coach side, a first message gets no avatar margin and later ones are indented by 44dp
     * to line up past the avatar. The user side always resets the margin to 0. The lookups
     * tolerate missing ids, in which case only the repositioning happens.
     */
    fun styleMessage(view: ViewGroup, gravity: Int, isFirstMessage: Boolean) {
        if (gravity == Gravity.START || gravity == Gravity.LEFT) {
            (view.findViewById<ViewGroup>(R.id.rl_image_container)?.layoutParams as RelativeLayout.LayoutParams?)?.apply {
                marginStart =
                    if (isFirstMessage) 0 else avatarMarginStart
            }
            view.findViewById<TextView>(R.id.chat_text)?.apply {
                maxWidth = maxWidthCoachMessage
                setBackgroundResource(R.drawable.background_coaching_coach_message)
                isActivated = isFirstMessage
            }
        } else {
            (view.findViewById<ViewGroup>(R.id.rl_image_container)?.layoutParams as RelativeLayout.LayoutParams?)?.apply {
                marginStart = 0
            }
            view.findViewById<TextView>(R.id.chat_text)?.apply {
                maxWidth = maxWidthUserMessage
                setBackgroundResource(R.drawable.background_coaching_user_message)
                isActivated = isFirstMessage
            }
        }
        // Runs after the styling on every call, so the side-specific rules always match the
        // gravity just applied.
        applyGravity(view, gravity)
    }
}
