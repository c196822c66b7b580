/*
 * Hosts a media picker screen. It sets up a directory dropdown and a strip of selected items, then
 * asks for camera and image-read permissions on each resume, and builds a MediaPickerView from the
 * launch flags and two shared view models only after every requested permission is granted. Picks
 * reported back through onPickMediaListener drive the send button's label, colour and the selected
 * strip. Send gathers the chosen items, resizing any over 5 MB in single-selection mode, and
 * returns them as the result; back cancels instead.
 */
package care.shp.common.ui.picker.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.transition.TransitionInflater
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.AdapterView
import androidx.activity.viewModels
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.BaseImageActivity
import care.shp.common.base.activity.StartActivityRegister
import care.shp.common.ui.picker.MediaPickerItemModel
import care.shp.common.ui.picker.MediaPickerView
import care.shp.common.ui.picker.adapter.MediaPickerDirAdapter
import care.shp.common.ui.picker.adapter.MediaPickerSelectedAdapter
import care.shp.common.ui.picker.model.MediaPickerBucketModel
import care.shp.common.ui.picker.model.MediaPickerBucketViewModel
import care.shp.common.ui.picker.model.MediaPickerMediaViewModel
import care.shp.common.utils.CommonUtil
import care.shp.databinding.ActivityMediaPickerBinding
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.ui.recyclerview.LinearSpacingItemDecoration
import care.shp.library.util.DisplayUtil
import care.shp.library.util.PermissionUtil
import care.shp.library.util.StringUtil
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MediaPickerActivity: BaseImageActivity(), View.OnClickListener {
    companion object {
        // 전달파라매터
        const val PARAM_IS_MULTI_SELECTION			= "MediaPickerActivity.PARAM_IS_MULTI_SELECTION"
        /**
         * Read into isOnlyGallery with a default of true and passed unchanged to MediaPickerView.
         */
        const val PARAM_IS_CAMERA_VISIBLE				= "MediaPickerActivity.PARAM_IS_ONLY_GALLERY"

        // 받는 파라매터
        const val RESULT_MODEL					= "MediaPickerActivity.result_model"
        const val RESULT_TEXT					= "MediaPickerActivity.result_text"
        const val RESULT_URI					= "MediaPickerActivity.result_uri"
        const val RESULT_ORIGIN				= "MediaPickerActivity.RESULT_ORIGIN"
        const val RESULT_ORIGIN_GALLERY		= 0
        const val RESULT_ORIGIN_CAMERA			= 1

        /**
         * Shared by all three start overloads, so callers match results on this one code.
         */
        const val REQUEST_PICK_MEDIA            = 913

        /**
         * Fallback shared-element name for a launching view whose transitionName is null.
         */
        const val TRANSITION_ELEMENT_NAME = "image"

        fun start(activity: BaseActivity) {
            val intent = Intent().apply {
                setClass(activity, MediaPickerActivity::class.java)
            }
            activity.launchActivityForResult(intent, REQUEST_PICK_MEDIA)
        }
        fun start(activity: BaseActivity, listener: StartActivityRegister.OnActivityResultListener) {
            val intent = Intent().apply {
                setClass(activity, MediaPickerActivity::class.java)
            }
            activity.launchActivityForResult(intent, REQUEST_PICK_MEDIA, listener)
        }
        /**
         * With a view, the picker opens through a scene transition from that view; a null view
         * falls back to the plain launch.
         */
        fun start(activity: BaseActivity, view: View?) {
            if (view == null) {
                start(activity)
            } else {
                val intent = Intent(activity, MediaPickerActivity::class.java)
                val imgName = view.transitionName ?: TRANSITION_ELEMENT_NAME
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, imgName)
                activity.launchActivityForResult(intent, REQUEST_PICK_MEDIA, options)
            }
        }
    }

    private lateinit var binding: ActivityMediaPickerBinding
    private lateinit var mediaPickerView: MediaPickerView
    private lateinit var mDirAdapter: MediaPickerDirAdapter
    /**
     * Taken from the stored profile's ctmsPrgSeq, staying 0 when the profile or that field is
     * missing.
     */
    private var profileSeq: Int = 0

    private var isMultiSelection           = false
    /**
     * Activity-scoped via viewModels, and handed to both the directory adapter and
     * MediaPickerView, so all three see the same bucket and media state.
     */
    private val bucketViewModel            : MediaPickerBucketViewModel by viewModels()
    private val mediaViewModel             : MediaPickerMediaViewModel  by viewModels()

    private val mediaPickerSelectedAdapter         : MediaPickerSelectedAdapter = MediaPickerSelectedAdapter(this@MediaPickerActivity::onMediaPickerSelectedItemDeleteListener)

    private var nickName = ""

    private var isOnlyGallery = true
    private fun initView() {
        binding.buttonBack.setOnClickListener(this)
        binding.layoutDirectoryDropdown.setOnClickListener(this)
        binding.buttonSend.setOnClickListener(this)

        // 드랍다운
        val dropdown = binding.autocompleteTextDirectory
        // Fills the dropdown text before the observer is attached, so the field is not blank at
        // first; a null bucket shows no name and a count of 0.
        showBucketInfo(mediaViewModel.getSelectedBucket().value)

        mDirAdapter = MediaPickerDirAdapter(this, bucketViewModel)
        dropdown.setAdapter(mDirAdapter)
        dropdown.setOnClickListener(this)
        dropdown.setOnItemClickListener {parent, view, position, id ->
            onDirectoryItemSelected(parent, view, position, id)
        }
        // Each bucket change rewrites the field and redraws the dropdown list so its rows reflect
        // the new selection.
        mediaViewModel.getSelectedBucket().observe(this) {
            showBucketInfo(it)
            mDirAdapter.notifyDataSetChanged()
        }

        binding.recyclerSelectedMedia.apply {
            // Adds 8dp spacing on three sides and 0 on the third argument between selected
            // thumbnails.
            addItemDecoration(LinearSpacingItemDecoration(
                DisplayUtil.convertDpToPixel(8.0f),
                DisplayUtil.convertDpToPixel(8.0f),
                0,
                DisplayUtil.convertDpToPixel(8.0f)
            ))
            adapter = mediaPickerSelectedAdapter
        }
    }

    private fun onDirectoryItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The clicked position indexes the bucket list; getOrNull turns an absent list or
        // out-of-range position into a null selection instead of throwing.
        mediaViewModel.selectBucket(bucketViewModel.data.value?.getOrNull(position))
    }

    private suspend fun onSubmit() {
        coroutineScope {
            // Set before finish so the shared element animates back with this transition.
            window.sharedElementExitTransition = TransitionInflater.from(this@MediaPickerActivity).inflateTransition(R.transition.image_transform)
            var progressDialog = ProgressDialog(this@MediaPickerActivity)
            // The dialog is shown through runOnUiThread because the coroutine running onSubmit is
            // not bound to the main thread here.
            runOnUiThread {
                progressDialog.show()
            }
            // File.delete removes the resize entry in the cache only if it is a file or an empty
            // directory.
            File(cacheDir, "resize").delete()

            val resizeModelList = if (isMultiSelection) { // 멀티인 경우 이미지를 resize 하지않는다.
                mediaPickerView.getSelectedItem()
            } else {
                mediaPickerView.getSelectedItem().map {
                    // Each item runs in its own IO task and awaitAll keeps input order; for
                    // example 3 MB and 7 MB picks return the first as is and the second through
                    // resizeImage.
                    async(Dispatchers.IO) {
                        when {
                            // 5MB 초과 시 resize
                            it.size > 5242880f ->
                                resizeImage(it)
                            else -> it
                        }
                    }
                }.awaitAll()
            }

            val intent = Intent()
            // Result delivery, finish and dialog dismissal touch the UI, so they run on the UI
            // thread.
            runOnUiThread {
                finishWithResult(intent, ArrayList(resizeModelList))
                progressDialog.dismiss()
            }
        }
    }

    private suspend fun resizeImage(item: MediaPickerItemModel) = coroutineScope {
        mediaPickerView.resizeImageFile(item)
    }

    private fun finishWithResult(
        intent: Intent,
        model : ArrayList<MediaPickerItemModel>,
    ) {
        intent.apply {
            putExtra(RESULT_MODEL, model)
            // The first picture also goes under RESULT_URI, which the single-picture callers (profile, inquiry, meal) read.
            putExtra(RESULT_URI, model.firstOrNull()?.uri)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Count is formatted with StringUtil.toMoneyFormat; a null bucket shows 0.
     */
    private fun showBucketInfo(
        it       : MediaPickerBucketModel?
    ) {
        binding.autocompleteTextDirectory.setText(it?.name, false)
        binding.textDirectoryCount.text    = StringUtil.toMoneyFormat(it?.count ?: 0)
    }

    override fun onClick(v: View) {
        when(v.id) {
            // Both the text field and the layout around it toggle the popup, closing it if open
            // and opening it otherwise.
            R.id.autocompleteTextDirectory,
            R.id.layoutDirectoryDropdown -> {
                val dropdown = binding.autocompleteTextDirectory
                if(dropdown.isPopupShowing)
                    dropdown.dismissDropDown()
                else {
                    dropdown.showDropDown()
                }
            }
            R.id.buttonBack -> {
                onHandleBackPressed()
            }
            R.id.buttonSend -> {
                // Send is ignored until the picker view exists, which happens only after
                // permissions are granted.
                if (!this::mediaPickerView.isInitialized) return
                CoroutineScope(Dispatchers.IO + lifecycleScope.coroutineContext).launch {
                    onSubmit()
                }
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        window.apply {
            requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            enterTransition = Slide(Gravity.BOTTOM)
            exitTransition = Slide(Gravity.BOTTOM)
        }
        super.onCreate(savedInstanceState)
        binding = ActivityMediaPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        isOnlyGallery = intent.getBooleanExtra(PARAM_IS_CAMERA_VISIBLE, true)
        isMultiSelection = intent.getBooleanExtra(PARAM_IS_MULTI_SELECTION, false)

        // Without a stored profile, profileSeq stays 0 and nickName stays empty.
        val profileModel = CommonUtil.getProfile(this)
        profileModel?.profile?.apply {
            profileSeq =  ctmsPrgSeq?.toInt() ?: 0
            this@MediaPickerActivity.nickName =  nickName ?: ""
        }
        initView()
    }

    /**
     * Back first closes an open directory popup; only a press with the popup closed cancels the
     * picker and leaves with RESULT_CANCELED.
     */
    override fun onHandleBackPressed() {
        if(binding.autocompleteTextDirectory.isPopupShowing)
            binding.autocompleteTextDirectory.dismissDropDown()
        else {
            if (this::mediaPickerView.isInitialized) mediaPickerView.cancel()
            setResult(Activity.RESULT_CANCELED)
            super.onHandleBackPressed()
        }
    }

    override fun onRequestPermissionsResultCallback(
        permissions: Array<out String>,
        grantResults: Array<out Boolean>
    ) {
        super.onRequestPermissionsResultCallback(permissions, grantResults)
        // Any denied permission returns before initViewModel, so the picker view is not built and
        // the next onResume asks again.
        grantResults.forEach {
            if(!it) return
        }
        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Requesting on every resume rechecks permissions whenever the user comes back to the
        // screen.
        requestPermissions()
    }

    private fun requestPermissions() {
        // On API 33 and up, CAMERA is requested alone when READ_EXTERNAL_STORAGE is already
        // granted, otherwise together with READ_MEDIA_IMAGES; older versions request CAMERA and
        // READ_EXTERNAL_STORAGE.
        val checkList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtil.checkPermission(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                arrayOf(Manifest.permission.CAMERA)
            } else {
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
            }
        } else {
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        
        launchPermissionForResult(checkList, true, object : IDialogButtonListener() {
            // Choosing the left button in the permission dialog closes the picker.
            override fun onLeftClick() {
                super.onLeftClick()
                finish()
            }
        })

    }

    private fun initViewModel() {
        // Later grants on repeated resumes reuse the existing view, so only one picker view is
        // ever added to the root.
        if(!this::mediaPickerView.isInitialized) {
            mediaPickerView = MediaPickerView(this,
                isOnlyGallery,
                isMultiSelection,
                bucketViewModel,
                mediaViewModel,
                ::onPickMediaListener
            )
            binding.mediaPickerRoot.addView(mediaPickerView)
        }
    }


    /**
     * Removing a thumbnail from the strip clears its selection in the picker view, then reuses the
     * pick listener to refresh the button and strip.
     */
    private fun onMediaPickerSelectedItemDeleteListener(item: MediaPickerItemModel) {
        mediaPickerView.removeSelection(item)
        onPickMediaListener(item)
    }

    private fun onPickMediaListener(updatedItem: MediaPickerItemModel?) {
        // The full current selection is re-read on every callback, so the UI never depends on the
        // single item passed in.
        val mediaList = mediaPickerView.getSelectedItem()
        val itemCount = mediaList.size
        binding.buttonSend.apply {
            // Grey text marks an empty selection and teal text marks a non-empty one.
            if (itemCount == 0) {
                setTextColor(
                    ContextCompat.getColor(
                        this@MediaPickerActivity, R.color.color_c5c7c7
                    )
                )
            } else {
                setTextColor(
                    ContextCompat.getColor(
                        this@MediaPickerActivity, R.color.color_05a4bb
                    )
                )
            }
            // Shows the count followed by 개, for example 3개 for three selected items.
            text = String.format(Locale.getDefault(), "%d개", itemCount)
        }

        // Only multi-selection mode shows the selected strip, and it is hidden again when the
        // selection becomes empty.
        if (isMultiSelection) {
            binding.recyclerSelectedMedia.visibility =
                if (mediaPickerView.getSelectedItem().count() >= 1) View.VISIBLE else View.GONE

            mediaPickerSelectedAdapter.apply {
                setData(mediaPickerView.getSelectedItem())
                notifyDataSetChanged()
            }
            // In multi-selection mode send is disabled while the strip is empty; single-selection
            // mode leaves the enabled state unchanged.
            binding.buttonSend.isEnabled = mediaPickerSelectedAdapter.itemCount > 0

        } else {
            binding.recyclerSelectedMedia.visibility = View.GONE
        }
    }
}
