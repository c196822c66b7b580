/*
 * Turns the logged-in user's access token into a QR code inside an app deep link and shows it with
 * the user id, the token and the raw QR text. In onCreate the layout is set, then initView builds
 * qrContent from the profile and fills the text views, then it starts generation only if that
 * content exists. In generation, the handler first shows a progress dialog (message -2). A
 * runnable posted 200 ms later encodes the content with ZXing, paints it pixel by pixel into a
 * bitmap, sets it on the image view, and sends -1 to dismiss the dialog.
 */
package care.shp.proto

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.ProgressBarDialog
import care.shp.library.util.AppUtil
import care.shp.library.util.DisplayUtil

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

import java.io.File

class QRAccountActivity : BaseActivity() {

    /**
     * Points at login_qr_code.png in the external cache directory and is assigned in onCreate.
     */
    lateinit var qrFile: File // QR코드파일

    /**
     * Stays null when no profile is available, and that null is what skips QR generation in
     * initView.
     */
    var qrContent: String? = null
    /**
     * Assigned only in the same profile branch that sets qrContent, so it is initialized whenever
     * generation runs.
     */
    lateinit var mImageView: ImageView

    /**
     * Runs on the looper of the thread that builds the activity. Message -2 creates and shows the
     * dialog, and -1 dismisses it; dialog stays null until -2 arrives, so a lone -1 does nothing.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.myLooper()!!) {
        var dialog: ProgressBarDialog? = null

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                -2 -> dialog =
                    ProgressBarDialog(
                        this@QRAccountActivity,
                        "QR Code 생성중...\n${qrContent}",
                        1
                    ) {
                        // When ProgressBarDialog invokes this callback, the whole activity closes,
                        // not just the dialog.
                        finish()
                    }.apply {
                        show()
                    }
                -1 -> dialog?.dismiss()
            }
            ProgressBar(this@QRAccountActivity)
        }
    }

    private fun startQrGeneration() {
        // The -2 message is queued before the delayed runnable, so the dialog exists by the time
        // generateQrCode sends -1.
        handler.sendEmptyMessage(-2)
        handler.postDelayed({ generateQrCode(this) }, 200)
    }

    private fun generateQrCode(activity: QRAccountActivity) {
        // QrCode 생성
        val size = DisplayUtil.getScreenWidth()
        // Margin 0 lets the code fill the bitmap to its edges, and UTF-8 fixes how the content
        // bytes are encoded.
        val hintMap = hashMapOf<EncodeHintType, Any>(
            EncodeHintType.MARGIN to 0,
            EncodeHintType.CHARACTER_SET to "UTF-8"
        )
        // Width and height both equal the screen width in pixels, so each matrix cell maps to one
        // bitmap pixel.
        val bitMatrix: BitMatrix =
            QRCodeWriter().encode(
                qrContent,
                BarcodeFormat.QR_CODE,
                size,
                size,
                hintMap
            )

        // qr코드 비트맵 생성
        val bitmap: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // One setPixel per pixel: set cells get color_000000 and unset cells get color_fcfcfc; a
        // 1080-pixel-wide screen means 1,166,400 calls.
        for (x in 0 until size) {
            for (y in 0 until size) {
                bitmap.setPixel(
                    x,
                    y,
                    getColor(
                        if (bitMatrix.get(x, y)) R.color.color_000000 else R.color.color_fcfcfc
                    )
                )
            }
        }
        // runOnUiThread executes at once when already on the UI thread and posts otherwise.
        runOnUiThread {
            // qr코드 표시
            showQrBitmap(activity, bitmap)
        }
        handler.sendEmptyMessage(-1)
    }

    private fun showQrBitmap(activity: QRAccountActivity, bmp: Bitmap) {
        activity.mImageView.setImageBitmap(bmp)
    }

    fun initView() {

        // Both the login response and its profile must be non-null for qrContent to be set.
        CommonUtil.getProfile(this)?.let { loginRS ->
            loginRS.profile?.let { profile ->
                val accessToken = PreferencesUtil.getAccessToken(this) // 액세스 토큰
                qrContent = String.format("shp://action?type=DEBUG_QRLOGIN&accessToken=%s", accessToken)

                // QR화면 정보표시 텍스트 뷰
                findViewById<TextView>(R.id.tv_id).text = profile.usrId
                findViewById<TextView>(R.id.tv_access_token).text = accessToken
                findViewById<TextView>(R.id.tv_qr_code_data).text = qrContent

                mImageView = findViewById(R.id.img_qrcode)
            }

        }

        if (qrContent != null) applyBrightnessAndShowQr()
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_membership_qr)

        // The !! makes onCreate throw if externalCacheDir returns null.
        qrFile = File(
            this.externalCacheDir!!.absolutePath, "login_qr_code.png"
        )

        // 화면요소 초기화
        initView()
    }

    /**
     * initView calls this only after qrContent is non-null, which is the value startQrGeneration
     * passes on to the encoder.
     */
    fun applyBrightnessAndShowQr() {
        // 밝기 최대로...
        AppUtil.setBrightness(this, 255f)
        // QR코드 생성
        startQrGeneration()
    }
}
