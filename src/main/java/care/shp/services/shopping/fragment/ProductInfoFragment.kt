/*
 * Shows a product's description text and its detail images, splitting tall images into
 * screen-ratio pieces before they go into a RecyclerView. setResponseData can arrive before the
 * view exists; in that case it is kept in pendingInfo and replayed from onCreateView. Each image
 * is fetched separately and stored under its index. The adapter is filled once, in index order,
 * after every item with a path has either loaded or failed. When no item has a path, a placeholder
 * image is shown in place of the list.
 */
package care.shp.services.shopping.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.library.util.DisplayUtil
import care.shp.library.util.ImageUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.SHPMallDetailModel
import care.shp.services.shopping.adapter.ProductInfoAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.util.TreeMap

class ProductInfoFragment : Fragment() {

    private lateinit var ivNoView: ImageView
    private lateinit var tvBody: TextView
    private lateinit var rvDetail: RecyclerView
    private lateinit var adapter: ProductInfoAdapter
    private lateinit var response: List<SHPMallDetailModel.RS.PrdDetailVO.PrdVO.PrdImgVO>
    /**
     * A TreeMap keeps its keys sorted, so flattening the values yields the pieces in response
     * order whatever order the loads finish in.
     */
    private var resizedImages: MutableMap<Int, List<Bitmap>> = TreeMap()
    /** Details that arrive before the pager has made this page's view wait for it. */
    private var pendingInfo: SHPMallDetailModel.RS.PrdDetailVO.PrdVO? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_info_product, container, false)
        initView(view)
        pendingInfo?.let { setResponseData(it) }
        return view
    }

    fun setResponseData(productInfo: SHPMallDetailModel.RS.PrdDetailVO.PrdVO) {
        // tvBody is set in initView, so an uninitialized tvBody means onCreateView has not run
        // yet.
        if (!::tvBody.isInitialized) {
            pendingInfo = productInfo
            return
        }
        if(productInfo.body.isNullOrEmpty()) {
            tvBody.visibility = GONE
        } else {
            tvBody.visibility = VISIBLE
            tvBody.text = productInfo.body
        }

        // A null image list leaves the images as they were.
        productInfo.prdDetailImg?.let {
            response = it
            updateImageList()
        }
    }

    private fun initView(view: View) {
        ivNoView = view.findViewById(R.id.imageview_no_view)
        tvBody = view.findViewById(R.id.tv_body)
        rvDetail = view.findViewById(R.id.recyclerview_detail)
    }

    /**
     * The first item with a non-empty path is enough to create a fresh adapter and start every
     * load, after which the method returns.
     */
    private fun updateImageList() {
        // 이미지 경로가 있는 경우에만 어댑터 설정
        for(i in response.indices) {
            if(StringUtil.isNotEmpty(response[i].filePath)) {
                adapter = ProductInfoAdapter().also { it.clearAll() }
                rvDetail.adapter = adapter
                loadImages()
                return
            }
        }

        // 이미지 경로가 하나도 없으면 이미지 준비중 출력
        ivNoView.visibility = VISIBLE
        rvDetail.visibility = GONE
    }

    /**
     * Clearing the earlier results makes a second call count completions from zero. requireContext
     * throws if the fragment is not attached.
     */
    fun loadImages() {
        resizedImages.clear()
        for((index, element) in response.withIndex()) {
            var idx = index
            // Items with a null or empty path are skipped and get no map entry, which matches the
            // count used to decide when every image has arrived.
            val url = element.filePath?.ifEmpty { null } ?: continue

            Glide
                .with(requireContext())
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // 상세 이미지 리사이징 세로 사이즈 값 계산 후 리스트로 전달
                        var ratio = resource.height.toFloat() / DisplayUtil.screenWidth
                        val rs = with(Math.floor(ratio.toDouble())) {
                            this.toInt()
                        }

                        val resizedPieces = when {
                            rs > 1 -> {
                                ImageUtil.splitBitmap(resource, rs).map { bitmap -> ImageUtil.resizeBitmapAsScreenRatio(bitmap) }
                            }
                            else -> {
                                listOf(ImageUtil.resizeBitmapAsScreenRatio(resource))
                            }
                        }

                        resizedImages[idx] = resizedPieces
                        var count = resizedImages.size
                        // The adapter is filled once, when every item of response with a path has
                        // an entry (a failed one an empty entry); earlier arrivals only wait in
                        // resizedImages.
                        if(count == response.count { StringUtil.isNotEmpty(it.filePath) }) {
                            adapter.addAll(resizedImages.values.flatten())
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // A failed item records an empty list, so it counts toward completion
                        // without adding any pieces.
                        resizedImages[idx] = emptyList()
                        if(resizedImages.size == response.count { StringUtil.isNotEmpty(it.filePath) }) {
                            adapter.addAll(resizedImages.values.flatten())
                        }
                    }

                    // The loaded bitmaps stay in resizedImages and the adapter, so nothing is
                    // released here.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }
}
