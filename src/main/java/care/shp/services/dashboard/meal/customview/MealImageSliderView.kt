/*
 * A FrameLayout that pages through meal photos in a ViewPager2, shows an "index/total" counter,
 * and lets the user change, remove or re-search the food tag on a photo. setMealImageViewModel
 * links it to a MealViewModel. Each emission of mealImageSearchList goes through setData into the
 * adapter and refreshes the counter. Tapping a tag opens a dialog whose buttons call back into the
 * view model or start MealSearchSingleActivity, and that activity's result is applied through
 * replaceImageTag. If no lifecycle owner is found in the view tree, the list is never observed.
 */
package care.shp.services.dashboard.meal.customview

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.viewpager2.widget.ViewPager2

import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.StartActivityRegister
import care.shp.databinding.ViewMealImageSliderBinding
import care.shp.dialog.BottomListDialog
import care.shp.library.util.IntentUtil
import care.shp.model.data.MealFoodInfo
import care.shp.model.server.MealFoodImageSearchModel
import care.shp.services.dashboard.meal.activity.MealSearchSingleActivity
import care.shp.services.dashboard.meal.adapter.MealImageSliderAdapter
import care.shp.services.dashboard.meal.viewmodel.MealViewModel

class MealImageSliderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Inflated without a parent and attached in init through addView.
     */
    val binding: ViewMealImageSliderBinding =
        ViewMealImageSliderBinding.inflate(LayoutInflater.from(context), null, false)

    private val adapter = MealImageSliderAdapter()

    var mealViewModel: MealViewModel? = null

    val currentIndex: Int get() = binding.viewPager.currentItem

    /**
     * Update item tag visibility
     */
    var editMode: Boolean = true
        set(value) {
            field = value
            // The same flag also gates itemSelectedListener, so turning editMode off both hides
            // tags and ignores taps on them.
            this.adapter.tagVisibility = value
        }

    val itemCount: Int get() = adapter.itemCount

    private val itemSelectedListener = object : MealImageView.OnItemSelected {
        override fun onItemSelected(
            dataIndex: Int, data: MealFoodImageSearchModel.RS.MealFoodImageSearchInfo?
        ) {
            if (!editMode) return

            // Nothing happens if dataIndex is outside foodList or the food has no
            // referenceFoodList.
            data?.foodList?.getOrNull(dataIndex)?.let { foodInfo ->

                foodInfo.referenceFoodList?.let { array ->
                    val nameArray: MutableList<String> = mutableListOf()

                    // Collects alternative names, skipping any reference with the same fdProduct
                    // as the current food. For example, current A with references A, B, C gives B,
                    // C.
                    array.forEach { item ->
                        (foodInfo.fdProduct != item.fdProduct).let { b ->
                            val name = when (b) {
                                true -> item.fdProduct
                                else -> null
                            }
                            name?.let { nameArray.add(it) }
                        }
                    }

                    mealViewModel?.showTagChangeDialog(
                        context, nameArray, object : BottomListDialog.OnBottomListDialogActionListener() {
                            // selectedIndex is a position in nameArray and is passed on unchanged.
                            override fun onListItemClick(selectedIndex: Int) {
                                mealViewModel?.changeImageTagIndex(
                                    dataIndex, selectedIndex, data
                                )
                            }

                            override fun onLeftButtonClick() {
                                mealViewModel?.removeFood(context, foodInfo)
                            }

                            override fun onRightButtonClick() {
                                // Finds the photo's position by attachSeq. The result is -1 when
                                // there is no view model, no list, or no match.
                                val selectedIndex = mealViewModel?.mealImageSearchList?.value?.indexOfFirst {
                                    it.attachSeq == data?.attachSeq
                                } ?: -1

                                // The context is cast to BaseActivity below, so this path needs
                                // the view to live in a BaseActivity.
                                val intent = Intent(context, MealSearchSingleActivity::class.java)
                                intent.putExtra("PARAM_MEAL_TYPE", foodInfo.mealType)
                                intent.putExtra("PARAM_IMAGE_INDEX", selectedIndex)
                                intent.putExtra("PARAM_DATA_INDEX", dataIndex)

                                (context as BaseActivity).launchActivityForResult(
                                    intent, MealSearchSingleActivity.REQUEST_SEARCH, null, searchResultCallback
                                )
                            }
                        })
                }
            }
        }
    }

    /**
     * 페이지 변경 시 사진 카운트를 갱신하는 listener
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            updatePhotoCount()
        }
    }

    private fun updatePhotoCount() {
        // With no items the counter reads 0/0. Otherwise the position is 1-based, so the second of
        // three photos shows 2/3.
        val index = when (adapter.itemCount) {
            0 -> 0
            else -> binding.viewPager.currentItem + 1
        }
        binding.textPhotoCount.text = "$index/${adapter.itemCount}"
    }

    /**
     * Search 검색 결과 처리
     */
    private val searchResultCallback = object : StartActivityRegister.OnActivityResultListener {
        override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
            data?.let {
                if (it.hasExtra("ARGUMENT_SEARCH_MEAL_INFO")) {
                    // 검색후, 아이템 데이타를 가져온다
                    val mealInfo: MealFoodInfo? = IntentUtil.getSerializable(
                        it, "ARGUMENT_SEARCH_MEAL_INFO", MealFoodInfo::class.java
                    )

                    mealInfo?.let { meal ->
                        val imageIndex = it.getIntExtra("PARAM_IMAGE_INDEX", -1)
                        val itemIndex = it.getIntExtra("PARAM_DATA_INDEX", -1)

                        // A missing data index (-1) drops the result.
                        if (itemIndex >= 0) {
                            mealViewModel?.replaceImageTag(imageIndex, itemIndex, meal)
                        }
                    }
                }
            }
        }
    }

    init {
        addView(binding.root)

        binding.viewPager.adapter = adapter
        // Keeps the counter in step with swipes. setData refreshes it for list changes.
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)

        // Only one listener is installed. It is set here, so every tap routes through
        // itemSelectedListener.
        adapter.onImageItemSelectedListener = itemSelectedListener
    }

    /**
     * 음식 image source data 를 등록
     */
    fun setData(data: List<MealFoodImageSearchModel.RS.MealFoodImageSearchInfo>?) {
        // A null list keeps the previous photos and counter.
        data ?: return
        this.adapter.setData(data)
        updatePhotoCount()
    }

    fun setMealImageViewModel(viewModel: MealViewModel) {
        this.mealViewModel = viewModel

        this.findViewTreeLifecycleOwner()?.let {
            // Album 등록시 마지막 데이타로 스크롤 시킨다
            viewModel.mealImageSearchList.observe(it) { searchList ->
                this.setData(searchList)
                // 앨범에서 등록한 경우만 스크롤 처리 한다
                if (viewModel.foodDataOrigin == "album") scrollToLast()

                // The counter is hidden for a null or empty list.
                binding.textPhotoCount.visibility = when (!searchList.isNullOrEmpty()) {
                    true -> View.VISIBLE
                    else -> View.GONE
                }
            }
        }
    }

    /**
     * 이미지를 등록후, 마지막 포지션으로 스크롤 시킨다
     */
    private fun scrollToLast() {
        // Uses the list size, one past the last index. With three photos this requests item 3,
        // which ViewPager2 clamps to 2. An empty or missing list requests 0.
        val lastIndex = mealViewModel?.mealImageSearchList?.value?.size ?: 0
        binding.viewPager.setCurrentItem(lastIndex, true)
    }
}
