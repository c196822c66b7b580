/*
 * Lets the user register a challenge feed post by taking a photo and choosing one reward option.
 * Tapping a row in the radio layout selects it, deselects the previous row and records that row's
 * reward code. A camera result stores an image URI, shrinking the image first when it is too
 * large. The register button becomes enabled only once both an image and a code exist. Confirming
 * the dialog shows progress and uploads the post, and the screen closes on success.
 */
package care.shp.services.challenge.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import care.shp.R
import care.shp.common.base.activity.BaseImageActivity
import care.shp.common.ui.picker.MediaPickerItemModel
import care.shp.common.utils.DialogUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.services.challenge.model.ChallengeInputFeedModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.util.Calendar

/**
 * 챌린지 피드 등록 Activity
 */
class ChallengeFeedResistActivity : BaseImageActivity() {

    /**
     * Radio row i maps to code index i - 1. For example, tapping child 1 stores "C33901" and
     * tapping child 3 stores "C33903".
     */
    private val mRewardCodeArray = arrayListOf("C33901", "C33902", "C33903")

    private lateinit var mRadioLayout: LinearLayout
    /**
     * A value of -1 means no row has been selected yet.
     */
    private var mPrevPosition = -1
    private var mImageUri: String? = null
    private var mRewardCode = ""

    private lateinit var mImageAddLayout: LinearLayout
    private lateinit var mImageView: ImageView
    private lateinit var btnFeedResist: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDarkTheme(R.color.color_2f2f2f)
        setContentView(R.layout.activity_challenge_feed_regist)
        initActionBar(false, getString(R.string.challenge_feed_add_title))
        customActionBar?.setThemeChallenge()
        initView()
    }

    /**
     * 값 변경시마다 버튼 활성화 체크
     */
    private fun checkResistButton() {
        // This runs after every row tap and after every photo, so the button reflects the current
        // image and code.
        btnFeedResist.isEnabled = StringUtil.isNotNullAndEmpty(mImageUri) && mRewardCode.isNotEmpty()
    }

    private fun initView() {
        mRadioLayout = findViewById<LinearLayout>(R.id.radioLayout).apply {
            val count = childCount
            // The loop starts at 1, so child 0 of the layout gets no click listener and maps to no
            // code.
            for (i in 1 until count) {
                val v = this[i]
                v.setOnClickListener {
                    setChecked(i)
                    mRewardCode = mRewardCodeArray[i - 1]
                    checkResistButton()
                }
            }
        }

        // 인증 날짜 표시
        findViewById<TextView>(R.id.tv_date).apply {
            val today = DateUtil.getTodayDate("yyyy.MM.dd")

            val calendar = Calendar.getInstance()
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index from 0 to 6
            // into DAY_OF_WEEK_TEXT.
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

            text = String.format("%s (%s)", today, DateUtil.DAY_OF_WEEK_TEXT[dayOfWeek - 1])
        }

        // 카메라 버튼 클릭
        findViewById<ImageButton>(R.id.btn_add_image).setOnClickListener {
            getImageFromCamera()
        }

        mImageAddLayout = findViewById(R.id.imageAddLayout)

        mImageView = findViewById<ImageView>(R.id.imgView).apply {
            setOnClickListener {
                getImageFromCamera()
            }
        }

        // 피드 등록하기 버튼
        btnFeedResist = findViewById<Button>(R.id.btn_feed_resist).apply {
            setOnClickListener {
                showConfirmDialog()
            }
        }
    }

    private fun resistFeed() {
        // If no image URI exists, no request is sent.
        mImageUri?.let {
            var model = ChallengeInputFeedModel(this, it, mRewardCode)
            requestManager.sendRequest(this, model, object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    // Progress is shown in the dialog's confirm handler and dismissed here in both
                    // callbacks.
                    dismissProgress()
                    finish()
                }

                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    super.onFail(request, code, msg, result)
                    dismissProgress()
                    DialogUtil.showFailDialog(this@ChallengeFeedResistActivity, code, null)
                }
            })
        }
    }

    /**
     * The method calls itself with false to clear the previous row before selecting the new one.
     * For example, tapping row 2 after row 1 clears row 1, selects row 2 and sets mPrevPosition to
     * 2.
     */
    private fun setChecked(position: Int, isChecked: Boolean = true) {
        if (mPrevPosition > -1 && isChecked) {
            setChecked(mPrevPosition, false)
        }

        (mRadioLayout.getChildAt(position) as LinearLayout).apply {
            isSelected = isChecked

            // The row's last child is treated as its label and is given the same selected state as
            // the row.
            val textView = this[childCount - 1]
            textView.isSelected = isChecked

            if (isChecked) {
                mPrevPosition = position
            }
        }
    }

    private fun showConfirmDialog() {
        DialogUtil.showConfirmDialog(this, R.string.challenge_dialog_feed_resist,
                getString(R.string.challenge_dialog_feed_resist_message), object : IDialogButtonListener() {
            override fun onRightClick() {
                showProgress(null)
                resistFeed()
            }
        })
    }

    override fun onTakePictureImage(model: MediaPickerItemModel) {
        super.onTakePictureImage(model)

        // Images over 5,000,000 bytes are replaced by the result of getImageUnderMaxByte. For
        // example, a 6,200,000-byte photo is reduced, while a 4,800,000-byte photo keeps its
        // original URI.
        mImageUri = if (model.size > 5000000f) {
            model.getImageUnderMaxByte(this, 5000000f).toString()
        } else {
            model.uri
        }

        if (StringUtil.isNotNullAndEmpty(mImageUri)) {
            mImageAddLayout.visibility = View.GONE
            mImageView.visibility = View.VISIBLE
            // Both Glide caches are skipped, so the image is read from mImageUri instead of a
            // cached copy.
            Glide.with(this)
                    .load(mImageUri) // or URI/path
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(mImageView)
        }

        // The button state is re-checked even when the URI ends up empty.
        checkResistButton()
    }
}
