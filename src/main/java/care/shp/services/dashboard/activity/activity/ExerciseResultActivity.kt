/*
 * Shows the summary of one finished exercise session: a grid of result values, a heart-rate chart
 * with zone bars, a speed curve, and an outdoor route drawn on two map views, one inline and one
 * full-size. Detail data either comes from a saved model in the launching intent or is fetched
 * from the server by exercise ID, start time and type. Every path then runs setData and setImage,
 * which parse the session's start and end times and read heart-rate, speed and location rows from
 * the local database for that millisecond range. The maps load asynchronously, so the route is
 * drawn by whichever of the map-ready callback or setData runs second, with endTime > 0 showing
 * that setData has run. Update and delete responses are written into the launching intent as the
 * activity result, and lifecycle calls are forwarded to both map views and the optional
 * text-to-speech engine.
 */
package care.shp.services.dashboard.activity.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.SHPApplication
import care.shp.background.model.GraphSpeedData
import care.shp.background.wearable.data.BandExerciseDataBuilder
import care.shp.ble.module.MultiGattController
import care.shp.ble.sensor.SensorConnector
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.customview.CustomSpeedCurveGraphView
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.crash.CrashUtil
import care.shp.dialog.CommonDialog
import care.shp.dialog.CommonListDialog
import care.shp.dialog.GoalAchieveDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.MathUtil
import care.shp.library.util.SpanUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.DailyExerciseDetailInfoModel
import care.shp.model.data.ExerciseSummaryModel
import care.shp.model.server.ActivityExerciseDeleteModel
import care.shp.model.server.ActivityExerciseDetailInfoModel
import care.shp.model.server.ActivityExerciseSearchModel
import care.shp.model.server.ModifyRealtimeItmModel
import care.shp.services.dashboard.activity.customview.CustomHeartRateBarView
import care.shp.services.dashboard.activity.customview.CustomHeartRateChartView
import care.shp.services.dashboard.activity.customview.GoogleMapView
import care.shp.services.dashboard.activity.teamshp.SocketManager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

import java.util.Date
import java.util.Locale

/**
 * Implements TextToSpeech.OnInitListener so the engine created in onCreate calls back into onInit,
 * which speaks the session summary once the engine is ready.
 */
class ExerciseResultActivity : BaseActivity(), TextToSpeech.OnInitListener {
    private var mTtsExerciseGuide: TextToSpeech? = null
    /**
     * Set to this activity's hash code when the voice guide is on; every speak call passes it, so
     * all queued utterances share one ID.
     */
    private var utteranceId: String? = null
    /**
     * exerciseId, startDateTime and exerciseType are taken first from the saved model and then, if
     * any of them is empty, from intent extras; the detail and delete requests read them after
     * onCreate.
     */
    internal lateinit var exerciseId: String
    internal lateinit var startDateTime: String
    private lateinit var exerciseType: String
    /**
     * Set from the detail data in setData, and "I" when the data has none; "I" hides the movement
     * and speed sections and makes sharing capture the whole window.
     */
    private var ioType: String? = null
    /**
     * True when the detail's exerciseId equals the fixed ID checked in setData; such sessions
     * always show the speed section but not the share-map row.
     */
    private var isSmartTreadMills = false
    private var isIndoorMode = false
    /**
     * Holds the current detail response; the saved model, the detail request and the update
     * request each replace it, and every render method reads from it.
     */
    private var detailInfoModel: ActivityExerciseDetailInfoModel.RS? = null
    private var tvTitle: TextView? = null
    private lateinit var tvActivityUpdate: TextView

    private var tvExerciseBpmComment: TextView? = null
    private var tvMaxSpeed: TextView? = null
    private var tvMinSpeed: TextView? = null
    private var tvDetailAvgSpeed: TextView? = null
    /**
     * maxSpeed and minSpeed are accumulated over the samples in setSensorSpeedGraph and shown by
     * initSpeedGraph; 0.0 means no sample has set them yet.
     */
    private var minSpeed = 0.0

    private var tvStartTime: TextView? = null
    private var llOutdoorMoveInfo: LinearLayout? = null
    private var llShareMap: LinearLayout? = null
    internal var scrollView: ScrollView? = null
    private lateinit var llActivityImg: LinearLayout

    private var tvAvgBpm: TextView? = null
    private var tvMinBpm: TextView? = null
    private var tvMaxBpm: TextView? = null
    private var flSpeedGraph: FrameLayout? = null
    private var maxSpeed = 0.0
    private var customHeartRateChartView: CustomHeartRateChartView? = null
    private var customHeartRateBarView: CustomHeartRateBarView? = null

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: ResultInfoAdapter? = null
    /**
     * True when ExerciseUtil reports no map for this exercise; it hides the route, skips location
     * deletion on delete, and makes sharing capture the whole window.
     */
    private var mIsNoShowMapView = false
    /**
     * Each map view keeps the GoogleMap handed to its ready callback; these stay null until that
     * callback runs, and every drawing call checks them first.
     */
    private var mGoogleMap: GoogleMap? = null
    private var mGoogleMapView: GoogleMapView? = null
    private var mGoogleMapViewFull: GoogleMapView? = null
    private var mGoogleMapFull: GoogleMap? = null
    private var flFullSizeGoogleMapLayout: FrameLayout? = null
    /**
     * ivView and ivViewFull show static snapshots of the matching map while sharing, in place of
     * the live map that is hidden at that time.
     */
    private var ivView: ImageView? = null
    private var ivViewFull: ImageView? = null
    /**
     * paramHeartRateDataList comes from the saved model in the intent and is used only when the
     * database has no heart-rate rows for the session range.
     */
    private var paramHeartRateDataList = ArrayList<Map<String, Any>>()
    private var localHeartRateDataList = ArrayList<Map<String, Any>>()
    /**
     * Speed samples for the graph, filled by setSensorSpeedGraph from one of three database
     * sources.
     */
    private var mGraphSpeedArrayList: ArrayList<GraphSpeedData>? = null
    private var mSavedInstanceState: Bundle? = null
    private var flActionBar: FrameLayout? = null
    /**
     * activityExerciseDetailInfoModel and activityExerciseDeleteModel keep the last request of
     * each kind so the token-refresh branches of their listeners can resend the same request.
     */
    private var activityExerciseDetailInfoModel: ActivityExerciseDetailInfoModel? = null
    private var activityExerciseDeleteModel: ActivityExerciseDeleteModel? = null
    internal var modifyRealtimeItmModel: ModifyRealtimeItmModel? = null
    /**
     * Session start and end in epoch milliseconds, parsed in setData; both stay 0 until then, and
     * the map callbacks use endTime > 0 to tell whether the range is set.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0

    /**
     * True after the detail response when the device name is non-empty and does not contain "SHP".
     */
    var isWearable: Boolean = false

