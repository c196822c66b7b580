/*
 * Hosts a WebView that loads a server path from the launching Intent, appended to Url.BASE_URL,
 * and sends the header map from buildWebParams with every load. The page calls back through the
 * Bridge object registered as "AndroidInterface". Its methods post work to the UI thread to change
 * the title, show loading or dim overlays, or pick dates, restaurants and fitness items. They can
 * also refresh tokens or finish with a result, and native code answers by loading
 * "javascript:NativeInterface..." URLs. CustomWebViewClient and WebViewChromeClient send external
 * URLs to other apps, swap in an error page on failure titles, and run file choosers and
 * full-screen video. currentUrl is the shared state: onCreate, onNewIntent and goToPage set it,
 * and reloads, touch rules and both clients read it, while results from launched screens come back
 * through onActivityResultCallback, keyed by request code.
 */
package care.shp.common.base.activity

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import care.shp.R
import care.shp.SHPApplication
import care.shp.common.constants.SHPConstant.Url
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.AnalyticsUtil
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonCalendarDialog
import care.shp.dialog.CommonDialog
import care.shp.dialog.CommonFitnessCertificationDialog
import care.shp.dialog.CommonListDialog
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.interfaces.IListClickCallback
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.ImageUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.FitnessModel
import care.shp.model.server.CertificationFitnessModel
import care.shp.model.server.LoginModel
import care.shp.model.server.SearchFitnessModel
import care.shp.services.dashboard.meal.activity.MealDetailActivity
import care.shp.services.my_body.MyBodyDataManager
import care.shp.services.my_body.activity.MyBodyDetailActivity
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URISyntaxException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Acts as its own touch listener for the WebView and a cover layout, and as the action bar's menu
 * listener, so the fitness list is shown and hidden from one place.
 */
class WebViewActivity : BaseActivity(), View.OnTouchListener, CustomActionBar.OnMenuClickListener {
    // ==============================================================
    // region : Field
    // ==============================================================

    // =============== My ===============
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Content URIs given to the camera apps as EXTRA_OUTPUT in onShowFileChooser; after a
     * request-code 40 result the image one is compressed and the video one is passed straight to
     * the page, then each is cleared.
     */
    private var imageUri: Uri? = null
    private var videoUri: Uri? = null

    /**
     * File paths behind imageUri and videoUri; the result handler checks which file exists to tell
     * a captured photo, a recorded video and a picked file apart.
     */
    private var imagePath: String? = null
    private var videoPath: String? = null

    /**
     * Callback for choosers opened on pages other than the coaching message page; answered once in
     * the request-code 1000 branch and then cleared.
     */
    private var fileChooserCallback : ValueCallback<Array<Uri>>? = null

    /**
     * Set and cleared by the page through requestBackClickProxy and cancelBackClickProxy; while
     * true, back presses go to the page's backButtonClicked instead of closing the screen.
     */
    private var backClickProxy = false
    /**
     * Written by showDimPopup and cancelDimPopup as the overlay is shown or faded out.
     */
    private var dimShown = false

    /**
     * Server path relative to Url.BASE_URL, URL-decoded, such as "/web/easypay..."; every reload
     * builds Url.BASE_URL + currentUrl, and the !! reads across the class expect it to be non-null
     * once onCreate has run.
     */
    private var currentUrl: String? = ""
    /**
     * Value the page passes to requestRefresh; when it is a non-empty "Y", the back key finishes
     * with RESULT_OK.
     */
    private var backRefreshYn: String? = null

    /**
     * Launch flags read once in onCreate: notificationMode changes which report page loads first
     * and which pages get CustomWebViewClient, and paymentScreen switches onCreate to the payment
     * branch.
     */
    private var notificationMode = false
    private var paymentScreen = false

    /**
     * X positions of the last ACTION_DOWN and ACTION_UP on the report home page, compared in
     * onTouch to detect a horizontal swipe.
     */
    private var touchStartX = 0f
    private var touchEndX = 0f

    /**
     * Name of the fitness item marked selected; it drives row highlighting in FitnessListAdapter
     * and, when non-empty, makes back return RESULT_CANCELED with it as the "position" extra.
     */
    private var selectedFitnessName: String? = null
    private var signUpGoal: String? = null
    /**
     * Id and name of the item picked in the search dialog, and the name typed into the
     * certification dialog; together they feed CertificationFitnessModel and pre-fill the next
     * certification popup.
     */
    private var fitnessId: String? = null
    private var fitnessName: String? = null
    private var certUserName: String? = null
    /**
     * Last search result; positions clicked in fitnessListDialog index into this list, so it has
     * to stay in step with the names the dialog shows.
     */
    private var searchFitnessList: List<SearchFitnessModel.RS.FitnessList>? = null

    // =============== View ===============
    private var progressDialog: ProgressDialog? = null
    /**
     * Content and action-bar containers handed to the share dialog.
     */
    private lateinit var flContents: FrameLayout
    private lateinit var flActionBar: FrameLayout
    /**
     * Holds the add and share buttons, shown only on the body-info page; vMargin is shown in their
     * place on the contact page.
     */
    private lateinit var llAddShare: LinearLayout
    private var ivReportGoal: ImageView? = null
    private lateinit var ivAdd: ImageView
    private lateinit var vMargin: View
    /**
     * Full-screen overlay faded in and out when the page asks for a dim background.
     */
    private lateinit var ivDim: ImageView
    /**
     * Kept so a later search can replace the items of the open dialog instead of opening a second
     * one.
     */
    private var fitnessListDialog: CommonListDialog? = null

    //////////////////////////////////////////////////////////////////
    // Fitness
    //////////////////////////////////////////////////////////////////
    private lateinit var fitnessListView: ListView
    /**
     * Share button, made visible only on the body-info page by changeTitle.
     */
    private lateinit var ivShare: ImageView
    /**
     * Adapter and model come from requestShowFitnessChoice; fitnessModel also gates the right-menu
     * toggle and backs both item clicks and request-code 10 results.
     */
    private var fitnessListAdapter: FitnessListAdapter? = null
    private var fitnessModel: FitnessModel? = null
    /**
     * Built when the user submits the certification dialog, and sent again unchanged when the
     * server answers with a token refresh.
     */
    private var certificationModel: CertificationFitnessModel? = null

    //////////////////////////////////////////////////////////////////
    // Full Screen Change
    //////////////////////////////////////////////////////////////////
    private var customView: View? = null
    /**
     * Full-screen video state: the holder added to the window decor, the page's view and callback,
     * and the orientation to restore on exit; a non-null customView means full screen is active.
     */
    private var fullScreenHolder: FrameLayout? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var savedOrientation = 0

    //////////////////////////////////////////////////////////////////
    // WebView
    //////////////////////////////////////////////////////////////////
    private lateinit var webView: WebView

    // =============== Init ===============
    private val restaurantIds: MutableList<String> = mutableListOf()
    /**
     * Parallel to restaurantIds: index i of the names matches index i of the ids, so the two lists
     * are always filled in pairs.
     */
    private val restaurantNames: MutableList<String> = mutableListOf()

    // endregion

    // ==============================================================
    // region : Function
    // ==============================================================

    private fun clearFileCallback() {
        // Answers the pending coaching-page callback with null, so the page sees the chooser as
        // cancelled, then drops it; does nothing when no callback is pending.
        if (filePathCallback != null) {
            filePathCallback!!.onReceiveValue(null)
            filePathCallback = null
        }
    }

