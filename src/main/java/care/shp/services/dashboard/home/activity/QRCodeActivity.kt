/*
 * Shows the user's stored card number as a full-width QR code that closes itself after a 30-second
 * countdown. On resume, checkUserNumber loads the number from preferences, and showQrCode either
 * displays the cached qrcode.png or calls requestQrGeneration. That method shows a progress dialog
 * through the handler and encodes the image with ZXing shortly after, on the same looper. Once the
 * image is saved, generateQrCode calls showQrCode again, which now finds the file and starts the
 * timer. Refresh deletes the cached image and repeats this path, and a shake toggle kept in
 * preferences animates its icon.
 */
package care.shp.services.dashboard.home.activity

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.common.utils.shp.ShakeUtil
import care.shp.crash.CrashUtil
import care.shp.dialog.CommonDialog
import care.shp.dialog.ProgressBarDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.ImageUtil
import care.shp.library.util.StringUtil

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.EncodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter

import java.io.ByteArrayOutputStream
import java.io.File

class QRCodeActivity : BaseActivity() {

    /**
     * Error dialog from checkUserNumber; while it is showing, checkUserNumber returns false, so
     * onResume stops before showQrCode.
     */
    var dialog: CommonDialog? = null
    private lateinit var imgQrCode: ImageView
    /**
     * Cached QR image in the external cache dir; its existence decides whether showQrCode displays
     * the image or regenerates it.
     */
    private lateinit var mQRCodeFile: File
    private lateinit var tvCountDown: TextView
    /**
     * Number of follow-up rotations in the current shake animation; onShakeAnimationUpdate stops
     * once it passes 5.
     */
    private var shakeCount: Int = 0
    /**
     * Keeps showQrCode from restarting the timer each time it runs; refresh clears it.
     */
    private var countDownStarted: Boolean = false
    private lateinit var mUserNumber: String

    /**
     * Counts down 30 seconds in one-second ticks and finishes the activity when it ends.
     */
    private val countDownTimer = object : CountDownTimer(30000, 1000) {
        override fun onFinish() {
            finish()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Adds 1 so the first tick reads 30 rather than 29, e.g. 29,950 ms gives 29 + 1 = 30.
            val sec = millisUntilFinished / 1000 + 1
            val spannable = SpannableString.valueOf("${sec}초 후에 자동으로 닫힙니다.")
            val end = spannable.indexOf("초")
            // Colors the text from the start of the string through the first "초", which covers the
            // seconds number and that character.
            spannable.setSpan(ForegroundColorSpan(Color.parseColor("#63c2d0")), 0, end + 1, 33)
            tvCountDown.text = spannable
        }
    }

    // -2 shows the progress dialog while the QR code is generated, -1 dismisses it
    private val handler = object : Handler(Looper.myLooper()!!) {
        // Separate from the activity's own dialog field; it holds the progress dialog so that a
        // later -1 message can dismiss it.
        var dialog: ProgressBarDialog? = null

        override fun handleMessage(msg: Message) {
            if (msg.what == -1) {
                dialog?.let { it.dismiss() }
            } else if (msg.what == -2) {
                dialog = ProgressBarDialog(
                    this@QRCodeActivity, "QR Code 생성중...\n카드번호 - $mUserNumber",
                    1, {
                        finish()
                    }
                )
                dialog?.let { it.show() }
            }
            ProgressBar(this@QRCodeActivity)
        }
    }