    /**
     * Each item's value is picked in ResultInfoViewHolder.setView by its title resource, so every
     * title must stay unique and must appear in that when block.
     */
    private val mResultInfoList = arrayListOf(
        ResultInfoItem(
            iconResource = R.drawable.icon_activity_summary_time,
            title = R.string.activity_time,
            unit = R.string.common_unit_minute
        ),
        ResultInfoItem(
            iconResource = R.drawable.icon_activity_summary_level,
            title = R.string.activity_summary_level
        ),
        ResultInfoItem(
            iconResource = R.drawable.icon_activity_summary_calory,
            title = R.string.home_screen_consume_calorie,
            unit = R.string.common_unit_kilo_calorie
        ),
        ResultInfoItem(
            iconResource = R.drawable.icon_activity_summary_heart_rate_avg,
            title = R.string.activity_summary_avg_bpm_info,
            unit = R.string.common_bpm
        ),
        ResultInfoItem(
            iconResource = R.drawable.icon_activity_summary_heart_rate_max,
            title = R.string.activity_summary_max_bpm_info,
            unit = R.string.common_bpm
        ),
        ResultInfoItem(
            iconResource = R.drawable.icon_activity_summary_fat,
            title = R.string.hr_sleep_fat_oxidation,
            unit = R.string.common_unit_minute
        ),
        ResultInfoItem(
            iconResource = R.drawable.icon_activity_summary_muscle,
            title = R.string.hr_sleep_muscular_strength,
            unit = R.string.common_unit_minute
        ),
        ResultInfoItem(
            iconResource = R.drawable.icon_activity_summary_speed_avg,
            title = R.string.common_avg_speed,
            unit = R.string.common_unit_km_h
        ),
        ResultInfoItem(
            iconResource = R.drawable.icon_activity_summary_distance,
            title = R.string.activity_input_detail_distance,
            unit = R.string.common_unit_km
        ),
    )
    /**
     * Unchanged copy of the nine initial items; setInfoType restores the full list from it before
     * removing entries again.
     */
    private val mAllResultInfoList = ArrayList(mResultInfoList)

