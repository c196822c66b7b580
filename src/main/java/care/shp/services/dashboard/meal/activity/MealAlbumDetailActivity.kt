/*
 * Shows one meal album photo, passed in through the intent, with a row of filter choices; the
 * selected filter's overlay is stacked on top of the photo. onCreate reads the item and hands off
 * to initView. initView wires the save and share buttons, gives the filter adapter its titles and
 * the item, and loads the photo. Clicks in the adapter come back through onItemClickListener, and
 * both saving and sharing work on layoutPhoto.
 */
package care.shp.services.dashboard.meal.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.databinding.ActivityMealAlbumDetailBinding
import care.shp.library.ui.recyclerview.GridSpacingItemDecoration
import care.shp.library.util.DisplayUtil
import care.shp.library.util.ImageUtil
import care.shp.model.server.MealAlbumModel
import care.shp.services.dashboard.meal.adapter.MealAlbumFilterAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions

class MealAlbumDetailActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val ARGUMENT_MEAL_PHOTO_INFO = "ARGUMENT_MEAL_PHOTO_INFO"
        const val FILTER_TYPE_COUNT = 6
        const val SCALE_DOWN_SIZE_FACTOR = 30F / 82F
        const val SCALE_UP_SIZE_FACTOR = 82F / 30F
    }

    private lateinit var binding: ActivityMealAlbumDetailBinding
    private lateinit var mealAlbumItem: MealAlbumModel.RS.MealAlbumItem
    /**
     * Created along with the activity, but it has no titles, item or click handler until initView
     * sets them.
     */
    private var filterAdapter: MealAlbumFilterAdapter = MealAlbumFilterAdapter()


    private fun initView() {
        initSubPopupActionBar(getString(R.string.meal_album_detail_title))

        binding.buttonSave.setOnClickListener(this)
        binding.buttonShare.setOnClickListener(this)

        // This runs before the adapter is configured. That is fine only because position 0 returns
        // right after clearing and never reaches createFilterView.
        onItemClickListener(0)

        val titles = resources.getStringArray(R.array.meal_filter_titles)
        filterAdapter.filterTitleList = titles
        filterAdapter.mealAlbumItem = mealAlbumItem
        // Function reference, so each adapter click replaces the overlay through the same path as
        // this initial call.
        filterAdapter.onItemClickListener = ::onItemClickListener

        // FILTER_TYPE_COUNT (6) goes to GridSpacingItemDecoration together with 16 dp converted to
        // pixels and includeEdge set to true.
        binding.recycler.addItemDecoration(
            GridSpacingItemDecoration(
                FILTER_TYPE_COUNT,
                side = DisplayUtil.convertDpToPixel(16F),
                includeEdge = true,
            )
        )
        binding.recycler.adapter = filterAdapter

        loadImage(binding.imagePhoto, mealAlbumItem.imageUrl)
    }

    // Shows the overlay view of the selected filter; position 0 means no filter.
    private fun onItemClickListener(position: Int) {
        // Clears before adding, so each call leaves at most one overlay from this method, and
        // choosing 0 shows the plain photo.
        binding.layoutFilter.removeAllViews()
        if (position == 0) {
            return
        }

        val filterView = filterAdapter.createFilterView(this, position)
        binding.layoutFilter.addView(filterView)
    }

    private fun loadImage(target: ImageView?, uri: String?) {
        val cornerSize = DisplayUtil.convertDpToPixel(16F).toFloat()
        // The same 16 dp radius, in pixels, is applied to all four corners.
        val corner = GranularRoundedCorners(cornerSize, cornerSize, cornerSize, cornerSize)

        // A null view or a null URL skips loading without any error.
        if (target != null && uri != null) {
            // The bitmap is first downsampled to fit inside the view, then center-cropped to fill
            // it, and only then rounded, so the corners follow the cropped bounds.
            Glide.with(target)
                .load(uri)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .apply(
                    RequestOptions().transform(
                        CenterCrop(),
                        corner,
                    )
                )
                .into(target)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonSave -> {
                // The toast appears only when createScreenshot returns true; a false result gives
                // no feedback.
                if (ImageUtil.createScreenshot(this, binding.layoutPhoto, null)) {
                    ToastUtil.toast(this, R.string.common_save_image)
                }
            }
            R.id.buttonShare -> {
                DialogUtil.showShareDialog(this, binding.layoutPhoto, null, null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMealAlbumDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras or a missing key close the screen before initView runs, so mealAlbumItem
        // is never read uninitialized. A value of another type would throw at the cast.
        val data = intent.extras?.get(ARGUMENT_MEAL_PHOTO_INFO)
        if (data == null) {
            finish()
            return
        }
        mealAlbumItem = data as MealAlbumModel.RS.MealAlbumItem

        initView()
    }
}