    fun checkUserNumber(): Boolean {
        if (dialog != null && dialog!!.isShowing) {
            return false
        }
        // Assigned here, before any other method reads it, including onCreate's card-number label.
        mUserNumber = PreferencesUtil.getUserQrCode(this)
        if (StringUtil.isEmpty(mUserNumber)) {
            // The left button closes the dialog and finishes the activity, so the screen never
            // shows without a card number.
            dialog = DialogUtil.showTitleDialog(
                this,
                getString(R.string.qrcode_user_card_info_not_found),
                object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        dialog?.let { it.dismiss() }
                        finish()
                    }
                }
            )
            return false
        }
        return true
    }

    private fun generateQrCode() {
        // Uses a square bitmap as wide as the screen, with no quiet-zone margin.
        val qrCodeWidth = DisplayUtil.getScreenWidth()
        val hints: MutableMap<EncodeHintType, Any> = HashMap()
        hints[EncodeHintType.MARGIN] = 0
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        val qrCodeBits = QRCodeWriter().encode(mUserNumber, BarcodeFormat.QR_CODE, qrCodeWidth, qrCodeWidth, hints)
        val bitmap = Bitmap.createBitmap(qrCodeWidth, qrCodeWidth, Bitmap.Config.ARGB_8888)
        // Writes each pixel separately, e.g. 1080 × 1080 gives 1,166,400 setPixel calls on the
        // handler's looper.
        for (x in 0 until qrCodeWidth) {
            for (y in 0 until qrCodeWidth) {
                bitmap.setPixel(x, y, getColor(if (qrCodeBits.get(x, y)) R.color.color_000000 else R.color.color_fcfcfc))
            }
        }
        ImageUtil.saveBitmap(bitmap, mQRCodeFile.absolutePath)
        handler.sendEmptyMessage(-1)
        // The file now exists, so showQrCode loads it and starts the countdown.
        showQrCode()
    }

    private fun onCloseClick(view: View) {
        onHandleBackPressed()
    }

    private fun onQrImageClick(view: View) {
        ToastUtil.toast(this, readQrText())
    }

    private fun showQrCode() {
        // Passing false only refreshes the shake button from the stored preference.
        updateShakeState(false)
        AppUtil.setBrightness(this, 255f)
        if (mQRCodeFile.exists()) {
            val bitmap = ImageUtil.getBitmap(mQRCodeFile.absolutePath)
            imgQrCode.setImageBitmap(bitmap)
            if (!countDownStarted) {
                countDownStarted = true
                countDownTimer.start()
            }
            return
        }
        requestQrGeneration()
    }

    private fun onRefreshClick(view: View) {
        // Runs before the image is cleared, so the report includes a decode of the QR code
        // currently shown.
        reportToServer()
        imgQrCode.setImageBitmap(null)
        ImageUtil.deleteBitmap("$externalCacheDir/qrcode.png")
        // With the file deleted, showQrCode regenerates it through requestQrGeneration.
        if (checkUserNumber()) {
            showQrCode()
        }
        // Runs right after generation is queued but before the delayed generateQrCode, so the
        // timer restarts from 30 seconds once the new image is shown.
        countDownTimer.cancel()
        countDownStarted = false
    }

    private fun onShakeClick(view: View) {
        updateShakeState(true)
        val imageView = (view as LinearLayout).getChildAt(0) as ImageView
        shakeCount = 0
        // Starts the shake at -10 degrees; onShakeAnimationUpdate chains the later swings.
        rotateView(imageView, -10f)
    }

    private fun onShakeAnimationUpdate(view: View, angle: Float, animation: ValueAnimator) {
        // The fraction reaches 1 when a rotation ends; this triggers the next swing in the
        // opposite direction.
        if (animation.animatedValue == 1f) {
            if (shakeCount > 5) {
                return
            }
            // From -10 the sequence runs -5, 5, -5, 5, -5, 5, ending at 5 degrees after six
            // follow-ups.
            rotateView(view, if (angle == -5f) 5f else -5f)
            shakeCount++
        }
    }

    /**
     * Decodes the QR code from the displayed bitmap with ZXing. It returns an empty string if the
     * drawable is not a bitmap or if decoding throws.
     */
    fun readQrText(): String {
        var qrText = ""
        return try {
            if (imgQrCode.drawable as? BitmapDrawable != null) {
                val bitmap = (imgQrCode.drawable as BitmapDrawable).bitmap

                if (bitmap != null) {
                    val baos = ByteArrayOutputStream()
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 100, baos)

                    val intArray = IntArray(bitmap!!.width * bitmap!!.height)
                    bitmap.getPixels(intArray, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

                    val source = RGBLuminanceSource(bitmap.width, bitmap.height, intArray)
                    val bBitmap = BinaryBitmap(HybridBinarizer(source))
                    val reader = QRCodeReader()

                    qrText = reader.decode(bBitmap).text
                }
            }
            qrText
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Sends the card number together with the decode result of the shown image through CrashUtil.
     */
    fun reportToServer() {
        CrashUtil.sendToServer(
            this,
            "cardNo:${mUserNumber}, readImageResult:${readQrText()}",
        )
    }

    /**
     * When changeState is true, flips and saves the preference, vibrates on enable and shows a
     * toast. In every case it syncs the button's selected state and label.
     */
    fun updateShakeState(changeState: Boolean) {
        var btnChecked = PreferencesUtil.getShakeYN(this)
        if (changeState) {
            btnChecked = !btnChecked
            PreferencesUtil.setShakeYN(this, btnChecked)
            if (btnChecked) {
                ShakeUtil.getInstance(this)?.vibration()
            }
            ToastUtil.toast(this, if (btnChecked) R.string.qrcode_shake_on_toast else R.string.qrcode_shake_off_toast)
        }
        val textId =  if (btnChecked) R.string.qrcode_shake_on_text else R.string.qrcode_shake_off_text

        findViewById<LinearLayout>(R.id.ll_bottom).isSelected = btnChecked
        findViewById<TextView>(R.id.tv_shake_onoff).text = getString(textId)
    }

    fun rotateView(view: View, rotation: Float) {
        view.animate().rotation(rotation).setDuration(40).setUpdateListener { animation ->
            onShakeAnimationUpdate(view, rotation, animation)
        }.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = getColor(R.color.color_f5f5f5)
        setContentView(R.layout.activity_qrcode)
        // On failure the remaining views and mQRCodeFile stay uninitialized; the showing error
        // dialog keeps onResume from using them.
        if (!checkUserNumber()) {
            return
        }
        mQRCodeFile = File(externalCacheDir!!.absolutePath, "qrcode.png")
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            onCloseClick(
                it
            )
        }
        findViewById<TextView>(R.id.tv_card_number).text =
            String.format("카드번호 %s", mUserNumber)
        imgQrCode = findViewById(R.id.img_qrcode)
        imgQrCode.setOnClickListener(
            View.OnClickListener {
                onQrImageClick(it)
            }
        )
        tvCountDown = findViewById(R.id.tv_count_down)
        findViewById<LinearLayout>(R.id.ll_bottom).setOnClickListener {
            onShakeClick(it)
        }
        findViewById<ImageView>(R.id.img_refresh).setOnClickListener {
            onRefreshClick(it)
        }
    }

    /**
     * Cancels the timer so that onFinish cannot call finish after destruction.
     */
    override fun onDestroy() {
        countDownTimer.cancel()
        super.onDestroy()
    }

    override fun onHandleBackPressed() {
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (checkUserNumber()) {
            showQrCode()
        }
    }

    fun requestQrGeneration() {
        handler.sendEmptyMessage(-2)
        // The -2 message is queued first, so the dialog is shown before the encoding loop occupies
        // the looper 200 ms later.
        handler.postDelayed(
            Runnable { generateQrCode() },
            200L
        )
    }
}