    /**
     * Handles the exercise search started by the update button. On a token refresh it sends a new
     * search with the same arguments. Otherwise it lists the exercise names in a dialog, and
     * ExerciseListClickCallback handles the user's choice.
     */
    private val requestExerciseListListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ : Any?, RS : Any?> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            refreshToken: Boolean
        ) {
            if (refreshToken) {
                requestManager.sendRequest(mContext, ActivityExerciseSearchModel("", false), this)
            } else {
                // A null list ends the handler here, with no dialog and no message.
                val realTimeList = (result as ActivityExerciseSearchModel.RS).exerciseList ?: return

                val mExerciseList = ArrayList<String>()
                for (rtExerciseInfo in realTimeList) {
                    // Line breaks in names are removed so each name fits one dialog row; the names
                    // keep the order of realTimeList, which the callback also receives.
                    mExerciseList.add(rtExerciseInfo.exerciseName.replace("\n", ""))
                }

                CommonListDialog(
                    mContext,
                    false,
                    getString(R.string.common_dialog_btn_msg05),
                    getString(R.string.activity_exercise_select),
                    mExerciseList,
                    ExerciseListClickCallback(
                        realTimeList,
                        this@ExerciseResultActivity,
                        mExerciseList
                    )
                ).show()
            }
        }

        override fun <RQ : Any?, RS : Any?> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?
        ) {
            // Failures in this listener and in the other listeners below show a failure dialog
            // with the server code and change no state.
            DialogUtil.showFailDialog(mContext, code, null)
        }
    }

    /**
     * Undoes the snapshot swap made when sharing. The map for the visible layout is shown again
     * and made clickable and focusable, and its image view is hidden. It acts only when that map
     * is GONE, so on a normal resume it does nothing.
     */
    internal fun setVisibleMapView() {
        val googleMapView =
            if (flFullSizeGoogleMapLayout!!.visibility == View.VISIBLE) mGoogleMapViewFull
            else mGoogleMapView
        if (googleMapView != null && View.GONE == googleMapView.visibility) {
            googleMapView.visibility = View.VISIBLE
            googleMapView.isClickable = true
            googleMapView.isFocusable = true
            googleMapView.isFocusableInTouchMode = true
            val view = if (googleMapView == mGoogleMapViewFull) ivViewFull else ivView
            view!!.visibility = View.GONE
        }
    }

    /**
     * Handles the response to a change of exercise. On a token refresh it resends
     * modifyRealtimeItmModel as it stands. Otherwise it takes the new detail info, switches
     * exerciseId, re-renders, and records the daily data as the result without closing the screen.
     */
    internal val requestUpdateExerciseListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ : Any?, RS : Any?> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            refreshToken: Boolean
        ) {
            if (refreshToken) {
                requestManager.sendRequest(mContext, modifyRealtimeItmModel, this)
            } else {
                val rs = result as ModifyRealtimeItmModel.RS
                val dailyExerciseDetailInfo = rs.dailyExerciseDetailInfo
                if (dailyExerciseDetailInfo != null) {
                    detailInfoModel?.dailyExerciseDetailInfo = dailyExerciseDetailInfo
                    exerciseId = dailyExerciseDetailInfo.exerciseId
                    // setData runs before setImage, as on the other paths, and redraws only the
                    // maps that are ready.
                    setData()
                    setImage()
                }
                detailInfoModel?.dailyExerciseDetailInfo = dailyExerciseDetailInfo
                // This is the launching intent, so the extra stays on it; finish then finds
                // ACTIVITY_DAILY_DATA and keeps this result instead of setting a bare RESULT_OK.
                val intent = intent
                intent.putExtra("ACTIVITY_DAILY_DATA", rs.dailyExerciseData)
                setResult(RESULT_OK, intent)
            }
        }

        override fun <RQ : Any?, RS : Any?> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?
        ) {
            DialogUtil.showFailDialog(mContext, code, null)
        }
    }

    /**
     * The ready callbacks store the map and set a default camera at zoom 17, then draw the route
     * if setData has already run. Otherwise routes are drawn from setData when the map is available.
     */
    private val mapReadyCallback = OnMapReadyCallback { googleMap ->
        mGoogleMap = googleMap
        mGoogleMap!!.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(37.555107, 126.970691),
                17f
            )
        )
        if (endTime > 0) drawGoogleMap(googleMap)
    }
    private val fullMapReadyCallback = OnMapReadyCallback { googleMap ->
        mGoogleMapFull = googleMap
        mGoogleMapFull!!.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(37.555107, 126.970691),
                17f
            )
        )
        if (endTime > 0) drawGoogleMap(googleMap)
    }

    /**
     * Builds a marker centred on its point, with the icon taken from the drawable resource in the
     * marker data.
     */
    private fun createMarker(markerData: BandExerciseDataBuilder.MarkerData): MarkerOptions {
        return MarkerOptions().apply {
            anchor(0.5f, 0.5f)
            position(markerData.latLng)

            icon(BitmapDescriptorFactory.fromResource(markerData.imgRes))
        }
    }

    /**
     * Reads stored locations between startTime and endTime, so setData must have parsed those
     * times first. An empty result leaves the map at its current camera with nothing drawn.
     * Otherwise BandExerciseDataBuilder turns the rows into marker data and a bounds builder,
     * which is built here and passed to drawMarker.
     */
    private fun drawGoogleMap(googleMap: GoogleMap) {
        val locationList = SHPApplication.getInstance().db.getLocationInfo(startTime, endTime)
        if (locationList.isEmpty()) return

        val locationInfoGoogleMapData: BandExerciseDataBuilder.GoogleMapData =
            BandExerciseDataBuilder.getGoogleMapData(exerciseId, locationList)
        val markerArray = locationInfoGoogleMapData.markerArray
        val latLngBounds = locationInfoGoogleMapData.latlngBuilder.build()

        drawMarker(googleMap, markerArray, latLngBounds)
    }

    private fun drawMarker(
        googleMap: GoogleMap,
        array: ArrayList<BandExerciseDataBuilder.MarkerData>,
        latLngBounds: LatLngBounds
    ) {
        // One polyline runs through every point in list order; markers are added only for the
        // first and last points.
        val polylineOpt = initPolyline()

        for (i in array.indices) {
            val markerData: BandExerciseDataBuilder.MarkerData = array[i]

            polylineOpt.add(markerData.latLng)

            // 0: 시작 지점, 3: 종료 지점
            when (markerData.type) {
                // A start point centres the camera on itself at zoom 16.
                0 -> {
                    googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            markerData.latLng,
                            16f
                        )
                    )

                }

                3 -> {
                    // An end point fits the bounds of the whole route into a box as wide as the
                    // screen and as tall as the width_move_info_200dp dimension, with no padding.
                    // Camera moves run in list order, so the last start or end point in the list
                    // sets the final view.
                    val width = resources.displayMetrics.widthPixels
                    val height = resources.getDimension(R.dimen.width_move_info_200dp)
                    googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            latLngBounds,
                            width,
                            height.toInt(),
                            0
                        )
                    )

                }
            }

            // With a single point both tests match index 0, so only one marker is added.
            if (i == 0 || i == array.lastIndex) {
                googleMap.addMarker(createMarker(markerData))
            }
        }

        // The polyline is added after the loop, once it holds every point.
        googleMap.addPolyline(polylineOpt)
    }

    /**
     * Route style: a fixed ARGB colour, a width equal to the margin_2dp dimension in pixels, and
     * geodesic segments.
     */
    private fun initPolyline(): PolylineOptions {
        val polylineOpt = PolylineOptions()
        polylineOpt.color(0xFF0BC3D8.toInt())
        polylineOpt.width(resources.getDimensionPixelSize(R.dimen.margin_2dp).toFloat())
        polylineOpt.geodesic(true)

        return polylineOpt
    }

    /**
     * Fills the max and min labels and replaces any earlier graph in flSpeedGraph with a new speed
     * curve. It runs even with empty lists, and then both labels read "0.0".
     */
    private fun initSpeedGraph(timeList: MutableList<Long>, speedList: MutableList<Double>) {
        // Values above zero use two decimals in the device locale, so the separator may be a
        // comma; zero or below shows the fixed text "0.0".
        tvMaxSpeed!!.text = if (maxSpeed > 0.0) String.format(
            Locale.getDefault(),
            "%.2f",
            maxSpeed
        ) else "0.0"
        tvMinSpeed!!.text = if (minSpeed > 0.0) String.format(
            Locale.getDefault(),
            "%.2f",
            minSpeed
        ) else "0.0"


        val customSpeedCurveGraphView = CustomSpeedCurveGraphView(mContext)
        // Only realtime sessions get an end-time label, which is the last sample time minus
        // startTime in minutes and seconds. For example, 754000 ms gives 754 s, shown as "12:34".
        // Minutes do not wrap at 60, so 3700 s shows as "61:40".
        if ("realtime" == exerciseType && ArrayUtil.isNotNullAndEmpty(timeList)) {
            val timeGapInMillis = timeList[timeList.size - 1] - startTime
            val timeGap = timeGapInMillis / 1000
            val minutes = timeGap / 60
            val seconds = timeGap % 60
            val formattedTime =
                String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
            customSpeedCurveGraphView.setEndTime(formattedTime)
        }
        customSpeedCurveGraphView.setMaxSpeed(maxSpeed)
        customSpeedCurveGraphView.speed = speedList
        flSpeedGraph!!.removeAllViews()
        flSpeedGraph!!.addView(customSpeedCurveGraphView)
    }

    /**
     * Binds views and click listeners. It must run before any render method, because those use the
     * nullable view fields with !!. Each map view gets onCreate with the saved state and then
     * setCreated; the lifecycle helpers check isCreated before forwarding calls.
     */
    private fun initView() {
        this.llActivityImg = this.findViewById<LinearLayout>(R.id.ll_activity_img)
        this.findViewById<LinearLayout>(R.id.ll_update_control).visibility = View.VISIBLE
        tvActivityUpdate = this.findViewById<TextView>(R.id.tv_activity_update)
        tvActivityUpdate.setOnClickListener(this)
        tvTitle = this.findViewById<TextView>(R.id.tv_title)

        tvStartTime = this.findViewById<TextView>(R.id.tv_start_time)
        flActionBar = this.findViewById<FrameLayout>(R.id.fl_actionbar)
        scrollView = this.findViewById<ScrollView>(R.id.scrollview)
        this.mGoogleMapView = this.findViewById<GoogleMapView>(R.id.mv_google)
        mGoogleMapView!!.onCreate(mSavedInstanceState)
        mGoogleMapView!!.setCreated()
        mGoogleMapView!!.getMapAsync(mapReadyCallback)
        this.flFullSizeGoogleMapLayout = findViewById<FrameLayout>(R.id.fl_mv_google_full)
        mGoogleMapViewFull = this.findViewById<GoogleMapView>(R.id.mv_google_full)
        mGoogleMapViewFull!!.onCreate(mSavedInstanceState)
        mGoogleMapViewFull!!.setCreated()
        mGoogleMapViewFull!!.getMapAsync(fullMapReadyCallback)

        this.tvExerciseBpmComment = this.findViewById<TextView>(R.id.tv_exercise_bpm_comment)
        this.mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Two-column grid of result items, filled from mResultInfoList by ResultInfoAdapter.
        mRecyclerView!!.setLayoutManager(GridLayoutManager(this, 2))
        mAdapter = ResultInfoAdapter()
        mRecyclerView!!.adapter = mAdapter
        this.tvMinBpm = this.findViewById<TextView>(R.id.tv_min_bpm)
        this.tvAvgBpm = this.findViewById<TextView>(R.id.tv_avg_bpm)
        this.tvMaxBpm = this.findViewById<TextView>(R.id.tv_max_bpm)
        this.llOutdoorMoveInfo = this.findViewById<LinearLayout>(R.id.ll_outdoor_move_info)
        this.llShareMap = this.findViewById<LinearLayout>(R.id.ll_share_map)
        this.tvDetailAvgSpeed = this.findViewById<TextView>(R.id.tv_detail_avg_speed)
        this.tvMaxSpeed = this.findViewById<TextView>(R.id.tv_max_speed)
        this.tvMinSpeed = this.findViewById<TextView>(R.id.tv_min_speed)
        this.customHeartRateChartView =
            this.findViewById<CustomHeartRateChartView>(R.id.c_heart_rate_chart_graph)
        //막대그래프
        this.customHeartRateBarView =
            this.findViewById<CustomHeartRateBarView>(R.id.c_heart_rate_bar_graph)
        this.flSpeedGraph = this.findViewById<FrameLayout>(R.id.fl_speed_graph)

        this.ivView = this.findViewById<ImageView>(R.id.iv_view)
        ivViewFull = findViewById<ImageView>(R.id.iv_view_full)
        this.findViewById<TextView>(R.id.tv_activity_delete).setOnClickListener(this)
        this.findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_hr_info).setOnClickListener(this)
        this.findViewById<Button>(R.id.btn_complete).setOnClickListener(this)
    }

    /**
     * onPauseMap, onResumeMap and onStopMap forward the lifecycle to both map views, full-size map
     * first, and skip any view that is null or was never created.
     */
    private fun onPauseMap() {
        if (mGoogleMapViewFull != null && mGoogleMapViewFull!!.isCreated) {
            mGoogleMapViewFull!!.onPause()
        }
        if (mGoogleMapView != null && mGoogleMapView!!.isCreated) {
            mGoogleMapView!!.onPause()
        }
    }

    private fun onResumeMap() {
        if (mGoogleMapViewFull != null && mGoogleMapViewFull!!.isCreated) {
            mGoogleMapViewFull!!.onResume()
        }
        if (mGoogleMapView != null && mGoogleMapView!!.isCreated) {
            mGoogleMapView!!.onResume()
        }
    }

    private fun onStopMap() {
        if (mGoogleMapViewFull != null && mGoogleMapViewFull!!.isCreated) {
            mGoogleMapViewFull!!.onStop()
        }
        if (mGoogleMapView != null && mGoogleMapView!!.isCreated) {
            mGoogleMapView!!.onStop()
        }
    }

    /**
     * 세부 정보 가져오기
     *
     * @param exerciseId 운동 ID
     * @param dateTime   운동 시작 시간
     */
    private fun requestDetailInfo(exerciseId: String, dateTime: String) {
        // The request is kept in a field so the token-refresh branch of exerciseDetailListener can
        // resend it unchanged.
        activityExerciseDetailInfoModel =
            ActivityExerciseDetailInfoModel(exerciseType, dateTime, exerciseId)
        requestManager.sendRequest(
            mContext,
            activityExerciseDetailInfoModel,
            exerciseDetailListener
        )
    }

    /**
     * Renders everything that depends on the detail data and does nothing when that data is
     * missing. The order matters. startTime and endTime are parsed before the speed, heart-rate
     * and map code, all of which query the database by that range. setInfoType runs last because
     * it reads localHeartRateDataList, which setHrmData fills.
     */
    private fun setData() {
        if (detailInfoModel != null && detailInfoModel?.dailyExerciseDetailInfo != null) {
            val data = detailInfoModel!!.dailyExerciseDetailInfo
            scrollView!!.smoothScrollTo(0, 0)
            // A missing io type counts as indoor.
            ioType = data!!.ioType ?: "I"

            mIsNoShowMapView = ExerciseUtil.isNoShowGoogleMap(data.exerciseId)
            isSmartTreadMills = "EH0370" == data.exerciseId


            // Both times use the pattern yyyyMMddHHmmss and become epoch milliseconds; after this
            // line endTime > 0 is what lets the map callbacks draw.
            startTime = DateUtil.parse(data.startDateTime, "yyyyMMddHHmmss").time
            endTime = DateUtil.parse(data.endDateTime, "yyyyMMddHHmmss").time

            tvTitle!!.text = data.exerciseName?.replace("\n", "")
            tvStartTime!!.text = DateUtil.format(
                Date(startTime),
                "yyyy년 MM월 dd일 HH시 mm분 시작"
            )

            // There are three layouts. The smart treadmill shows movement and speed without the
            // share-map row. Indoor, map-less or class sessions hide both. Any other session shows
            // them and makes the two scale buttons switch between the inline and full-size map.
            if (isSmartTreadMills) {
                llOutdoorMoveInfo!!.setVisibility(View.VISIBLE)
                llShareMap!!.setVisibility(View.GONE)
                setSpeedData()
            } else if ("I" == ioType || mIsNoShowMapView || StringUtil.isY(data.classYn)) {
                llOutdoorMoveInfo!!.setVisibility(View.GONE)
                this.findViewById<LinearLayout>(R.id.ll_speed_info).visibility = View.GONE
            } else {
                llOutdoorMoveInfo!!.setVisibility(View.VISIBLE)
                this.findViewById<ImageView>(R.id.iv_google_map_scale).setOnClickListener(this)
                findViewById<ImageView>(R.id.iv_google_map_scale_full).setOnClickListener(this)
                setSpeedData()
            }

            // The heart-rate charts need a device name. Without one, both heart-rate sections are
            // hidden and the comment asks the user to connect a wearable. An empty but non-null
            // name still goes to setHrmData.
            if (detailInfoModel!!.dailyExerciseDetailInfo != null && detailInfoModel!!.dailyExerciseDetailInfo!!.wtchDpNm != null)
                setHrmData()
            else {
                findViewById<LinearLayout>(R.id.hrmDashboardLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.hrmGraphLayout).visibility = View.GONE
                tvExerciseBpmComment!!.setText(R.string.activity_wearable_recommend_connect)
            }

            // Each map is drawn here only if its ready callback has already run; otherwise that
            // callback draws it.
            if (mGoogleMap != null) {
                drawGoogleMap(mGoogleMap!!)
            }


            if (mGoogleMapFull != null) {
                drawGoogleMap(mGoogleMapFull!!)
            }

            setInfoType(data)
        }
    }

    /**
     * Fills the heart-rate texts, the line chart and the zone bars. For realtime sessions, samples
     * come from the wearable table, using the treadmill source when the device name is empty or
     * contains "SHP". If that gives nothing, the list passed in the saved model is used.
     */
    private fun setHrmData() {
        val data = detailInfoModel!!.dailyExerciseDetailInfo ?: return
        // The comment text comes from ExerciseUtil, based on the exercise class and the average
        // heart rate truncated to an integer.
        tvExerciseBpmComment!!.setText(ExerciseUtil.getExerciseHrmComment(mContext, data.exrcsClsFn, data.heartrateAvg.toInt()))
        tvMinBpm!!.setText(MathUtil.toNumFormatNull(data.heartrateMin))
        tvAvgBpm!!.setText(MathUtil.toNumFormatNull(data.heartrateAvg))
        tvMaxBpm!!.setText(MathUtil.toNumFormatNull(data.heartrateMax))

        val isTreadMill =
            data.wtchDpNm.isNullOrEmpty() || data.wtchDpNm!!.contains("SHP")


        val exerciseTime: MutableList<String> = ArrayList()
        localHeartRateDataList =
            if ("realtime" == exerciseType) {
                shpApplication.db.wear.getExerciseHrmList(isTreadMill, startTime, endTime)
            } else {
                ArrayList()
            }
        if (localHeartRateDataList.isEmpty() && ArrayUtil.isNotNullAndEmpty(paramHeartRateDataList)) {
            // DB에서 삭제 되었을 경우, 파라메터 쏘는 심박데이터로 넣어준다.
            localHeartRateDataList = paramHeartRateDataList
        }

        // 심박 그래프의 시간축 라벨
        if (data.exerciseMinute >= 15) {
            // From 15 minutes on, four labels mark each quarter of the session: totalSeconds is
            // exerciseMinute * 60 / 4 in integer math, times 1 to 4. For 30 minutes the step is
            // 450 s, giving 07:30, 15:00, 22:30 and 30:00. For 15 minutes the 225 s step gives
            // 03:45 up to 15:00.
            exerciseTime.clear()
            var limit = 5
            var i = 1
            while (i < limit) {
                val totalSeconds: Int = data.exerciseMinute * 60 / 4 * i
                val hours = totalSeconds / 3600
                val minutes = (totalSeconds % 3600) / 60
                val seconds = totalSeconds % 60

                val formattedTime =
                    if (data.exerciseMinute >= 60) {
                        String.format(
                            Locale.getDefault(),
                            "%02d:%02d:%02d",
                            hours,
                            minutes,
                            seconds
                        )
                    } else {
                        String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
                    }
                exerciseTime.add(formattedTime)
                i++
            }
        } else {
            // Under 15 minutes, a fixed label at 3, 6 or 9 minutes appears only when the session
            // is at least 3 minutes longer than that label. The last label is always the session
            // length. 10 minutes gives 03:00, 06:00 and 10:00, and 4 minutes gives only 04:00.
            if (6 <= data.exerciseMinute) {
                exerciseTime.add(String.format(Locale.getDefault(), "%02d:%02d", 3, 0))
            }
            if (9 <= data.exerciseMinute) {
                exerciseTime.add(String.format(Locale.getDefault(), "%02d:%02d", 6, 0))
            }
            if (12 <= data.exerciseMinute) {
                exerciseTime.add(String.format(Locale.getDefault(), "%02d:%02d", 9, 0))
            }
            exerciseTime.add(String.format(Locale.getDefault(), "%02d:%02d", data.exerciseMinute, 0))
        }

        // The chart's top comes from ExerciseUtil's maximum heart rate and its bottom is fixed at
        // 50.
        val maxHrm = ExerciseUtil.getMaxHrm(this)
        if (this.customHeartRateChartView != null) {
            this.findViewById<LinearLayout>(R.id.ll_hrm).visibility = View.VISIBLE

            this.customHeartRateChartView!!.setMaxValue(maxHrm.toInt())
            this.customHeartRateChartView!!.setMinValue(50)
            this.customHeartRateChartView!!.setStabilityHeartbeat(data.restingHrtbt)
            this.customHeartRateChartView!!.setInputMode("summary")
            this.customHeartRateChartView!!.setExerciseTime(exerciseTime)
            this.customHeartRateChartView!!.setHeartRateGraphData(localHeartRateDataList)

            // Minutes spent in each of the five heart-rate zones, passed to the bar view together
            // with the session length in minutes.
            val inZoneTmZone = intArrayOf(
                data.hrmZone1Tm,
                data.hrmZone2Tm,
                data.hrmZone3Tm,
                data.hrmZone4Tm,
                data.hrmZone5Tm
            )
            if (customHeartRateBarView != null) {
                customHeartRateBarView!!.setAdapter(data.exerciseMinute.toDouble(), inZoneTmZone)
            }
        }
    }

    /**
     * Picks the header background from the label type. Strength, Fitness and Mobility each have
     * their own drawable; an empty or unknown label gets the general activity background. It also
     * shows the device name in the header.
     */
    private fun setImage() {
        if (detailInfoModel != null) {
            var drawable: Drawable? = null
            if(StringUtil.isEmpty(detailInfoModel!!.dailyExerciseDetailInfo?.labelTyp)){
                drawable = ContextCompat.getDrawable(
                    mContext,
                    R.drawable.background_activity_summary_activity
                )
            } else {
                when (detailInfoModel!!.dailyExerciseDetailInfo?.labelTyp) {
                    "Strength" -> drawable = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.background_activity_summary_strength
                    )

                    "Fitness" -> drawable = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.background_activity_summary_fitness
                    )

                    "Mobility" -> drawable = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.background_activity_summary_mobility
                    )

                    else -> drawable = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.background_activity_summary_activity
                    )
                }
            }

            llActivityImg.background = drawable

            val data = detailInfoModel!!.dailyExerciseDetailInfo
            (this.findViewById<View>(R.id.tv_device_name) as TextView).text = data?.wtchDpNm
        }
    }

    /**
     * Rebuilds the result grid for this session and sets up the update and delete buttons. Class
     * sessions hide the update button and set the delete button's start margin to 0.
     */
    private fun setInfoType(data: DailyExerciseDetailInfoModel) {
        val isClass = StringUtil.isY(data.classYn)
        mResultInfoList.clear()
        mResultInfoList.addAll(mAllResultInfoList)
        if (isClass) {
            // These indices assume the initial nine-item order of mResultInfoList. Items are
            // removed highest index first so the earlier indices still point at the same entries:
            // for a class, 8 (distance) then 7 (average speed) go, and 4 (max heart rate) then 3
            // (average heart rate) go when there is no device name. Otherwise only 1 (level) goes.
            // The list is reset to those nine items and then shortened in place.
            mResultInfoList.removeAt(8)
            mResultInfoList.removeAt(7)
            if (data.wtchDpNm.isNullOrEmpty()) {
                mResultInfoList.removeAt(4)
                mResultInfoList.removeAt(3)
            }
        } else {
            mResultInfoList.removeAt(1)
        }
        // notifyDataSetChanged refreshes every row, because items were removed by index rather
        // than through per-item notifications.
        mAdapter?.notifyDataSetChanged()

        if (isClass) {
            tvActivityUpdate!!.visibility = View.GONE
            val btnActivityDelete = findViewById<TextView>(R.id.tv_activity_delete)
            val layoutParams =
                btnActivityDelete.layoutParams as LinearLayout.LayoutParams
            layoutParams.setMarginStart(0)
            btnActivityDelete.layoutParams = layoutParams
        } else {
            // For a non-class realtime session, the update button looks enabled only when local
            // heart-rate samples exist. Every other session gets the disabled look, which onClick
            // later reads back from the text colour.
            if ("realtime" == this.exerciseType) {
                this.setUpdateButtonControl(ArrayUtil.isNotNullAndEmpty(localHeartRateDataList))
            } else {
                this.setUpdateButtonControl(false)
            }
        }
    }

    /**
     * Shows the average speed with two decimals, or "0.0" when it is exactly zero, then builds the
     * speed graph.
     */
    private fun setSpeedData() {
        if (detailInfoModel != null) {
            val data = detailInfoModel!!.dailyExerciseDetailInfo
            if (data != null) {
                val speedDetailAvg = data.avgSpeed
                tvDetailAvgSpeed!!.text = if (speedDetailAvg == 0.0) "0.0" else String.format(
                    Locale.getDefault(),
                    "%.2f",
                    speedDetailAvg
                )
            }
        }

        setSensorSpeedGraph()
    }

    private fun setSensorSpeedGraph() {
        val db = shpApplication.db
        val timeList: MutableList<Long> = ArrayList()
        val valueList: MutableList<Double> = ArrayList()

        mGraphSpeedArrayList = db.getTreadmillSensorExercise(startTime, endTime)
        // Speed samples come first from the treadmill sensor table. If that is empty, they are
        // computed from stored GPS locations when the device name is null, empty or contains
        // "SHP Band", and otherwise read from the speed table. All three use the same millisecond range.
        if (mGraphSpeedArrayList == null || mGraphSpeedArrayList!!.isEmpty()) {
            mGraphSpeedArrayList =
                if (detailInfoModel?.dailyExerciseDetailInfo?.wtchDpNm.isNullOrEmpty() || detailInfoModel?.dailyExerciseDetailInfo?.wtchDpNm!!.contains("SHP Band")) {
                    val locationInfoList = SHPApplication.getInstance().db.getLocationInfo(startTime, endTime)
                    val speedInfo =
                        ExerciseUtil.getSpeedInfo(locationInfoList)
                    speedInfo.speedGraphData
                } else {
                    db.getSpeedArrayList(startTime, endTime)
                }
        }

        if (ArrayUtil.isNotNullAndEmpty(mGraphSpeedArrayList)) {
            // Each sample adds its time and speed to the graph lists, and maxSpeed keeps the
            // largest value. minSpeed is replaced when it is still 0.0, or by a smaller speed
            // above 0.1. For example, samples 0.0, 3.0, 2.0 and 0.05 give 0.0, then 3.0, then 2.0,
            // and 0.05 is ignored.
            for (gsm in mGraphSpeedArrayList!!) {
                timeList.add(gsm.dateTime)
                valueList.add(gsm.speed)
                if(gsm.speed > maxSpeed)
                    maxSpeed = gsm.speed
                if(minSpeed == 0.0 || minSpeed > gsm.speed && gsm.speed > 0.1)
                    minSpeed = gsm.speed
            }

            // The graph area and speed info are made visible only when samples exist.
            flSpeedGraph!!.setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_speed_info).setVisibility(View.VISIBLE)
        }

        // 시간화 속도
        initSpeedGraph(timeList, valueList)
    }


    /**
     * Handles the detail request. On a token refresh it resends the stored request. Otherwise it
     * stores the response, renders it when it contains detail info, and sets isWearable.
     */
    private val exerciseDetailListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ : Any?, RS : Any?> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            refreshToken: Boolean
        ) {
            if (refreshToken) {
                requestManager.sendRequest(
                    mContext,
                    activityExerciseDetailInfoModel,
                    this
                )
            } else {
                detailInfoModel = result as ActivityExerciseDetailInfoModel.RS
                if(detailInfoModel != null) {
                    val data = detailInfoModel?.dailyExerciseDetailInfo
                    if (data != null) {
                        setData()
                        setImage()

                        isWearable =
                            !data.wtchDpNm.isNullOrEmpty() && !data.wtchDpNm!!.contains("SHP")
                    }
                }
            }

            // The mission check runs after both branches; when checkMission returns true, the
            // pending mission info is cleared so the check is not repeated.
            if (mMissionDetailInfo != null) {
                val result = checkMission(arrayOf(detailInfoModel?.dailyExerciseDetailInfo))
                if (result) {
                    mMissionDetailInfo = null
                }
            }
        }

        override fun <RQ : Any?, RS : Any?> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?
        ) {
            DialogUtil.showFailDialog(mContext, code, null)
        }
    }

    /**
     * Handles the delete response. On success it removes the session's local rows, returns the
     * server's daily data as the result, and closes the screen.
     */
    private val activityRemoveExerciseListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ : Any?, RS : Any?> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            refreshToken: Boolean
        ) {
            if (refreshToken) {
                requestManager.sendRequest(mContext, activityExerciseDeleteModel, this)
            } else {
                // Without detail info nothing is deleted locally and the screen stays open.
                if (detailInfoModel?.dailyExerciseDetailInfo == null) return
                // Wearable rows in the session's millisecond range are always removed; location
                // rows are removed only for outdoor sessions that have a map.
                shpApplication.db.wear.deleteFromMillSec(startTime, endTime)
                if ("O" == ioType && !mIsNoShowMapView) shpApplication.db.deleteLocationInfo(
                    startTime, endTime
                )

                // 콜백 받아온 값을 Result 페이지에 전달한다.
                val resultModel = result as ActivityExerciseDeleteModel.RS
                val intent = intent
                intent.putExtra("ACTIVITY_DAILY_DATA", resultModel.dailyExerciseData)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        override fun <RQ : Any?, RS : Any?> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?
        ) {
            DialogUtil.showFailDialog(mContext, code, null)
        }
    }

    /**
     * Dispatches, by view ID, the clicks registered in initView and setData.
     */
    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.ll_share -> {
                try {
                    // Indoor or map-less sessions share the whole window at once, with no map
                    // snapshot.
                    if ("I" == ioType || mIsNoShowMapView) {
                        DialogUtil.showShareDialog(this, window.decorView, null, null)
                        return
                    }
                    // The snapshot comes from the map in the visible layout, and a null bitmap
                    // does nothing. The old bitmap in the image view is recycled, the live map is
                    // hidden, and the new bitmap is shown in its place. The current scroll offset
                    // is passed to the share dialog's action. onResume undoes the swap through
                    // setVisibleMapView.
                    if (flFullSizeGoogleMapLayout!!.visibility == View.VISIBLE) {
                        mGoogleMapFull?.snapshot { bitmap: Bitmap? ->
                            if (bitmap != null) {
                                recycleBitmap(ivViewFull!!.drawable)
                                val x = scrollView!!.scrollY
                                mGoogleMapViewFull?.visibility = View.GONE
                                ivViewFull!!.visibility = View.VISIBLE
                                ivViewFull!!.setImageBitmap(bitmap)
                                DialogUtil.showShareDialog(
                                    this,
                                    window.decorView,
                                    null,
                                    ScrollToPositionFromListAction(this, x)
                                )
                            }
                        }

                    } else {
                        mGoogleMap?.snapshot { bitmap: Bitmap? ->
                            if (bitmap != null) {
                                recycleBitmap(ivView!!.drawable)
                                val x = scrollView!!.scrollY
                                mGoogleMapView!!.visibility = View.GONE
                                ivView!!.visibility = View.VISIBLE
                                ivView!!.setImageBitmap(bitmap)
                                DialogUtil.showShareDialog(
                                    this,
                                    window.decorView,
                                    null,
                                    ScrollToPositionAction(this, x)
                                )
                            }
                        }
                    }
                } catch (exception: Exception) {
                    // Any exception thrown while sharing is reported through CrashUtil and not
                    // rethrown.
                    CrashUtil.sendToServer(this, exception.stackTraceToString())
                }
            }

            R.id.btn_complete -> onHandleBackPressed()
            R.id.tv_activity_delete -> showDeleteDialog()
            R.id.tv_activity_update -> {
                // The update button's state is read from its text colour. color_808080, set by
                // setUpdateButtonControl(false), shows a toast instead of starting the exercise
                // search.
                val wtrRdTvColor = ContextCompat.getColor(mContext, R.color.color_808080)
                if (wtrRdTvColor == tvActivityUpdate!!.currentTextColor) {
                    ToastUtil.toast(this, R.string.activity_detail_exercise_alter_btn_toast)
                } else {
                    requestManager.sendRequest(
                        mContext,
                        ActivityExerciseSearchModel("", false),
                        requestExerciseListListener
                    )
                }
            }

            // The scale buttons swap the scroll view with the full-size map layout; which one is
            // visible decides which map sharing and setVisibleMapView use.
            R.id.iv_google_map_scale -> {
                scrollView!!.visibility = View.GONE
                flFullSizeGoogleMapLayout!!.visibility = View.VISIBLE
            }

            R.id.iv_google_map_scale_full -> {
                scrollView!!.visibility = View.VISIBLE
                flFullSizeGoogleMapLayout!!.visibility = View.GONE
            }

            R.id.tv_hr_info -> showWebViewActivity("/web/heartrate/infoHeartrate.view")
        }
    }

    /**
     * Changes only the update button's text colour and left drawable; the click handler relies on
     * the exact colour to tell the two states apart.
     */
    private fun setUpdateButtonControl(valid: Boolean) {
        val color: Int
        val drawableRes: Int
        if (valid) {
            color = R.color.color_dddddd
            drawableRes = R.drawable.button_activity_summary_change
        } else {
            color = R.color.color_808080
            drawableRes = R.drawable.button_activity_summary_change_disable
        }
        tvActivityUpdate!!.setTextColor(getColor(color))
        tvActivityUpdate!!.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(mContext, drawableRes),
            null,
            null,
            null
        )
    }

    /**
     * Shows mResultInfoList directly, so any change to that list needs a notify call before it
     * appears.
     */
    inner class ResultInfoAdapter : RecyclerView.Adapter<ResultInfoViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultInfoViewHolder {
            return ResultInfoViewHolder(
                layoutInflater.inflate(
                    R.layout.view_holder_exercise_result_info,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ResultInfoViewHolder, position: Int) {
            holder.setView(mResultInfoList[position])
        }

        override fun getItemCount(): Int = mResultInfoList.size
    }

    inner class ResultInfoViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val imgIcon = v.findViewById<ImageView>(R.id.img_icon)
        private val tvTitle = v.findViewById<TextView>(R.id.tv_title)
        private val tvValue = v.findViewById<TextView>(R.id.tv_value)
        private val tvUnit = v.findViewById<TextView>(R.id.tv_unit)

        private fun getHourAndMinute(minutes: Int): Spannable {
            val hours = minutes / 60
            val afterCommaMinutes = minutes % 60
            // From one hour on, the span from the end of the hour digits covers the
            // two-character "시간" at 14sp. For example, 135 minutes gives "2시간 15", with the span
            // at characters 1 to 3. Otherwise minutes % 60 is shown at 18sp.
            return if (hours >= 1) {
                val textLength = hours.toString().length
                SpanUtil.setTextSizeSpan(
                    String.format(Locale.getDefault(), "%d시간 %d", hours, afterCommaMinutes), 14f,
                    textLength,
                    textLength + 2
                )
            } else {
                val minuteText = afterCommaMinutes.toString()
                SpanUtil.setTextSizeSpan(minuteText, 18f, 0, minuteText.length)
            }
        }

        /**
         * Binds one grid item, and returns before touching any view when detail info is missing.
         * The value is chosen by the item's title resource, so a title not listed in the when
         * shows an empty value.
         */
        fun setView(item: ResultInfoItem) {
            val data = detailInfoModel?.dailyExerciseDetailInfo ?: return
            imgIcon.setImageResource(item.iconResource)
            tvTitle.setText(item.title)
            tvUnit.setText(item.unit)
            tvValue.text = when (item.title) {
                // Time, fat-burn and muscle minutes go through getHourAndMinute; the level is
                // shown as received and calories through toString.
                R.string.activity_time -> this.getHourAndMinute(data.exerciseMinute)
                R.string.activity_summary_level -> data.exrcsLvl
                R.string.home_screen_consume_calorie -> data.calory.toString()
                R.string.activity_summary_avg_bpm_info -> MathUtil.toNumFormatNull(data.heartrateAvg)
                R.string.activity_summary_max_bpm_info -> MathUtil.toNumFormatNull(data.heartrateMax)
                // Speed and distance show two decimals in the device locale, or "0.0" when the
                // value is exactly zero.
                R.string.common_avg_speed -> if (data.avgSpeed == 0.0) "0.0" else String.format(
                    Locale.getDefault(),
                    "%.2f",
                    data.avgSpeed
                )

                R.string.activity_input_detail_distance -> if (data.moveDistance == 0.0) "0.0" else String.format(
                    Locale.getDefault(),
                    "%.2f",
                    data.moveDistance
                )

                R.string.hr_sleep_fat_oxidation -> this.getHourAndMinute(data.fatBurnMinute)
                R.string.hr_sleep_muscular_strength -> this.getHourAndMinute(data.muscleStrengthMinute)
                else -> ""
            }
        }
    }

    /**
     * Icon, title and unit string resources for one grid cell; the unit defaults to
     * common_empty_space, which the level item uses.
     */
    data class ResultInfoItem(
        val iconResource: Int,
        val title: Int,
        val unit: Int = R.string.common_empty_space
    )

    /**
     * 운동 삭제다이얼로그
     */
    private fun showDeleteDialog() {
        /**
         * Asks before deleting. The right button builds the delete request from exerciseType,
         * startDateTime and the detail's exerciseId. It keeps the request in a field so the
         * refresh branch of activityRemoveExerciseListener can resend it. With no detail info it
         * sends nothing.
         */
        val commonDialog = CommonDialog(
            mContext,
            mContext.getString(R.string.common_dialog_btn_msg05),
            mContext.getString(R.string.common_dialog_btn_msg01),
            getString(R.string.activity_detail_delete_comment),
            object : IDialogButtonListener() {
                override fun onLeftClick() {
                }

                override fun onRightClick() {
                    detailInfoModel?.dailyExerciseDetailInfo?.let {
                        this@ExerciseResultActivity.activityExerciseDeleteModel =
                            ActivityExerciseDeleteModel(
                                exerciseType,
                                startDateTime,
                                it.exerciseId)
                        requestManager.sendRequest(
                            mContext,
                            this@ExerciseResultActivity.activityExerciseDeleteModel,
                            activityRemoveExerciseListener
                        )
                    }
                }
            })

        /**
         * The dialog is shown only while this activity is in the foreground.
         */
        if (AppUtil.isForegroundActivity(this)) commonDialog.show()
    }

    override fun onHandleBackPressed() {
        finish()
    }

    /**
     * A result carrying data from the update or delete listener is kept; otherwise a plain
     * RESULT_OK is set, so every close reports success to the caller.
     */
    override fun finish() {
        if (!intent.hasExtra("ACTIVITY_DAILY_DATA")) setResult(RESULT_OK)
        super.finish()
    }

    /**
     * For request code 17, the read permission granted on the URI for CommonUtil's file path is
     * revoked.
     */
    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)

        when (requestCode) {
            17 -> {
                revokeUriPermission(CommonUtil.getFilePath(mContext), Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
    }

    /**
     * Sets up the screen and decides where the detail data comes from. A saved model in the intent
     * sets the IDs, the detail data and exerciseType "realtime", and runs the sensor, voice, goal,
     * socket and treadmill steps below. Without a model, or when any ID is empty, the exerciseId,
     * dateTime and exerciseType extras are used, each defaulting to an empty string.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept for initView, which passes it to each map view's onCreate.
        mSavedInstanceState = savedInstanceState
        setContentView(R.layout.layout_activity_summary)
        initActionBar(false, getString(R.string.activity_daily_detail))
        customActionBar?.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
            override fun onClick() {
                onHandleBackPressed()
            }
        })

        initView()

        val model =
            intent.getSerializableExtra("ACTIVITY_SAVE_MODEL_INTENT") as ExerciseSummaryModel?
        var exerciseTime: Long = 120000
        if (model != null) {
            exerciseId = model.exerciseSaveMultiResponse?.exerciseDetailData?.exerciseId ?: ""
            startDateTime = model.exerciseSaveMultiResponse?.exerciseDetailData?.startDateTime ?: ""
            exerciseType = "realtime"
            detailInfoModel = model.toActivityExerciseDetailInfo()
            if (model.summaryInfo.endTimeMillis > 0 && model.summaryInfo.startTimeMillis > 0) exerciseTime =
                model.summaryInfo.endTimeMillis - model.summaryInfo.startTimeMillis
            // Heart-rate samples from the model, kept as the fallback for setHrmData.
            paramHeartRateDataList = model.heartRateDataList

            // After a sensor timeout the sensor connection is finished and a dialog explains the
            // timeout.
            var isSensorTimeout = intent.getBooleanExtra("isSensorTimeOut", false)
            if (isSensorTimeout) {
                SensorConnector.getConnector().finish()
                DialogUtil.showTitleDialog(
                    this,
                    getString(R.string.activity_summary_treadmill_timeout_dialog_msg))
            }

            // TTS 설정 확인 후 값이 ture일 경우 객체 생성
            if (PreferencesUtil.getIsVoiceGuideSetting(this)) {
                // The engine calls onInit once it is ready, and onInit speaks the summary.
                this.mTtsExerciseGuide = TextToSpeech(this.mContext, this)
                utteranceId = this.hashCode().toString()
            }

            // A goal-achieved flag in the intent opens the goal dialog for this exercise.
            if(intent.getBooleanExtra("EXTRA_ACTIVITY_ACHIEVE_GOAL", false)){
                GoalAchieveDialog(this, this.exerciseId).show()
            }

            // When the socket manager is running, the session summary is sent through it.
            if(SocketManager.getSocketManager(this).isRun){
                SocketManager.getSocketManager(this).sendSummary(model)
            }

            // For the treadmill sensor exercise, the multi-GATT controller is shut down.
            if (getString(R.string.treadmill_sensor_exercise_id) == model.summaryInfo.exerciseId) {
                MultiGattController.getController().onDestroy()
            }
        }

        // The isInitialized checks are needed because the three lateinit fields are set above only
        // when a model exists.
        if (!this::exerciseId.isInitialized || exerciseId.isEmpty()
            || !this::startDateTime.isInitialized || startDateTime.isEmpty()
            || !this::exerciseType.isInitialized || exerciseType.isEmpty()
        ) {
            this.exerciseId = this.intent.getStringExtra("exerciseId") ?: ""
            this.startDateTime = this.intent.getStringExtra("dateTime") ?: ""
            this.exerciseType = this.intent.getStringExtra("exerciseType") ?: ""
        }

        if (!this::exerciseId.isInitialized || !this::startDateTime.isInitialized || !this::exerciseType.isInitialized) {
            finish()
            return
        }

        DeLog.d(
            ExerciseResultActivity::class.java.getName(), "exerciseMinuate : "
                    + detailInfoModel?.dailyExerciseDetailInfo?.exerciseMinute + " /// " + exerciseTime
        )
        // Sessions shorter than two minutes render from the saved model without a server request.
        // A missing detail counts as 3 minutes, so screens opened without a model always request
        // the detail. A model with exerciseMinute 1 renders locally, while 5 minutes, or no model
        // at all, calls requestDetailInfo.
        if ((detailInfoModel?.dailyExerciseDetailInfo?.exerciseMinute ?: 3) < 2) {
            setData()
            setImage()
        } else {
            this.requestDetailInfo(exerciseId, startDateTime)
        }
    }

    /**
     * Any status other than ERROR sets Korean as the language and starts speaking.
     */
    override fun onInit(status: Int) {
        if (status != TextToSpeech.ERROR) {
            this.mTtsExerciseGuide?.setLanguage(Locale.KOREAN)
            speakOut()
        }
    }

    /**
     * Queues the spoken summary. The first phrase uses QUEUE_FLUSH, which drops anything already
     * queued, and each later phrase uses QUEUE_ADD so they play in order. It needs detail info, so
     * nothing is spoken if the engine is ready before detail data exists.
     */
    private fun speakOut() {
        if (this.mTtsExerciseGuide != null && detailInfoModel?.dailyExerciseDetailInfo != null) {
            val exerciseMinute = detailInfoModel!!.dailyExerciseDetailInfo!!.exerciseMinute
            this.mTtsExerciseGuide!!.speak(
                this.getString(R.string.activity_play_finish),
                TextToSpeech.QUEUE_FLUSH,
                null,
                this.utteranceId
            )
            val tts = ExerciseUtil.getExerciseVoiceAlarm(this.mContext)
            // The voice-guide setting is read again after the opening phrase; when it is off, only
            // that phrase plays.
            if (!PreferencesUtil.getIsVoiceGuideSetting(this)) return

            if (tts.exerciseTime) {
                // From 60 minutes on, the hour format gets hours and the remaining minutes; 135
                // minutes passes 2 and 15.
                if (exerciseMinute >= 60) {
                    this.mTtsExerciseGuide!!.speak(
                        String.format(
                            this.getString(R.string.activity_play_finish_exercise_time_include_hour),
                            (exerciseMinute / 60),
                            (exerciseMinute % 60)
                        ),
                        TextToSpeech.QUEUE_ADD,
                        null,
                        this.utteranceId
                    )
                } else {
                    this.mTtsExerciseGuide!!.speak(
                        String.format(
                            this.getString(R.string.activity_play_finish_exercise_time),
                            exerciseMinute
                        ),
                        TextToSpeech.QUEUE_ADD,
                        null,
                        this.utteranceId
                    )
                }
            }
            if (tts.consumedCalorie) {
                this.mTtsExerciseGuide!!.speak(
                    String.format(
                        this.getString(R.string.activity_play_finish_consumed_calorie),
                        this.detailInfoModel?.dailyExerciseDetailInfo?.totalCalory
                    ),
                    TextToSpeech.QUEUE_ADD,
                    null,
                    this.utteranceId
                )
            }
            // Speed and distance are spoken only when isIndoorMode is false, each only when its
            // voice-alarm flag is on.
            if (!this.isIndoorMode) {
                if (tts.exerciseSpeed) {
                    this.mTtsExerciseGuide!!.speak(
                        String.format(
                            this.getString(R.string.activity_play_finish_exercise_speed),
                            this.detailInfoModel?.dailyExerciseDetailInfo?.avgSpeed
                        ),
                        TextToSpeech.QUEUE_ADD,
                        null,
                        this.utteranceId
                    )
                }
                if (tts.exerciseDistance) {
                    this.mTtsExerciseGuide!!.speak(
                        String.format(
                            this.getString(R.string.activity_play_finish_exercise_distance),
                            this.detailInfoModel?.dailyExerciseDetailInfo?.moveDistance
                        ),
                        TextToSpeech.QUEUE_ADD,
                        null,
                        this.utteranceId
                    )
                }
            }
            this.mTtsExerciseGuide!!.speak(
                this.getString(R.string.activity_play_finish_last_comment),
                TextToSpeech.QUEUE_ADD,
                null,
                this.utteranceId
            )
        }
    }

    /**
     * Frees the snapshot bitmaps, stops and shuts down the speech engine, and destroys each map
     * view that was created. ivView!! relies on initView having run in onCreate, which happens
     * before the only early finish.
     */
    override fun onDestroy() {
        // Clear ImageView bitmaps
        recycleBitmap(ivView!!.drawable)
        recycleBitmap(ivViewFull!!.drawable)

        mTtsExerciseGuide?.stop()
        mTtsExerciseGuide?.shutdown()
        if (mGoogleMapViewFull != null && mGoogleMapViewFull!!.isCreated) {
            mGoogleMapViewFull!!.onDestroy()
        }
        if (mGoogleMapView != null && mGoogleMapView!!.isCreated) {
            mGoogleMapView!!.onDestroy()
        }

        super.onDestroy()
    }

    /**
     * 이미지를 Recycle 하여 Memory 할당 해제
     * @param drawable  Recycle 할 Drawable
     */
    private fun recycleBitmap(drawable: Drawable?) {
        // Only bitmap drawables are recycled; null and other drawable kinds are left alone. A
        // recycled bitmap can no longer be drawn, so callers either set a new image right after or
        // call this only during teardown.
        if (drawable == null) return
        if (drawable is BitmapDrawable) {
            drawable.bitmap.recycle()
        }
    }

    /**
     * Forwards low memory to each created map view and clears every ready map, which removes its
     * markers and route line.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        if (mGoogleMapViewFull != null && mGoogleMapViewFull!!.isCreated) {
            mGoogleMapViewFull!!.onLowMemory()
        }
        mGoogleMapFull?.clear()
        if (mGoogleMapView != null && mGoogleMapView!!.isCreated) {
            mGoogleMapView!!.onLowMemory()
        }
        mGoogleMap?.clear()
    }

    override fun onPause() {
        super.onPause()
        onPauseMap()
    }

    override fun onResume() {
        super.onResume()
        // The snapshot swap is undone before the maps resume.
        setVisibleMapView()
        onResumeMap()
    }

    override fun onStop() {
        super.onStop()
        onStopMap()
    }

    companion object {
        private const val HOUR_TO_MINUTE = 60
    }
}
