/*
 * Shows a horizontal row of fixed-size image slots in which the user picks pictures through
 * MediaPickerActivity, and keeps the chosen paths in imagePaths. The slot count comes from the
 * first styleable attribute, default 1, and every slot view is created up front. Each slot reports
 * picks and deletions to the parent's childPickListener, which edits the path list by slot
 * position and calls updateChildren. updateChildren shows the filled slots, one empty camera slot
 * after them, and hides the rest. The host context must be a BaseActivity, because each slot
 * launches the picker through it.
 */
package care.shp.services.dashboard.menu.customview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.StartActivityRegister
import care.shp.common.ui.picker.MediaPickerItemModel
import care.shp.common.ui.picker.activity.MediaPickerActivity
import care.shp.common.utils.DeLog
import care.shp.library.util.DisplayUtil

import com.bumptech.glide.Glide

class FixedImagePickerView : LinearLayout {

    private var itemCount = 0
    private var imagePaths = mutableListOf<String>()
    /**
     * Returns the same list object, not a copy, so callers who edit it must call updateChildren
     * themselves to refresh the slots.
     */
    val imagePathList get():MutableList<String> = imagePaths

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : super(context, attrs, defStyleAttr, defStyleRes) {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FixedImagePickerView, defStyleAttr, defStyleRes)
        try {
            setImagePickerItemCount(styledAttrs.getInt(0, 1))
            updateChildren()
        } catch (ignored: Exception) {
        } finally {
            styledAttrs.recycle()
        }
        orientation = HORIZONTAL
    }

    private fun setImagePickerItemCount(count: Int) {
        // Removes the children without requesting a layout. The count is stored only after the
        // slots are built, so updateChildren loops over exactly the children that exist.
        removeAllViewsInLayout()
        for (i in 0 until count)
            addView(createItemView(context))
        itemCount = count
    }

    fun createItemView(context: Context): View {
        return FixedImagePickerItemView(context as BaseActivity).apply {
            // Each slot is a 96dp square with a 16dp end margin.
            layoutParams = LayoutParams(DisplayUtil.convertDpToPixel(96f), DisplayUtil.convertDpToPixel(96f)).apply {
                marginEnd = DisplayUtil.convertDpToPixel(16f)
            }
            onImagePickListener = childPickListener
        }
    }

    /**
     * There is no primary constructor, so property initializers like this one run before the
     * constructor body, and the listener already exists when the slots are created.
     */
    private val childPickListener = object : OnImagePickListener {
        // A new path replaces the one at the child's position if that slot is filled and is appended
        // otherwise. Deletion removes by the child's position. This works because
        // filled slots always sit first and in list order. For example, with paths [a, b, c],
        // deleting slot 1 leaves [a, c].
        override fun onImagePick(view: View, imageUriPath: String?) {
            if (imageUriPath != null && indexOfChild(view) < imagePathList.size)
                imagePathList[indexOfChild(view)] = imageUriPath
            else if (imageUriPath != null)
                imagePathList.add(imageUriPath)
            else
                imagePathList.removeAt(indexOfChild(view))
            updateChildren()
        }
    }

    fun updateChildren() {
        DeLog.d(FixedImagePickerView::class.java.name, ":: updateChild >>> image : ${imagePaths.size}")
        var showNext = false
        // Example: with itemCount 3 and paths [a], slot 0 shows a, slot 1 shows the camera and
        // slot 2 is hidden; with three paths every slot is filled and no camera slot remains.
        for (index in 0 until itemCount) {
            val view = getChildAt(index) as FixedImagePickerItemView
            if (index < imagePaths.size) {
                view.visibility = View.VISIBLE
                view.setImageUI(imagePaths.getOrNull(index))
            } else if (showNext.not()) {
                showNext = true
                view.visibility = View.VISIBLE
                view.setDefaultUI()
            } else
                view.visibility = View.GONE
        }
        postInvalidate()
    }

    fun clear() {
        imagePaths.clear()
        updateChildren()
    }

    class FixedImagePickerItemView(activity: BaseActivity) : FrameLayout(activity) {
        private val imageView: ImageView
        private val deleteButton: View
        var onImagePickListener: OnImagePickListener? = null
        private var imageUri: String? = null

        init {
            // With a null root, the inflated layout's own root layout params are dropped and the
            // item uses FrameLayout defaults.
            addView(LayoutInflater.from(context).inflate(R.layout.layout_fixed_image_picker_item, null, false))
            imageView = findViewById(R.id.image_background)
            deleteButton = findViewById(R.id.image_button_delete)

            deleteButton.setOnClickListener { onDeleteClicked(it) }
            deleteButton.visibility = View.GONE

            imageView.setOnClickListener { openMediaPicker(activity, it) }
        }

        private fun openMediaPicker(activity: BaseActivity, view: View) {
            // Request code 913 is checked again in the callback, and only RESULT_OK results act.
            activity.launchActivityForResult(Intent().apply { setClass(activity, MediaPickerActivity::class.java) }, 913, object : StartActivityRegister.OnActivityResultListener {
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
                    if (Activity.RESULT_OK == resultCode && requestCode == 913) {
                        // MediaPickerActivity answers with its picked items (result_model); the first one's picture fills this slot.
                        val result = data?.getStringExtra("MediaPickerActivity.result_uri")
                            ?: (data?.getSerializableExtra(MediaPickerActivity.RESULT_MODEL) as? ArrayList<MediaPickerItemModel>)?.firstOrNull()?.uri
                        onImagePickListener?.onImagePick(this@FixedImagePickerItemView, result)
                        setImageUI(result)
                    }
                }
            })
        }

        /**
         * Resets this slot first, then tells the parent with null so that it removes the path at
         * this slot's position and redraws the row.
         */
        private fun onDeleteClicked(view: View) {
            setDefaultUI()
            onImagePickListener?.onImagePick(this, null)
        }

        /**
         * Clears the stored uri, shows the camera icon and hides the delete button.
         */
        fun setDefaultUI() {
            imageUri = null
            Glide.with(imageView).load(R.drawable.icon_camera).into(imageView)
            deleteButton.visibility = View.GONE
        }

        /**
         * A null image clears imageUri but leaves the current picture and the delete button as
         * they were.
         */
        fun setImageUI(image: String?) {
            imageUri = image
            image?.let {
                Glide.with(imageView).load(it).into(imageView)
                deleteButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null path means the slot was cleared; a non-null path is a new or replacing pick.
     */
    interface OnImagePickListener {
        fun onImagePick(view: View, imageUriPath: String?)
    }
}
