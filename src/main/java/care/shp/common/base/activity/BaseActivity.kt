/*
 * A shared base activity that records which lifecycle callback ran last and reads deep-link and
 * mission extras from the launching intent. It sends system back and the action bar's left button
 * through onHandleBackPressed, using the back-press dispatcher. It creates a StartActivityRegister
 * and a PermissionRegister in onCreate. Their results come back through onActivityResultCallback
 * and onRequestPermissionsResultCallback, which subclasses override, so every launch method must
 * be called after onCreate. Keyboard visibility is followed in two ways: a layout listener on a
 * chosen root layout sends local show and hide broadcasts, and a decor-view listener reports only
 * changes to a callback. The progress dialog and the permission dialog are each kept in a single
 * field, so showing one again replaces or reuses the earlier dialog.
 */
package care.shp.common.base.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowInsetsController
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.interfaces.IActivityForResult
import care.shp.common.customview.CustomActionBar
import care.shp.common.customview.CustomSubActionBar
import care.shp.common.utils.AnalyticsUtil
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.DialogUtil
import care.shp.library.util.PermissionUtil
import care.shp.server.RequestManager
import care.shp.services.challenge.model.DeepLinkData
import care.shp.services.dashboard.secure.SecureView
import care.shp.services.mission.MissionManager
import care.shp.services.mission.model.data.MissionItem

/**
 * Each listener interface gets an empty or forwarding body here, so subclasses override only the
 * parts they use; the empty onClick is the default handler that setOnClickListener attaches.
 */
