/*
 * Downloads a firmware image from mUrl and pushes it to the band through SHPBandManager while a
 * modal dialog shows progress. onCreate sets up the window and views, then starts the download. On
 * success the bytes go to the band either directly or through a file written under the app's files
 * directory, chosen by the stored band version. The shared bandCallback turns band replies into
 * progress, completion or failure, each reported to IFirmwareUpdateListener. The cancel button,
 * the back key and cancel events all go through one confirmation dialog.
 */
package care.shp.services.dashboard.menu.customview

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import care.shp.R
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.task.UrlDownloadManager
import care.shp.common.utils.DeLog
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.interfaces.IUrlDownloadCallback

import com.alronor.wearable.band.sdk.core.interfaces.OnCompleteListener

import java.io.File
import java.io.FileOutputStream

class FirmwareUpdateDialog(
    context: Context,
    private val mUrl: String,
    private val mBandManager: SHPBandManager,
    private val mListener: IFirmwareUpdateListener
) : Dialog(context) {
    /**
     * Set true in onCreate and cleared in dismiss, so progress replies that arrive after the
     * dialog closes never reach the views.
     */
    private var updating = true
    private lateinit var mProgress: ProgressBar
    private lateinit var mTvProgress: TextView

    private fun initViews() {
        setContentView(R.layout.widget_firmware_update_dialog_layout)
        mProgress = findViewById(R.id.progress_update)
        mTvProgress = findViewById(R.id.tv_update)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { showCancelConfirm() }
    }

    override fun onBackPressed() {
        showCancelConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView in initViews, because Android rejects window features
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.let {
            // Replaces the whole attributes object, so only centred gravity and a 0.4 dim behind
            // the dialog apply.
            it.attributes = WindowManager.LayoutParams().apply {
                gravity = Gravity.CENTER
                flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                dimAmount = 0.4f
            }
        }
        setCanceledOnTouchOutside(false)
        // Any cancel of the dialog opens the confirmation instead of closing it outright.
        setOnCancelListener { showCancelConfirm() }
        updating = true
        initViews()
        // Starts only after initViews, so band progress can never reach an unbound mProgress.
        downloadFile()
    }

    private fun downloadFile() {
        UrlDownloadManager(context, false, mUrl, false, object : IUrlDownloadCallback {
            override fun onFail(code: String, msg: String) {
                // Only the fail dialog's left button reports onFail and closes this dialog.
                DialogUtil.showFailDialog(context, code, object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        super.onLeftClick()
                        mListener.onFail()
                        dismiss()
                    }
                })
            }

            override fun onSuccess(result: Any, position: Int) {
                // The downloader result is cast straight to ByteArray; any other type throws
                // ClassCastException here.
                val bytes = result as ByteArray
                // This band model takes the firmware as a file path
                if ("C03103" == PreferencesUtil.getBandVersion(context)) {
                    start(writeToFile(bytes))
                } else {
                    start(bytes)
                }
            }
        }).executeOnExecutor()
    }

    // 0: success, 1 and 2: failure, 16: progress
    private val bandCallback = OnCompleteListener { result, reply ->
        when (result) {
            0 -> {
                DeLog.band(">>> [Response] >>> [setBandFirmwareUpdate] [Success]")
                mListener.onComplete()
                dismiss()
            }
            16 -> {
                if (reply != null && updating) {
                    // An IntArray is read as [done, total], so [30, 120] gives 0.25 × 100 = 25. An
                    // Int is used as it is, and any other type gives 0.
                    val progress = when (reply) {
                        is IntArray -> ((reply[0].toFloat() / reply[1].toFloat()) * 100f).toInt()
                        is Int -> reply
                        else -> 0
                    }
                    DeLog.band(">>> [Response] >>> [setBandFirmwareUpdate progress] = $progress")
                    postProgress(progress)
                }
            }
            // Reports onFail without dismissing, so the dialog stays open.
            1, 2 -> {
                DeLog.band(">>> [Response] >>> [setBandFirmwareUpdate] [Fail]")
                mListener.onFail()
            }
        }
    }

    /**
     * Writes the bytes to a new timestamped .bin file and returns its absolute path. It returns
     * null on null input or on any write error, which is printed to stdout, and start(String?)
     * turns that null into onFail.
     */
    fun writeToFile(data: ByteArray?): String? {
        var path: String? = null
        try {
            data?.let {
                val file = File(context.filesDir, "firmware_t_${System.currentTimeMillis()}.bin")
                FileOutputStream(file).use { out -> out.write(it) }
                path = file.absolutePath
            }
        } catch (tr: Throwable) {
            tr.printStackTrace(System.out)
        }
        return path
    }

    private fun start(path: String?) {
        if (path == null) mListener.onFail() else mBandManager.setBandFirmwareUpdate(path, bandCallback)
    }

    private fun start(data: ByteArray) {
        mBandManager.setBandFirmwareUpdate(data, bandCallback)
    }

    /**
     * The left button does nothing, so the update continues. The right button disconnects the band
     * client for that one band version, then reports onCancel and closes the dialog.
     */
    private fun showCancelConfirm() {
        CommonDialog(
            context,
            context.getString(R.string.setting_wearable_firmware_cancel_dialog_btnleft),
            context.getString(R.string.common_dialog_btn_msg01),
            context.getString(R.string.setting_wearable_firmware_cancel_dialog_msg),
            object : IDialogButtonListener() {
                override fun onLeftClick() {}

                override fun onRightClick() {
                    if ("C03103" == PreferencesUtil.getBandVersion(context)) {
                        mBandManager.client.bandDisconnect()
                    }
                    mListener.onCancel()
                    dismiss()
                }
            }
        ).apply {
            setTitle(context.getString(R.string.setting_wearable_firmware_cancel_dialog_title))
            show()
        }
    }

    override fun dismiss() {
        // Cleared before super.dismiss so that any progress reply still in flight is dropped.
        updating = false
        super.dismiss()
    }

    private fun postProgress(progress: Int) {
        // post hands the update to the UI thread whatever thread the band reply came on; nothing
        // is posted while the bar is not shown.
        if (mProgress.isShown) {
            mProgress.post {
                mProgress.progress = progress
                mTvProgress.text = "$progress%"
            }
        }
    }

    interface IFirmwareUpdateListener {
        fun onComplete()
        fun onFail()
        fun onCancel()
    }
}
