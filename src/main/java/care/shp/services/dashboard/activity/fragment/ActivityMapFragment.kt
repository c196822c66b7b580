/*
 * Shows a live exercise route on a Google map inside a fragment. GPS fixes arrive through
 * locationInfoListener tagged with a play type: "play_type_init" places the start marker and
 * passes the fix to the host through OnSendDataListener, "play_type_start" and "play_type_resume"
 * extend the route and move the current-position marker, and "play_type_pause" records a break
 * point and begins fresh PolylineOptions. When the map becomes ready mid-session, after low
 * memory, or after sleep, loadMap and sleepLoadMap replay stored location rows from the
 * application database through the same marker and polyline methods. The map view's lifecycle is
 * forwarded from the fragment callbacks, and the map itself is requested in onResume.
 */
package care.shp.services.dashboard.activity.fragment

import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View

import care.shp.R
import care.shp.common.base.fragment.BaseFragment
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.library.util.AppUtil
import care.shp.library.util.DialogUtil
import care.shp.services.dashboard.activity.customview.GoogleMapView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class ActivityMapFragment: BaseFragment() {

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle; no parameters are passed in.
         */
        fun newInstance() =
            ActivityMapFragment().apply {
                this.arguments = Bundle().apply {

                }
            }
    }

    /**
     * Implemented by locationInfoListener below; a null playType is ignored after the loading
     * dialog is dismissed.
     */
    interface OnGpsInfoListener {
        fun getLocation(location: Location, playType: String?)
    }

    /**
     * The host context must implement this, because onAttach casts the context to it.
     */
    interface OnSendDataListener {
        fun activateGPS(state: String, location: Location)
    }

    /**
     * interface
     */
    private var sendDataListener: OnSendDataListener? = null

    /**
     * view
     */
    private var googleMap: GoogleMap? = null
    /**
     * Lifecycle calls are forwarded only after setCreated has been called in onCreateView, which
     * the isCreated checks in the lifecycle overrides rely on.
     */
    private var mapView: GoogleMapView? = null
    /**
     * Keeps every drawn polyline so that loadMap can remove them from the map before it redraws;
     * it stays null until the map is ready or loadMap runs.
     */
    private var polylineList: MutableList<Polyline>? = null
    /**
     * polyline
     */
    private var currentPolylineOptions: PolylineOptions? = null

    /**
     * Holds the point where the last pause happened; initPolyline seeds new options with it, so
     * the line drawn after a resume starts at the pause location.
     */
    private var mExPoint: LatLng? = null

    private var mStartMarker: Marker? = null

    /**
     * Holds the start point saved by startMarker; moveMarker adds it to the route once and then
     * clears it.
     */
    private var mSxPoint: LatLng? = null

    /**
     * gps
     */
    private var mLastPolylineDrawTime: Long = 0

    /**
     * gps
     */
    private var startTime: Long = 0
    /**
     * Counts the points accepted by setPolylineOptions and selects its throttling interval.
     */
    var polyCount = 0

    private var mCurrentMarker: Marker? = null

    /**
     * gps loading dialog
     */
    private var progressDialog: ProgressDialog? = null


    val locationInfoListener =
        object : OnGpsInfoListener {
            override fun getLocation(location: Location, playType: String?) {
                // Fixes that arrive after the fragment is detached are dropped before any map work
                // is done.
                if (activity == null || !isAdded) return
                // Any fix, including one with an unknown or null play type, closes the GPS loading
                // dialog shown from onCreate.
                dismissGpsAlertDialog()
                playType ?: return
                val lat = location.latitude
                val lng = location.longitude
                when (playType) {
                    "play_type_init" -> {
                        if (googleMap == null) return
                        // The success toast appears only while no start marker exists, so only the
                        // first init fix shows it.
                        if (mStartMarker == null) context?.let {
                            ToastUtil.toast(
                                it,
                                R.string.activity_check_location_success
                            )
                        }
                        getGPSLocation(playType, location)
                        startMarker(
                            location
                        )
                    }
                    "play_type_start","play_type_resume" -> {
                        // When no options exist, the fix only creates them and is not drawn; later
                        // start or resume fixes extend the route.
                        if (currentPolylineOptions != null) moveMarker(location)
                        else initPolyline()
                    }
                    "play_type_pause" -> {
                        if (googleMap == null) return
                        val currentPoint = LatLng(lat, lng)
                        if (mCurrentMarker == null){
                            // The current marker is created lazily, so the position assignment
                            // that follows can assume it is non-null.
                            initCurrentMarker(currentPoint)
                        }
                        mCurrentMarker!!.position = currentPoint
                        pauseMarker(location)
                        // This must run after pauseMarker, so that the new options begin at the
                        // mExPoint it just stored.
                        initPolyline()
                    }
                }
            }
        }

    /**
     * location
     */
    private fun getGPSLocation(state: String, location: Location) {
        sendDataListener?.activateGPS(state, location)
    }


    /**
     * google map
     */
    private val mapReadyCallback = OnMapReadyCallback { googleMap ->
        this.googleMap = googleMap
        // Returning true consumes every marker click, which suppresses the default info window and
        // camera move.
        googleMap.setOnMarkerClickListener {
            true
        }
        // With no running service, or one still in the init state, there is no route to replay, so
        // the camera only centres on fixed coordinates at zoom 17; otherwise the stored route is
        // redrawn.
        if (shpApplication.mRealtimeExerciseService == null || (shpApplication.mRealtimeExerciseService!!.playType == "play_type_init")) {
            val latLng = LatLng(37.555107, 126.970691)
            mExPoint = latLng
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f))
            mExPoint = null
            initPolyline()
            // The list is created here because loadMap, which normally creates it, is not called
            // on this path.
            polylineList = ArrayList()
        } else {
            initPolyline()
            loadMap()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mView = inflater.inflate(R.layout.fragment_activity_map, container, false)

        mapView = mView.findViewById<View>(R.id.mv_google) as GoogleMapView
        mapView!!.onCreate(savedInstanceState)
        mapView!!.setCreated()
        // Initializes the Maps SDK before marker icons are built with BitmapDescriptorFactory.
        MapsInitializer.initialize(requireActivity())
        return mView
    }

    /**
     * move and save startexercisime
     */
    private fun startMarker(location: Location) {
        // Callers must ensure that googleMap is non-null, because the camera move below
        // force-unwraps it.
        val currentPoint = LatLng(location?.latitude!!, location.longitude)
        googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPoint, 17f))
        if (mStartMarker == null) initStartMarker(
            currentPoint
        )
        // Repeated init fixes reposition the single start marker instead of adding new ones.
        mStartMarker!!.position = currentPoint
        mSxPoint = LatLng(location.latitude, location.longitude)
    }

    /**
     * draw polyline
     */
    private fun setPolylineOptions(options: PolylineOptions?, latLng: LatLng, googleMap: GoogleMap?): Polyline? {
        options?.let {
            // The minimum gap between drawn points grows with polyCount. Points 1 to 60 need more
            // than 1 s, points up to 114 need 5 s, points up to 168 need 10 s, points up to 2000
            // need 30 s, and every point after that needs 60 s.
            val interval = when {
                polyCount < 60 -> 1000
                polyCount < 114 -> 5000
                polyCount < 168 -> 10000
                polyCount < 2000 -> 30000
                else -> 60000
            }
            // A throttled call returns null and leaves the options unchanged. An accepted call
            // adds a new Polyline built from all points so far, so the lines stored in
            // polylineList overlap and grow longer each time.
            if (System.currentTimeMillis() - mLastPolylineDrawTime > interval) {
                mLastPolylineDrawTime = System.currentTimeMillis()
                polyCount += 1
                it.add(latLng)
                return googleMap?.addPolyline(it)
            }
        }
        return null
    }

    /**
     * init polyline
     */
    fun initPolyline() {
        // Without a map, the previous currentPolylineOptions, possibly null, is left in place.
        googleMap ?: return
        currentPolylineOptions = PolylineOptions()
        currentPolylineOptions!!.color(-16006184)
        // The line width is the margin_2dp dimension converted to pixels.
        currentPolylineOptions!!.width(resources.getDimensionPixelSize(R.dimen.margin_2dp).toFloat())
        mExPoint?.let {
            currentPolylineOptions!!.add(it)
        }
    }

    /**
     * pause and resume -> polyline + startmarker(left)
     */
    private fun moveMarker(location: Location?) {
        // Force-unwraps both the location and googleMap, so it may only be called once the map is
        // ready.
        val currentPoint = LatLng(location?.latitude!!, location.longitude)
        googleMap!!.moveCamera(CameraUpdateFactory.newLatLng(currentPoint))
        // 시작위치
        if (mStartMarker == null) {
            initStartMarker(currentPoint)
            mStartMarker!!.position = currentPoint
        }

        // 위치재전송
        mSxPoint?.let {
            // The saved start point is passed once, right after an init, so the route begins at
            // the start marker.
            val polyline = setPolylineOptions(currentPolylineOptions, it, googleMap)
            polyline?.let {
                polylineList?.add(it)
            }
            mSxPoint = null
        }
        // 현재 위치
        if (mCurrentMarker == null) initCurrentMarker(
            currentPoint
        )
        mCurrentMarker!!.position = currentPoint
        // 경로
        currentPolylineOptions!!.add(currentPoint)
        // currentPoint has already been added to the options above; this call draws only when the
        // throttle interval has passed.
        val polyline = setPolylineOptions(currentPolylineOptions, currentPoint, googleMap)
        polyline?.let {
            polylineList?.add(it)
        }
    }

    /**
     * Does not draw anything; it moves the camera, makes sure a start marker exists, and stores
     * the pause point for the next initPolyline.
     */
    private fun pauseMarker(location: Location?) {
        val currentPoint = LatLng(location?.latitude!!, location.longitude)
        googleMap!!.moveCamera(CameraUpdateFactory.newLatLng(currentPoint))
        if (mStartMarker == null) {
            initStartMarker(currentPoint)
            mStartMarker!!.position = currentPoint
        }
        mExPoint = currentPoint
    }

    /**
     * draw exercise route when app start
     */
    fun loadMap() {
        // Removes the earlier lines from the map before the replay, so the route is not drawn
        // twice.
        if (polylineList != null) {
            polylineList?.forEach { line ->
                line.remove()
            }
            polylineList!!.clear()
        } else {
            polylineList = ArrayList()
        }
        // Replays rows stored between the exercise start time kept in preferences and now.
        startTime = PreferencesUtil.getExerciseStartTime(requireActivity())
        val currentTime = System.currentTimeMillis()
        val locations = this.shpApplication.db.getLocationInfo(startTime, currentTime)

        // A single Location is reused for every row; each marker method copies its coordinates
        // into a new LatLng straight away.
        var location = Location("location")
        locations.forEach { dataModel ->
            when (dataModel.pauseFlag) {
                "play_type_init" -> {
                    location.latitude = dataModel.latitude
                    location.longitude = dataModel.longitude
                    startMarker(location)
                }
                "play_type_pause" -> {
                    location.latitude = dataModel.latitude
                    location.longitude = dataModel.longitude
                    pauseMarker(location)
                    initPolyline()
                }
                "play_type_start", "play_type_resume"  -> {
                    location.latitude = dataModel.latitude
                    location.longitude = dataModel.longitude
                    // Creates options if the replay starts without an init or pause row.
                    if (currentPolylineOptions == null) initPolyline()
                    moveMarker(location)
                }
            }
        }

        // With no stored rows, the camera centres on the default coordinates, and mExPoint makes
        // the next polyline start there.
        if (locations.isEmpty()) {
            val latLng = LatLng(37.555107, 126.970691)
            mExPoint = latLng
            googleMap?.let {
                it.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f))
            }
        }
    }

    /**
     * init current location marker
     */
    private fun initCurrentMarker(latLng: LatLng) {
        val markerOptions = MarkerOptions()
        // Centres the icon on the coordinate rather than anchoring it at the bottom.
        markerOptions.anchor(0.5f, 0.5f)
        markerOptions.position(latLng)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_activity_map_location_dot))
        mCurrentMarker = googleMap!!.addMarker(markerOptions)
    }

    /**
     * Uses the same icon and anchor as the current-position marker.
     */
    private fun initStartMarker(latLng: LatLng) {
        val markerOptions = MarkerOptions()
        markerOptions.anchor(0.5f, 0.5f)
        markerOptions.position(latLng)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_activity_map_location_dot))
        mStartMarker = googleMap!!.addMarker(markerOptions)
    }

    /**
     * show gps loading
     */
    private fun showGpsAlertDialog() {
        // Closes any earlier dialog first, so only one loading dialog is shown.
        dismissGpsAlertDialog()
        progressDialog = ProgressDialog(requireActivity(), null).also { dialog ->
            dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, i, keyEvent ->
                when {
                    // A back-key release that was not cancelled closes the dialog and consumes the
                    // event; every other key falls through unhandled.
                    i == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP && !keyEvent.isCanceled -> {
                        // progressDialog cancel
                        dialog.cancel()
                        dialog.dismiss()
                        return@OnKeyListener true
                    }
                }
                return@OnKeyListener false
            })
            // The dialog is shown only when the activity is in the foreground; the message is set
            // after show().
            if (AppUtil.isForegroundActivity(dialog.context)) {
                dialog.show()
                dialog.setContentMessage(resources.getString(R.string.common_progress_dialog_gps_comment))
            }
        }
    }

    /**
     * hide gps loading
     */
    fun dismissGpsAlertDialog() {
        // The isAdded check keeps a detached fragment from touching the dialog.
        if (isAdded && DialogUtil.isShowingDialog(progressDialog)) {
            progressDialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // gps
        if (shpApplication.mRealtimeExerciseService == null ||
            (shpApplication.mRealtimeExerciseService != null &&
                    shpApplication.mRealtimeExerciseService!!.playType == "play_type_init"
                    )
        ) {
            // This dialog stays up until the first fix reaches locationInfoListener or the user
            // presses back.
            showGpsAlertDialog()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host context that does not implement OnSendDataListener fails here, and the
            // exception is rethrown with the context's string as its message.
            sendDataListener = this.context as OnSendDataListener?
        } catch (e: ClassCastException) {
            throw ClassCastException(this.context.toString())
        }
    }

    override fun onStop() {
        super.onStop()
        if (mapView != null) {
            // Forwarded only when the view reported creation through setCreated.
            if (mapView?.isCreated == true) mapView?.onStop()
        }
    }

    override fun onPause() {
        super.onPause()
        if (mapView != null) {
            if (mapView!!.isCreated) {
                mapView!!.onPause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The map is requested only while googleMap is null; this needs mapView, which is set in
        // onCreateView.
        if (googleMap == null) mapView!!.getMapAsync(mapReadyCallback)
        if (mapView != null) {
            if (mapView!!.isCreated) mapView!!.onResume()
        }
    }

    // 슬립모드 > 사용자 행동 > 위치와 거리를 다시 그려준다.
    fun sleepLoadMap() {
        // A nonzero moveSleepTime replaces the start time; otherwise the startTime left by the
        // last loadMap is used, which is 0 if loadMap never ran.
        if (shpApplication.mRealtimeExerciseService != null && shpApplication.mRealtimeExerciseService!!.moveSleepTime != 0L) {
            startTime = shpApplication.mRealtimeExerciseService!!.moveSleepTime
        }
        val currentTime = System.currentTimeMillis()
        val locations = shpApplication.db.getLocationInfo(startTime, currentTime)
        val location = Location("location")
        // Unlike loadMap, existing polylines are kept.
        for (dataModel in locations){
            when (dataModel.pauseFlag) {

                "play_type_init" -> {
                    location.latitude = dataModel.latitude
                    location.longitude = dataModel.longitude
                    moveMarker(location)
                    // Clears the sleep time, so a later call falls back to startTime.
                    this.shpApplication.mRealtimeExerciseService?.moveSleepTime = 0L
                }
                "play_type_pause" -> {
                    location.latitude = dataModel.latitude
                    location.longitude = dataModel.longitude
                    pauseMarker(location)
                    initPolyline()
                }
                "play_type_start", "play_type_resume" -> {
                    location.latitude = dataModel.latitude
                    location.longitude = dataModel.longitude
                    if (currentPolylineOptions == null) initPolyline()
                    moveMarker(location)
                }
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (mapView != null) mapView?.onLowMemory()
        // clear() removes every marker and polyline, so the marker references are dropped below
        // and recreated on the next use.
        if (googleMap != null) googleMap?.clear()
        mStartMarker = null
        mCurrentMarker = null
        // A session past init gets its stored route replayed onto the cleared map.
        if (googleMap != null && shpApplication.mRealtimeExerciseService != null && shpApplication.mRealtimeExerciseService!!.playType != "play_type_init") {
            initPolyline()
            loadMap()
        }
    }

    override fun onDestroy() {
        // Releases the map view and the map; the GPS dialog is closed before the fragment is
        // destroyed.
        if (mapView != null) mapView?.onDestroy()
        mapView = null
        if (googleMap != null) googleMap?.clear()
        googleMap = null
        dismissGpsAlertDialog()
        super.onDestroy()
    }

    override fun onDetach() {
        // Drops the host reference, so no GPS events are sent after detaching.
        this.sendDataListener = null
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Forwards the state so the map view can restore itself in onCreate.
        if (mapView != null) mapView?.onSaveInstanceState(outState)
    }
}
