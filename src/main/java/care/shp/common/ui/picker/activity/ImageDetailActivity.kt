/*
 * Shows either one image URL or a swipeable list of ImageDetailModel entries full screen, with an
 * action bar that can offer share, save and delete. The companion start overloads put the chosen
 * mode into Intent extras, and onCreate reads them back. initActionBar runs before initView
 * because the pager's page callback calls setTitle, which writes to the action bar text views. In
 * list mode a ViewPager2 shows dataList, and each selected page updates the title, attachSeq and
 * currentImageView, which is the view that saving captures. In single mode the URL goes through
 * CoachingDetailViewModel, and its observer loads it into mImageView.
 */
package care.shp.common.ui.picker.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.ui.picker.customview.ScalableImageView
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.ImageUtil
import care.shp.services.challenge.model.ChallengeFeedDeleteModel
import care.shp.services.challenge.model.data.ImageDetailModel
import care.shp.services.coaching.list.detail.CoachingDetailViewModel
import care.shp.services.coaching.model.CoachingLocalModel

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class ImageDetailActivity : BaseActivity() {

    private lateinit var tvActionBarTitleView: TextView
    private lateinit var tvActionBarDateView: TextView
    private lateinit var tvActionBarCountView: TextView
    private lateinit var contentLayout: RelativeLayout
    lateinit var mImageView: ImageView
    private lateinit var textView: TextView
    private lateinit var mImageUrl: String
    /**
     * Attachment id sent by deleteImage; read from the intent in single mode and copied from the
     * selected page's model in list mode.
     */
    private var attachSeq = 0
    private lateinit var mGlide: RequestManager
    private lateinit var mDropDownLayout: LinearLayout

    private lateinit var deleteLayout: LinearLayout
    private lateinit var saveLayout: LinearLayout

    private lateinit var videoImageView: ImageView
    private lateinit var mImagePager: ViewPager2
    private lateinit var imageAdapter: ImageViewAdapter
    lateinit var mType: String
    /**
     * Filled only in list mode; in single mode it stays empty, so the pager adapter has no pages.
     */
    private var dataList: MutableList<ImageDetailModel> = ArrayList()
    /**
     * When true, the action bar shows a "position/total" counter instead of title and date.
     */
    private var isCountTitle = false
    /**
     * Pager position to the item view last bound there, written by ImageViewHolder.setData and
     * read when a page is selected.
     */
    private val viewsByPosition = mutableMapOf<Int, View>()
    private var currentIndex = 0
    /**
     * View that onSaveClicked screenshots; starts as mImageView and is replaced by the pager item
     * of the selected page.
     */
    private var currentImageView: View? = null

    companion object {
        const val PARAM_TITLE = "title"
        const val PARAM_DATE_TIME = "date_time"
        const val PARAM_DETAIL_DATA = "image_data"
        const val PARAM_TYPE = "type"
        const val PARAM_IS_ACTION_BAR = "is_action_bar"
        const val PARAM_CURRENT_INDEX = "current_index"
        const val PARAM_IMAGE_LIST = "image_data_list"
        const val PARAM_ATTACH_SEQ = "attachSeq"
        const val PARAM_ENABLE_SAVE_BUTTON = "enable_save_button"
        const val PARAM_ENABLE_DELETE_BUTTON = "enable_delete_button"

        const val PARAM_IS_COUNT_TITLE = "is_count_title"
        /**
         * Aliases of the same key strings, so both names read and write the same extras.
         */
        const val ENABLE_SAVE_BUTTON = PARAM_ENABLE_SAVE_BUTTON
        const val ENABLE_DELETE_BUTTON = PARAM_ENABLE_DELETE_BUTTON

        const val TYPE_IMAGE_LIST = "image_list"

        const val TYPE_IMAGE = "image"
        const val TYPE_VIDEO = "video"
        /**
         * Single-image launch with no action bar, title or date.
         */
        fun start(
            activity: Activity, url: String?
        ) {
            start(activity, url, false, null, null)
        }

        fun start(
            context: Context,
            url: String?,
            isActionBar: Boolean = false,
            title: String? = null,
            dateTime: String? = null
        ) {
            start(context, url, isActionBar, title, dateTime, 0)
        }

        /**
         * PARAM_TYPE is not set here, so onCreate falls back to TYPE_IMAGE; a null url reaches
         * onCreate as an empty string and the activity finishes at once.
         */
        fun start(
            context: Context,
            url: String?,
            isActionBar: Boolean = false,
            title: String? = null,
            dateTime: String? = null,
            attachSeq: Int = 0
        ) {
            val intent = Intent()
            intent.setClass(context, ImageDetailActivity::class.java)
            intent.putExtra(PARAM_IS_ACTION_BAR, isActionBar)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_DATE_TIME, dateTime)
            intent.putExtra(PARAM_ATTACH_SEQ, attachSeq)
            intent.putExtra(PARAM_DETAIL_DATA, url)
            context.startActivity(intent)
        }


        /**
         * List-mode launch; it always turns the action bar on, and enableStartButton is stored
         * under the save-button key.
         */
        fun start(
            context: Context,
            data: Array<ImageDetailModel>?,
            current: Int = 0,
            enableStartButton: Boolean,
            enableDeleteButton: Boolean,
            isCountTitle: Boolean = false
        ) {
            val intent = Intent()
            intent.setClass(context, ImageDetailActivity::class.java)
            intent.putExtra(PARAM_TYPE, TYPE_IMAGE_LIST)
            intent.putExtra(PARAM_IS_ACTION_BAR, true)
            intent.putExtra(PARAM_IMAGE_LIST, data)
            intent.putExtra(PARAM_CURRENT_INDEX, current)
            intent.putExtra(ENABLE_SAVE_BUTTON, enableStartButton)
            intent.putExtra(ENABLE_DELETE_BUTTON, enableDeleteButton)
            intent.putExtra(PARAM_IS_COUNT_TITLE, isCountTitle)
            context.startActivity(intent)
        }

        /**
         * Both save and delete are enabled and the counter title stays off.
         */
        fun start(
            context: Context,
            data: MutableList<ImageDetailModel>?,
            current: Int = 0
        ) {
            start(context, data?.toTypedArray(), current, true, true)
        }

        fun start(
            context: Context,
            data: MutableList<ImageDetailModel>?,
            current: Int = 0,
            enableStartButton: Boolean,
            enableDeleteButton: Boolean
        ) {
            start(context, data?.toTypedArray(), current, enableStartButton, enableDeleteButton)
        }
    }

    private val viewModel: CoachingDetailViewModel by viewModels()

    /**
     * Binds one pager page; each item view is inflated as a ScalableImageView.
     */
    inner class ImageViewHolder(v: View) : BaseViewHolder(v) {

        @SuppressLint("ClickableViewAccessibility")
        override fun setData(any: Any?, position: Int) {
            // The adapter only passes dataList entries, so the cast expects ImageDetailModel.
            val imageDetail = any as ImageDetailModel
            val target = itemView as ScalableImageView
            mGlide.load(imageDetail.url)
                .dontTransform()
                .dontAnimate()
                .fitCenter()
                .into(target)
            viewsByPosition[position] = itemView
            // Covers the case where onPageSelected ran before this page was bound and found no
            // view in viewsByPosition.
            if (position == mImagePager.currentItem) currentImageView = itemView
            // Taps routed through the scalable view close the dropdown menu.
            target.setDispatcher {
                mDropDownLayout.visibility = View.GONE
            }
            // While the callback reports true, pager swiping is off, so pinch and pan gestures are
            // not taken as page changes.
            target.setOnScalingCallback {
                mImagePager.isUserInputEnabled = !it
            }
        }

    }

    inner class ImageViewAdapter() : RecyclerView.Adapter<ImageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = LayoutInflater.from(this@ImageDetailActivity)
                .inflate(R.layout.view_holder_image_detail, parent, false)

            return ImageViewHolder(view)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.setData(dataList[position], position)
        }

        override fun getItemCount() = dataList.size

    }


    /**
     * Needs mType, dataList and currentIndex from onCreate, and the action bar views from
     * initActionBar.
     */
    private fun initView() {
        mGlide = Glide.with(this@ImageDetailActivity)
        contentLayout = findViewById(R.id.contentLayout)
        textView = findViewById<TextView>(R.id.text)
        textView.visibility = View.GONE
        mImageView = findViewById<ScalableImageView>(R.id.image)
        currentImageView = mImageView
        (mImageView as ScalableImageView).onActionDown {
            // The dropdown is only looked up when the action bar is on, so the guard avoids
            // touching an uninitialized lateinit.
            if (::mDropDownLayout.isInitialized) mDropDownLayout.visibility = View.GONE
        }
        videoImageView = findViewById(R.id.videoImage)
        videoImageView.visibility = View.GONE

        (mImageView.parent as? ViewGroup)?.apply {
            setBackgroundColor(Color.BLACK)
            clipToPadding = false
            clipChildren = false
        }

        mImagePager = findViewById(R.id.imagePager)
        // The single mImageView stays in the layout, and the pager only appears in list mode.
        mImagePager.visibility = if (TYPE_IMAGE_LIST == mType) View.VISIBLE else View.GONE

        mImagePager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The value is null if this page's holder has not been bound yet; binding then
                // sets it.
                currentImageView = viewsByPosition[position]
                dataList[position].apply {
                    setTitle(title, dateTime)
                    // Copies the page's attachSeq so a later delete targets the image now on
                    // screen.
                    this@ImageDetailActivity.attachSeq = this@apply.attachSeq
                }
            }
        })

        imageAdapter = ImageViewAdapter()
        mImagePager.adapter = imageAdapter
        // Jumps without animation to the starting page; currentIndex stays 0 in single mode.
        mImagePager.setCurrentItem(currentIndex, false)
    }

    /**
     * A null URL leaves the current image unchanged.
     */
    fun loadImage(url: String?) {
        if (url == null) return
        mImageUrl = url
        mGlide.load(mImageUrl)
            .dontTransform()
            .dontAnimate()
            .fitCenter()
            .into(mImageView)
    }


    /**
     * In count mode the title and date arguments are ignored and the counter is currentItem + 1
     * over dataList.size; on the third of five pages currentItem is 2, giving "3/5". When this is
     * called from initActionBar, the pager is not initialized yet, so the counter starts at 1.
     */
    @SuppressLint("SetTextI18n")
    fun setTitle(title: String?, date: String?) {
        if (isCountTitle) {
            tvActionBarTitleView.text = ""
            tvActionBarDateView.text = ""
            var count = 1
            if (::mImagePager.isInitialized) {
                count += mImagePager.currentItem
            }
            tvActionBarCountView.text = String.format("%d/%d", count, dataList.size)
        } else {
            tvActionBarTitleView.text = title
            tvActionBarDateView.text = date
            tvActionBarCountView.text = ""
        }
    }

    fun initActionBar() {
        val isActionBar = intent.getBooleanExtra(PARAM_IS_ACTION_BAR, false)
        // INVISIBLE rather than GONE keeps the buttons' space in the layout.
        val visibility = if (isActionBar) View.VISIBLE else View.INVISIBLE
        val buttonBack = findViewById<ImageView>(R.id.button_back)

        if (TYPE_IMAGE_LIST == mType) {
            buttonBack.background = null
        }

        buttonBack.setOnClickListener {
            onBackClicked(it)
        }
        tvActionBarTitleView = findViewById(R.id.tv_title)
        tvActionBarDateView = findViewById(R.id.tv_date_time)
        tvActionBarCountView = findViewById(R.id.text_count)
        // Falls back to the field's current value, false, when the extra is missing.
        isCountTitle = intent.getBooleanExtra(PARAM_IS_COUNT_TITLE, isCountTitle)
        setTitle(intent.getStringExtra(PARAM_TITLE), intent.getStringExtra(PARAM_DATE_TIME))

        val buttonShare = findViewById<ImageButton>(R.id.btn_share)
        buttonShare.visibility = visibility
        buttonShare.setOnClickListener { onShareClicked(it) }

        val buttonMenu = findViewById<ImageButton>(R.id.btn_menu)
        buttonMenu.visibility = visibility
        // The menu only opens the dropdown, which exists only when the action bar is on.
        if (isActionBar) {
            buttonMenu.setOnClickListener { onMenuClicked(it) }
        }

        if (isActionBar) {
            mDropDownLayout = findViewById(R.id.dropdownLayout)

            saveLayout = findViewById(R.id.dropdown_save)
            // Both menu entries default to visible, so single-image launches with an action bar
            // show save and delete.
            saveLayout.visibility =
                if (intent.getBooleanExtra(PARAM_ENABLE_SAVE_BUTTON, true)) View.VISIBLE else View.GONE
            saveLayout.setOnClickListener { onSaveClicked(it) }

            deleteLayout = findViewById(R.id.dropdown_delete)
            deleteLayout.visibility =
                if (intent.getBooleanExtra(PARAM_ENABLE_DELETE_BUTTON, true)) View.VISIBLE else View.GONE
            deleteLayout.setOnClickListener { onDeleteClicked(it) }
        }
    }

    /**
     * Captures whatever view is current through ImageUtil.createScreenshot; the toast appears only
     * when that call returns true.
     */
    private fun onSaveClicked(view: View) {
        mDropDownLayout.visibility = View.GONE
        currentImageView?.let {
            if (ImageUtil.createScreenshot(this, it, null))
                ToastUtil.toast(this, R.string.common_save_image)
        }
    }

    /**
     * Deletion waits for the dialog's right button and uses attachSeq as it stands at that moment.
     */
    private fun onDeleteClicked(view: View) {
        mDropDownLayout.visibility = View.GONE
        DialogUtil.showConfirmDialog(view.context, R.string.challenge_delete_image_title, R.string.challenge_delete_image_content, R.string.common_delete, object: IDialogButtonListener() {
            override fun onRightClick() {
                deleteImage(attachSeq)
            }
        })
    }

    private fun onBackClicked(view: View) {
        onHandleBackPressed()
    }

    private fun onShareClicked(view: View) {
        // The window's decor view is handed to the share dialog.
        DialogUtil.showShareDialog(this, window.decorView, null, null)
    }

    private fun onMenuClicked(view: View) {
        mDropDownLayout.visibility = View.VISIBLE
    }

    /**
     * On success, a true refreshToken resends the same request with this same listener through the
     * application's request manager; otherwise the activity finishes.
     */
    fun deleteImage(attachSeq: Int) {
        val deleteRequest = ChallengeFeedDeleteModel(attachSeq)
        requestManager.sendRequest(this, deleteRequest, object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) SHPApplication.getInstance().requestManager.sendRequest(this@ImageDetailActivity, deleteRequest, this)
                else finish()
            }
        })
    }

    /**
     * Window flags and the content-transition feature are set before setContentView. FLAG_SECURE
     * keeps the window out of screenshots and screen recordings. The same transition is used for
     * shared-element enter and exit, and the enter transition is postponed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            TransitionInflater.from(this@ImageDetailActivity).inflateTransition(R.transition.image_transform).let {
                sharedElementEnterTransition = it
                sharedElementExitTransition = it
            }
        }
        setDarkTheme()
        super.onCreate(savedInstanceState)
        postponeEnterTransition()
        setContentView(R.layout.activity_image_detail)

        // Only the list start overloads set PARAM_TYPE, so any other launch is treated as a single
        // image.
        mType = intent.getStringExtra(PARAM_TYPE) ?: TYPE_IMAGE
        if (TYPE_IMAGE_LIST == mType) {
            // Expects the array that the list start overload put under PARAM_IMAGE_LIST.
            dataList = (intent.getSerializableExtra(PARAM_IMAGE_LIST) as Array<ImageDetailModel>).toMutableList()
            currentIndex = intent.getIntExtra(PARAM_CURRENT_INDEX, 0)

        } else {
            // Each posted model loads the first entry of its image URL list; a missing list or URL
            // is skipped by loadImage.
            this.getCoachingViewModel().data.observe(this) { localModel ->
                loadImage(localModel.imageData?.urlList?.get(0)?.url)
            }

            attachSeq = intent.getIntExtra(PARAM_ATTACH_SEQ, 0)
            val imageUrl = intent.getStringExtra(PARAM_DETAIL_DATA) ?: ""
            // Finishing and returning here skips initActionBar and initView, so no views are wired
            // for an empty URL.
            if (imageUrl.isEmpty()) {
                finish()
                return
            }
            // Posting the URL as an image chat model triggers the observer above, which loads it.
            this.getCoachingViewModel()
                .updateData(CoachingLocalModel(false, CoachingLocalModel.Companion.ChatType.IMAGE, CoachingLocalModel.ImageChatData(imageUrl, ""), null, null))
        }

        initActionBar()
        initView()
    }

    override fun onDestroy() {
        // Drops references to item views so they are not kept after the activity ends.
        viewsByPosition.clear()
        super.onDestroy()
    }

    fun getCoachingViewModel(): CoachingDetailViewModel {
        return viewModel
    }
}
