/*
 * Shows short messages either as Toasts inflated from a custom layout or as Material Snackbars.
 * Overloads that take a resource id resolve the string and delegate to the String versions. The
 * Activity-based snackbar attaches to the window's content view and gets margins, a rounded dark
 * background and a text style. The margins are precomputed pixel values, set once on the object's
 * first use. fadeSnackBar instead hosts a caller-supplied view in a transparent snackbar anchored
 * to the top, below the status bar, and returns it so the caller can keep it.
 */
package care.shp.common.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import care.shp.R
import care.shp.library.util.DisplayUtil
import com.google.android.material.snackbar.Snackbar

/**
 * toast 메시지 표기 관련 유틸
 */
object ToastUtil {
    /**
     * Converted to pixels once, when the object is first accessed; only createStyledSnackBar uses
     * these margins.
     */
    private val horizontalMargin = DisplayUtil.convertDpToPixel(16.5f)
    private val topMargin = DisplayUtil.convertDpToPixel(62f)
    private val bottomMargin = DisplayUtil.convertDpToPixel(72f)

    fun snackBar(context: Context, view: View, msg: Int, duration: Int = Snackbar.LENGTH_SHORT) = snackBar(
        context, view, context.getString(msg), duration
    )

    /**
     * With a null context nothing is shown and the call evaluates to null.
     */
    fun toast(context: Context?, msg: Int, duration: Int = Toast.LENGTH_SHORT) = context?.let { toast(it, it.getString(msg), duration) }

    /**
     * Any duration other than LENGTH_SHORT becomes LENGTH_LONG, so LENGTH_INDEFINITE (-2) or a
     * Toast constant such as 1 both give a long snackbar.
     */
    fun snackBar(context: Context, view: View, msg: String, duration: Int = Snackbar.LENGTH_SHORT) {
        // Snackbar.LENGTH_SHORT(-1), Snackbar.LENGTH_LONG(0)
        val mDuration = if (duration == Snackbar.LENGTH_SHORT) Snackbar.LENGTH_SHORT else Snackbar.LENGTH_LONG
        Snackbar.make(view, msg, mDuration).show()
    }

    /**
     * duration: LENGTH_SHORT(0), LENGTH_LONG(1)
     */
    fun toast(context: Context?, msg: String, duration: Int = Toast.LENGTH_SHORT) = context?.let { createToast(it, msg, duration).show() }

    fun snackBar(context: Context, view: View, msg: String, duration: Int = Snackbar.LENGTH_SHORT, bgColor: Int = 0, textColor: Int = 0) {
        // Snackbar.LENGTH_SHORT(-1), Snackbar.LENGTH_LONG(0)
        val mDuration = if (duration == Snackbar.LENGTH_SHORT) Snackbar.LENGTH_SHORT else Snackbar.LENGTH_LONG
        val snackBar = Snackbar.make(view, msg, mDuration)
        // A color of 0 counts as "not given", so the default background or text color stays; fully
        // transparent (0) cannot be requested here.
        if (bgColor != 0) {
            snackBar.view.setBackgroundColor(bgColor)
        }

        if (textColor != 0) {
            // The id comes from the app's merged R class, which includes the Material library's
            // snackbar_text id.
            val textView = snackBar.view.findViewById<TextView>(care.shp.R.id.snackbar_text)
            textView.setTextColor(textColor)
        }
        snackBar.show()
    }

    fun snackBar(activity: Activity, resId: Int, duration: Int = Snackbar.LENGTH_SHORT, gravity: Int = Gravity.BOTTOM) = snackBar(activity, activity.getString(resId), duration, gravity)

    /**
     * duration: LENGTH_SHORT(-1), LENGTH_LONG(0)
     */
    fun snackBar(activity: Activity, msg: String, duration: Int = Snackbar.LENGTH_SHORT, gravity: Int = Gravity.BOTTOM) = createStyledSnackBar(activity, msg, duration, gravity).show()

    /**
     * Unlike the context-based overloads, duration goes to Snackbar.make unchanged, so
     * LENGTH_INDEFINITE is honored here.
     */
    private fun createStyledSnackBar(activity: Activity, msg: String, duration: Int, gravity: Int): Snackbar {
        val view = activity.window.decorView.findViewById<View>(android.R.id.content)
        val mSnackBar = Snackbar.make(view, msg, duration)

        val snackBarView = mSnackBar.view
        // The cast expects FrameLayout layout params, which holds when the snackbar's parent is a
        // FrameLayout such as the content view; otherwise it throws.
        val params = snackBarView.layoutParams as FrameLayout.LayoutParams
        params.gravity = gravity
        // Top and bottom margins are both set, so the same params suit either gravity the caller
        // passes.
        params.setMargins(horizontalMargin, topMargin, horizontalMargin, bottomMargin)
        snackBarView.layoutParams = params
        mSnackBar.view.setBackgroundResource(R.drawable.background_radius_8)
        // The tint colors the rounded drawable set just above while keeping its corner shape.
        mSnackBar.view.backgroundTintList = ColorStateList.valueOf(activity.getColor(R.color.color_333333))
        mSnackBar.view.findViewById<TextView>(care.shp.R.id.snackbar_text).setTextAppearance(R.style.Renewal_TextView_f4eff4)
        return mSnackBar
    }

    /**
     * duration: LENGTH_SHORT(0), LENGTH_LONG(1)
     */
    fun createToast(context: Context, msg: String, duration: Int = Toast.LENGTH_SHORT): Toast {
        val toast = Toast.makeText(context, msg, duration)

        // Inflated with no parent because the Toast owns the view; the message is also written
        // into the layout's text1 view.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null, false)
        view.findViewById<TextView>(android.R.id.text1).text = msg
        toast.view = view
        // 화면 하단에 가로로 꽉 차게 정렬
        toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.BOTTOM, 0, 0)
        return toast
    }

    /**
     * 상단에 페이드 애니메이션으로 표시되는 스낵바
     *
     * 전달받은 view 를 스낵바 영역에 추가
     *
     * @return 스낵바 객체 (루트 뷰가 없으면 null)
     */
    fun fadeSnackBar(activity: Activity, view: View, msg: String = ""): Snackbar? {
        // Returns null when the activity has no window or decor view yet, so nothing is shown.
        val rootView = activity.window?.decorView?.rootView ?: return null
        // msg defaults to empty because the caller's view, added below, supplies the visible
        // content.
        val snackbar = Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT)

        snackbar.animationMode = Snackbar.ANIMATION_MODE_FADE
        // 상태바와 겹치는 영역 제거
        val snackbarLayout = snackbar.view as FrameLayout
        // Making the container transparent leaves only the added view visible.
        snackbarLayout.setBackgroundColor(Color.TRANSPARENT)
        // Top gravity plus a status-bar-height margin keeps the view from overlapping the status
        // bar.
        val layoutParam = (snackbarLayout.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.TOP
            topMargin = DisplayUtil.getStatusBarHeight()
        }
        snackbarLayout.layoutParams = layoutParam

        snackbarLayout.addView(view)
        snackbar.show()

        // Returned so the caller can dismiss or observe the snackbar.
        return snackbar
    }
}
