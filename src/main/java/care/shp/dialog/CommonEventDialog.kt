/*
 * Shows an event dialog whose image comes from the first URL in the event data, and reports the
 * user's choice to an INoticeEventDialogListener. onCreate sets up the window, then bindViews
 * finds the views and wires the handlers before loadImage starts the download, because the
 * download callback writes into the image view that bindViews found. Tapping the image or the
 * check area reports that choice and dismisses. Closing, pressing back or any other cancel ends in
 * onBtnRight through the cancel listener.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import care.shp.R
import care.shp.common.task.UrlDownloadManager
import care.shp.interfaces.INoticeEventDialogListener
import care.shp.interfaces.IUrlDownloadCallback
import care.shp.library.util.ImageUtil
import care.shp.model.server.HomeInfoModel

class CommonEventDialog constructor(context: Context, eventData: HomeInfoModel.RS.Events, eventCallbackListener: INoticeEventDialogListener) : Dialog(context), View.OnClickListener {

    /**
     * Stays null until bindViews runs; the download callback uses a safe call on it.
     */
    private var imageView: ImageView? = null
    private val eventData: HomeInfoModel.RS.Events = eventData
    private val eventListener: INoticeEventDialogListener = eventCallbackListener

    private fun loadImage() {
        // A null or empty URL list skips the download, and the layout's own image content stays in
        // place.
        eventData.imgUrlList?.let {
            if (it.isNotEmpty()) {
                UrlDownloadManager(
                    context,
                    true,
                    it[0],
                    true,
                    object : IUrlDownloadCallback {
                        override fun onSuccess(result: Any, position: Int) {
                            val bitmap = result as Bitmap
                            // A bitmap rejected by ImageUtil.checkBitmapSize is dropped, leaving
                            // the view unchanged.
                            if (ImageUtil.checkBitmapSize(bitmap)) {
                                imageView?.setImageBitmap(bitmap)
                            }
                        }

                        // A failed download is ignored; the dialog stays usable without the image.
                        override fun onFail(errCode: String, errMsg: String) {
                        }
                    }).executeOnExecutor()
            }
        }
    }

    private fun bindViews() {
        val llEventCheck: LinearLayout = findViewById(R.id.ll_event_check)
        val llEventClose: LinearLayout = findViewById(R.id.ll_btn_close)
        imageView = findViewById(R.id.iv_event_image)
        imageView?.setOnClickListener(this)

        // Every cancel path, including the close area and the back key, reports onBtnRight here.
        setOnCancelListener { di ->
            notifyRightButton(this, di)
        }

        llEventCheck.setOnClickListener(this)
        llEventClose.setOnClickListener(this)
    }

    override fun onBackPressed() {
        cancel()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_event_image -> {
                eventListener.onImageClick()
                // Dismiss, not cancel, so onBtnRight is not also reported.
                dismiss()
            }
            R.id.ll_event_check -> {
                eventListener.onBtnLeft()
                dismiss()
            }
            R.id.ll_btn_close -> {
                // Routes the close area through cancel, so it reports the same way as the back
                // key.
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dialog window setting
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val params = WindowManager.LayoutParams()
        params.gravity = Gravity.CENTER
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.4f
        if (window != null) {
            window!!.attributes = params
        }
        setContentView(R.layout.widget_event_dialog_layout)
        // Touches outside never cancel, but the back key does.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        bindViews()
        loadImage()
    }

    companion object {
        /**
         * Lets the cancel listener reach the private listener field.
         */
        fun notifyRightButton(dialog: CommonEventDialog, di: DialogInterface?) {
            dialog.eventListener.onBtnRight()
        }
    }
}
