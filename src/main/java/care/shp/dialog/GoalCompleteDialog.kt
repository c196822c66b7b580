/*
 * Plays a bundled GIF once in a goal-reached dialog, fades in and rescales the messages, then
 * slides up a layer as the GIF nears its end, snapshots the wrapper layout and saves that image to
 * the media store. A background thread, started once Glide delivers the GIF, polls the frame index
 * and hands the slide to the UI thread. frameWatcher is the shared state: dismiss and
 * slideOutLayer null it to end that thread. The owning activity must forward its pause and resume
 * to onPause and onResume so the GIF stops and restarts with it.
 */
package care.shp.dialog

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DeLog
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.common.utils.shp.SnsShareUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.ImageUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import kotlin.math.roundToInt

/**
 * The two flags choose which lines message3View shows and which popup dates are stored; water and
 * step fill the format placeholders of their lines.
 */
class GoalCompleteDialog(private val activity: BaseActivity, isSuccessWaterGoal: Boolean, water: Int, isSuccessStepGoal: Boolean, step: Int) : Dialog(activity, R.style.CardView), View.OnClickListener {

    /**
     * Holds the latest snapshot of wrapperLayout; the old bitmap is recycled before a new one
     * replaces it.
     */
    private var captureBitmap: Bitmap? = null
    private lateinit var captureImageView: ImageView
    private lateinit var wrapperLayout: ConstraintLayout
    private lateinit var gifView: ImageView
    private lateinit var message1View: TextView
    private lateinit var message2View: TextView
    private lateinit var message3View: TextView
    private lateinit var layerLayout: ConstraintLayout
    private lateinit var snsShareUtil: SnsShareUtil
    /**
     * Stays null until Glide delivers the GIF; while it is null the watcher thread exits at once.
     */
    private var gifDrawable: GifDrawable? = null
    /**
     * Set on the first layout with nonzero height so the fade and the font scaling run once, even
     * though setTextSize causes more layout passes.
     */
    private var animationStarted: Boolean = false

    // Polls the GIF until its second-to-last frame, then slides the layer in on the UI thread.
    // Volatile: the UI thread nulls it to end the loop, and its read each pass keeps the compiler
    // from hoisting the loop's plain reads (the frame index) out of it; without it the compiled loop
    // kept an index it had read once and never saw the frames advance.
    @Volatile
    private var frameWatcher: Thread? = Thread {
        try {
            do {
                // The thread ends without sliding if the GIF is missing or the dialog is no longer
                // showing.
                val gifDrawable = this.gifDrawable ?: return@Thread
                if (!this.isShowing) {
                    return@Thread
                }

                // With a 30-frame GIF this fires when the index reads 28, one frame before the
                // last; the loop keeps polling until then.
                if (gifDrawable.getFrameIndex() == gifDrawable.getFrameCount() - 2) {
                    this.activity.runOnUiThread {
                        slideOutLayer()
                    }
                    return@Thread
                }
            } while (frameWatcher != null)
        }
        catch (e: Exception) {
            // On any failure the dialog is closed on the UI thread, because dismiss touches the
            // window.
            frameWatcher?.interrupt()
            if (this.isShowing) {
                this.activity.runOnUiThread {
                    this.dismiss()
                }
            }
        }
    }

    init {
        setContentView(R.layout.dialog_goal_complete)
        bindViews()

        // Example: with both goals met the text is the water line, a newline, then the step line;
        // with neither it stays empty.
        var message = ""

        if (isSuccessWaterGoal) {
            message = context.getString(R.string.dialog_goal_complete_message_water).format(water)
            // Stores today's date for the water popup; the step branch stores its own date in the
            // same way.
            PreferencesUtil.setGoalWaterPopupDate(context, DateUtil.todayDate)
        }

        if (isSuccessStepGoal) {
            if (isSuccessWaterGoal) {
                message += "\n"
            }

            message += context.getString(R.string.dialog_goal_complete_message_step).format(step)
            PreferencesUtil.setGoalStepPopupDate(context, DateUtil.todayDate)
        }

        this.message3View.text = message
    }

