/*
 * Shows one graph for a single body-measurement category whose code arrives in the intent extra
 * "intent_data". onCreate stores that code and calls setView, which titles the action bar, wires
 * the back, close and share buttons, binds the graph view and then sends one MyBodyTermModel
 * request for the code. The response listener finds the lowest and highest reading and widens that
 * range by ten percent. It then clips the range against the server's minValue and maxValue and
 * hands both pairs of bounds, with the readings, to the graph view. A failed request only shows a
 * failure dialog.
 */
package care.shp.services.my_body.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.model.data.MyBodyAllData
import care.shp.model.server.MyBodyTermModel
import care.shp.services.dashboard.menu.customview.MyBodyAllGraphView

class MyBodyAllInquiryActivity : BaseActivity() {

    private lateinit var myBodyAllGraphView: MyBodyAllGraphView
    /**
     * Set once in onCreate from the intent and read by the title lookup and by both request sends;
     * it is null when the extra is absent, and that null is passed to MyBodyTermModel as it is.
     */
    private var categoryCode: String? = null

    /**
     * Shared by the first request and the token-refresh resend, so the resent response goes
     * through the same success handling.
     */
    private val requestListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            // After a token refresh this result is not used; the same request for the same
            // categoryCode is sent again with this listener, and the graph is drawn only from the
            // resent response.
            if (refreshToken) {
                requestManager.sendRequest(this@MyBodyAllInquiryActivity, MyBodyTermModel(categoryCode), this)
                return
            }

            // Smart-casts result for the rest of the method; a result of any other type throws
            // ClassCastException here.
            result as MyBodyTermModel.RS

