/*
 * Builds a titled message dialog with one or two buttons, and swaps a message that equals a known
 * permission name for an explanatory text. The init block fixes the button texts, decides which
 * buttons may appear and decides whether back may cancel. onCreate then sets up the window, and
 * setupContent binds the texts and handlers. Each button calls the listener and then dismisses,
 * and any cancel is replayed as a left-button click. show() displays the dialog only while both
 * the app and its owner activity are in the foreground; otherwise it passes the dialog to the
 * application's putStandbyDialog.
 */
package care.shp.dialog

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.SHPApplication
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.ui.base.BaseDialog
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil

/**
 * When isNegative is not null, only one button text is kept: true keeps the left text and drops
 * the right, false keeps the right and drops the left.
 */
class CommonDialog constructor(
    context: Context,
    title: String? = "",
    strLeftBtn: String?,
    strRightBtn: String?,
    message: String?,
    isNegative: Boolean?,
    iDialog: IDialogButtonListener?
) : BaseDialog(context, android.R.style.Theme_Material_Dialog) {

    /**
     * Read only in onCreate, so setTitle must be called before the first show; an empty value
     * falls back to the common_dialog_title string.
     */
    private var title: String? = null
    var leftButtonText: String? = null
        private set
    var rightButtonText: String? = null
        private set
    var message: String? = null
        private set

    /**
     * May be null; the buttons still dismiss the dialog without it.
     */
    private val listener: IDialogButtonListener?
    private val dynamicButtons: Boolean
    /**
     * When true, back-key cancelling is blocked. Init leaves it true only for an isNegative dialog
     * whose message is a recognised permission name; after construction only setCancelable(false)
     * changes it, and only to true.
     */
    private var preventCancel = false

    /**
     * This field is read only in onCreate.
     */
    var cancelOnTouchOutside = false

    private fun setupContent(title: String) {
        // title
        val tvTitle = findViewById<TextView>(R.id.tv_dialog_title)
        tvTitle.visibility = View.VISIBLE
        tvTitle.text = title
        // message
        val tvMessage = findViewById<TextView>(R.id.tv_dialog_message)
        tvMessage.visibility = View.VISIBLE
        tvMessage.text = message

        // button
        val btnLeft = findViewById<Button>(R.id.btn_left)
        val btnRight = findViewById<Button>(R.id.btn_right)

        // In dynamic mode at most one text survives init, so at most one button is made visible:
        // the left if its text is non-blank, otherwise the right. Example: strLeftBtn = null and
        // strRightBtn = "OK" shows only the right button.
        if (dynamicButtons) {
            if (!leftButtonText.isNullOrBlank()) {
                btnLeft.visibility = View.VISIBLE
                val params: LinearLayout.LayoutParams =
                    btnLeft.layoutParams as LinearLayout.LayoutParams
                // Zeroes the left button's end margin because it is shown alone.
                params.setMarginEnd(0)
                btnLeft.layoutParams = params
            } else if (!rightButtonText.isNullOrBlank()) {
                btnRight.visibility = View.VISIBLE
            } else {
                // With no usable text on either side, the left text falls back to
                // common_dialog_btn_msg01; this branch changes no visibility.
                leftButtonText = context.getString(R.string.common_dialog_btn_msg01)
            }
        } else {
            // Reached only when both texts were non-null and isNegative was null.
            btnLeft.visibility = View.VISIBLE
            btnRight.visibility = View.VISIBLE
        }

        btnLeft.text = leftButtonText
        btnLeft.setOnClickListener(this)
        btnRight.text = rightButtonText
        btnRight.setOnClickListener(this)
        // A cancel replays a left-button click, so the listener's onLeftClick runs and the dialog
        // dismisses through onClick.
        setOnCancelListener { di -> clickButton(btnLeft, di) }
        setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the key. Back is consumed only while preventCancel is
                // set, so otherwise it reaches onBackPressed. Every other key is always consumed.
                return if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
                    preventCancel
                } else {
                    true
                }
            }
        })
    }

    override fun onBackPressed() {
        if (!preventCancel) {
            cancel()
        }
    }

    override fun onClick(v: View) {
        // A replayed click from a cancel also passes through this check.
        if (isPreventClick()) {
            return
        }
        when (v.id) {
            R.id.btn_left -> {
                if (listener != null) {
                    listener.onLeftClick()
                }
                // Dismiss rather than cancel, so the cancel listener does not replay a second left
                // click.
                dismiss()
            }
            R.id.btn_right -> {
                if (listener != null) {
                    listener.onRightClick()
                }
                dismiss()
            }
        }
    }

    init {
        this.title = title
        leftButtonText = strLeftBtn
        rightButtonText = strRightBtn
        this.message = message
        listener = iDialog
        // Example: ("OK", null, msg, isNegative = null) gives dynamicButtons = true and, before
        // the message check, preventCancel = false.
        dynamicButtons = isNegative != null || strLeftBtn == null || strRightBtn == null
        preventCancel = isNegative != null
        if (context is Activity) {
            setOwnerActivity(context)
        }

        if (isNegative != null) {
            if (isNegative) {
                rightButtonText = null
            } else {
                leftButtonText = null
            }
        }

        // A message equal to a permission constant's name is replaced by its matching explanatory
        // resource. preventCancel keeps the value derived from isNegative only in these branches.
        when (this.message) {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION -> {
                this.message = StringUtil.replaceBlankToText(
                    context.resources.getString(R.string.common_dialog_permission_msg01_2)
                )
            }
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            -> {
                this.message = StringUtil.replaceBlankToText(
                    context.resources.getString(R.string.common_dialog_permission_msg01)
                )
            }
            Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            -> {
                this.message = StringUtil.replaceBlankToText(
                    context.resources.getString(R.string.common_dialog_permission_msg02)
                )
            }
            Manifest.permission.GET_ACCOUNTS,
            -> {
                this.message = StringUtil.replaceBlankToText(
                    context.resources.getString(R.string.common_dialog_permission_msg03)
                )
            }
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.READ_SMS,
            -> {
                this.message = StringUtil.replaceBlankToText(
                    context.resources.getString(R.string.common_dialog_permission_msg05)
                )
            }
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS,
            -> {
                this.message = StringUtil.replaceBlankToText(
                    context.resources.getString(R.string.common_dialog_permission_msg04)
                )
            }
            Manifest.permission.CAMERA,
            -> {
                this.message = StringUtil.replaceBlankToText(
                    context.resources.getString(R.string.common_dialog_permission_msg07)
                )
            }
            Manifest.permission.RECORD_AUDIO,
            -> {
                this.message = StringUtil.replaceBlankToText(
                    context.resources.getString(R.string.common_dialog_permission_msg06)
                )
            }
            Manifest.permission.ACTIVITY_RECOGNITION,
            -> {
                this.message = StringUtil.replaceBlankToText(
                    context.resources.getString(R.string.common_dialog_permission_msg08)
                )
            }
            else -> {
                // Any other message, null included, goes through replaceBlankToText, and
                // cancelling stays allowed whatever isNegative was.
                this.message = StringUtil.replaceBlankToText(this.message)
                preventCancel = false
            }
        }
    }

    /**
     * With no texts, dynamic mode applies and setupContent later gives the left button the default
     * text.
     */
    constructor(context: Context) : this(
        context = context,
        strLeftBtn = null,
        strRightBtn = null,
        message = null,
        iDialog = null,
        isNegative = null
    )

    /**
     * Single left button; the null right text makes the layout dynamic.
     */
    constructor(
        context: Context,
        strBtn: String?,
        message: String?,
        iDialog: IDialogButtonListener?
    ) : this(
        context = context,
        title = "",
        strLeftBtn = strBtn,
        strRightBtn = null,
        message = message,
        iDialog = iDialog,
        isNegative = null
    )

    /**
     * The same text goes to both sides, and isNegative then removes one of them, so at most one
     * button can show.
     */
    constructor(
        context: Context,
        strBtn: String?,
        message: String?,
        isNegative: Boolean,
        iDialog: IDialogButtonListener?
    ) : this(
        context = context,
        title = "",
        strLeftBtn = strBtn,
        strRightBtn = strBtn,
        message = message,
        iDialog = iDialog,
        isNegative = isNegative
    )

    /**
     * Two non-null texts make both buttons visible.
     */
    constructor(
        context: Context,
        strLeftBtn: String?,
        strRightBtn: String?,
        message: String?,
        iDialog: IDialogButtonListener?
    ) : this(
        context = context,
        title = "",
        strLeftBtn = strLeftBtn,
        strRightBtn = strRightBtn,
        message = message,
        iDialog = iDialog,
        isNegative = null
    )

    constructor(
        context: Context,
        title: String = "",
        strLeftBtn: String?,
        strRightBtn: String?,
        message: String?,
        iDialog: IDialogButtonListener?
    ) : this(
        context = context,
        title = title,
        strLeftBtn = strLeftBtn,
        strRightBtn = strRightBtn,
        message = message,
        iDialog = iDialog,
        isNegative = null
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // cancelOnTouchOutside is read here, so it must be set before the first show.
        setCanceledOnTouchOutside(cancelOnTouchOutside)
        // dialog window setting
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A fresh LayoutParams replaces the window attributes, which centres the dialog and dims
        // what lies behind it by 0.4.
        val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
        params.gravity = Gravity.CENTER
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.4f
        if (window != null) {
            window?.attributes = params
        }
        setContentView(R.layout.widget_common_alertdialog_layout)
        // A title that StringUtil.isNotEmpty rejects is replaced by the default title resource.
        if (StringUtil.isNotEmpty(title)) {
            setupContent(title!!)
        } else {
            val title = context.getString(R.string.common_dialog_title)
            setupContent(title)
        }
    }

    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        // Once blocked, cancelling stays blocked: setCancelable(true) after setCancelable(false)
        // leaves preventCancel true.
        preventCancel = preventCancel || !flag
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    override fun show() {
        val application = SHPApplication.getInstance()
        // ownerActivity is set in init only when the context was an Activity.
        val visible = application.isForegroundState && AppUtil.isForegroundActivity(ownerActivity)
        if (visible) {
            super.show()
        } else {
            // The dialog is not shown here; it is handed to the application instead.
            application.putStandbyDialog(this)
        }
    }

    companion object {
        /**
         * Turns a cancel into the left button's normal click path, including its listener call and
         * dismiss.
         */
        fun clickButton(btnLeft: Button, di: DialogInterface?) {
            btnLeft.performClick()
        }
    }
}
