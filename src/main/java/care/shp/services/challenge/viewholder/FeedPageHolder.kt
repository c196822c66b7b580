/*
 * Shows a three-column grid of challenge feed images, with a row of filter tabs and a button that
 * opens the feed registration screen. Each tab in the row is indexed the same way as
 * filterArrayList. Clicking tab i marks it through setChecked and asks the adapter to filter by
 * entry i; the empty first entry keeps every item. setData loads the server list into the adapter
 * and reapplies the currently selected tab, so a refresh keeps the user's filter. Tapping a
 * thumbnail opens the image detail screen with the filtered list and the tapped index.
 */
package care.shp.services.challenge.viewholder

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.get
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.DisplayUtil
import care.shp.services.challenge.GridItemDecoration
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.activity.ChallengeFeedResistActivity
import care.shp.services.challenge.model.ChallengeFeedListModel
import care.shp.services.challenge.model.data.ImageDetailModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy

/**
 * 챌린지 FEED 화면
 */
class FeedPageHolder(v: View) : BaseViewHolder(v) {

    /**
     * Filter keys are compared with FeedInfo.rwrdTyp. Index 0 is empty and means no filtering, so
     * this list needs an entry for every child of the tab row.
     */
    private val filterArrayList = arrayListOf("", "C33901", "C33902", "C33903")
    private val mRadioLayout = v.findViewById<LinearLayout>(R.id.radioLayout)
    /**
     * Index of the selected tab. It is -1 only until init selects tab 0, and after that setData
     * relies on it being a valid filter index.
     */
    private var mPrevPosition: Int = -1
    private val mEmptyLayout = v.findViewById<LinearLayout>(R.id.feedEmptyLayout)
    private val mRecyclerView = v.findViewById<RecyclerView>(R.id.recyclerView)
    private var mAdapter: FeedListAdapter? = null


    init {
        // 최초 라디오버튼 이벤트
        for (i in 0 until mRadioLayout.childCount) {
            mRadioLayout.get(i).setOnClickListener {
                setChecked(i)
                mAdapter?.setFilter(i)
            }
        }
        // 최초 전체 선택
        setChecked(0)

        // 최초 피드 리스트 생성
        mRecyclerView.layoutManager = GridLayoutManager(mRecyclerView.context, 3)
        mRecyclerView.addItemDecoration(GridItemDecoration(2f, 2f, 3))
        mAdapter = FeedListAdapter()
        mRecyclerView.adapter = mAdapter

        // 인증하기 버튼
        val btnAddFeed = v.findViewById<Button>(R.id.btn_add_feed)
        // This static flag is read once, at construction, so the button state is not updated for
        // this holder if the flag changes later.
        if (ChallengeActivity.IS_PROGRAM_ENDED) { // 프로그램 종료
            btnAddFeed.isEnabled = false
            btnAddFeed.setText(R.string.challenge_feed_button_add_disable)
        }
        btnAddFeed.setOnClickListener({
            mContext.startActivity(Intent().setClass(
                    mContext,
                    ChallengeFeedResistActivity::class.java
                )
            )
        })
    }

    /**
     * Selecting tab 2 while tab 0 is selected first calls setChecked(0, false) to clear tab 0,
     * then marks tab 2 and stores 2. The clearing call never recurses because checked is false.
     * Both the tab and its last child get the selected state so they are drawn together.
     */
    private fun setChecked(position: Int, checked: Boolean = true) {
        if (mPrevPosition > -1 && checked) {
            setChecked(mPrevPosition, false)
        }
        (mRadioLayout.getChildAt(position) as LinearLayout).let {
            it.isSelected = checked
            it.get(it.childCount - 1).isSelected = checked
        }
        if (checked) {
            mPrevPosition = position
        }
    }

    override fun setData(data: Any?) {
        data as ChallengeFeedListModel.RS
        mAdapter?.let {
            // A null feedList becomes an empty list, so the filter and the empty view still run.
            it.setData(data.feedList ?: arrayListOf())
            // Reapplying the selected filter fills mFilteredData and refreshes the list; setData
            // alone does not notify the adapter.
            it.setFilter(mPrevPosition)
        }
    }