    /**
     * Interrupting and nulling frameWatcher ends the polling loop through its while condition;
     * errors while closing are swallowed.
     */
    override fun dismiss() {
        try {
            if (frameWatcher != null && !frameWatcher!!.isInterrupted) {
                frameWatcher!!.interrupt()
                frameWatcher = null
            }

            if (this.isShowing) {
                super.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    private fun bindViews() {
        this.captureImageView = findViewById(R.id.img_capture)
        this.wrapperLayout = findViewById(R.id.cl_wrapper)
        // Drawing cache is enabled on the layout that slideOutLayer later draws into a bitmap.
        this.wrapperLayout.isDrawingCacheEnabled = true

        this.gifView = findViewById(R.id.gif)
        this.message1View = findViewById(R.id.tv_message1)
        this.message2View = findViewById(R.id.tv_message2)
        this.message3View = findViewById(R.id.tv_message3)
        this.layerLayout = findViewById(R.id.ll_layer)
        this.snsShareUtil = SnsShareUtil(activity, captureImageView, null)

        findViewById<View>(R.id.btn_close).setOnClickListener(this)

        try {
            Glide.with(activity)
                .asGif()
                .listener(object : RequestListener<GifDrawable> {
                    // Returning false lets Glide carry on with its usual failure handling.
                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    // Returning false still lets Glide put the GIF into gifView. The loop count of
                    // 1 makes it play once, and the watcher starts only after gifDrawable is set
                    // so it has a drawable to poll.
                    override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        gifDrawable = resource
                        resource.setLoopCount(1)
                        frameWatcher?.start()
                        return false
                    }
                })
                .load(R.raw.goal)
                .centerInside()
                .apply(RequestOptions().transform(RoundedCorners( 35)))
                .into(gifView)

            findViewById<View>(R.id.btn_facebook).setOnClickListener(this)
            findViewById<View>(R.id.btn_kakao).setOnClickListener(this)
            findViewById<View>(R.id.btn_instagram).setOnClickListener(this)

            // Waits for the first layout that gives the layer a real height, pushes the layer down
            // by that height, then starts the fade and the font scaling.
            layerLayout.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val layerHeight = bottom - top
                if(layerHeight == 0 || animationStarted) return@addOnLayoutChangeListener

                // The layer starts one full height below its place; slideOutLayer reads this
                // offset back as the distance to travel.
                layerLayout.translationY = layerHeight.toFloat()

                animationStarted = true
                val animator = ValueAnimator.ofFloat(0f, 1f)
                // The messages fade from transparent to opaque over 6000 ms.
                animator.duration = 6000
                animator.addUpdateListener {
                    val progress = it.animatedValue as Float

                    message1View.alpha = progress
                    message2View.alpha = progress
                    message3View.alpha = progress
                }
                animator.start()

                // Scale the message fonts relative to a 2069px reference screen height
                val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
                // Example: on a 1035px-tall screen the ratio is about 0.5, so a 40px message
                // becomes about 20px; on a 2069px screen sizes stay the same.
                val ratio = displayMetrics.heightPixels / 2069.0
                val message1FontSize = (message1View.textSize * ratio).toFloat()
                val message2FontSize = (message2View.textSize * ratio).toFloat()
                val message3FontSize = (message3View.textSize * ratio).toFloat()

                message1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, message1FontSize)
                message2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, message2FontSize)
                message3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, message3FontSize)
            }
        } catch (e: Exception) {
            // If setting up the GIF, buttons or listener throws, the dialog closes.
            dismiss()
        }
    }

    override fun onClick(v: View) {
        // The GIF pauses on every click; only the cancel callback below restarts it.
        gifDrawable?.stop()

        // Passed to each share call, which runs it on cancel to show a toast and resume the GIF.
        val cancelAction: () -> Unit = {
            ToastUtil.toast(context, "공유취소", 0)
            gifDrawable?.start()
        }

        when (v.id) {
            R.id.btn_close -> {
                if (this.isShowing) this.dismiss()
            }

            R.id.btn_facebook -> {
                this.snsShareUtil.shareImageToFaceBook(this.activity, cancelAction)
            }

            R.id.btn_kakao -> {
                this.snsShareUtil.shareImageToKakao(this.activity, cancelAction)
            }

            R.id.btn_instagram -> {
                this.snsShareUtil.shareImageToInstagram(this.activity, cancelAction)
            }
        }
    }

    /**
     * The GIF is stopped and started with the host activity's lifecycle.
     */
    fun onPause() {
        gifDrawable?.stop()
    }

    fun onResume() {
        gifDrawable?.start()
    }

    /**
     * Runs on the UI thread once the GIF reaches its second-to-last frame, and stops the watcher
     * first so the slide is not started twice.
     */
    private fun slideOutLayer() {
        frameWatcher?.interrupt()
        frameWatcher = null

        // This is the layer height set by the layout listener, so the slide covers exactly that
        // distance.
        val layerHeight = layerLayout.translationY

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 500
        animator.addUpdateListener {
            val progress = it.animatedValue as Float
            // translationY goes from the full height to zero; for a 600px layer, progress 0.5
            // gives 300.
            layerLayout.translationY = layerHeight - layerHeight * progress

            // The snapshot is taken only on the update whose value equals 1, when the layer is
            // fully in place.
            if (1.00f == progress) {
                if (null != captureBitmap) {
                    captureBitmap!!.recycle()
                    captureBitmap = null
                }

                // Draws the whole wrapper at its measured size into a new bitmap and shows it in
                // captureImageView, which SnsShareUtil was given.
                captureBitmap = Bitmap.createBitmap(wrapperLayout.measuredWidth, wrapperLayout.measuredHeight, Bitmap.Config.ARGB_8888)
                wrapperLayout.draw(Canvas(captureBitmap!!))
                captureImageView.setImageBitmap(captureBitmap)

                // The same bitmap is shown and saved, so recycling it would also clear the shown
                // image.
                saveCapture(captureBitmap)

                DeLog.d(GoalCompleteDialog::class.java.simpleName, "onAnimationEnd ==> ${layerLayout.translationY}:${layerLayout.top}")
            }

        }
        animator.start()
    }

    private fun saveCapture(captureBitmap: Bitmap?) {
        // With no bitmap, nothing is saved.
        if (null == captureBitmap) return
        var uri: Uri? = null

        try {
            val fileName = "${System.currentTimeMillis()}.png"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = ImageUtil.saveBitmap2MediaStore(context, captureBitmap, fileName)
            } else {
                // Below Android 10 only the top 65% of rows is kept; a 1000px-tall capture is
                // saved as 650px.
                val resizeBitmap = Bitmap.createBitmap(captureBitmap, 0, 0, captureBitmap.width, (captureBitmap.height * 0.65).roundToInt())
                uri = ImageUtil.saveBitmap2MediaStore(context, resizeBitmap, fileName)
            }
            // The scan is asked for the saved URI's path, or an empty path when the store returned
            // no URI.
            MediaScannerConnection.scanFile(context, arrayOf(uri?.path ?: ""), null) { path, uri -> logScanCompleted(path, uri) }
        } catch (e: Exception) {
            // If any step fails after the image was inserted, the media store entry is deleted.
            if (null != uri) context.contentResolver.delete(uri, null, null)
        }
    }

    private fun logScanCompleted(path: String?, uri: Uri?) {
        DeLog.d(this.javaClass.simpleName, "onScanCompleted ==> $path  ::::  $uri")
    }
}