            val data = result.data
            if (data != null) {
                val minValue = data.minValue
                val maxValue = data.maxValue

                val dataList = data.dataList
                // A null data or a null or empty list leaves the graph untouched, so bounds are
                // computed only from real readings.
                if (!dataList.isNullOrEmpty()) {
                    // Seeding both from the first element lets the loop compare without a
                    // sentinel; after it, max and min hold the largest and smallest chckVlNmbr.
                    var max = dataList[0].chckVlNmbr
                    var min = dataList[0].chckVlNmbr
                    for (index in dataList.indices) {
                        if (max < dataList[index].chckVlNmbr) max = dataList[index].chckVlNmbr
                        if (min > dataList[index].chckVlNmbr) min = dataList[index].chckVlNmbr
                    }

                    // For positive readings this pads the data range by ten percent each way; for
                    // example, readings from 60 to 80 give calMax 88.0 and calMin 54.0.
                    val calMax = max * 1.1
                    val calMin = min * 0.9

                    // If the padded range lies wholly outside the server's minValue..maxValue, the
                    // upper bound becomes 0.0; otherwise it is calMax capped at maxValue. With
                    // minValue 50 and maxValue 100, readings 60..80 give 88.0, readings 90..120
                    // (calMax 132.0) give 100, and readings 200..220 (calMin 180.0) give 0.0.
                    var newMaxValue = if (calMin > maxValue || calMax < minValue) {
                        0.0
                    } else {
                        if (calMax > maxValue) maxValue else calMax
                    }
                    // 보정된 최대값 기준으로 최소값 계산
                    var newMinValue = if (calMin > newMaxValue || calMax < minValue) {
                        0.0
                    } else {
                        // The lower bound is calMin raised to at least minValue, unless a disjoint
                        // range or the 0.0 upper bound forced 0.0. Continuing the examples, 60..80
                        // gives 54.0, 90..120 gives 81.0, and 200..220 gives 0.0 because 180.0
                        // exceeds the 0.0 upper bound.
                        if (calMin > minValue) calMin else minValue
                    }

                    // Both the clipped bounds and the unclipped padded bounds are passed, so the
                    // graph view receives each pair.
                    val model = MyBodyAllData(categoryCode, newMinValue, newMaxValue, calMin, calMax)
                    myBodyAllGraphView.setMyBodyAllData(model, dataList)
                }
            }
        }

        // Only the error code is shown; msg and result are ignored.
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(this@MyBodyAllInquiryActivity, code, null)
        }
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    private fun setView() {
        // An unknown or null code yields an empty category name, so the title is the format with
        // an empty prefix.
        val title = "%s 그래프".format(getCategoryTitle(categoryCode))
        this.initActionBar(false, title)
        this.customActionBar?.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
            override fun onClick() {
                this@MyBodyAllInquiryActivity.onHandleBackPressed()
            }
        })

        val ivClose = findViewById<ImageView>(R.id.iv_detail_close)
        ivClose.setOnClickListener {
            onHandleBackPressed()
        }

        val flActionBar = findViewById<FrameLayout>(R.id.fl_actionbar)
        val flRootView = findViewById<FrameLayout>(R.id.fl_root_view)
        val ivShare = findViewById<ImageView>(R.id.iv_share)
        ivShare.setOnClickListener {
            DialogUtil.showShareDialog(this@MyBodyAllInquiryActivity, flRootView, flActionBar, null)
        }

        // Bound before the request is sent at the end of this method, because the listener uses
        // this lateinit field and would throw if it were still unset.
        this.myBodyAllGraphView = findViewById(R.id.v_my_body_all_graph_view)

        requestManager.sendRequest(this, MyBodyTermModel(categoryCode), requestListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_body_all_inquiry)
        // Read before setView, which needs the code for both the title and the request.
        categoryCode = intent.getStringExtra("intent_data")
        setView()
    }

    /**
     * Closes without a transition animation; the action bar's left menu and the close icon both
     * route here.
     */
    override fun onHandleBackPressed() {
        this.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Maps each listed category code to a measurement label followed directly by the common
     * my_body_title string, with no separator; any other code, including null, returns an empty
     * string.
     */
    fun getCategoryTitle(categoryCode: String?): String {
        var string = ""
        when (categoryCode) {
            "C00801" -> {
                string = getString(R.string.my_body_weight) + getString(R.string.my_body_title)
            }
            "C00803" -> {
                string =
                    getString(R.string.my_body_waist_measurement_word) + getString(R.string.my_body_title)
            }
            "C00804" -> {
                string = getString(R.string.my_body_bmi) + getString(R.string.my_body_title)
            }
            "C00805" -> {
                string = getString(R.string.my_body_body_fat_word) + getString(R.string.my_body_title)
            }
            "C00806" -> {
                string = getString(R.string.my_body_total_cholesterol) + getString(R.string.my_body_title)
            }
            "C00807" -> {
                string = getString(R.string.my_body_ldl_cholesterol) + getString(R.string.my_body_title)
            }
            "C00808" -> {
                string = getString(R.string.my_body_hdl_cholesterol) + getString(R.string.my_body_title)
            }
            "C00809" -> {
                string = getString(R.string.my_body_neutral_fat) + getString(R.string.my_body_title)
            }
            "C00810" -> {
                string = getString(R.string.my_body_fasting_bg) + getString(R.string.my_body_title)
            }
            "C00811" -> {
                string = getString(R.string.my_body_glycated_hemoglobin) + getString(R.string.my_body_title)
            }
            "C00812" -> {
                string = getString(R.string.my_body_sys_bp) + getString(R.string.my_body_title)
            }
            "C00813" -> {
                string = getString(R.string.my_body_dia_bp) + getString(R.string.my_body_title)
            }
            "C00814" -> {
                string = getString(R.string.my_body_liver_function_ast) + getString(R.string.my_body_title)
            }
            "C00815" -> {
                string = getString(R.string.my_body_liver_function_alt) + getString(R.string.my_body_title)
            }
            "C00816" -> {
                string = getString(R.string.my_body_liver_function_gtp) + getString(R.string.my_body_title)
            }
            "C00820" -> {
                string = getString(R.string.my_body_abdominal_fat) + getString(R.string.my_body_title)
            }
            "C00827" -> {
                string = getString(R.string.my_body_muscle) + getString(R.string.my_body_title)
            }
            "C00828" -> {
                string = getString(R.string.my_body_water) + getString(R.string.my_body_title)
            }
        }
        return string
    }
}
