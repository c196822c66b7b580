/*
 * Shows a survey or notice popup built from one HomeInfoModel.RS.Surveys item and forwards button,
 * cancel and image taps to an INoticeEventDialogListener. All setup runs in the constructor:
 * window attributes, layout, view lookup in initViews, then filling in bindData, so initViews has
 * to run first. Images are listed by calling CustomImageAdapter.getView once per entry and adding
 * each result to a scroll container, with every bitmap downloaded asynchronously and shrunk to
 * screen width. isNotice switches the button labels and makes an image tap also close the dialog.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import care.shp.R
import care.shp.common.utils.CommonUtil
import care.shp.interfaces.INoticeEventDialogListener
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.ImageUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.HomeInfoModel

import kotlin.math.roundToInt

class CommonSurveyDialog(
    context: Context,
    private val data: HomeInfoModel.RS.Surveys,
    private val isNotice: Boolean,
    private val noticeCallbackListener: INoticeEventDialogListener
) : Dialog(context), View.OnClickListener {
    /**
     * Nullable because they are only found in initViews; bindData writes to them through safe
     * calls.
     */
    private var titleView: TextView? = null
    private var workplaceView: TextView? = null
    private var dateView: TextView? = null
    private var contentView: TextView? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val params = WindowManager.LayoutParams()
        params.gravity = Gravity.CENTER
        // Dims the screen behind the popup at 40 percent.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.4f

        val window = window
        window?.attributes = params

        setContentView(R.layout.widget_notices_dialog_layout)

        initViews()
        bindData()

        setCanceledOnTouchOutside(false)
        setCancelable(true)
    }

    fun bindData() {
        titleView?.text = data.title
        workplaceView?.text = data.wrkplcNm
        // Both dates arrive as yyyyMMdd and are shown as one range in yyyy.MM.dd~yyyy.MM.dd form.
        dateView?.text =
            java.lang.String.format("%s~%s",
                DateUtil.format(data.beginDate, "yyyyMMdd", "yyyy.MM.dd"),
                DateUtil.format(data.endDate, "yyyyMMdd", "yyyy.MM.dd"))

        // The content view is made visible only for non-blank trimmed text; otherwise it keeps the
        // visibility set in the layout.
        val content = data.content?.trim()
        if (content != null && content.length > 0) {
            contentView?.visibility = View.VISIBLE
            contentView?.text = StringUtil.replaceBlankToText(content)
        }

        val imageList = data.imageList
        // The adapter serves only as a view factory: each row is built with no convertView and
        // added straight into ll_scroll, so rows are never recycled.
        if (imageList != null) {
            val adapter = CustomImageAdapter(imageList)
            val linearLayout = findViewById<ViewGroup>(R.id.ll_scroll)
            for (i in 0 until imageList.size) {
                linearLayout.addView(adapter.getView(i, null, null))
            }

            // One listener sits on the whole container rather than on each image, so a tap
            // anywhere in it reports onImageClick.
            linearLayout.setOnClickListener {
                noticeCallbackListener.onImageClick()
                if (isNotice) {
                    dismiss()
                }
            }
        }
    }

    fun initViews() {
        titleView = findViewById(R.id.tv_title)
        workplaceView = findViewById(R.id.tv_workplace)
        dateView = findViewById(R.id.text_date)
        contentView = findViewById(R.id.tv_content)

        val btnLeft = findViewById<Button>(R.id.btn_left)
        val btnRight = findViewById<Button>(R.id.btn_right)

        // Only the labels differ between modes; the left and right buttons still call onBtnLeft
        // and onBtnRight.
        if (isNotice) {
            btnLeft.text = context.getString(R.string.common_dialog_not_again_show)
            btnRight.text = context.getString(R.string.common_dialog_close)
        } else {
            btnLeft.text = context.getString(R.string.common_dialog_btn_msg05)
            btnRight.text = context.getString(R.string.common_dialog_btn_msg08)
        }

        btnLeft.setOnClickListener(this)
        btnRight.setOnClickListener(this)

        // A back-press cancel is reported as onBtnRight, so the caller treats it like the right
        // button.
        setOnCancelListener {
            noticeCallbackListener.onBtnRight()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_left -> {
                noticeCallbackListener.onBtnLeft()
                dismiss()
            }

            R.id.btn_right -> {
                noticeCallbackListener.onBtnRight()
                dismiss()
            }

        }
    }

    /**
     * Turns each string in bitmapList into an image row and hands that string to
     * CommonUtil.downloadImage.
     */
    inner class CustomImageAdapter(private val bitmapList: List<String>) : BaseAdapter() {

        override fun getCount(): Int {
            return if (bitmapList.isEmpty()) {
                1
            } else {
                bitmapList.size
            }
        }

        override fun getItem(position: Int): String {
            return bitmapList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            val holder: CustomImageViewHolder

            val noticeImage = getItem(position)

            if (view == null) {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.view_image_adapter_item, parent, false)

                // The holder is stored as the view's tag, so a passed-in convertView can skip
                // findViewById.
                holder = CustomImageViewHolder(view!!)
                view.tag = holder
            } else {
                holder = view.tag as CustomImageViewHolder
            }

            // The callback can run after getView has returned and writes into the holder captured
            // here. Example: a 2160x1440 image on a 1080-pixel-wide screen gives scale 2.0 and
            // becomes 1080x720, while images no wider than the screen keep their size.
            CommonUtil.downloadImage(context, noticeImage, position) { image ->
                if (image != null) {
                    var bitmap = image
                    var scale = bitmap.width.toDouble() / DisplayUtil.getScreenWidth()

                    // Shrink images wider than the screen
                    if (scale > 1) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width / scale).roundToInt(),
                            (bitmap.height / scale).roundToInt(), true)
                    }

                    // A bitmap that fails ImageUtil.checkBitmapSize is never set, so its row stays
                    // empty.
                    if (ImageUtil.checkBitmapSize(bitmap)) {
                        holder.ivImage.setImageBitmap(bitmap)
                    }
                }
            }
            return view
        }

        /**
         * Holds the row's image view and is built once per inflated row.
         */
        inner class CustomImageViewHolder {
            var ivImage:ImageView

            constructor(view: View) {
                ivImage = view.findViewById(R.id.iv_notice_image)
            }
        }
    }
}