    /**
     * 키워드로 종목 조회
     */
    private fun searchFitness(searchWord: String, updateDialog: Boolean) {
        // Names are collected in the same order as searchFitnessList, with "no data" for a null
        // ftnsNm, so a dialog position maps straight back to an item.
        val fitnessNames = ArrayList<String>()
        requestManager.sendRequest(
            mContext,
            SearchFitnessModel(searchWord),
            object : IHTTPListener() {
                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    // On failure only a dialog is shown; searchFitnessList keeps its previous
                    // value.
                    DialogUtil.showFailDialog(mContext, code, null)
                }

                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    val searchFitnessModel = result as SearchFitnessModel.RS
                    // Stored before the empty check, so an empty result still replaces the
                    // previous list, but then no dialog opens or updates.
                    searchFitnessList = searchFitnessModel.fitnessList
                    if (ArrayUtil.isNotNullAndEmpty(searchFitnessList)) {
                        searchFitnessList!!.forEach { fitnessNames.add(it.ftnsNm ?: "no data") }
                        // true refills the dialog that is already open, which must exist by then;
                        // false opens a new one.
                        if (updateDialog) {
                            fitnessListDialog!!.search = true
                            fitnessListDialog!!.setRestaurantList(fitnessNames)
                        } else {
                            showFitnessListDialog(fitnessNames)
                        }
                    }
                }
            })
    }

    /**
     * 액션바 설정
     */
    fun setActionBarTitle(actionBarTitle: String) {
        // Always rebuilds the action bar with false as the first argument; onCreate sets an empty
        // title once before any page title arrives.
        initActionBar(false, actionBarTitle)
    }

    /**
     * 종목 인증
     */
    private fun requestCertification() {
        // Sends whatever certificationModel holds, so the certification dialog's callback sets it
        // first; the shared listener sends it again on a token refresh.
        requestManager.sendRequest(mContext, certificationModel, fitnessCertificationListener)
    }

    /**
     * Uri -> Uri 배열로 반환
     */
    private fun uriToArray(uri: Uri?): Array<Uri>? {
        // Goes through compressImageUris with no file path, so the scaled image is rebuilt from
        // the URI alone.
        return compressImageUris(uri, null)
    }

    /**
     * Returns an empty array for a null URI or an unreadable bitmap, a one-element array with the
     * saved MediaStore copy on success, or null when saving fails; the WebView callback receives
     * whichever of these comes back.
     */
    private fun compressImageUris(fileUri: Uri?, photoPath: String?): Array<Uri>? {
        if (fileUri == null) {
            return arrayOf()
        }

        val bitmap = ImageUtil.getScaleBitmapImage(mContext, fileUri, photoPath)
            ?: return arrayOf()

        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)

        // The scaled bitmap is written to MediaStore, and that new URI, not the original file, is
        // what the page receives.
        val result = ImageUtil.saveBitmap2MediaStore(mContext, bitmap, "Image")
        return result?.let { arrayOf(it) }
    }

    /**
     * 웹뷰 설정
     */
    private fun configureWebView() {
        // Long clicks are consumed by onLongClick, which always returns true, so no text selection
        // or context menu starts.
        webView.setOnLongClickListener { onLongClick(it) } // 롱 클릭 처리 무시

        webView.isLongClickable = false // Text 길게 클릭 허용 안함
        webView.isHapticFeedbackEnabled  = false // Text 길게 클릭했을 때, 진동 발생 방지

        /**
         * HTTPS에서 HTTP 이미지를 로드시 정책적인 설정
         *
         * WebSettings.MIXED_CONTENT_ALWAYS_ALLOW: HTTPS / HTTP 모두 허용
         * WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE: 일부 HTTP 이미지만 가져옴
         * WebSettings.MIXED_CONTENT_NEVER_ALLOW: HTTP 요청 차단
         */
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Javascript(JQuery) 활성화
        webView.settings.javaScriptEnabled = true
        // 화면 사이즈에 맞춤 설정
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // 컬럼을 한 줄로 배치합니다.
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // 캐시를 사용하지 않습니다.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Zoom 사용 설정
        webView.settings.setSupportZoom(true)
        // 멀티터치 줌 사용
        webView.settings.builtInZoomControls = true
        // 화면의 +, - 확대 축소 버튼 숨김
        webView.settings.displayZoomControls = false
        // DOM storage is on so page scripts can use localStorage and sessionStorage.
        webView.settings.domStorageEnabled = true
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY)
        webView.isScrollbarFadingEnabled = true

        // 하드웨어 가속 레이어 사용
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // 브라우저에서 파일 접근을 하지 못하도록 설정합니다.
        webView.settings.allowFileAccess = false
        // Only notification-launched report pages and easypay pages get CustomWebViewClient here;
        // other pages keep the default client unless onCreate's payment branch sets one, so
        // shouldOverrideUrlLoading and onPageFinished run only for those.
        if ((currentUrl!!.startsWith("/web/mobilereport/report_home.view") ||
                    currentUrl!!.startsWith("/web/mobilereport/report_list.view")) && notificationMode
        ) {
            webView.webViewClient = createWebViewClient()
            webView.addJavascriptInterface(Bridge(), "AndroidInterface")
        } else if (currentUrl!!.startsWith("/web/easypay")) {
            // Easypay pages accept first- and third-party cookies, and onPageFinished flushes the
            // cookie store after each of their loads.
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(webView, true)
            webView.webViewClient = createWebViewClient()
            webView.addJavascriptInterface(Bridge(), "AndroidInterface")
        } else {
            // All three branches register the same Bridge under "AndroidInterface", so every page
            // can call it.
            webView.addJavascriptInterface(Bridge(), "AndroidInterface")
        }

        // The chrome client is installed for every page, so file choosers, alerts, title checks
        // and full-screen video work everywhere.
        webView.webChromeClient = WebViewChromeClient()
    }

    private fun createWebViewClient(): CustomWebViewClient {
        return CustomWebViewClient()
    }
    /** 뷰호출 **/
    /**
     * 달력 화면 노출
     */
    private fun showDatePicker(nowDate: String) {
        // nowDate is parsed as yyyyMMdd and becomes the dialog's preselected day; the chosen date
        // string is sent back to the page through NativeInterface.setSelectedDate.
        val calendar = Calendar.getInstance()
        val dateTime = DateUtil.parse(nowDate, "yyyyMMdd")
        calendar.time = dateTime
        CommonCalendarDialog(mContext, object: CommonCalendarDialog.ICalendarDialogListener() {
            override fun onDateSelected(date: String) {
                // The picked date is placed, as it is, inside single quotes in a javascript: URL,
                // together with fresh headers.
                webView.loadUrl("javascript:NativeInterface.setSelectedDate('$date')", buildWebParams())
            }

        }).apply {
            isCallApi(false)
            setSelectedDate(dateTime)
        }.show()
    }


    private fun showFitnessListDialog(dialogList: ArrayList<String>) {
        // Shows the names from the latest search; a click reads the same position from
        // searchFitnessList, stores its id and name, then opens the certification popup with view
        // type 1.
        fitnessListDialog = CommonListDialog(mContext,
            false,
            mContext.getString(R.string.common_dialog_btn_msg05),
            getString(R.string.input_user_select_fitness), dialogList,
            object: IListClickCallback {
                override fun onItemClicked(position: Int) {
                    // 선택한 종목 정보 저장 후 인증 팝업 노출
                    fitnessId = searchFitnessList!![position].ftnsId
                    fitnessName = searchFitnessList!![position].ftnsNm
                    showFitnessCertificationPopup(1)
                }
            })

        fitnessListDialog!!.run {
            // Search is enabled with a hint before show, so the user can type a keyword and
            // searchFitness can refill this same instance.
            search = true
            searchHint = getString(R.string.common_search_fitness)

        }
        fitnessListDialog!!.show()
    }

    /**
     * 식당 선택 다이얼로그 화면 노출
     */
    private fun showRestaurantDialog() {
        // Shows the names collected by showRestaurantPopup; a click sends the id at the same index
        // to the page's getRestaurantIdFunc.
        CommonListDialog(this, false,
            getString(R.string.common_dialog_btn_msg01),
            getString(R.string.meal_recommend_select_restaurant), restaurantNames,
            object: IListClickCallback {
                override fun onItemClicked(position: Int) {
                    webView.loadUrl("javascript:NativeInterface.getRestaurantIdFunc('${restaurantIds[position]}')", buildWebParams())
                }
            }).show()
    }

    /**
     * SSL 인증서 오류 화면 노출
     */
    private fun showSslErrorDialog(errorType: Int, handler: SslErrorHandler) {
        // Builds the message from one of two texts, chosen by the SSL error type, plus a shared
        // suffix; the right button proceeds with the load and the left cancels it through the
        // handler.
        val msg = StringBuilder()
        when (errorType) {
            // Not-yet-valid, expired, host-mismatch and untrusted certificates share the first
            // message; any other error code gets the second.
            SslError.SSL_NOTYETVALID, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH, SslError.SSL_UNTRUSTED -> msg
                .append(mContext.getString(R.string.common_webview_ssl_message_01))
            else -> msg.append(mContext.getString(R.string.common_webview_ssl_message_02))
        }

        msg.append(mContext.getString(R.string.common_webview_ssl_message_03))

        val dialog = CommonDialog(
            mContext, mContext.getString(R.string.common_dialog_btn_msg05),
            mContext.getString(R.string.common_dialog_btn_msg01), msg.toString(),
            object : IDialogButtonListener() {
                override fun onRightClick() {
                    handler.proceed()
                }

                override fun onLeftClick() {
                    handler.cancel()
                }
            }
        )

        // The dialog is shown only while this activity is in the foreground.
        if (AppUtil.isForegroundActivity(this)) dialog.show()
    }

    /**
     * Dim 화면 에니메이션
     */
    private fun showDimAnimation(ivDim: ImageView?) {
        // Makes the overlay visible before the fade starts; hideDimAnimation only starts the
        // softer fade and leaves visibility unchanged.
        ivDim!!.visibility = View.VISIBLE
        val imgTranslate = AnimationUtils.loadAnimation(
            mContext, R.anim.alpha_opacity_deep_anim_for_web
        )
        ivDim.startAnimation(imgTranslate)
    }

    private fun hideDimAnimation(ivDim: ImageView?) {
        val animation: Animation = AnimationUtils.loadAnimation(
            mContext, R.anim.alpha_opacity_soft_anim_for_web
        )
        ivDim!!.startAnimation(animation)
    }

    /**
     * 액티비티 결과 처리
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Any result first dismisses a showing progress dialog while in the foreground, then is
        // dispatched on the request code the screen was launched with.
        super.onActivityResultCallback(requestCode, resultCode, intent)
        if (progressDialog != null && progressDialog!!.isShowing && AppUtil.isForegroundActivity(
                this
            )
        ) progressDialog!!.cancel()
        if (requestCode == 10) {
            when (resultCode) {
                // Request code 10 is the one navigateNativeMenu uses for the body-detail screen;
                // RESULT_OK reloads the current page, and any other result may carry a fitness
                // selection back.
                RESULT_OK -> webView.loadUrl(
                    Url.BASE_URL + currentUrl,
                    buildWebParams()
                )

                else -> {
                    // Without a returned Intent there is no selected name to apply, so nothing
                    // happens.
                    if (intent == null) return

                    val fitnessModel = fitnessModel
                    if (fitnessModel != null) {
                        val fitnessList: List<FitnessModel.DefaultFitness>? =
                            fitnessModel.fitnessList

                        if (fitnessList != null) {
                            // The "position" extra holds a fitness name, not an index; each list
                            // item with that name is sent to the page through
                            // getMyFitnessInfoFunc, and the list is hidden.
                            selectedFitnessName = intent.getStringExtra("position")
                            for (fitness in fitnessList) {
                                if (fitness.ftnsName == selectedFitnessName) {
                                    fitnessListAdapter!!.notifyDataSetChanged()
                                    fitnessListView.visibility = View.GONE
                                    webView.loadUrl(
                                        "javascript:NativeInterface.getMyFitnessInfoFunc(" +
                                                "'${fitness.wrkplcId}','${fitness.ftnsId}','${fitness.wrkplcName}','${fitness.ftnsName}')",
                                        buildWebParams()
                                    )
                                }
                            }
                        }
                    }

                }
            }
        } else if (requestCode == 17) {
            // 파일 URI 읽기 권한 해제
            revokeUriPermission(
                CommonUtil.getFilePath(mContext),
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } else if (requestCode == 25) {
            // Request code 25 reloads the current page whatever the result.
            webView.loadUrl(Url.BASE_URL + currentUrl, buildWebParams())
        } else if (requestCode == 31) {
            // Request code 31 reloads only on RESULT_OK.
            if (resultCode == RESULT_OK) webView.loadUrl(
                Url.BASE_URL + currentUrl,
                buildWebParams()
            )
        } else if (requestCode == 40) {
            // 사진/동영상 촬영 또는 파일 선택
            if (filePathCallback == null) return

            // onShowFileChooser deletes both temp files before launching, so an existing
            // IMG_TEMP.jpg means the camera wrote a photo and an existing VID_TEMP.mp4 means a
            // video was recorded.
            val imageFile = File(imagePath)
            val videoFile = File(videoPath)

            if (imageFile.exists()) {
                if (resultCode == RESULT_OK) {
                    // A captured photo is scaled and saved again through compressImageUris before
                    // it reaches the page.
                    filePathCallback!!.onReceiveValue(
                        compressImageUris(imageUri, imagePath)
                    )
                    imageUri = null
                } else {
                    clearFileCallback()
                }
            } else if (videoFile.exists()) {
                if (resultCode == RESULT_OK) {
                    filePathCallback!!.onReceiveValue(
                        arrayOf(videoUri!!)
                    )
                    videoUri = null
                } else {
                    clearFileCallback()
                }
            } else {
                // Neither temp file exists, so the result came from the content picker.
                if (resultCode == RESULT_OK) {
                    if (intent == null || intent.data == null) {
                        clearFileCallback()
                        return
                    }

                    // A URI whose text contains "/media" passes through parseResult unchanged; any
                    // other URI is rebuilt as a compressed image through uriToArray.
                    if (intent.data.toString().contains("/media")) {
                        // 갤러리 이미지 선택 경로로 온 경우
                        filePathCallback!!.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                        )
                    } else {
                        // 카메라 촬영 이미지 선택 경로로 온 경우
                        filePathCallback!!.onReceiveValue(
                            uriToArray(intent.data)
                        )
                    }
                } else {
                    clearFileCallback()
                }
            }
            // 값을 넘긴 콜백은 다시 부르지 않음 (두 번째 호출은 IllegalStateException)
            filePathCallback = null
        } else if (requestCode == 1000) {
            // Request code 1000 answers the generic chooser; parseResult gives null for a
            // cancelled or empty result, which the WebView treats as a cancel, and the callback is
            // cleared so it is answered only once.
            if (fileChooserCallback == null) return

            fileChooserCallback!!.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
            )
            fileChooserCallback = null
        }
    }

    /** 액티비티 생명주기 **/
    /**
     * 액티비티 생성
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // Set before anything below, since buildWebParams, the dialogs and the analytics call all
        // read mContext.
        mContext = this

        // One progress dialog per activity, shown and cancelled again as the page calls
        // loadingStart and loadingEnd.
        progressDialog = ProgressDialog(mContext, null)

        // Intent로 부터 데이터 추출
        intent?.let {
            notificationMode = it.getBooleanExtra("notificationMode", false)
            paymentScreen = it.getBooleanExtra("current_screen_is_payment", false)
            // webUrl may arrive URL-encoded: "%2Fweb%2Feasypay" decodes to "/web/easypay"; if
            // decoding throws, the raw value is kept.
            currentUrl = it.getStringExtra("webUrl")
            try {
                currentUrl = URLDecoder.decode(currentUrl, "utf-8")
            } catch (ignored: Exception) {
            }
            AnalyticsUtil.calculateApiEvent(mContext, currentUrl)
            signUpGoal = it.getStringExtra("signUpSetGoal") // 가입시 Goal 정보
        }

        // =============== View ===============
        ivDim = findViewById(R.id.view_dim)
        flContents = findViewById(R.id.fl_contents)

        // =============== WebView ===============
        webView = findViewById(R.id.wv_contents)
        // The report goal button asks the page to open its goal popup; it stays as the layout sets
        // it until requestShowRptGoalButton makes it visible.
        ivReportGoal = findViewById<ImageView>(R.id.iv_mobile_report).apply {
            setOnClickListener { onMobileReportClick(this@WebViewActivity, it) }
        }
        llAddShare = findViewById(R.id.ll_add_share)
        ivAdd = findViewById(R.id.iv_add)  // 내몸정보 추가버튼
        vMargin = findViewById(R.id.v_margin)
        ivShare = findViewById(R.id.image_share)	// 공유하기
        flActionBar = findViewById(R.id.fl_actionbar)

        // 웹뷰 설정
        configureWebView()
        // Settings, clients and the bridge are already installed at this point, before any page
        // loads; the bar starts with an empty title until the page or the chrome client sends one.
        setActionBarTitle("")


        //
        // 초기 페이지를 로드합니다.
        //
        if (notificationMode) {
            // Notification launches for the report home or list page always open the list first;
            // onPageFinished then moves on to currentUrl when it is not the list itself.
            if (currentUrl!!.startsWith("/web/mobilereport/report_home.view") ||
                currentUrl!!.startsWith("/web/mobilereport/report_list.view")
            ) {
                webView.loadUrl(Url.BASE_URL + "/web/mobilereport/report_list.view", buildWebParams())
            } else {
                webView.loadUrl(Url.BASE_URL + currentUrl, buildWebParams())
            }
        } else if (paymentScreen) {
            // Payment launches use the app name as the title and CustomWebViewClient, so URLs for
            // other apps from the payment page are handed off.
            val actionBarTitle = mContext.getString(R.string.common_app_name)
            setActionBarTitle(actionBarTitle)
            webView.webViewClient = createWebViewClient()
            val header = buildWebParams()
            val bundle = intent.extras
            // With no extras, this branch loads nothing.
            if (bundle != null) {
                // 현재 페이지가 결제창임을 나타내는 플래그 값 제거
                bundle.remove("current_screen_is_payment")

                // 나머지 bundle에 담긴 파라미터들을 헤더에 담아 웹에 전달해줌
                for (k in bundle.keySet()) {
                    // Every extra except webUrl is layered over the standard headers as text: an
                    // Int extra of 5 is sent as "5", and an extra whose value is null is sent as
                    // "null"; an extra with the name of a standard header replaces it.
                    if ("webUrl" != k) {
                        header[k] = bundle[k].toString()
                    }
                }

                webView.loadUrl(Url.BASE_URL + currentUrl, header)
            }

        } else {
            webView.loadUrl(Url.BASE_URL + currentUrl, buildWebParams())
        }
        // Opens the share dialog over the content and action bar; changeTitle decides when the
        // button is visible.
        ivShare!!.setOnClickListener { onShareClick(this, it) }

        //////////////////////////////////////////////////////////////////
        // Fitness
        //////////////////////////////////////////////////////////////////
        fitnessListView = findViewById(R.id.lv_fitness_list)
        // The same layout is inflated twice, as header and footer rows; the header shifts item
        // positions, which fitnessItemClickListener corrects with headerViewsCount.
        val header = layoutInflater.inflate(R.layout.fitness_header_footer, null, false)
        val footer = layoutInflater.inflate(R.layout.fitness_header_footer, null, false)
        fitnessListView.addHeaderView(header)
        fitnessListView.addFooterView(footer)

        //////////////////////////////////////////////////////////////////
        // WebView 위에 커버를 덮고 터치 리스너를 추가하여 터치 감지
        //////////////////////////////////////////////////////////////////
        findViewById<LinearLayout>(R.id.ll_focus_view).setOnTouchListener(this)
        // Both the cover layout and the WebView report touches to onTouch, which never consumes
        // them.
        webView.setOnTouchListener(this)
        // Menu clicks come back to onMenuClick, where the right menu toggles the fitness list.
        customActionBar?.setOnMenuClickListener(this)
    }

    /**
     * 액티비티 해제
     */
    public override fun onDestroy() {
        // The progress dialog is cancelled only when this activity is still in the foreground;
        // afterwards the WebView cache and its databases are wiped and the view is destroyed
        // before the base teardown.
        if (AppUtil.isForegroundActivity(this)) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.cancel()
                progressDialog = null
            }
        }

        // 웹뷰 캐쉬 모두 삭제
        webView.clearCache(true)
        // 로컬 캐쉬(로그인 정보 포함) 삭제
        deleteDatabase("webview.db")
        deleteDatabase("webviewCache.db")

        // destroy comes after clearCache, because the view cannot be used once destroyed.
        webView.destroy()
        super.onDestroy()
    }

    /**
     * Handled in priority order: a "Y" refresh flag finishes with RESULT_OK; an active proxy hands
     * the key to the page; a selected fitness name finishes with it; premium or report home pages
     * go to the report list; anything else finishes with RESULT_CANCELED.
     */
    public override fun onHandleBackPressed() {
        val util = StringUtil
        if (util.isNotEmpty(backRefreshYn) && util.isY(backRefreshYn)) {
            setResult(RESULT_OK)
            finish()
        } else if (backClickProxy) {
            webView.loadUrl("javascript:NativeInterface.backButtonClicked()")
        } else if (util.isNotEmpty(selectedFitnessName)) {
            // The launching Intent itself is reused as result data, so its original extras travel
            // back along with "position".
            val data = intent.putExtra("position", selectedFitnessName)
            setResult(RESULT_CANCELED, data)
            finish()
        } else if (currentUrl!!.contains("premiumHome.view") ||
            currentUrl!!.contains("report_home.view")
        ) {
            // Instead of closing, the report home pages load the report list inside the same
            // WebView.
            goToPage("/web/mobilereport/report_list.view", 31)
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }

    }

    /**
     * Only the right menu is handled, and only after requestShowFitnessChoice has set
     * fitnessModel; each click flips the list between shown and gone.
     */
    override fun onMenuClick(view: View) {
        when (view.id) {
            R.id.image_menu_right -> if (fitnessModel != null) {
                if (fitnessListView.visibility == View.VISIBLE) fitnessListView.visibility = View.GONE else fitnessListView.visibility = View.VISIBLE
                fitnessListView.onItemClickListener = fitnessItemClickListener
            }
        }
    }

    /**
     * Only webUrl is read from the new Intent and used as given, without the URL decoding onCreate
     * applies; notificationMode and paymentScreen keep their launch values.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        currentUrl = intent.getStringExtra("webUrl")
        AnalyticsUtil.calculateApiEvent(mContext, currentUrl)
        webView.loadUrl(Url.BASE_URL + currentUrl, buildWebParams())
    }

    /**
     * The WebView is paused before, and resumed after, the base lifecycle call so the page's
     * pausable processing stops while the activity is hidden.
     */
    public override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    /** 터치 **/
    /**
     * 터치이벤트 처리
     * @param v
     * @param event
     * @return
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // A touch on the cover, or on any page but report home, hides the fitness list; the report
        // home page tracks swipes instead.
        when (v.id) {
            R.id.ll_focus_view -> fitnessListView.visibility = View.GONE
            R.id.wv_contents -> if (currentUrl!!.startsWith("/web/mobilereport/report_home.view")) {
                // 리포트 상세 페이지 좌우 스와이프 처리
                if (event.action == MotionEvent.ACTION_DOWN) touchStartX =
                    event.x else if (event.action == MotionEvent.ACTION_UP) {
                    touchEndX = event.x

                    // A swipe counts only past 500 pixels: down at x=800 and up at x=200 gives
                    // 200+500 < 800, so requestReportNext runs; down at 100 and up at 700 gives
                    // 700-500 > 100, so requestReportBefore runs.
                    val scrollValue = 500f

                    if ((touchEndX + scrollValue) < touchStartX) {
                        webView.loadUrl("javascript:NativeInterface.requestReportNext()")
                    } else if ((touchEndX - scrollValue) > touchStartX) {
                        webView.loadUrl("javascript:NativeInterface.requestReportBefore()")
                    }
                }
            } else fitnessListView.visibility = View.GONE
        }

        // Returning false lets the WebView still scroll and handle taps normally.
        return false
    }


    /** 공통 **/
    /**
     * 페이지 이동
     *
     * @param url
     * @param requestCode
     */
    fun goToPage(url: String?, requestCode: Int) {
        // A null url is ignored; otherwise the decoded path becomes currentUrl and loads inside
        // this WebView, and if decoding throws, the previous currentUrl is reloaded.
        if (url != null) {
            try {
                currentUrl = URLDecoder.decode(url, "utf-8")
            } catch (ignored: Exception) {
            }

            AnalyticsUtil.calculateApiEvent(mContext, currentUrl)
            webView.loadUrl(Url.BASE_URL + currentUrl, buildWebParams())
        }
    }

    /**
     * 종목 인증 팝업 노출
     */
    fun showFitnessCertificationPopup(viewType: Int) {
        // The viewType is passed through to the dialog; onCertification builds the request from
        // the typed user, while onCheck branches on the viewType the dialog reports.
        val certificationDialog = CommonFitnessCertificationDialog(
            mContext, viewType,
            fitnessName, certUserName,
            object : CommonFitnessCertificationDialog.ICertificationListener {
                override fun onCertification(userId: String, userName: String) {
                    certUserName = userName
                    // fitnessId comes from the search dialog, so an item has to be picked before a
                    // certification is submitted.
                    certificationModel = CertificationFitnessModel(userId, userName, fitnessId)
                    requestCertification()
                }

                override fun onCheck(viewType: Int) {
                    if (viewType == 2) {
                        val loginModel = CommonUtil.getProfile(mContext)
                        // The stored profile is written back with cfcUsrYn set to "Y", then the
                        // current page reloads with fresh headers.
                        loginModel?.profile?.cfcUsrYn = "Y"

                        PreferencesUtil.setProfile(mContext, SHPApplication.getInstance().gson.toJson(loginModel))
                        webView.loadUrl(Url.BASE_URL + currentUrl, buildWebParams())
                    } else {
                        // An empty keyword opens a new search dialog rather than updating the open
                        // one.
                        searchFitness("", false)
                    }
                }
            })

        certificationDialog.show()
    }

    /**
     * 헤더 구성
     * @return
     */
    private fun buildWebParams(): MutableMap<String, String> {
        // Built fresh for each load, so the current access token and stored advertise id are read
        // every time; a missing token or id is sent as an empty string.
        val headers = HashMap<String, String>()
        headers["access_token"] = PreferencesUtil.getAccessToken(mContext) ?: ""
        headers["platform"] = "C02601"
        headers["app"] = AppUtil.getLocalAppVersionName(mContext)
        headers["appCode"] = AppUtil.getLocalAppVersionCode(mContext).toString()
        headers["os"] = Build.VERSION.RELEASE
        headers["model"] = Build.MODEL
        headers["carrier"] = CommonUtil.getCarrier(mContext)
        headers["did"] = PreferencesUtil.getAdvertiseId(mContext) ?: ""
        return headers
    }

    // =============== 클래스 정의 ===============
    /**
     * 전체화면 영상 표시용 레이아웃
     *
     */
    private class FullScreenHolder(context: Context?) : FrameLayout(context!!) {
        /**
         * The black background fills any area the video does not cover.
         */
        init {
            setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))
        }

        /**
         * Returning true consumes every touch that reaches the holder, so none falls through to
         * the activity's views underneath.
         */
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }
    }

    // =============== Inner Class ===============
    /**
     * 내 종목 리스트 어댑터
     *
     */
    private inner class FitnessListAdapter(
        private val context: Context,
        private val fitnessList: List<String>
    ) : BaseAdapter() {

        /**
         * Counts only the names; the ListView adds its header and footer rows on top of these
         * positions.
         */
        override fun getCount(): Int {
            return fitnessList.size
        }

        override fun getItem(position: Int): String {
            return fitnessList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Rows are reused when convertView is given; each bind resets the selected state, so a
         * reused row does not keep an old highlight.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_menu_list_item, parent,
                    false
                )
            }
            (convertView!!.findViewById<View>(R.id.tv_list_name) as TextView).apply {
                // The row whose name equals selectedFitnessName is marked selected; names are
                // compared by value, so duplicate names all highlight.
                isSelected = selectedFitnessName == fitnessList[position]
                text = fitnessList[position]
            }

            return convertView
        }

    }

    /**
     * 웹뷰를 위한 자바스크립트 접근 클래스
     */
    private inner class Bridge {

        private fun resetFirstBodyInput(activity: WebViewActivity) {
            DeLog.d(activity.logTag, "requestPopUpCheck")
            // Sets the first-body-input flag to false; onBodyInputClick sends this flag as the
            // isFirst query value.
            PreferencesUtil.setFirstBodyInput(activity.mContext, false)
        }

        private fun saveAvailablePoint(activity: WebViewActivity, point: Int) {
            DeLog.d(activity.logTag, "requestAvaPoint : $point")
            PreferencesUtil.setAvailablePoint(activity.mContext, point)
        }

        private fun enableBackClickProxy(activity: WebViewActivity) {
            activity.backClickProxy = true
        }

        private fun disableBackClickProxy(activity: WebViewActivity) {
            activity.backClickProxy = false
        }

        /**
         * Stores the page's flag for onHandleBackPressed, then reloads the current path with fresh
         * headers.
         */
        private fun refreshPage(activity: WebViewActivity, refreshYn: String) {
            activity.backRefreshYn = refreshYn
            activity.webView.loadUrl(Url.BASE_URL + activity.currentUrl, activity.buildWebParams())
        }

        /**
         * Sets the title, then shows action-bar buttons by currentUrl prefix: body-info gets add
         * and share, the contact page gets the margin and a no-op add, fitness info pages get only
         * the right menu, and any other page hides the add/share bar.
         */
        private fun changeTitle(activity: WebViewActivity, title: String) {
            DeLog.d(activity.logTag, "title = $title")

            activity.setActionBarTitle(title)

            if (activity.currentUrl!!.startsWith("/web/healthcare/healthcarebodyInfo.view")) {
                activity.llAddShare.visibility = View.VISIBLE
                activity.vMargin.visibility = View.GONE
                activity.ivShare!!.visibility = View.VISIBLE
                // The add button opens the total-input page inside this WebView.
                activity.ivAdd.setOnClickListener { onBodyInputClick(activity, it) }
            } else if (activity.currentUrl!!.startsWith("/web/setting/contactUs.view")) {
                activity.llAddShare.visibility = View.GONE
                activity.vMargin.visibility = View.VISIBLE
                activity.ivShare!!.visibility = View.GONE
                // The click listener is replaced with a no-op, so a listener set on the body-info
                // page does not stay attached.
                activity.ivAdd.setOnClickListener { onEmptyClick(it) }
            } else if (activity.currentUrl!!.startsWith("/web/workout/workoutFitnessInfo.view") ||
                activity.currentUrl!!.startsWith("/web/workout/workoutFitnessInfoImg.view")
            ) {
                activity.run {
                    llAddShare.visibility = View.GONE
                    customActionBar?.setRightMenuOnlyVisible(View.VISIBLE)
                }
            } else {
                activity.llAddShare.visibility = View.GONE
            }
        }

        /**
         * 내 종목 리스트 설정
         */
        private fun showFitnessChoiceList(activity: WebViewActivity, list: List<String>) {
            // A new adapter is built on every call; the list stays hidden until the right menu is
            // tapped.
            activity.fitnessListAdapter = activity.FitnessListAdapter(activity.mContext, list)
            activity.fitnessListView.adapter = activity.fitnessListAdapter
        }

        /**
         * 액션바 우측 메뉴 숨김
         */
        private fun hideRightMenu(activity: WebViewActivity) {
            activity.customActionBar?.setRightMenuOnlyVisible(View.GONE)
        }

        // ================ Bridge ================
        @JavascriptInterface
        fun loadingStart() {
            DeLog.d(logTag, "loadingStart 호출")
            // JavaScript calls arrive on a WebView background thread, so UI work is posted with
            // runOnUiThread.
            runOnUiThread { showLoadingDialog(this@WebViewActivity) }
        }

        @JavascriptInterface
        fun loadingEnd() {
            DeLog.d(logTag, "loadingEnd 호출")
            runOnUiThread { hideLoadingDialog(this@WebViewActivity) }
        }

        @JavascriptInterface
        fun requestGoPage(url: String?) {
            runOnUiThread { goPageFromJs(this@WebViewActivity, url) }
        }

        @JavascriptInterface
        fun requestShowRptGoalButton() {
            runOnUiThread { showReportGoalButton(this@WebViewActivity) }
        }

        /**
         * Returns the payment outcome to the caller as three extras and closes; the message is
         * URL-decoded when possible, so "OK%20done" becomes "OK done", and the raw text is kept if
         * decoding throws.
         */
        @JavascriptInterface
        fun requestPayment(code: String?, message: String?, orderNo: String?) {
            DeLog.d(logTag, "requestPayment 호출")

            var message = message
            try {
                message = URLDecoder.decode(message, "utf-8")
            } catch (ignored: Exception) {
            }

            val data = Intent().apply {
                putExtra("payment_result_code", code)
                putExtra("payment_result_message", message)
                putExtra("payment_result_order_number", orderNo)
            }

            setResult(RESULT_OK, data)
            finish()
        }

        @JavascriptInterface
        fun requestGoRefresh() {
            DeLog.d(logTag, "requestGoRefresh 호출")
            // A showing progress dialog is cancelled first, so it is not left on the finishing
            // window.
            if (progressDialog != null && progressDialog!!.isShowing && AppUtil.isForegroundActivity(
                    this@WebViewActivity
                )
            ) progressDialog!!.cancel()
            setResult(RESULT_OK)
            finish()
        }

        @JavascriptInterface
        fun requestAvaPoint(avaPoint: Int) {
            runOnUiThread { saveAvailablePoint(this@WebViewActivity, avaPoint) }
        }

        @JavascriptInterface
        fun requestPopUpCheck() {
            runOnUiThread { resetFirstBodyInput(this@WebViewActivity) }
        }

        @JavascriptInterface
        fun requestChangeTitle(title: String) {
            runOnUiThread { changeTitle(this@WebViewActivity, title) }
        }

        @JavascriptInterface
        fun cancelBackClickProxy() {
            runOnUiThread { disableBackClickProxy(this@WebViewActivity) }
        }

        @JavascriptInterface
        fun requestGoFinish() {
            DeLog.d(logTag, "requestGoFinish 호출")
            setResult(RESULT_CANCELED)
            finish()
        }

        @JavascriptInterface
        fun requestBackClickProxy() {
            runOnUiThread { enableBackClickProxy(this@WebViewActivity) }
        }

        @JavascriptInterface
        fun requestGoNativeRefresh() {
            DeLog.d(logTag, "requestGoNativeRefresh 호출")
            // Same result as requestGoRefresh, but the progress dialog is left as it is.
            setResult(RESULT_OK)
            finish()
        }

        @JavascriptInterface
        fun requestRefresh(backRefreshYn: String) {
            DeLog.d(logTag, "requestRefresh 호출 backRefreshYn is $backRefreshYn")
            runOnUiThread { refreshPage(this@WebViewActivity, backRefreshYn) }
        }

        @JavascriptInterface
        fun requestChooseDate(now: String, dateFrom: String?) {
            runOnUiThread { showDatePickerFromJs(this@WebViewActivity, now) }
        }

        @JavascriptInterface
        fun requestShowFitnessCertiPopup() {
            runOnUiThread { showFitnessCertiPopup(this@WebViewActivity) }
        }

        /**
         * With isFitness true, the JSON is parsed into fitnessModel, each ftnsName is collected in
         * order, defaultFitness's name is marked selected and the adapter update is posted; with
         * false, the right menu is hidden.
         */
        @JavascriptInterface
        fun requestShowFitnessChoice(isFitness: Boolean, fitnessInfoJson: String?) {
            if (isFitness) {
                fitnessModel = FitnessModel()
                // gson.fromJson returns null for null or empty JSON, which leaves fitnessModel
                // null and the right menu without effect.
                fitnessModel = SHPApplication.getInstance().gson.fromJson(
                    fitnessInfoJson,
                    FitnessModel::class.java
                )

                if (fitnessModel != null) {
                    val fitnessList: List<FitnessModel.DefaultFitness>? = fitnessModel!!.fitnessList
                    if (fitnessList != null) {
                        val activity = this@WebViewActivity
                        val fitnessNames: MutableList<String> = ArrayList()
                        // Names keep the list order, so adapter position i matches fitnessList[i]
                        // once the header offset is removed.
                        for (i in 0 until fitnessList.size) {
                            fitnessNames.add(fitnessList[i].ftnsName)
                        }

                        activity.selectedFitnessName = activity.fitnessModel!!.defaultFitness?.ftnsName

                        // Only the adapter update is posted; the model and the selected name are
                        // written directly on the bridge thread.
                        activity.runOnUiThread { showFitnessChoiceList(activity, fitnessNames) }
                    }
                }
            } else {
                val activity = this@WebViewActivity
                activity.runOnUiThread { hideRightMenu(activity) }
            }
        }

        @JavascriptInterface
        fun requestRefreshAccessToken() {
            runOnUiThread { refreshAccessTokenRequest(this@WebViewActivity) }
        }

        @JavascriptInterface
        fun requestSetAccessToken(accessToken: String?, refreshToken: String?) {
            runOnUiThread { saveTokens(this@WebViewActivity, accessToken, refreshToken) }
        }

        @JavascriptInterface
        fun requestMultiLogin() {
            runOnUiThread { showMultiLoginDialog(this@WebViewActivity) }
        }

        @JavascriptInterface
        fun requestPopupShowDim() {
            runOnUiThread { showDimPopup(this@WebViewActivity) }
        }

        @JavascriptInterface
        fun requestPopupCancelDim() {
            runOnUiThread { cancelDimPopup(this@WebViewActivity) }
        }

        @JavascriptInterface
        fun requestClipboardCopy(message: String) {
            runOnUiThread { copyToClipboard(this@WebViewActivity, message) }
        }

        @JavascriptInterface
        fun requestGoNativePage(menuCd: String, date: String?, ctryCd: String?, closeYn: String) {
            runOnUiThread { navigateNativeMenu(menuCd, this@WebViewActivity, ctryCd, date, closeYn) }
        }

        @JavascriptInterface
        fun requestRestaurantPopUp() {
            runOnUiThread { showRestaurantPopup(this@WebViewActivity) }
        }

        // ================ 추가 ================
        //
        // Extra Function
        //
        /**
         * 식당 선택 다이얼로그 화면 노출
         */
        private fun showRestaurantPopup(activity: WebViewActivity) {
            // Rebuilds the restaurant lists from the stored profile on every call: the first
            // restaurant is always added, and the second and third only when their names are
            // non-empty; with no profile, an empty dialog opens.
            DeLog.d(activity.logTag, "requestRestaurantPopUp")
            activity.restaurantIds.clear()
            activity.restaurantNames.clear()

            val loginModel = CommonUtil.getProfile(activity.mContext)
            loginModel?.profile?.run {
                // Ids and names are appended in pairs, so showRestaurantDialog can index both with
                // one position.
                activity.restaurantIds.add(restaurantId)

                activity.restaurantNames.add(restaurantNm)
                if (StringUtil.isNotEmpty(restaurantNm2)) {
                    activity.restaurantNames.add(restaurantNm2)
                    activity.restaurantIds.add(restaurantId2)
                }
                if (StringUtil.isNotEmpty(restaurantNm3)) {
                    activity.restaurantNames.add(restaurantNm3)
                    activity.restaurantIds.add(restaurantId3)
                }
            }

            activity.showRestaurantDialog()
        }

        /**
         * 토큰 저장
         * @param accessToken
         * @param refreshToken
         */
        private fun saveTokens(activity: WebViewActivity, accessToken: String?, refreshToken: String?) {
            // Both tokens are stored as given, nulls included; later buildWebParams calls send the
            // new access token.
            PreferencesUtil.run {
                setAccessToken(activity.mContext, accessToken)
                setRefreshToken(activity.mContext, refreshToken)
            }
        }

        private fun onEmptyClick(v: View) {
            //
            // 아무런 동작 안함
            //
        }

        private fun onBodyInputClick(activity: WebViewActivity, v: View) {
            // The flag is appended as text, so false gives
            // "...healthcareTotalInput.view?isFirst=false", and the page loads inside this
            // WebView.
            val requestUrl: String = "/web/healthcare/healthcareTotalInput.view?isFirst=" + PreferencesUtil.getFirstBodyInput(activity.mContext)
            activity.goToPage(requestUrl, 10)
        }

        /**
         * 종목 인증 팝업 노출
         */
        private fun showFitnessCertiPopup(activity: WebViewActivity) {
            // Opens the search dialog with an empty keyword; the certification popup follows only
            // after an item is picked.
            activity.searchFitness("", false)
        }

        /**
         * 달력 화면 노출
         * @param nowDate
         */
        private fun showDatePickerFromJs(activity: WebViewActivity, nowDate: String) {
            DeLog.d(activity.logTag, "now : $nowDate")
            activity.showDatePicker(nowDate)
        }

        /**
         * 액세스 토큰 갱신 요청
         */
        private fun refreshAccessTokenRequest(activity: WebViewActivity) {
            // Asks for a new token with the stored refresh token; on success the current page
            // reloads with freshly built headers, and on failure only a dialog is shown.
            val loginModel = LoginModel(
                activity.mContext,
                "refresh_token",
                null,
                null,
                PreferencesUtil.getRefreshToken(activity.mContext),
                false
            )
            activity.requestManager.sendRequest(activity.mContext, loginModel, object : IHTTPListener() {
                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    DialogUtil.showFailDialog(activity.mContext, code, null)
                }

                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    activity.webView.loadUrl(Url.BASE_URL + activity.currentUrl, activity.buildWebParams())
                }
            })
        }

        /**
         * 중복 로그인 알림 화면 노출
         */
        private fun showMultiLoginDialog(activity: WebViewActivity) {
            DeLog.d(activity.logTag, "requestMultiLogin")

            // The alert's only button closes this screen.
            DialogUtil.showAlertDialog(activity.mContext,
                activity.mContext.resources.getString(R.string.common_auth_logout_msg),
                object : IDialogButtonListener() {
                    override fun onLeftClick() {
                        activity.finish()
                    }
                }
            )
        }

        /**
         * Loading 화면 노출
         */
        private fun showLoadingDialog(activity: WebViewActivity) {
            // Shown only when not already showing and while in the foreground, so repeated
            // loadingStart calls do not stack.
            if (activity.progressDialog != null && !activity.progressDialog!!.isShowing && AppUtil.isForegroundActivity(activity)) {
                activity.progressDialog!!.show()
            }
        }

        /** 리포트 목표 버튼 노출 **/
        private fun showReportGoalButton(activity: WebViewActivity) {
            DeLog.d(activity.logTag, "requestShowRptGoalButton")
            activity.ivReportGoal!!.visibility = View.VISIBLE
        }

        /** 페이지 이동 처리 **/
        private fun goPageFromJs(activity: WebViewActivity, url: String?) {
            DeLog.d(activity.logTag, "requestGoPage 호출")
            activity.goToPage(url, 31)
        }

        /**
         * Loading 화면 해제
         */
        private fun hideLoadingDialog(activity: WebViewActivity) {
            // Cancels only a showing dialog while in the foreground; loadingEnd without an earlier
            // loadingStart does nothing.
            if (activity.progressDialog != null && activity.progressDialog!!.isShowing
                && AppUtil.isForegroundActivity(activity)
            ) {
                activity.progressDialog!!.cancel()
            }
        }

        /**
         * Dim 화면 노출
         */
        private fun showDimPopup(activity: WebViewActivity) {
            DeLog.d(activity.logTag, "requestPopupShowDim")
            // showDimAnimation makes the overlay visible and fades it in; cancelDimPopup only
            // plays the fade-out.
            activity.showDimAnimation(activity.ivDim)
            activity.dimShown = true
        }

        /**
         * Dim 화면 비활성
         */
        private fun cancelDimPopup(activity: WebViewActivity) {
            DeLog.d(activity.logTag, "requestPopupCancelDim")
            activity.hideDimAnimation(activity.ivDim)
            activity.dimShown = false
        }

        /**
         * 클립보드 복사
         * @param message
         */
        private fun copyToClipboard(activity: WebViewActivity, message: String) {
            DeLog.d(activity.logTag, "requestClipboardCopy : $message")
            ToastUtil.toast(activity, R.string.coaching_text_copy_success)
            val clipboardManager =
                activity.mContext.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The text is copied as plain text and replaces the current primary clip.
            val clipData = ClipData.newPlainText("Label", message)
            clipboardManager.setPrimaryClip(clipData)
        }

        /**
         * 메뉴 처리
         * @param menuCd
         * @param ctryCd
         * @param date
         * @param closeYn
         */
        private fun navigateNativeMenu(menuCd: String, activity: WebViewActivity, ctryCd: String?, date: String?, closeYn: String) {

            // A menu code starting with "S" opens the body-detail screen for request code 10; M001
            // opens meal detail, M003 closes with RESULT_OK, B001 calls
            // IntentUtil.startWearableActivity, and any other code launches nothing.
            if (menuCd.startsWith("S")) {

                val myBodyDetailIntent = Intent(activity.mContext, MyBodyDetailActivity::class.java)
                // A null ctryCd is looked up as an empty string; date travels unchanged as the
                // intent_date extra.
                myBodyDetailIntent.putExtra("my_body_category_index", MyBodyDataManager.getMyBodyTabIndex(ctryCd ?: ""))
                myBodyDetailIntent.putExtra("intent_date", date)
                activity.launchActivityForResult(
                    myBodyDetailIntent,
                    10
                )
            } else if (menuCd == "M001") {

                val mealIntent = Intent(activity.mContext, MealDetailActivity::class.java)
                // Date(String) uses the legacy date parser, which throws IllegalArgumentException
                // for text it cannot read.
                mealIntent.putExtra("ARGUMENT_INTAKE_DATE", Date(date))
                mealIntent.putExtra("ARGUMENT_MEAL_TYPE", ctryCd)
                activity.startActivity(mealIntent)
            } else if (menuCd == "M003") {
                activity.setResult(RESULT_OK)
                activity.finish()
            } else if (menuCd == "B001") {
                IntentUtil.startWearableActivity(activity.mContext)
            }

            // closeYn "Y" also closes this screen after any launch above, keeping whatever result
            // was already set.
            if (StringUtil.isY(closeYn)) activity.finish()
        }

        // endregion
    }

    /**
     * Decides which URLs stay in the WebView and which go to other apps, and runs follow-up steps
     * after report and easypay pages finish loading.
     */
    open inner class CustomWebViewClient : WebViewClient() {
        // ================ 뷰관련 메소드 ================
        /**
         * 페이지 이동
         * @param view
         * @param request
         * @return
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()

            DeLog.d(logTag, "shouldOverrideUrlLoading = $url")

            // Web URLs are loaded again in this WebView, without the custom header map, and true
            // stops the default load.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if ("http://m.vguard.co.kr/card/vguard_webstandard.apk" == url) {
                    //
                    // Setup VGUARD_LAUNCH_INTENT
                    //
                    val vGuard = Intent(Intent.ACTION_VIEW)
                    vGuard.addCategory(Intent.CATEGORY_DEFAULT)
                    vGuard.data = Uri.parse("market://details?id=kr.co.shiftworks.vguardweb")
                    startActivity(vGuard)
                }

                view.loadUrl(url)
                return true
            }

            // Other URLs are parsed as intent: URIs; text that fails to parse is left to the
            // WebView by returning false.
            val targetIntent: Intent
            try {
                targetIntent = Intent.parseUri(
                    url,
                    Intent.URI_INTENT_SCHEME
                )

                targetIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            } catch (e: URISyntaxException) {
                DeLog.d(logTag, "Bad URI = $url : ${e.message}")
                return false
            }

            //
            // URL First parameter is Intent: URI
            //
            if (url.startsWith("intent")) {
                // For intent: URLs, if no activity resolves and the intent names a package, a
                // store search for that package opens instead; otherwise the intent is started
                // with its component cleared, so only the action, data and categories pick the
                // target.
                val info =
                    packageManager.queryIntentActivities(targetIntent, 0)

                if (ArrayUtil.isEmpty(info)) {
                    val packageName = targetIntent.getPackage()
                    if (packageName != null) {
                        val storeIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pname:$packageName")
                        )
                        try {
                            (this@WebViewActivity).startActivity(storeIntent)
                            return true
                        } catch (e1: ActivityNotFoundException) {
                            DeLog.d(logTag, "Intent URL = $url : ${e1.message}")
                            return false
                        }
                    }
                }

                //
                // try to execute app
                //
                targetIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                targetIntent.component = null

                try {
                    // A negative request code means no result is expected back.
                    startActivityIfNeeded(
                        targetIntent, -1
                    )
                    return true
                } catch (e: ActivityNotFoundException) {
                    DeLog.d(logTag, "Intent URL = $url : ${e.message}")
                }

                // Returning false after a failed launch lets the WebView try the URL itself.
                return false
            }

            //
            // To other protocol such as Custom scheme
            //
            try {
                // Any other scheme, such as tel: or mailto:, is offered to the system as
                // ACTION_VIEW; true is returned even when no app takes it, so the WebView never
                // loads it.
                val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                (this@WebViewActivity).startActivity(launchIntent)
            } catch (e: Exception) {
                DeLog.d(logTag, "Exception = ${e.message}")
            }

            return true
        }

        /**
         * 웹페이지 로드 끝
         * @param view
         * @param url
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            DeLog.d(logTag, "onPageFinished = $url")

            // view.url is the page actually shown; when a notification launch lands on the report
            // list while currentUrl points elsewhere, it moves on to currentUrl.
            val currentUrl = view.url
            if (currentUrl!!.contains("/web/mobilereport/report_list.view") && notificationMode &&
                !this@WebViewActivity.currentUrl!!.contains("/web/mobilereport/report_list.view")
            ) {
                // The forward fires only on the list page, so loading currentUrl does not trigger
                // it again.
                goToPage(this@WebViewActivity.currentUrl, 31)
            }
            if (this@WebViewActivity.currentUrl!!.contains("/web/easypay")) {
                // Cookies set by easypay pages are written to storage right after each load.
                CookieManager.getInstance().flush()
            }
        }

        /**
         * SSL 오류 처리
         * @param view
         * @param handler
         * @param error
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Every certificate error cancels the load, so such pages are not shown.
            handler.cancel()
        }
    }

    /**
     * 웹뷰를 위한 크롬 접근 클래스
     *
     */
    private inner class WebViewChromeClient : WebChromeClient() {
        // ================ 뷰관련 메소드 ================
        /**
         * 파일 업로드 및 카메라 처리
         * @param mWebView
         * @param filePathCallback
         * @param fileChooserParams
         * @return
         */
        override fun onShowFileChooser(
            mWebView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // 코칭 메시지 화면의 사진/동영상 선택
            if (currentUrl!!.startsWith("/web/ctms/coaching_message_view.view")) {
                // The coaching message page gets a chooser that also offers photo and video
                // capture; a pending callback is cancelled first, so only one is outstanding.
                if (this@WebViewActivity.filePathCallback != null) {
                    clearFileCallback()
                }

                this@WebViewActivity.filePathCallback = filePathCallback
                val intentArray: ArrayList<Intent>
                // Process the PHOTO
                val imageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intentArray = ArrayList()
                // Fixed temp names in the app's external Pictures directory are reused each time;
                // deleting old files lets the result handler detect a fresh capture by whether the
                // file exists.
                imagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + File.separator + "IMG_TEMP.jpg"
                val imageFile = File(imagePath)

                if (imageFile.exists()) imageFile.delete()

                with(imageIntent) {
                    // The content URI from the app's FileProvider lets the camera app write into
                    // app storage; the capture intent gets EXTRA_OUTPUT only when some app
                    // resolves it.
                    imageUri = FileProvider.getUriForFile(mContext, "care.shp.fileprovider", imageFile)
                    if (resolveActivity(packageManager) != null) {
                        putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                        intentArray.add(0, this)
                    }
                }

                // Process the VIDEO
                videoPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() +
                        File.separator + "VID_TEMP.mp4"
                val videoFile = File(videoPath)

                if (videoFile.exists()) {
                    videoFile.delete()
                }

                videoUri = FileProvider.getUriForFile(mContext, "care.shp.fileprovider", videoFile)
                val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

                with(videoIntent) {
                    if (resolveActivity(packageManager) != null) {
                        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        intentArray.add(1, this)
                    }
                }

                // Draw Content Chooser
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                // The picker accepts any type but narrows to images and videos through
                // EXTRA_MIME_TYPES.
                contentSelectionIntent.type = "*/*"
                contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                contentSelectionIntent.putExtra("return-data", true)
                // Select Picture
                val chooserIntent = Intent.createChooser(
                    contentSelectionIntent,
                    "Image Chooser"
                )
                with(chooserIntent) {
                    // Both capture intents are offered next to the picker, and every choice
                    // returns through request code 40.
                    putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(imageIntent, videoIntent))
                    launchActivityForResult(this, 40)
                }

            } else {
                // Other pages use the page's own accept types through createIntent; a pending
                // callback is answered with null first, and if no app can open the chooser, the
                // callback is dropped and false tells the WebView no chooser is shown.
                if (fileChooserCallback != null) {
                    fileChooserCallback!!.onReceiveValue(null)
                    fileChooserCallback = null
                }

                fileChooserCallback = filePathCallback
                val fileIntent = fileChooserParams.createIntent()

                try {
                    launchActivityForResult(fileIntent, 1000)
                } catch (e: ActivityNotFoundException) {
                    fileChooserCallback = null
                    return false
                }
            }

            // true tells the WebView that the callback will be answered later from
            // onActivityResultCallback.
            return true
        }

        /**
         * 웹페이지 타이틀 변경
         * @param view
         * @param title
         */
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            DeLog.d(logTag, "onReceivedTitle = $title")

            // Titles that mark a missing or failed page swap in the bundled error page; with the
            // network available, an alert closes the screen on tap, otherwise a fail dialog with
            // code E1001 appears.
            if (title.contains("Not Found") ||
                title.contains("웹페이지를 사용할 수 없음") ||
                title.contains("Weblogic Bridge Message")
            ) {
                view.stopLoading()
                // The bundled asset page replaces whatever was loading, and this load sends no
                // custom headers.
                webView.loadUrl("file:///android_asset/webErrorPage.html")

                val actionBarTitle = getString(R.string.common_app_name)
                setActionBarTitle(actionBarTitle)

                if (AppUtil.isNetworkState(mContext)) {
                    DialogUtil.showAlertDialog(mContext,
                        mContext.resources.getString(R.string.common_dialog_error_01),
                        object : IDialogButtonListener() {
                            override fun onLeftClick() {
                                finish()
                            }
                        }
                    )
                } else {
                    DialogUtil.showFailDialog(mContext, "E1001", null)
                }

            } else {
                //
                // KICC 결제 페이지일 때 앱 이름으로 타이틀 변경
                //
                if (title.contains("KICC")) {
                    val actionBarTitle = getString(R.string.common_app_name)
                    // Titles containing the payment page marker show the app name instead of the
                    // page title.
                    setActionBarTitle(actionBarTitle)
                } else {
                    // 그 외에는 웹페이지 타이틀로 변경
                    setActionBarTitle(title)
                }
            }
        }

        /**
         * 전체화면 시작
         * @param view
         * @param callback
         */
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Only one custom view at a time: a second request is refused at once by reporting it
            // hidden.
            if (customView != null) {
                callback.onCustomViewHidden()
                return
            }

            // Saved here and restored by onHideCustomView.
            savedOrientation = requestedOrientation

            val decor = window.decorView as FrameLayout
            fullScreenHolder = FullScreenHolder(mContext)
            // An index of -1 appends the view, so the holder is drawn above the existing window
            // content.
            fullScreenHolder?.addView(view, -1)
            decor.addView(fullScreenHolder, -1)
            customView = view
            customViewCallback = callback
            super.onShowCustomView(view, callback)
        }

        /**
         * 전체화면 종료
         */
        override fun onHideCustomView() {
            if (customView == null) {
                // Nothing to undo when no custom view is active.
                return
            }

            (window.decorView as FrameLayout).removeView(fullScreenHolder)
            fullScreenHolder = null
            customView = null

            // The page's callback is told the custom view is gone only after the holder has left
            // the decor.
            customViewCallback!!.onCustomViewHidden()
            requestedOrientation = savedOrientation
        }

        // 자바스크립트 alert를 앱 다이얼로그로 표시
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            DeLog.d(logTag, "webview alert")
            // The alert is confirmed only when the dialog's button is pressed; returning true
            // tells the WebView that the app shows the alert itself.
            DialogUtil.showAlertDialog(mContext, message, object : IDialogButtonListener() {
                override fun onLeftClick() {
                    result.confirm()
                }
            })
            return true
        }

        // 자바스크립트 confirm
        override fun onJsConfirm(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            DeLog.d(logTag, "webview confirm")
            // The right button confirms and the left cancels, which the page's confirm() sees as
            // true or false.
            DialogUtil.showConfirmDialog(
                mContext, message,
                getString(R.string.common_dialog_btn_msg01), object : IDialogButtonListener() {
                    override fun onRightClick() {
                        result.confirm()
                    }

                    override fun onLeftClick() {
                        result.cancel()
                    }
                }
            )
            return true
        }

        /**
         * 로딩상태 체크
         * @param view
         * @param newProgress
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // 로딩완료
            if (newProgress >= 100) {
                // Only logs the URL once loading reaches 100.
                DeLog.d(logTag, "view_Url = " + view.url)
            }
        }
    }

    /**
     * 내 종목 리스트 터치 콜백
     */
    private val fitnessItemClickListener =
        AdapterView.OnItemClickListener { adapterView, view, position, id ->
            // The list's position counts its header row.
            val pos = position - fitnessListView.headerViewsCount
            // Positions include the header row: with one header, a click at position 1 maps to
            // fitnessList[0]; header, footer or out-of-range clicks only hide the list.
            runOnUiThread {
                if (pos >= 0 && fitnessModel?.fitnessList?.let { it.size } ?: 0 > pos) {
                    fitnessListAdapter?.notifyDataSetChanged()

                    // 선택한 종목 정보를 웹에 전달
                    fitnessModel?.fitnessList?.get(pos)?.let {
                        // The four fields are joined with quote-comma-quote, so the call reads
                        // getMyFitnessInfoFunc('a','b','c','d'), the same form the request-code 10
                        // branch builds.
                        selectedFitnessName = it.ftnsName
                        val header = StringBuilder()
                        header.append(it.wrkplcId)
                        header.append("','")
                        header.append(it.ftnsId)
                        header.append("','")
                        header.append(it.wrkplcName)
                        header.append("','")
                        header.append(it.ftnsName)
                        webView.loadUrl("javascript:NativeInterface.getMyFitnessInfoFunc('$header')", buildWebParams())
                    }

                }
                fitnessListView.visibility = View.GONE
            }
        }

    /**
     * Shared by requestCertification and its own retry: when the response reports a token refresh,
     * the same certificationModel is sent again with this listener.
     */
    private val fitnessCertificationListener: IHTTPListener = object : IHTTPListener() {

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(mContext, code, null)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            if (refreshToken) requestManager.sendRequest(mContext, certificationModel, this)
            else {
                val rs: CertificationFitnessModel.RS = result as CertificationFitnessModel.RS
                // Mapping "Y" with duplicate "N" stores the response as the profile and shows
                // popup type 2; mapping "Y" with any other duplicate value shows the duplicate
                // alert; any other non-empty mapping offers a retry that reopens popup type 1; a
                // null or empty mapping does nothing.
                if (rs.cfcMappingYn != null && StringUtil.isNotEmpty(rs.cfcMappingYn)) {
                    if ("Y" == rs.cfcMappingYn) {
                        if ("N" == rs.cfcDuplicateYn) {
                            PreferencesUtil.setProfile(mContext, Gson().toJson(rs))
                            showFitnessCertificationPopup(2)
                        } else DialogUtil.showAlertDialog(
                            mContext, resources.getString(
                                R.string.common_duplicated_email_fitness_msg
                            ), null
                        )
                    } else CommonDialog(mContext,
                        mContext.resources.getString(R.string.common_dialog_btn_msg05),
                        mContext.resources.getString(R.string.common_dialog_btn_msg01),
                        mContext.resources.getString(R.string.sign_up_fitness_certification_fail_comment),
                        object : IDialogButtonListener() {
                            override fun onRightClick() {
                                showFitnessCertificationPopup(1)
                            }

                            override fun onLeftClick() {}
                        }
                    ).show()
                }
            }
        }
    }

    /**
     * 모바일 보고서 클릭시
     * @param v
     */
    private fun onMobileReportClick(activity: WebViewActivity, v: View) {
        // Asks the page to open its goal popup, sending fresh headers with the javascript: load.
        activity.webView.loadUrl("javascript:NativeInterface.showGoalPopUp()", activity.buildWebParams())
    }

    /**
     * 공유하기 화면 노출
     * @param view
     */
    private fun onShareClick(activity: WebViewActivity, view: View) {
        DialogUtil.showShareDialog(
            activity, activity.flContents,
            activity.flActionBar, null
        )
    }

    /**
     * 롱 클릭 이벤트 무시
     * @param v
     * @return
     */
    private fun onLongClick(v: View): Boolean {
        return true
    }

    // endregion

    companion object
}
