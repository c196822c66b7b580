/*
 * Hosts the wearable and band settings pages in one activity, showing one root fragment at a time
 * in content_body and pushing detail pages on the back stack. The root is chosen from the wearable
 * manager's state: the type-selection page, the reconnect page, or a settings page. Band state
 * callbacks can swap that root and are then passed on to the current fragment. Back presses and
 * toasts go through a main-looper handler. When launched with ACTION_BAND_CONNECT, the screen
 * becomes a bottom sheet that can be dragged to dismiss and slides in and out.
 */
package care.shp.services.dashboard.menu.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.animation.TimeInterpolator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.FragmentManager
import care.shp.R
import care.shp.SHPApplication
import care.shp.background.wearable.WearDeviceInfo
import care.shp.background.wearable.WearableManager
import care.shp.background.wearable.galaxy.GalaxyWearManager
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.fragment.BaseFragment
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IBandStateUpdateListener
import care.shp.library.util.AppUtil
import care.shp.services.dashboard.menu.fragment.band.BandSettingDetailFragment
import care.shp.services.dashboard.menu.fragment.band.BandSettingDisplayFragment
import care.shp.services.dashboard.menu.fragment.band.BandSettingFavoriteExecFragment
import care.shp.services.dashboard.menu.fragment.band.BandSettingFitnessCoreFragment
import care.shp.services.dashboard.menu.fragment.band.BandSettingFragment
import care.shp.services.dashboard.menu.fragment.band.BandSettingGoalCalorieFragment
import care.shp.services.dashboard.menu.fragment.band.BandSettingNotifyFragment
import care.shp.services.dashboard.menu.fragment.band.BandSettingResetFragment
import care.shp.services.dashboard.menu.fragment.band.BandSettingScheduleDetailFragment
import care.shp.services.dashboard.menu.fragment.band.BandSettingScheduleFragment
import care.shp.services.dashboard.menu.fragment.band.WearableBaseFragment
import care.shp.services.dashboard.menu.fragment.band.WearableConnectFragment
import care.shp.services.dashboard.menu.fragment.band.WearableDataFragment
import care.shp.services.dashboard.menu.fragment.band.WearableReconnectFragment
import care.shp.services.dashboard.menu.fragment.band.WearableSelectTypeFragment
import care.shp.services.dashboard.menu.fragment.band.WearableSettingFragment
import care.shp.services.dashboard.menu.fragment.band.WearableVersionFragment
import com.alronor.wearable.band.sdk.core.item.AlarmItem300

/**
 * Registers itself with the wearable manager as the band state listener in onCreate and
 * unregisters in onDestroy, so state updates reach it only while it exists.
 */
class SettingWearableActivity : BaseActivity(), IBandStateUpdateListener {

    companion object {
        /**
         * When the launching intent carries this action, onCreate switches to the dialog-like
         * bottom-sheet mode before inflating the layout.
         */
        const val ACTION_BAND_CONNECT = "care.shp.intent.action.BAND_CONNECT"

        /**
         * Values for Message.what, read by messageHandler.
         */
        const val SHOW_TOAST = 20

        const val BACK_PRESSED = 10

        const val BAND_CONNECTION_FAIL = 100
    }

    private val fragmentManager: FragmentManager = supportFragmentManager
    private val fragmentFactory = FragmentFactoryImpl()

    /**
     * The fragment now in content_body. The nullable cast gives null when the container is empty,
     * but a fragment of another type there would throw ClassCastException.
     */
    val currentFragment: WearableBaseFragment?
        get() = fragmentManager.findFragmentById(R.id.content_body) as WearableBaseFragment?

    var mWearableManager: WearableManager = shpApplication.mWearableManager
    /**
     * Read in onStateUpdate for state 0: when true, that update goes to the type-selection page
     * instead of the reconnect page, and the flag is then cleared.
     */
    var isForcedDisconnect = false

    /**
     * Set only in onCreate. It decides the layout, the drag handling, the finish animation and the
     * shape of the activity result.
     */
    var isLikeDialogTheme = false
        private set

    // for dialog like mode
    private var contentView: View? = null
    /**
     * Gap between the sheet's top and the finger's rawY at ACTION_DOWN, so the grabbed point stays
     * under the finger. For example, sheet y 200 and rawY 260 give -60, and a move to rawY 400
     * places the sheet at 340.
     */
    private var dragOffset = 0f

