/*
 * Runs the exercise detail screen, whose top panel switches between a map child fragment and a
 * band heart-rate graph child fragment, with a button that stretches the map to fill the space
 * below the title. It also spins a circle animation while exercise runs and shows a reconnect
 * prompt when the band disconnects. The base class drives it through overridden hooks (initView,
 * the start, pause, resume, outdoor and indoor modes, location updates, handleMessage). The
 * inherited mTopDisplayMode picks which child is visible, and toggleMapAndBanding applies that
 * choice with parentFragmentManager transactions. Most fields are lateinit and set in initView, so
 * hooks that touch them need initView to have run first.
 */
package care.shp.services.dashboard.activity.fragment

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.common.utils.ToastUtil
import care.shp.library.util.AppUtil
import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity

import android.location.Location

import java.util.ArrayList

class ExerciseFragment : BaseExerciseFragment() {

    private lateinit var imgGoogleMapScale : ImageView
    private lateinit var imgMapAndBanding : ImageView
    private lateinit var mBandGraphFragment : ActivityBandGraphFragment
    private lateinit var btnDisconnected : View
    private lateinit var tvDisconnected : TextView
    private lateinit var mIvCircleAnim : ImageView
    private lateinit var mFlGoogleMap : FrameLayout
    private lateinit var mRotateAnimator: ObjectAnimator
    /**
     * Play time saved on pause, so the next start resumes the rotation from that point instead of
     * from zero.
     */
    private var mAnimationTime = 0L
    private lateinit var mMapFragment: ActivityMapFragment
    private lateinit var mIvBottomTop : ImageView
    private lateinit var mRlBottom : RelativeLayout
    /**
     * Height of the map container at its first layout, used to shrink the map back after it was
     * stretched to MATCH_PARENT.
     */
    private var mGoogleMapHeight = 0
    private val mWearableManager = shpApplication.mWearableManager
    private var isWearReConnected = true

    override fun initView() {
        super.initView()

        tvDisconnected = findViewById(R.id.tv_band_disconnected)
        btnDisconnected = findViewById<LinearLayout>(R.id.ll_band_reconnect).apply {
            setOnClickListener(this@ExerciseFragment)
        }

        mRotateAnimator = AnimatorInflater.loadAnimator(activity, R.animator.rotate_anim) as ObjectAnimator

        mRlBottom = findViewById(R.id.rl_bottom)
        mFlGoogleMap = findViewById(R.id.fl_map_whole)
        mIvCircleAnim = findViewById(R.id.iv_circle_anim)
        mIvBottomTop = findViewById(R.id.iv_bottom_top)

        imgMapAndBanding = findViewById<ImageView>(R.id.iv_map_and_banding).apply {
            setOnClickListener(this@ExerciseFragment)
        }
        imgGoogleMapScale = findViewById<ImageView>(R.id.iv_google_map_scale).apply {
            setOnClickListener(this@ExerciseFragment)
        }

        // An existing map fragment is kept on a repeated initView, so the same map instance and
        // its state survive, while the graph fragment is always created anew here.
        if (!::mMapFragment.isInitialized) mMapFragment = ActivityMapFragment.newInstance()
        mBandGraphFragment = ActivityBandGraphFragment.newInstance()

        val vto = mFlGoogleMap.viewTreeObserver
        // The listener removes itself after the first layout, so the stored height is the initial
        // size and a later stretch to full height never overwrites it.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mGoogleMapHeight = mFlGoogleMap.measuredHeight
                mFlGoogleMap.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
    }

    /**
     * Heart-rate data lives in the graph fragment, so the base class reads and updates it through
     * these two pass-through overrides.
     */
    override fun getHeartRateList(): ArrayList<Map<String, Any>> {
        return mBandGraphFragment.heartRateDataList
    }

