/*
 * Shows one coaching message full screen as an image, a video thumbnail or text. Callers open it
 * through start, which puts the item in the intent. onCreate reads the item back and hands it to
 * the view model, and the view model's LiveData then drives showData. Tapping the thumbnail asks
 * the view model to launch the video.
 */
package care.shp.services.coaching.list.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.services.coaching.model.CoachingLocalModel
import com.bumptech.glide.Glide

class CoachingMessageDetailActivity: BaseActivity(), View.OnClickListener {
    private val viewModel: CoachingDetailViewModel by viewModels()
    private lateinit var image: ImageView
    private lateinit var videoImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        // FLAG_SECURE is set before super.onCreate and setContentView, so the window blocks
        // screenshots and non-secure displays from its first frame.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coaching_message_detail)
        initView()
        // The observer is registered before the item is set, and LiveData passes the item to
        // showData once the activity is started.
        getViewModel().data.observe(this, this::showData)
        val coachingData = intent.getSerializableExtra(PARAM_DETAIL_DATA)
        // A missing extra, or one of another type, closes the screen instead of showing it.
        if(coachingData is CoachingLocalModel){
            getViewModel().updateData(coachingData)
        } else {
            finish()
        }

    }

    private fun initView() {
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        image = findViewById(R.id.image)
        videoImage = findViewById(R.id.videoImage)
        videoImage.setOnClickListener(this)
    }

    @JvmName("viewModelOf") // the delegated property above has a getViewModel() of its own
    private fun getViewModel() = viewModel

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onHandleBackPressed()
            }
            R.id.videoImage -> {
                getViewModel().launchVideo(this)
            }
        }
    }

    fun showData(data: CoachingLocalModel) {
        val textView: TextView = findViewById(R.id.text)
        when (data.type) {
            CoachingLocalModel.Companion.ChatType.IMAGE -> {
                textView.visibility = View.GONE
                videoImage.visibility = View.GONE
                (data.imageData?.urlList?.size ?: 0)?.apply {
                    if (this > 0) {
                        Glide.with(this@CoachingMessageDetailActivity).load(data.imageData!!.urlList[0])
                            .optionalFitCenter().into(image)
                    }
                }
            }
            CoachingLocalModel.Companion.ChatType.VIDEO -> {
                textView.visibility = View.GONE
                // Without a thumbnail nothing is loaded, but the image and play views are still
                // made visible.
                if (data.videoData?.thumbnail != null) {
                    Glide.with(this@CoachingMessageDetailActivity).load(data.videoData?.thumbnail)
                        .optionalFitCenter().into(image)
                }
                image.visibility = View.VISIBLE
                videoImage.visibility = View.VISIBLE
            }
            else -> {
                // Any other type is shown as text, and a null textData leaves the text view empty.
                image.visibility = View.GONE
                videoImage.visibility = View.GONE
                textView.text = data.textData?.text
            }
        }

    }

    companion object {
        const val PARAM_DETAIL_DATA = "care.shp.services.coaching.detail.data"
        /**
         * onCreate reads the item back under the same key with getSerializableExtra, so the item
         * must arrive as a Serializable.
         */
        fun start(context: Context, data: CoachingLocalModel) {
            Intent(context, CoachingMessageDetailActivity::class.java).apply {
                putExtra(PARAM_DETAIL_DATA, data)
            }.apply {
                context.startActivity(this)
            }
        }
    }
}