    /**
     * Bound to the main looper, so showToast and back handling can be posted from band callbacks
     * on other threads and still touch views safely.
     */
    private val messageHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SHOW_TOAST -> ToastUtil.toast(
                    this@SettingWearableActivity,
                    msg.obj as String
                )
                BACK_PRESSED -> {
                    // When the manager is destroyed or nothing is left to pop, the activity
                    // finishes. Otherwise a pushed page was removed, and the page now on top gets
                    // onResume called directly so it can refresh itself.
                    if (fragmentManager.isDestroyed || !fragmentManager.popBackStackImmediate()) {
                        finish()
                    }
                    else {
                        try {
                            customActionBar?.setRightTextVisible(View.GONE)
                            currentFragment?.let {
                                it.onResume()
                            }
                        }
                        catch (e: Exception) {
                            // ignore
                        }
                    }
                    println("band connection check ==> isConnected:${mWearableManager.isConnected()}")
                }
            }
        }
    }

    fun setIndicatorEvent(view: View) {
        // Returns true for every event, so the handle consumes the whole gesture. The ACTION_DOWN
        // case must run first, because it sets dragOffset.
        view.setOnTouchListener { view, event ->

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragOffset = contentView!!.y - event.rawY
                }

                MotionEvent.ACTION_MOVE -> {
                    val y = event.rawY + dragOffset
                    // The sheet moves only while its target top is below the touch slop, so it
                    // cannot be dragged up to the top edge of its parent.
                    if (y > ViewConfiguration.get(this).scaledTouchSlop) {
                        contentView!!.animate().y(y).setDuration(0).start()
                    }
                }

                MotionEvent.ACTION_UP -> {
                    val y = event.rawY + dragOffset
                    // The sheet's y inside its parent as a percentage of the sheet's own height.
                    // With a 900-pixel sheet, release at y 400 gives about 44 and closes the
                    // screen, while y 300 gives about 33 and bounces back to rest.
                    val percent = (y / contentView!!.measuredHeight) * 100

                    if (percent > 40) {
                        finish()
                    } else {
                        runSlideAnimation(0, BounceInterpolator(), null)
                    }
                }
            }

            true
        }
    }

    /**
     * Value 0 targets the resting spot, with the sheet's bottom on the parent's bottom; -1 targets
     * the parent's height, which is just below the screen; any other value is a literal y. This
     * does nothing while contentView is null, and then the endAction never runs either. The parent
     * must be a ConstraintLayout, or the cast throws.
     */
    fun runSlideAnimation(value: Int, interpolator: TimeInterpolator, endAction: Runnable?) {
        runOnUiThread {
            contentView?.let { view ->
                (view.parent as ConstraintLayout).run {
                    val _y = when (value) {
                        0 -> measuredHeight - view.measuredHeight
                        -1 -> measuredHeight
                        else -> value
                    }
                    view.animate()
                        .y(_y.toFloat())
                        .setDuration(150)
                        .setInterpolator(interpolator)
                        .withEndAction(endAction)
                        .start()
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme has to be set before setContentView, or it does not apply to the inflated
        // views.
        if (ACTION_BAND_CONNECT == intent.action) {
            isLikeDialogTheme = true
            setTheme(R.style.Theme_AtHome)
        }

        setContentView(R.layout.activity_wearable_setting)
        initActionBar(false, "")
        initView()

        if (isLikeDialogTheme) {
            // contentView is assigned here, before the touch listeners are attached, because those
            // listeners dereference it with !!.
            contentView = findViewById<View>(R.id.rl_content).also {
                setLikeDialogLayout()
            }

            setIndicatorEvents()

            // Plays the slide-in animation in place of the default window animation. finish undoes
            // it with its own slide-out.
            overridePendingTransition(R.anim.slide_in_top_decelerate, 0)
        }

        mWearableManager.setBandConnectionStateCallback(this)
    }

    fun setLikeDialogLayout() {
        // Anchors the window to the bottom of the screen so it reads as a bottom sheet.
        window.attributes.run { gravity = Gravity.BOTTOM }

        findViewById<View>(R.id.custom_actionbar).visibility = View.GONE
        findViewById<View>(R.id.ll_divider).visibility = View.VISIBLE
        findViewById<ViewGroup>(R.id.rl_content).also { view ->

            view.setBackgroundResource(R.drawable.background_bottom_sheet_dialog)
            (view.layoutParams as ConstraintLayout.LayoutParams).run {
                // The sheet fills 90% of its parent's height, so about 10% of the parent stays
                // visible above it as a tap area.
                matchConstraintPercentHeight = 0.9f
                view.layoutParams = this
            }

            // a short tap above the sheet closes it
            findViewById<View>(android.R.id.content).setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    // Closes only on a release above the sheet's top that came within the tap
                    // timeout of the press, so a longer press or a drag there does nothing. This
                    // listener consumes every touch on the content root.
                    if (event.y < view.y) {
                        if (event.eventTime - event.downTime < ViewConfiguration.getTapTimeout()) {
                            finish()
                        }
                    }
                }
                true
            }
        }
    }

    fun setIndicatorEvents() {
        // Both the divider handle and the action bar area start a drag through the same shared
        // dragOffset.
        findViewById<View>(R.id.ll_divider).let { setIndicatorEvent(it) }
        findViewById<View>(R.id.custom_actionbar).let { setIndicatorEvent(it) }
    }

    override fun onDestroy() {
        // The screen below (GroundActivity) sets its own callback in onResume, which runs before this.
        mWearableManager.clearBandConnectionStateCallback(this)
        super.onDestroy()
    }

    /**
     * Runs the base handling first, then forwards the result to the visible fragment, if one
     * exists.
     */
    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        val fragment: BaseFragment? = currentFragment
        fragment?.onActivityResultCallback(requestCode, resultCode, data)
    }

    /**
     * A fragment can block going back by returning false from canBack. Otherwise the pop is posted
     * and runs on a later pass of the main looper, not inside this call.
     */
    override fun onHandleBackPressed() {
        val fragment: BaseFragment? = currentFragment
        if (fragment != null && !fragment.canBack()) {
            return
        }
        messageHandler.sendEmptyMessage(BACK_PRESSED)
    }

    /**
     * In dialog mode, the screen slides off first and finishes in the end action, with RESULT_OK
     * only when connected and no extras. The zero transition stops a second exit animation. In
     * normal mode, the result is always RESULT_OK, with the connection flag in the band_status
     * extra.
     */
    override fun finish() {
        if (isLikeDialogTheme) {
            runSlideAnimation(-1, DecelerateInterpolator(), Runnable {
                setResult(if (mWearableManager.isConnected()) Activity.RESULT_OK else Activity.RESULT_CANCELED)

                super.finish()
                overridePendingTransition(0, 0)
            })
        }
        else {
            val data = Intent()
            data.putExtra("band_status", mWearableManager.isConnected())
            setResult(Activity.RESULT_OK, data)
            super.finish()
        }
    }

    /**
     * When the device is connected but a connection-flow page is still the root, the root is
     * rebuilt so the settings page replaces it. The exact class comparison does not match
     * subclasses of those pages.
     */
    override fun onResume() {
        super.onResume()
        if (mWearableManager.isConnected()) {
            val fragment: WearableBaseFragment? = currentFragment
            if (fragment != null && (fragment.javaClass == WearableSelectTypeFragment::class.java || fragment.javaClass == WearableReconnectFragment::class.java || fragment.javaClass == WearableConnectFragment::class.java)) {
                initView()
            }
        }
    }

    /**
     * When the app is not in its foreground state, this retries on the next activity resume, but
     * only if this activity is the foreground one; otherwise it returns and changes nothing.
     * Otherwise it picks the root: connected wearable users get the settings page (the Galaxy one
     * for GalaxyWearManager), disconnected users get the reconnect page, and everyone else gets
     * type selection.
     */
    fun initView() {
        if (!shpApplication.isForegroundState) {
            if (AppUtil.isForegroundActivity(this)) {
                shpApplication.registerActivityResumeCallback(object : SHPApplication.OnActivityResumeCallback {
                    override fun onActivityResumed() {
                        initView()
                    }
                })
                return
            }
            return
        }
        if (mWearableManager.isWearableUser()) {
            if (mWearableManager.isConnected()) {
                replaceFragment(if (mWearableManager is GalaxyWearManager) WearableSettingFragment::class.java.name else BandSettingFragment::class.java.name)
            } else {
                replaceFragment(WearableReconnectFragment::class.java.name)
            }
        } else {
            replaceFragment(WearableSelectTypeFragment::class.java.name)
        }
        customActionBar?.setRightTextVisible(View.GONE)
    }

    /**
     * Builds the page by class name through the factory and makes it the only page, with an empty
     * back stack.
     */
    fun replaceFragment(fragmentName: String) {
        replaceFragmentSafely(fragmentFactory.instantiate(classLoader, fragmentName))
    }

    /**
     * The page is pushed under its simple class name, so a later BACK_PRESSED pops it and shows
     * the page beneath it again.
     */
    fun addFragment(fragmentName: String) {
        fragmentFactory.instantiate(classLoader, fragmentName).also {
            addFragment(it)
        }
    }

    fun addFragment(fragment: Fragment) {
        customActionBar?.setRightTextVisible(View.GONE)
        fragmentManager.beginTransaction()
            .add(R.id.content_body, fragment)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }

    /**
     * Can be called from any thread. The toast is shown when the main looper handles the message.
     */
    fun showToast(text: String?) {
        val message = Message()
        message.what = SHOW_TOAST
        message.obj = text
        messageHandler.sendMessage(message)
    }

    /**
     * Does nothing once the manager is destroyed. Any exception from popping or committing is
     * swallowed, so callers get no signal that the page was not shown.
     */
    fun replaceFragmentSafely(fragment: Fragment?) {
        try {
            if (fragmentManager.isDestroyed) {
                return
            }
            popAllFragments()
            fragment?.let {
                fragmentManager.beginTransaction()
                    .replace(R.id.content_body, it)
                    .commit()
            }
        } catch (ignored: Exception) {
        }
    }

    fun popAllFragments() {
        // A null name with the inclusive flag clears every back-stack entry. The pop is queued, so
        // it runs before the replace transaction that replaceFragmentSafely commits after it.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * For state 2, the root is rebuilt only while the reconnect page is shown. For state 0, the
     * root is swapped only when exactly one fragment is attached, so pushed pages stay in place.
     * In every case, the update is then forwarded to the current fragment.
     */
    override fun onStateUpdate(state: Int, data: Any?) {
        when (state) {
            2 -> {
                if (currentFragment is WearableReconnectFragment) {
                    initView()
                }
                println("onStateUpdate ==> state:$state, currentFragment:$this")
            }
            0 -> {
                if (fragmentManager.fragments.size == 1) {
                    // When a device name is known and the disconnect was not forced, the reconnect
                    // page is shown. Otherwise the user goes back to type selection, and the force
                    // flag is reset for next time.
                    if (!mWearableManager.getName().isNullOrEmpty() && !isForcedDisconnect) {
                        replaceFragment(WearableReconnectFragment::class.java.name)
                    } else {
                        isForcedDisconnect = false
                        replaceFragment(WearableSelectTypeFragment::class.java.name)
                    }
                }
            }
        }
        println("onStateUpdate ==> state:$state, manager:${mWearableManager.mDeviceInfoAtPreference}, data:$data, fragment:${currentFragment}")
        currentFragment?.onStateUpdate(state, data)
    }

    /**
     * Pops the top entry at once, then removes every fragment still attached in one transaction,
     * which leaves content_body empty.
     */
    fun clearFragmentStack() {
        fragmentManager.popBackStackImmediate()
        val fragmentTransaction = fragmentManager.beginTransaction()
        for (fragment in fragmentManager.fragments) {
            fragmentTransaction.remove(fragment)
        }
        fragmentTransaction.commit()
    }

    /**
     * Rebuilding the action bar drops its listeners, so both are attached again here. The left
     * button goes through the same back handling as the system back key, and the right button goes
     * to the visible fragment.
     */
    fun setTitle(text: String?) {
        initActionBar(false, text)
        customActionBar?.setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
            override fun onClick() {
                onHandleBackPressed()
            }
        })
        customActionBar?.setOnMenuClickListener(object : CustomActionBar.OnMenuClickListener {
            override fun onMenuClick(view: View) {
                val fragment: BaseFragment? = currentFragment
                fragment?.onActionRightClick()
            }
        })
    }

    fun setActionBarUnderLine(visible: Boolean) {
        customActionBar?.setUnderLine(visible)
    }

    fun setActionRightButton(fragment: BaseFragment?) {
        // The reset label appears only on the detail page when the stored band version equals this
        // exact code. The delete label appears on the schedule detail page. Every other page hides
        // the right text.
        if (fragment is BandSettingDetailFragment && "C03102" == PreferencesUtil.getBandVersion(this)) {
            customActionBar?.setRightText(getString(R.string.setting_wearable_reset))
        } else if (fragment is BandSettingScheduleDetailFragment) {
            customActionBar?.setRightText(getString(R.string.common_delete))
        } else {
            customActionBar?.setRightTextVisible(View.GONE)
        }
    }

    /**
     * Posts a success or failure toast through the same main-looper handler as showToast.
     */
    fun showToastBandCallback(success: Boolean) {
        val message = Message()
        message.what = SHOW_TOAST
        message.obj = if (success) getString(R.string.setting_wearable_callback_success) else getString(R.string.setting_wearable_callback_failed)
        messageHandler.sendMessage(message)
    }

    /**
     * With isEdited left at its default of false, the schedule detail page is built for the given
     * item (which may be null) through the factory's constructor-argument overload.
     */
    fun createBandSettingScheduleDetailFragment(
        item: AlarmItem300?,
        isEdited: Boolean = false
    ): Fragment {
        return fragmentFactory.instantiate(
            classLoader,
            BandSettingScheduleDetailFragment::class.java.name,
            item,
            isEdited
        )
    }

    fun addWearableConnectFragment(deviceInfo: WearDeviceInfo) {
        fragmentFactory.instantiate(
            classLoader,
            WearableConnectFragment::class.java.name,
            deviceInfo = deviceInfo
        ).also {
            addFragment(it)
        }
    }

    /**
     * Maps class names to direct constructor calls, so pages that need arguments can be built. A
     * name not listed falls back to FragmentFactory's reflective instantiation, which needs a
     * public no-argument constructor.
     */
    class FragmentFactoryImpl : FragmentFactory() {
        /**
         * Only WearableConnectFragment receives deviceInfo. For any other name, the device info is
         * ignored.
         */
        fun instantiate(classLoader: ClassLoader, className: String, deviceInfo: WearDeviceInfo): Fragment {
            return when (className) {
                WearableConnectFragment::class.java.name -> {
                    WearableConnectFragment.newInstance(deviceInfo)
                }
                else -> super.instantiate(classLoader, className)
            }
        }

        /**
         * Only BandSettingScheduleDetailFragment receives the item and flag. For any other name,
         * both are ignored.
         */
        fun instantiate(classLoader: ClassLoader, className: String, item: AlarmItem300?, isEdited: Boolean = false): Fragment {
            return when (className) {
                BandSettingScheduleDetailFragment::class.java.name -> {
                    BandSettingScheduleDetailFragment(item, isEdited)
                }
                else -> super.instantiate(classLoader, className)
            }
        }

        override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
            return when (className) {
                WearableSelectTypeFragment::class.java.name -> {
                    WearableSelectTypeFragment()
                }
                WearableReconnectFragment::class.java.name -> {
                    WearableReconnectFragment()
                }
                WearableSettingFragment::class.java.name -> {
                    WearableSettingFragment()
                }
                BandSettingFragment::class.java.name -> {
                    BandSettingFragment()
                }
                BandSettingNotifyFragment::class.java.name -> {
                    BandSettingNotifyFragment()
                }
                BandSettingDetailFragment::class.java.name -> {
                    BandSettingDetailFragment()
                }
                BandSettingFavoriteExecFragment::class.java.name -> {
                    BandSettingFavoriteExecFragment()
                }
                BandSettingScheduleFragment::class.java.name -> {
                    BandSettingScheduleFragment()
                }
                BandSettingDisplayFragment::class.java.name -> {
                    BandSettingDisplayFragment()
                }
                BandSettingFitnessCoreFragment::class.java.name -> {
                    BandSettingFitnessCoreFragment()
                }
                BandSettingGoalCalorieFragment::class.java.name -> {
                    BandSettingGoalCalorieFragment()
                }
                BandSettingResetFragment::class.java.name -> {
                    BandSettingResetFragment()
                }
                WearableDataFragment::class.java.name -> {
                    WearableDataFragment()
                }
                WearableVersionFragment::class.java.name -> {
                    WearableVersionFragment()
                }
                else -> super.instantiate(classLoader, className)
            }
        }
    }


}
