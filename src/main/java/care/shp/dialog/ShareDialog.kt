/*
 * Shows a bottom-anchored share sheet that sends each tap on Facebook, KakaoTalk or Instagram to
 * SnsShareUtil, sharing url when it is set and an image otherwise. shareListener runs only when
 * that share call returns true. dismissListener runs on a cancel or a tap on the transparent area,
 * and is otherwise handed to SnsShareUtil.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import care.shp.R
import care.shp.common.utils.shp.SnsShareUtil

class ShareDialog(context: Context, private val snsShareUtil : SnsShareUtil, private val shareListener : (() -> Unit)?, private val dismissListener : (() -> Unit)?) : Dialog(context, R.style.DialogSlideAnim), View.OnClickListener, DialogInterface.OnCancelListener{

    /**
     * Null selects the image-sharing branch of every button; it can also be set after
     * construction, as long as that happens before the tap.
     */
    var url : String? = null

    constructor(context: Context, url : String, snsShareUtil : SnsShareUtil, shareListener : (() -> Unit)?, dismissListener : (() -> Unit)?) : this(context, snsShareUtil, shareListener, dismissListener) {
        this.url = url
    }

    /**
     * The ?. calls skip any id missing from the layout rather than throwing; this runs after
     * setContentView in onCreate.
     */
    private fun bindClickListeners() {
        findViewById<View>(R.id.ll_transparent)?.setOnClickListener(this)
        findViewById<View>(R.id.text_facebook)?.setOnClickListener(this)
        findViewById<View>(R.id.text_kakao_talk)?.setOnClickListener(this)
        findViewById<View>(R.id.text_instagram)?.setOnClickListener(this)
    }

    /**
     * Runs for a back press and an outside touch, but not for the explicit dismiss() calls in
     * onClick, so those paths invoke or pass on dismissListener themselves.
     */
    override fun onCancel(dialog: DialogInterface?) {
        dismissListener?.invoke()
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.ll_transparent -> {
                dismissListener?.invoke()
                dismiss()
            }

            R.id.text_facebook -> {
                // also returns the non-null url, so the elvis branch runs only when url is null,
                // not when the share call returns false. For example, url = null skips
                // shareUrlToFaceBook and calls shareImageToFaceBook.
                url?.also { shareUrl ->
                    if(snsShareUtil.shareUrlToFaceBook(context, shareUrl, dismissListener)) {
                        shareListener?.invoke()
                    }
                } ?: run {
                    if(snsShareUtil.shareImageToFaceBook(context, dismissListener)) {
                        shareListener?.invoke()
                    }
                }
                // Closes the sheet whether or not the share succeeded; dismiss() does not trigger
                // onCancel.
                dismiss()
            }

            R.id.text_kakao_talk -> {
                url?.also { shareUrl ->
                    if(snsShareUtil.shareUrlToKakao(context, shareUrl, dismissListener)) {
                        shareListener?.invoke()
                    }
                } ?: run {
                    if(snsShareUtil.shareImageToKakao(context, dismissListener)) {
                        shareListener?.invoke()
                    }
                }
                dismiss()
            }

            R.id.text_instagram -> {
                url?.also { shareUrl ->
                    if(snsShareUtil.shareUrlToInstagram(context, shareUrl, dismissListener)) {
                        shareListener?.invoke()
                    }
                } ?: run {
                    if(snsShareUtil.shareImageToInstagram(context, dismissListener)) {
                        shareListener?.invoke()
                    }
                }
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        // Must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = 0.4f
        // A fresh LayoutParams replaces the window's attributes, putting the sheet at the bottom
        // with a 40% dim behind it.
        window?.setAttributes(layoutParams)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        setContentView(R.layout.widget_share_dialog_layout)
        setOnCancelListener(this)
        bindClickListeners()
    }
}