    inner class FeedListAdapter : RecyclerView.Adapter<BaseViewHolder>() {

        /**
         * Full list from the server. mFilteredData holds the subset the grid actually shows, and
         * all adapter positions refer to that subset.
         */
        private val data = ArrayList<ChallengeFeedListModel.RS.FeedInfo>()
        private val mFilteredData = ArrayList<ChallengeFeedListModel.RS.FeedInfo>()

        fun setData(data: ArrayList<ChallengeFeedListModel.RS.FeedInfo>) {
            // This empty state is provisional; setFilter sets it again from the filtered result
            // right after.
            mEmptyLayout.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
            this.data.clear()
            this.data.addAll(data)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val v = LayoutInflater.from(itemView.context).inflate(
                R.layout.view_holder_challenge_feed_feed,
                parent,
                false
            )
            return FeedInfoViewHolder(v)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder.setData(mFilteredData[position], position)
        }

        override fun getItemCount(): Int {
            return mFilteredData.size
        }

        /**
         * The list is built from mFilteredData, so a position passed from the grid points to the
         * same item in the detail list.
         */
        fun getImageDetailModelList(): ArrayList<ImageDetailModel> {
            return arrayListOf<ImageDetailModel>().apply {
                for (item in mFilteredData) {
                    add(
                        ImageDetailModel(
                            item.filePath,
                            item.rwrdTypNm + " 인증",
                            item.certDt,
                            item.attachSeq
                        )
                    )
                }
            }
        }

        /**
         * With the key at index 1, only items whose rwrdTyp equals that key are copied, while an
         * empty key reuses data directly. An empty result shows mEmptyLayout even when data itself
         * has items.
         */
        fun setFilter(position: Int) {
            val key = filterArrayList[position]
            val filteredData = if (key.isEmpty()) data
            else arrayListOf<ChallengeFeedListModel.RS.FeedInfo>().apply {
                for (item in data) {
                    if (key == item.rwrdTyp) {
                        add(item)
                    }
                }
            }
            mFilteredData.clear()
            mFilteredData.addAll(filteredData)
            mEmptyLayout.visibility = if (filteredData.isEmpty()) View.VISIBLE else View.GONE
            notifyDataSetChanged()
        }
    }

    inner class FeedInfoViewHolder(v: View) : BaseViewHolder(v) {

        private val imgFeedThumb = v.findViewById<ImageView>(R.id.img_feed_thumb)
        private val imgIcon = v.findViewById<ImageView>(R.id.img_icon)

        override fun setData(data: Any?, position: Int) {
            data as ChallengeFeedListModel.RS.FeedInfo

            // place holder 둥근 사각형 형태로 설정
            val drawable = imgFeedThumb.background as GradientDrawable
            // The background drawable serves as the placeholder behind the image, and its corners
            // are set to 2dp converted to pixels.
            drawable.cornerRadius = DisplayUtil.convertDpToPixel(2f).toFloat()
            imgFeedThumb.background = drawable

            Glide.with(imgFeedThumb.context)
                .asBitmap()
                .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                .load(data.filePath)
                .centerCrop()
                .into(imgFeedThumb)

            // position is the adapter position at bind time, which is an index into the filtered
            // list.
            imgFeedThumb.setOnClickListener(View.OnClickListener {
                mAdapter?.let {
                    ChallengeActivity.showImageDetailActivity(
                        imgFeedThumb.context,
                        it.getImageDetailModelList(),
                        position
                    )
                }
            })

            // The icon is set only when the reward type has a mapped resource; otherwise the icon
            // view is left unchanged.
            ChallengeActivity.REWARD_TYPE_IMAGE_RESOURCE[data.rwrdTyp]?.let { resId ->
                imgIcon.setImageResource(resId)
            }
        }
    }
}