    override fun setMapViewData() {
        mMapFragment.initPolyline()
        mMapFragment.sleepLoadMap()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_map_and_banding -> {
                // MAP shows the map, BAND_GRAPH shows the band graph
                if (mTopDisplayMode == MAP) {
                    // Switching to the graph needs a connected wearable. Without one, only a toast
                    // is shown and the mode stays MAP.
                    if (mWearableManager.isWearableUser() && mWearableManager.isConnected()) {
                        mTopDisplayMode = BAND_GRAPH
                        toggleMapAndBanding(true)
                    } else {
                        context?.let {
                            ToastUtil.toast(it, R.string.activity_no_connect_band)
                        }
                    }
                } else {
                    mTopDisplayMode = MAP
                    toggleMapAndBanding(true)
                }
            }

            R.id.iv_google_map_scale -> changeGoogleMapLayout()
        }
    }

    /**
     * Uses the bottom panel's visibility as the current state: visible means normal size, so the
     * map is stretched and the bottom controls hidden. Hidden means stretched, so the map goes
     * back to mGoogleMapHeight with the controls shown again. Both branches keep the map below
     * fl_title.
     */
    private fun changeGoogleMapLayout() {
        if (mRlBottom.visibility == View.VISIBLE) {
            imgMapAndBanding.visibility = View.GONE
            mRlBottom.visibility = View.GONE
            mIvBottomTop.visibility = View.GONE
            imgGoogleMapScale.setImageResource(R.drawable.button_activity_map_downsize)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.BELOW, R.id.fl_title)
            mFlGoogleMap.layoutParams = params
        } else {
            imgMapAndBanding.visibility = View.VISIBLE
            mRlBottom.visibility = View.VISIBLE
            mIvBottomTop.visibility = View.VISIBLE
            imgGoogleMapScale.setImageResource(R.drawable.button_activity_map_up_size)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mGoogleMapHeight)
            params.addRule(RelativeLayout.BELOW, R.id.fl_title)
            mFlGoogleMap.layoutParams = params
        }
    }

    /**
     * The animator is shared, so its target is set again each time, and it seeks to the saved time
     * before starting. For example, a pause at 1500 ms resumes the spin from 1500 ms.
     */
    private fun playAnimation() {
        mRotateAnimator.target = mIvCircleAnim
        mRotateAnimator.currentPlayTime = mAnimationTime
        mRotateAnimator.start()
    }

    /**
     * The play time is read before cancel, and it is also handed to the realtime exercise service
     * when the activity and service exist.
     */
    private fun stopAnimation() {
        mAnimationTime = mRotateAnimator.currentPlayTime
        baseActivity?.realtimeExerciseService?.animationTime = mAnimationTime
        mRotateAnimator.cancel()
    }

    override fun updateHeartRateList(hrmList: ArrayList<Map<String, Any>>) {
        mBandGraphFragment.updateGraph(hrmList)
    }

    /**
     * In MAP mode the button shows an on or off band icon matching the wearable's connection, and
     * in graph mode it shows the map icon.
     */
    private fun setMapDrawable() {
        if (mTopDisplayMode == MAP) {
            imgMapAndBanding.setBackground(ContextCompat.getDrawable(requireContext().applicationContext, if (mWearableManager.isWearableUser() && mWearableManager.isConnected())
                R.drawable.icon_activity_map_btn_banding_on else R.drawable.button_activity_map_banding_off))
        } else {
            imgMapAndBanding.setBackground(ContextCompat.getDrawable(requireContext().applicationContext, R.drawable.icon_activity_graph_btn_map))
        }
    }

    /**
     * The base handling runs first, then the map fragment closes its GPS alert dialog.
     */
    override fun cancelLocationPermission() {
        super.cancelLocationPermission()
        mMapFragment.dismissGpsAlertDialog()
    }

    override fun updateLocation(location: Location, playType: String) {
        super.updateLocation(location, playType)
        // Each location the base class receives is forwarded to the map fragment's listener with
        // the same play type.
        mMapFragment.locationInfoListener.getLocation(location, playType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_regular_exercise_detail, container, false)
    }

    override fun pauseMode() {
        super.pauseMode()
        // The guard keeps a pause while the spin is already stopped from replacing the saved play
        // time.
        if(mRotateAnimator.isStarted) {
            stopAnimation()
        }
    }

    override fun startMode() {
        // The animation starts before the base start logic runs, and the guard prevents restarting
        // a spin that is already running.
        if(!mRotateAnimator.isStarted) {
            playAnimation()
        }
        super.startMode()
    }

    override fun resumeMode() {
        // Resume reuses startMode, so the spin picks up from the saved play time before the base
        // resume logic runs.
        startMode()
        super.resumeMode()
    }

    override fun outdoorMode() {
        super.outdoorMode()
        // The map is only reset and reloaded if its fragment already exists, which avoids touching
        // an uninitialized lateinit field.
        if(::mMapFragment.isInitialized) {
            mMapFragment.initPolyline()
            mMapFragment.loadMap()
        }
    }

    override fun indoorMode() {
        super.indoorMode()
        setEnableBtn(true)
    }

    /**
     * Both children share the fl_map_and_banding container and are added once, then shown or
     * hidden rather than replaced. Nothing changes unless the activity exists and is in the
     * foreground. With isOutdoor false only the graph is shown and both top buttons are hidden.
     * Commits allow state loss so they go through even after the state has been saved.
     */
    override fun toggleMapAndBanding(isOutdoor: Boolean) {
        if(!::mBandGraphFragment.isInitialized) {
            mBandGraphFragment = ActivityBandGraphFragment.newInstance()
        }

        activity?.let {
            if (AppUtil.isForegroundActivity(it)) {
                if (!mBandGraphFragment.isAdded) {
                    parentFragmentManager.beginTransaction()
                        .add(R.id.fl_map_and_banding, mBandGraphFragment)
                        .commitAllowingStateLoss()
                }
                // In outdoor mode the map is added too, and mTopDisplayMode decides which of the
                // two children is visible.
                if (isOutdoor) {
                    if(!mMapFragment.isAdded) {
                        parentFragmentManager.beginTransaction()
                            .add(R.id.fl_map_and_banding, mMapFragment)
                            .commitAllowingStateLoss()
                    }
                    // Any mode other than MAP shows the graph and hides the map and its scale
                    // button.
                    if (mTopDisplayMode != MAP) {
                        imgGoogleMapScale.visibility = View.GONE
                        imgMapAndBanding.setBackground(ContextCompat.getDrawable(it, R.drawable.icon_activity_graph_btn_map))
                        parentFragmentManager.beginTransaction()
                            .hide(mMapFragment)
                            .show(mBandGraphFragment)
                            .commitAllowingStateLoss()

                    } else {
                        imgGoogleMapScale.visibility = View.VISIBLE
                        imgMapAndBanding.setBackground(ContextCompat.getDrawable(it, if (mWearableManager.isWearableUser() && mWearableManager.isConnected())
                            R.drawable.icon_activity_map_btn_banding_on else R.drawable.button_activity_map_banding_off))
                        parentFragmentManager.beginTransaction()
                            .hide(mBandGraphFragment)
                            .show(mMapFragment)
                            .commitAllowingStateLoss()
                    }

                } else {
                    imgMapAndBanding.visibility = View.GONE
                    imgGoogleMapScale.visibility = View.GONE
                    parentFragmentManager.beginTransaction()
                        .show(mBandGraphFragment)
                        .commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * The map child belongs to the parent manager, so it is removed there, and its onDestroy is
     * called directly before this fragment's own teardown.
     */
    override fun onDestroy() {
        if (::mMapFragment.isInitialized) {
            parentFragmentManager.beginTransaction().apply {
                remove(mMapFragment)
                commitAllowingStateLoss()
                mMapFragment.onDestroy()
            }
        }

        super.onDestroy()
    }

    override fun handleMessage(act: ActivityExerciseDetailActivity, what: Int) {
        super.handleMessage(act, what)
        // Messages are ignored once the fragment has no activity, which keeps the view updates
        // below off a detached fragment.
        if (activity != null) {
            // 0 and 133 report a lost band connection, 2 a restored one
            when (what) {
                2 -> {
                    tvDisconnected.visibility = View.GONE
                    btnDisconnected.visibility = View.GONE
                    setMapDrawable()
                    isWearReConnected = true
                }

                0, 133 -> {
                    tvDisconnected.visibility = View.VISIBLE
                    btnDisconnected.visibility = View.VISIBLE
                    setMapDrawable()
                    isWearReConnected = false
                }

                // Code 1 and any unlisted code clear the reconnect flag. Only unlisted codes also
                // hide the disconnect text and button, and neither case refreshes the map button
                // icon.
                1 -> {
                    isWearReConnected = false
                }

                else -> {
                    tvDisconnected.visibility = View.GONE
                    btnDisconnected.visibility = View.GONE
                    isWearReConnected = false
                }
            }
        }
    }
}