open class BaseActivity : AppCompatActivity(), IActivityForResult,
    StartActivityRegister.OnActivityResultListener, PermissionRegister.OnPermissionResultListener, View.OnClickListener {
    /**
     * Each lifecycle override writes one of the STATE_ constants here before calling super, so
     * this holds the most recent callback entered rather than a strict Android lifecycle stage.
     */
    private var mActivityState = STATE_NOTHING
    val logTag: String = this::class.java.simpleName
    lateinit var mContext: Context
    private lateinit var secureView: SecureView
    private var isOnSaveInstanceState = false
    internal var customActionBar: CustomActionBar? = null
    @JvmField var mDeepLinkData: DeepLinkData? = null   //ディープリンク情報を格納
    fun getMDeepLinkData() = mDeepLinkData
    private var mProgressDialog: ProgressDialog? = null
    private var mPermissionDialog: CommonDialog? = null
    private lateinit var startActivityRegister: StartActivityRegister
    private lateinit var permissionRegister: PermissionRegister
    @JvmField var mMissionDetailInfo: MissionItem? = null
    fun getMMissionDetailInfo() = mMissionDetailInfo
    fun setMMissionDetailInfo(info: MissionItem?) { mMissionDetailInfo = info }
    var isShowMissionCompleteView: Boolean = false
    private lateinit var rootLayout: ViewGroup
    private var keyboardListenersAttached = false
    private var isVisibleKeyboard = false
    /**
     * One listener instance is kept so that onDestroy can remove the exact object that
     * attachKeyboardListeners added.
     */
    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { sendKeyboardBroadcast(this) }
    open fun isNeedTutorial(): Boolean {
        return false
    }
    /**
     * mContext, the state and the deep link are set before super.onCreate, and the mission extra
     * is read after it; the two registers are lateinit and are only built here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mContext = this
        mActivityState = STATE_CREATE
        mDeepLinkData = intent.getSerializableExtra("deep_link_data") as DeepLinkData?
        super.onCreate(savedInstanceState)
        // The check compares simple class names, so any class named like WebViewActivity skips the
        // analytics call.
        if (WebViewActivity::class.java.simpleName != javaClass.simpleName) {
            AnalyticsUtil.calculateApiEvent(this, javaClass.simpleName)
        }
        mMissionDetailInfo =
            intent.getSerializableExtra("mission_detail_info") as MissionItem?
        keyboardListenersAttached = false
        secureView = SecureView(this)
        startActivityRegister = StartActivityRegister(this, this)
        permissionRegister = PermissionRegister(this, this)
        // This finds the bar only if a layout holding custom_actionbar is already set; the
        // init*ActionBar methods look it up again later.
        customActionBar = findViewById<CustomActionBar>(R.id.custom_actionbar)
        if (isNeedTutorial()) {
            showTutorialDialog()
        }
        // Passing this activity as the lifecycle owner ties the callback to the activity's
        // lifecycle, so the dispatcher drops it when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onStart() {
        mActivityState = STATE_START
        super.onStart()
    }

    override fun onResume() {
        mActivityState = STATE_RESUME
        super.onResume()
    }

    override fun onPause() {
        mActivityState = STATE_PAUSE
        super.onPause()
    }

    /**
     * Both the progress dialog of the shared RequestManager and this activity's own dialog are
     * dismissed; the layout listener is removed only if it was attached, because reading
     * rootLayout before that would throw.
     */
    override fun onDestroy() {
        mActivityState = STATE_DESTROY
        requestManager.dismissProgressDialog()
        dismissProgress()
        if (keyboardListenersAttached) {
            rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(keyboardLayoutListener)
        }
        super.onDestroy()
    }

    override fun onUserLeaveHint() {
        mActivityState = STATE_LEAVE_USER_HINT
        super.onUserLeaveHint()
    }

    override fun onRestart() {
        mActivityState = STATE_RESTART
        super.onRestart()
    }

    override fun finish() {
        mActivityState = STATE_FINISH
        super.finish()
    }

    open fun showTutorialDialog() {

    }
    fun setCustomActionBar(customActionBar: CustomActionBar?) {
        this.customActionBar = customActionBar
    }

    open fun showWebViewActivity(url: String) {
        IntentUtil.startWebView(this, url)
    }

    /**
     * These singletons are fetched in the constructor, before onCreate runs.
     */
    @JvmField val shpApplication: SHPApplication = SHPApplication.getInstance()
    fun getShpApplication() = shpApplication

    @JvmField val requestManager: RequestManager = RequestManager.getInstance()
    fun getRequestManager() = requestManager

    /**
     * The dialog is built once and reused, so the cancel listener from the first call is the one
     * that stays. A dialog that is already showing is dismissed and shown again, and nothing
     * happens once the activity is finishing.
     */
    fun showProgress(cancelListener: DialogInterface.OnCancelListener? = null) {
        if (isFinishing) {
            return
        }
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this, cancelListener)
        }
        mProgressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            if (DialogUtil.isAvailDialog(mProgressDialog)) {
                it.show()
            }
        }
    }

    fun dismissProgress() {
        mProgressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    //ミッション表示
    fun showMissionCompletePopup(activity: BaseActivity? = null) {
        shpApplication.showMissionCompleteView(mMissionDetailInfo, activity)
        isShowMissionCompleteView = true
    }

    //ミッションが完了したかをチェックの為
    fun checkMission(params: Array<Any?>? = null, showNotification: Boolean = true, activity: BaseActivity? = null): Boolean {
        // Example: conditions are met, no popup has been shown yet and showNotification is true,
        // so the popup shows and the flag is set; later calls still return true but show nothing,
        // because nothing here resets the flag.
        val isCompletedConditions = MissionManager.checkMission(mMissionDetailInfo, params)
        if(isCompletedConditions && !isShowMissionCompleteView && showNotification) {
            showMissionCompletePopup(activity)
        }
        return isCompletedConditions
    }

    /**
     * The caller's listener is used only when both it and the bar are non-null. Otherwise the
     * default goes to onHandleBackPressed, and if no bar is found nothing is set.
     */
    fun initBackAction(leftMenuClickListener: CustomActionBar.OnLeftMenuClickListener? = null) {
        customActionBar = findViewById<CustomActionBar>(R.id.custom_actionbar)

        if(leftMenuClickListener != null && customActionBar != null) {
            customActionBar!!.setOnLeftMenuClickListener(leftMenuClickListener)
        } else {
            customActionBar?.setOnLeftMenuClickListener(object :
                CustomActionBar.OnLeftMenuClickListener {
                override fun onClick() {
                    onHandleBackPressed()
                }
            })
        }
    }

    /**
     * The bar is looked up as non-null, so a layout without custom_actionbar fails here. With a
     * drawer, the left icon is hidden after setVisibleMenuLeft has made it visible, so the order
     * of these calls decides the result.
     */
    fun initActionBar(isDrawer: Boolean, title: String?) {
        val customActionBar = findViewById<CustomActionBar>(R.id.custom_actionbar)
        customActionBar.visibility = View.VISIBLE
        customActionBar.setVisibleMenuLeft(View.VISIBLE)

        customActionBar.setTextTitle(title)
        if (!isDrawer) {
            customActionBar.ivMenuLeft.visibility = View.VISIBLE
            customActionBar.setOnLeftMenuClickListener(object :
                CustomActionBar.OnLeftMenuClickListener {
                override fun onClick() {
                    onHandleBackPressed()
                }
            })
        } else {
            customActionBar.ivMenuLeft.visibility = View.GONE
        }
        this.customActionBar = customActionBar
    }

    fun getCustomActionBar(): CustomActionBar? {
        return customActionBar
    }

    //その前の頁に戻る
    fun initSubPageActionBar(title: String? = null) {
        // The cast throws if custom_actionbar is not a CustomSubActionBar; this activity is passed
        // as the View.OnClickListener for the left control.
        val customSubActionBar = findViewById<View>(R.id.custom_actionbar) as CustomSubActionBar
        customSubActionBar.setTextTitle(title)
        customSubActionBar.setOnLeftBack(this)
        customActionBar = customSubActionBar
    }

    fun initSubPopupActionBar(title: String? = null) {
        val customSubActionBar = findViewById<View>(R.id.custom_actionbar) as CustomSubActionBar
        customSubActionBar.setTextTitle(title)
        // The close icon replaces the left image and is tinted with a fixed color resource.
        customSubActionBar.ivMenuLeft.setImageResource(R.drawable.icon_button_close_white)
        customSubActionBar.ivMenuLeft.setImageTintList(ColorStateList.valueOf(getColor(R.color.color_191c1c)))
        customSubActionBar.setOnLeftBack(this)
        customActionBar = customSubActionBar
    }

    fun initShoppingActionBar(title: String?) {
        val customActionBar0 = findViewById<CustomActionBar>(R.id.custom_actionbar)
        customActionBar0.setVisibleMenuLeft(View.VISIBLE)
        customActionBar0.setTextTitle(title)
        customActionBar0.setShoppingActionBar()
        customActionBar0.setOnLeftMenuClickListener (object : CustomActionBar.OnLeftMenuClickListener{
            override fun onClick() {
                onHandleBackPressed()
            }
        })
        customActionBar = customActionBar0
    }

    //ソフトキーボードが出力されたと閉じられた時のイベントがチェックのための関数
    fun setKeyboardListener(callback : (Boolean) -> Unit) {
        // Every call adds one more decor-view listener. They all share isVisibleKeyboard through
        // checkKeyboardVisibility, so the callback fires only when visibility changes.
        val rootView = window.decorView
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            checkKeyboardVisibility(rootView, this, callback)
        }
    }

    //ActivityのonHandBackPressedに書く
    open fun onHandleBackPressed() {
        // The result is set to canceled before the default back handling finishes the activity, so
        // an override that wants a different result must set it before calling up.
        setResult(Activity.RESULT_CANCELED)
        // Disabling this callback first is what lets the dispatcher fall through to the default
        // back handling. While enabled, the dispatcher would call handleOnBackPressed and re-enter
        // this method without end. It is enabled again once the dispatch returns.
        onBackPressedCallback.isEnabled = false
        onBackPressedDispatcher.onBackPressed()
        onBackPressedCallback.isEnabled = true
    }

    /**
     * As a property initializer this runs in the constructor, so the callback exists before
     * onCreate registers it; it starts enabled and so catches every back press.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true){
        override fun handleOnBackPressed() {
            onHandleBackPressed()
        }
    }

    fun setDarkTheme(bgColor: Int = android.R.color.black) {
        // bgColor is a color resource id, not a color value; getColor resolves it for both bars.
        val window = window ?: return

        // ステータスバーのアイコンをライトスタイルに
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Clearing APPEARANCE_LIGHT_STATUS_BARS through the mask gives light icons on a dark
            // bar; on older versions, setting systemUiVisibility to 0 clears every flag, including
            // the light-status-bar flag.
            window.decorView.windowInsetsController?.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = 0
        }

        // ステータスバー・ナビゲーションバーの背景を指定色に
        window.statusBarColor = getColor(bgColor)
        window.navigationBarColor = getColor(bgColor)
    }

    fun setOnClickListener(ids: IntArray, onClickListener: View.OnClickListener? = null) {
        for (id in ids) {
            // findViewById throws for an id that is missing from the layout; a null listener falls
            // back to this activity's onClick.
            findViewById<View>(id).setOnClickListener(onClickListener ?: this)
        }
    }

    fun attachKeyboardListeners(rootLayoutId: Int) {
        // Only the first call takes effect, so a later call with another layout id is ignored.
        if (keyboardListenersAttached) return
        rootLayout = findViewById(rootLayoutId) as ViewGroup
        rootLayout.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
        keyboardListenersAttached = true
    }

    /**
     * The request code travels through the register and comes back in onActivityResultCallback
     * unless a separate callback is given.
     */
    override fun launchActivityForResult(intent: Intent, requestCode: Int) {
        startActivityRegister.launchActivityForResult(intent, requestCode)
    }

    fun launchActivityForResult(intent: Intent, requestCode: Int, options: ActivityOptionsCompat) {
        startActivityRegister.launchActivityForResult(intent, requestCode, options)
    }

    fun launchActivityForResult(intent: Intent, requestCode: Int, callback: StartActivityRegister.OnActivityResultListener) {
        startActivityRegister.launchActivityForResult(intent, requestCode, null, callback)
    }

    fun launchActivityForResult(intent: Intent, requestCode: Int, options: ActivityOptionsCompat?, callback: StartActivityRegister.OnActivityResultListener) {
        startActivityRegister.launchActivityForResult(intent, requestCode, options, callback)
    }

    fun launchPermissionForResult(permissionList: Array<String>, isShowSetting: Boolean = false, dialogButtonListener: IDialogButtonListener? = null) {
        // A stored set of denied permissions takes priority: if it is non-empty, the settings
        // dialog is shown and no request is made.
        val deniedPermission = PreferencesUtil.getDeniedPermission(this)
        if (deniedPermission.isNotEmpty()) {
            launchPermissionDialog(deniedPermission, dialogButtonListener)
            return
        }
        // A permission counts as pending if it is denied or needs a rationale. If any is pending,
        // the whole list is requested; if none is, the callback runs at once with all true.
        // Example: only CAMERA, already granted, gives [true] with no system prompt.
        val permissionPendingList = permissionList.filter {
            return@filter checkSelfPermission(it) == PackageManager.PERMISSION_DENIED
                    || shouldShowRequestPermissionRationale(it)
        }
        if (permissionPendingList.isNotEmpty()) {
            permissionRegister.launchPermissionForResult(permissionList)
        } else {
            val grantResults = permissionList.map { true }
            onRequestPermissionsResultCallback(permissionList, grantResults.toTypedArray())
        }
    }

    fun launchPermissionDialog(deniedPermissionSet: Set<String>, dialogButtonListener: IDialogButtonListener? = null): CommonDialog {
        val title = getString(R.string.common_dialog_title)
        val btnLeft = getString(R.string.common_dialog_btn_msg05)
        val btnRight = getString(R.string.common_dialog_btn_msg01)
        // Only the first permission of the set appears in the message, and first() throws on an
        // empty set.
        val message = String.format(getString(R.string.permission_dialog_message), PermissionUtil.getPermissionTitle(deniedPermissionSet.first()))
        val commonDialog = CommonDialog(
                iDialog = object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        super.onLeftClick()
                        dialogButtonListener?.onLeftClick()
                    }

                    // The right button opens this app's details page in system settings with
                    // request code 6 and clears the stored denied set, so the next
                    // launchPermissionForResult asks the system again.
                    override fun onRightClick() {
                        super.onRightClick()
                        dialogButtonListener?.onRightClick()
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.fromParts("package", packageName, null)
                        launchActivityForResult(intent, 6)
                        PreferencesUtil.setDeniedPermission(this@BaseActivity, emptySet())
                    }
                },
                context = this,
                title = title,
                strLeftBtn = btnLeft,
                strRightBtn = btnRight,
                message = message,
        )
        // Any permission dialog that is still showing is dismissed, so at most one stays on
        // screen.
        if (mPermissionDialog?.isShowing == true) {
            mPermissionDialog?.dismiss()
        }
        mPermissionDialog = commonDialog
        commonDialog.show()
        return commonDialog
    }

    /**
     * @param requestCode  要求コード
     * @param resultCode   結果コード
     * @param data         追加データ
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The framework result is passed on unchanged to the overridable callback after super
        // runs.
        super.onActivityResult(requestCode, resultCode, data)
        onActivityResultCallback(requestCode, resultCode, data)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onClick(v: View) {
    }

    /**
     * The mission info is saved here and restored in onRestoreInstanceState, which runs after
     * onStart. During onCreate of a recreated activity, the value therefore still comes from the
     * intent extra.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        isOnSaveInstanceState = true
        bundle.putSerializable("mission_detail_info", mMissionDetailInfo)
    }

    /**
     * Only the deep link is refreshed from the new intent; mission info and getIntent stay as they
     * were.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mDeepLinkData = intent.getSerializableExtra("deep_link_data") as DeepLinkData?
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)
        mMissionDetailInfo = bundle.getSerializable("mission_detail_info")  as MissionItem?
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each integer grant result becomes a Boolean, so both this path and the synchronous one
        // in launchPermissionForResult give the callback the same shape.
        onRequestPermissionsResultCallback(permissions, grantResults.map { it == PackageManager.PERMISSION_GRANTED }.toTypedArray());
    }
    override fun onRequestPermissionsResultCallback(permissions: Array<out String>, grantResults: Array<out Boolean>) {

    }

    /**
     * These values only label the last callback entered; their numeric order does not follow the
     * lifecycle order.
     */
    companion object {
        const val STATE_NOTHING = 0
        const val STATE_CREATE = 1
        const val STATE_START = 2
        const val STATE_RESUME = 3
        const val STATE_PAUSE = 4
        const val STATE_FINISH = 5
        const val STATE_DESTROY = 6
        const val STATE_RESTART = 7
        const val STATE_LEAVE_USER_HINT = 8

        fun checkKeyboardVisibility(
            decorView: View,
            activity: BaseActivity,
            onCheckedListener: (Boolean) -> Unit
        ){
            val rootInsets = ViewCompat.getRootWindowInsets(decorView)
            // Missing insets, as on a view not yet attached, count as the keyboard being hidden.
            val isKeyboardVisible = rootInsets?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
            if (activity.isVisibleKeyboard != isKeyboardVisible) {
                activity.isVisibleKeyboard = isKeyboardVisible
                onCheckedListener.invoke(isKeyboardVisible)
            }
        }

        /**
         * Example: the root view is 2400 tall, rootLayout 1500 and the content top 80, so the
         * keypad is 900 and more than 80, and the broadcast says show with a height of 820; if
         * rootLayout were 2320, then 80 ≤ 80 and it says hide. A broadcast is sent on every layout
         * pass, even when nothing changed.
         */
        private fun sendKeyboardBroadcast(activity: BaseActivity) {
            val rootLayout = activity.rootLayout
            val screenHeight = rootLayout.rootView.height
            // ルートビューとの高さの差をキーボードの高さとみなす
            val keypadHeight = screenHeight - rootLayout.height
            val statusBarHeight = activity.window.findViewById<View>(Window.ID_ANDROID_CONTENT).top
            LocalBroadcastManager.getInstance(activity).apply {
                if (keypadHeight <= statusBarHeight) {
                    val intent = Intent("KeyboardWillHide")
                    sendBroadcast(intent)
                } else {
                    val intent = Intent("KeyboardWillShow")
                    intent.putExtra("KeyboardHeight", keypadHeight - statusBarHeight)
                    sendBroadcast(intent)
                }
            }
        }
    }

}
