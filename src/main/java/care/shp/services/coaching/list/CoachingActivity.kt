/*
 * Runs a coaching chat screen that loads the program's message list over HTTP into a view model,
 * whose observed data feeds a RecyclerView adapter, and sends text or image messages for the
 * profile's program. While resumed, a Firestore message-count listener marks messages read. When
 * the count returns to zero after having been positive, it schedules a reload of messages newer
 * than the stored last coaching date. Every successful send schedules the same delayed reload, so
 * new items reach the list through the view model rather than being appended locally. The view
 * model must exist before initView runs, because initView writes the reverse-layout flag into it.
 */
package care.shp.services.coaching.list

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.common.base.activity.BaseImageActivity
import care.shp.common.ui.picker.MediaPickerItemModel
import care.shp.common.ui.picker.MediaTakeManager
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DisplayUtil
import care.shp.library.util.ImageUtil
import care.shp.services.coaching.list.adapter.CoachingAdapter
import care.shp.services.coaching.list.adapter.CoachingItemDecoration
import care.shp.services.coaching.list.adapter.CoachingViewModel
import care.shp.services.coaching.model.CoachingModel
import care.shp.services.coaching.model.CoachingSendModel
import care.shp.services.coaching.program.ProgramInfoActivity
import care.shp.services.coaching.utils.FirebaseManager
import care.shp.services.dashboard.home.activity.GroundActivity

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as its own click, scroll, focus and text listener, so each handler below works out what
 * happened from the view id or the event source.
 */
class CoachingActivity : BaseImageActivity(),
    View.OnScrollChangeListener, View.OnFocusChangeListener, TextWatcher {
    private lateinit var viewModel: CoachingViewModel

    private lateinit var input: EditText
    private lateinit var chatList: RecyclerView
    private lateinit var chatAdapter: CoachingAdapter
    private lateinit var chatInputContainer: View
    private lateinit var mediaInput: View
    private lateinit var buttonGoBottom: View
    private lateinit var imageButton: View
    private lateinit var fileButton: ImageButton
    private lateinit var sendButton: View

    /**
     * The media panel slides this many pixels, converted from 48dp, when it opens and when it
     * closes.
     */
    private var slideDistance = DisplayUtil.convertDpToPixel(48f).toFloat()

    /**
     * Stays 0 when the profile has no program sequence, and that value is still sent in every
     * request.
     */
    private var programSeq = 0
    private var nickName = ""
    private var memberNo = ""
    /**
     * Holds the camera capture so it can be deleted after a successful file send; a gallery pick
     * clears it, so picked images are never deleted.
     */
    private var pendingImageUri: Uri? = null

    private val mediaTakeManager = MediaTakeManager()

    private fun initView() {
        val profile = CommonUtil.getProfile(this)
        profile?.profile?.let {
            // The program sequence, nickname and member number are read only when the profile
            // object exists; otherwise the defaults stay.
            programSeq = it.ctmsPrgSeq?.toInt() ?: 0
            nickName = it.nickName ?: ""
            memberNo = PreferencesUtil.getMemberNo(this)
        }

        findViewById<Toolbar>(R.id.action_bar).let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            it.setNavigationOnClickListener { onBackClick(this) }
        }

        findViewById<View>(R.id.btn_program_info).setOnClickListener(this)

        input = findViewById(R.id.input)
        chatInputContainer = findViewById(R.id.chat_input_container)
        mediaInput = findViewById(R.id.media_input_container)
        // The cast assumes the layout declares a LinearLayoutManager for the list.
        chatList = findViewById<RecyclerView>(R.id.chat_list).also {
            (it.layoutManager as LinearLayoutManager).reverseLayout = IS_REVERSE_LAYOUT
        }
        // The same flag goes to the view model and to the adapter's shared flag, so item order and
        // scrollToBottom agree about where the newest message is.
        viewModel.isReverseList = IS_REVERSE_LAYOUT

        CoachingAdapter.isReverse = IS_REVERSE_LAYOUT
        chatAdapter = CoachingAdapter().apply {
            setHasStableIds(true)
        }
        chatList.apply {
            setHasFixedSize(true)
            // With no item animator, the range notifications in the observer redraw rows in place
            // without animations.
            itemAnimator = null
            setItemViewCacheSize(20)
            adapter = chatAdapter
            addItemDecoration(CoachingItemDecoration())
        }

        buttonGoBottom = findViewById(R.id.btn_go_bottom)
        imageButton = findViewById(R.id.btn_image_send)
        fileButton = findViewById(R.id.btn_file_send)
        sendButton = findViewById(R.id.btn_chat_send)

        chatList.setOnScrollChangeListener(this);
        buttonGoBottom.setOnClickListener(this)
        input.setOnClickListener(this)
        input.addTextChangedListener(this)
        input.onFocusChangeListener = this

        // The panel's selected state doubles as its open flag, so the screen starts with the panel
        // treated as open.
        mediaInput.isSelected = true

        findViewById<ImageView>(R.id.btn_program_alarm).let {
            // The alarm button shows the stored coaching-alarm preference, and onClick toggles and
            // saves it.
            it.isSelected = PreferencesUtil.getCoachingAlarm(this)
            it.setOnClickListener(this)
        }
    }

    /**
     * When the panel is open, it animates left by slideDistance for 300 ms and then hides the file
     * button; when it is already closed, it hides at once so the button state stays consistent.
     */
    private fun closeMediaInput() {
        if (mediaInput.isSelected) {
            mediaInput.isSelected = false
            mediaInput.animate().setDuration(300)
                .translationXBy(-slideDistance)
                .withEndAction { hideMediaInput(this) }.start()
        }
        else {
            hideMediaInput(this)
        }
    }

    /**
     * Both branches leave the panel open. From the closed state, the panel is placed at
     * -slideDistance and animated right, and the end action sets x to 0 so repeated animations
     * cannot drift.
     */
    private fun toggleMediaInput() {
        if (mediaInput.isSelected == false) {
            fileButton.visibility = View.VISIBLE
            mediaInput.x = -slideDistance
            mediaInput.isSelected = true
            mediaInput.animate().setDuration(300)
                .translationXBy(slideDistance)
                .withEndAction { resetMediaInputPosition(this) }.start()
        } else {
            fileButton.visibility = View.VISIBLE
            resetMediaInputPosition(this)
        }
    }

    private fun isMediaInputOpen() = mediaInput.isSelected

    private var reloadTimer: Timer? = null

    /** Firestore msgCount 관련 상태 */
    private var initialCountPending = true
    private var hasNewMessage = false

    /** 채팅 목록 로딩 */
    private fun loadCoachingData() {
        // Requests the whole list for the program; requestCoachingDataListener handles the
        // response.
        getRequestManager().sendRequest(this, CoachingModel(programSeq), requestCoachingDataListener)
    }

    /** 일반 메시지 전송 */
    private fun sendChatMessage(brdBody: String) {
        // Sends with no file. The mission header is added only when checkMission passes and the
        // mapping sequence is non-zero.
        CoachingSendModel(this, programSeq, brdBody, nickName, null as String?).also { reqModel ->
            if (checkMission(activity = this)) {
                val prgMssnMppnSeq = mMissionDetailInfo?.prgMssnMppnSeq ?: 0
                if (prgMssnMppnSeq != 0) {
                    reqModel.addHeader("prgMssnMppnSeq", prgMssnMppnSeq)
                }
            }
            getRequestManager().sendRequest(this, reqModel, requestSendCoachingListener)
        }
    }

    /** 이미지 메시지 전송 */
    private fun sendImageMessage(brdBody: String, fileData: Uri) {
        // The upload preview is shown and the list scrolled before the request, so the user sees
        // the pending image while it uploads.
        viewModel.showImageUploadPreview(this, fileData)
        scrollToBottom()
        CoachingSendModel(this, programSeq, brdBody, nickName, fileData).also { reqModel ->
            if (checkMission(activity = this)) {
                val prgMssnMppnSeq = mMissionDetailInfo?.prgMssnMppnSeq ?: 0
                if (prgMssnMppnSeq != 0) {
                    reqModel.addHeader("prgMssnMppnSeq", prgMssnMppnSeq)
                }
            }
            getRequestManager().sendRequest(this, reqModel, requestSendFileCoachingListener)
        }
    }

    /** 채팅 목록 최하단 이동 */
    private fun scrollToBottom() {
        // A reversed list keeps the newest item at 0; otherwise the last index is used, for
        // example 4 for five items, and an empty list falls back to 0.
        chatList.scrollToPosition(
            if (viewModel.isReverseList) 0
            else if (chatAdapter.itemCount >= 1) chatAdapter.itemCount - 1 else 0
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_chat_send -> {
                val text = input.text.toString()
                // The field is cleared before the check, so an empty send still scrolls to the
                // bottom. The text is sent untrimmed even though enabling the button uses the
                // trimmed length.
                input.text.clear()
                if (text.isNotEmpty()) sendChatMessage(text)
                scrollToBottom()
            }
            R.id.btn_image_send -> {
                // The first tap opens the panel and a tap while it is open launches the camera.
                if (isMediaInputOpen()) getImageFromCamera()
                else toggleMediaInput()
            }
            R.id.btn_file_send -> getImageFromGallery()
            R.id.btn_go_bottom -> {
                // The go-bottom button hides itself only when the list has items to scroll to.
                if (chatList.adapter != null && chatList.adapter!!.itemCount > 0) {
                    scrollToBottom()
                    v.visibility = View.GONE
                }
            }

            R.id.input -> closeMediaInput()
            R.id.btn_program_alarm -> {
                v.isSelected = !v.isSelected
                PreferencesUtil.setCoachingAlarm(this, v.isSelected)
            }
            R.id.btn_program_info -> startActivity(Intent(this, ProgramInfoActivity::class.java))
        }
    }

    override fun onScrollChange(v: View?, x: Int, y: Int, oX: Int, oY: Int) {
        with(chatList) {
            // The button is visible while the list can still scroll down (direction 1) and hidden
            // once the bottom is reached.
            if (canScrollVertically(1) && (canScrollVertically(1) || canScrollVertically(-1))) buttonGoBottom.visibility = View.VISIBLE
            else buttonGoBottom.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // FLAG_SECURE is set before the content view, which keeps the chat out of screenshots and
        // non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coaching)
        viewModel = CoachingViewModel.create(this)
        initView()
        loadCoachingData()
    }

    /**
     * A re-delivered intent reloads the full list for the same program.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        loadCoachingData()
    }

    override fun onResume() {
        super.onResume()
        // The Firebase listener and the observer are registered on every resume and removed in
        // onPause; without that pairing, observers would pile up across resumes.
        initFirebaseChat()
        viewModel.data.observe(this) { data ->
            val prevSize = chatAdapter.itemCount

            // initial
            if (prevSize < 1) {
                // The first delivery replaces everything and jumps to the view model's bookmark
                // index when it is above 0, or else to the bottom.
                chatAdapter.data = data
                chatAdapter.notifyDataSetChanged()
                if (viewModel.bookmarkIndex > 0) {
                    (chatList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(viewModel.bookmarkIndex, 0)
                } else {
                    scrollToBottom()
                }
            }

            // update
            else {
                // Equal sizes mean no rows were added, and then the list is not auto-scrolled. For
                // example, 10 rendered and 12 delivered inserts rows 10 and 11 and scrolls, while
                // 10 and 10 only refreshes.
                var isReceivedMessage = false
                data.size.let {
                    if (chatAdapter.itemCount == it) isReceivedMessage = true
                }

                val prevRendered = chatAdapter.itemCount

                chatAdapter.data = data

                // Sets how many trailing already-rendered rows to refresh. With no uploads and 10
                // items the value is 2. With 3 uploads and 10 items, 10 > 4 gives 4. With one item
                // and no uploads, 1 > 1 fails and gives 0.
                var removeSectionSize =
                    if (viewModel.getUploadingDataCount() >= 2 || data.size <= 1) {
                        (if (data.size > viewModel.getUploadingDataCount() + 1) (viewModel.getUploadingDataCount() + 1) else viewModel.getUploadingDataCount())
                    } else 2

                if (chatAdapter.itemCount > prevRendered) {
                    chatAdapter.notifyItemRangeInserted(prevRendered, chatAdapter.itemCount - prevRendered)
                }

                // For example, 10 rendered, 12 now and a value of 2 refreshes rows 8 to 11; the
                // start is clamped at 0 for short lists.
                val changeStart = maxOf(0, prevRendered - removeSectionSize)
                chatAdapter.notifyItemRangeChanged(changeStart, chatAdapter.itemCount - changeStart)

                if (!isReceivedMessage) {
                    scrollToBottom()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.data.removeObservers(this)
        // Passing null detaches this screen from count updates while it is in the background.
        FirebaseManager.coachingFirebase.setOnMessageCountListener(null)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
    override fun afterTextChanged(s: Editable?) {
        // A null or whitespace-only text counts as length 0 and keeps the send button disabled.
        sendButton.isEnabled = (s?.trim()?.length ?: 0) > 0
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Focusing the input closes the media panel, as tapping it does.
        if(hasFocus) closeMediaInput()
    }

    override fun onHandleBackPressed() {
        // When this screen is the task root, back opens GroundActivity and finishes, instead of
        // leaving the app from here.
        if (isTaskRoot) {
            startActivity(Intent(this, GroundActivity::class.java))
            finish()
        } else super.onHandleBackPressed()
    }

    companion object {
        /**
         * These helpers take the activity explicitly, so the animation end actions reach its views
         * through that reference.
         */
        private fun onBackClick(activity: CoachingActivity) {
            activity.onHandleBackPressed()
        }

        private fun resetMediaInputPosition(activity: CoachingActivity) {
            activity.mediaInput.x = 0f
            // The image button's selected state marks the panel as open, and hideMediaInput clears
            // it and hides the file button again.
            activity.imageButton.isSelected = true
        }

        private fun hideMediaInput(activity: CoachingActivity) {
            activity.fileButton.visibility = View.GONE
            activity.mediaInput.x = 0f
            activity.imageButton.isSelected = false
        }

        /**
         * With false, the oldest message is at the top and the newest at the bottom.
         */
        const val IS_REVERSE_LAYOUT = false
    }

    /** http request */
    private val requestCoachingDataListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            super.onFail(request, code, msg, result)
            // A failure only shows the dialog with the server code, and the current list stays as
            // it is.
            DialogUtil.showFailDialog(this@CoachingActivity, code, null)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            super.onSuccess(request, result, refreshToken)
            (result as CoachingModel.RS).let { rs ->
                //isActive가 false인 경우 채팅창 비활성화
                setChatEnable(rs.prgInfo?.isActive ?: false)
                // Chat is also disabled when prgInfo is missing, because a null isActive falls
                // back to false.
                viewModel.addData(this@CoachingActivity, rs.list, nickName)
            }
        }
    }

    /**
     * Handles the delayed reload; an empty or null list skips addData, and the upload preview is
     * dismissed whether the request succeeds or fails.
     */
    private val requestMoreCoachingDataListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            super.onFail(request, code, msg, result)
            DialogUtil.showFailDialog(this@CoachingActivity, code, null)
            viewModel.dismissImageUploadPreview(this@CoachingActivity, request?.map?.get("file") as String?)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            (result as CoachingModel.RS).let { rs ->
                if (!rs.list.isNullOrEmpty()) viewModel.addData(this@CoachingActivity, rs.list, nickName)
                viewModel.dismissImageUploadPreview(this@CoachingActivity, request?.map?.get("file") as String?)
            }
        }
    }

    /**
     * A successful send adds nothing locally; the message appears only through the reload
     * scheduled one second later.
     */
    private val requestSendCoachingListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            super.onFail(request, code, msg, result)
            DialogUtil.showFailDialog(this@CoachingActivity, code, null)
            viewModel.dismissImageUploadPreview(this@CoachingActivity, request?.map?.get("file") as String?)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            super.onSuccess(request, result, refreshToken)

            scheduleReload()
        }
    }

    private val requestSendFileCoachingListener = object : IHTTPListener() {
        // Acts only on the camera path, where pendingImageUri is set: it removes the captured file
        // through ImageUtil and clears the field so it is not deleted twice.
        private fun deletePendingImage(activity: CoachingActivity) {
            activity.pendingImageUri?.let {
                ImageUtil.deleteMedia(activity, it)
                activity.pendingImageUri = null
            }
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            super.onFail(request, code, msg, result)
            // The failure is handed to the text-send listener, which shows the dialog and
            // dismisses the preview using the request's file entry.
            requestSendCoachingListener.onFail(request, code, msg, result)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            super.onSuccess(request, result, refreshToken)

            // Posting to the main looper runs the deletion and the field write on the main thread,
            // whatever thread the callback arrives on.
            Handler(Looper.getMainLooper()).post {
                deletePendingImage(this@CoachingActivity)
            }

            requestSendCoachingListener.onSuccess(request, result, refreshToken)
        }
    }

    /** 메시지 입력 가능 여부 업데이트 */
    fun setChatEnable(isEnable: Boolean) {
        if (isEnable) {
            imageButton.isEnabled = true
            fileButton.isEnabled = true
            imageButton.setOnClickListener(this)
            fileButton.setOnClickListener(this)
            sendButton.setOnClickListener(this)
            input.setHint(R.string.coaching_enable_message)
            input.isEnabled = true
        } else {
            imageButton.isEnabled = false
            fileButton.isEnabled = false
            imageButton.setOnClickListener(null)
            fileButton.setOnClickListener(null)
            sendButton.setOnClickListener(null)
            input.setHint(R.string.coaching_disable_message)
            input.isEnabled = false
            closeMediaInput()
        }
    }

    /** Firestore 메시지 수 리스너 등록 */
    private fun initFirebaseChat() {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager?)
            ?.cancel(473)

        // A posted notification is cancelled by its id first. The flag is reset so the first count
        // delivered by the new listener is treated as the initial value.
        initialCountPending = true
        // 포그라운드 진입 시 updateRead와 함께 새 리스너 등록
        FirebaseManager.coachingFirebase.initFireStore(programSeq, memberNo)
        FirebaseManager.coachingFirebase.updateRead()

        FirebaseManager.coachingFirebase.setOnMessageCountListener(object : FirebaseManager.FirebaseChatCallback {
            override fun onMessageCount(count: Int) {
                // Trace: a first count of 0 is ignored, then 2 sets hasNewMessage and calls
                // updateRead, and a later 0 clears the flag and schedules a reload. An empty list
                // skips the reload.
                if (count < 1) {
                    if (!hasNewMessage || initialCountPending) { // Initial Value
                        initialCountPending = false
                        return
                    }

                    hasNewMessage = false
                    val list = viewModel.data.value ?: emptyList()

                    if (list.isNotEmpty()) {
                        scheduleReload()
                    }
                } else {
                    hasNewMessage = true
                    FirebaseManager.coachingFirebase.updateRead()
                }
                initialCountPending = false
            }
        })
    }

    /** 1초 후 마지막 코칭 일시 이후의 목록 재요청 */
    private fun scheduleReload() {
        // Cancelling the previous timer collapses rapid sends and counts into one request sent one
        // second after the last trigger.
        reloadTimer?.cancel()
        reloadTimer = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    // The field is cleared on the UI thread only if it still holds this timer, so
                    // a newer timer is kept; the request itself is sent from the timer thread.
                    runOnUiThread { if (reloadTimer === it) reloadTimer = null }
                    val rawLast = PreferencesUtil.getLastCoachingDate(this@CoachingActivity)
                    // Whitespace, dashes and colons are removed from the stored last date, so
                    // "ab-cd ef:gh" becomes "abcdefgh" before it is sent as the lower bound.
                    val safeLast = rawLast.trim()
                        .replace("\\s".toRegex(), "")
                        .replace("-".toRegex(), "")
                        .replace(":".toRegex(), "")
                    val req = CoachingModel(programSeq, safeLast)
                    getRequestManager().sendRequest(this@CoachingActivity, req, requestMoreCoachingDataListener)
                }
            }, 1000)
        }
    }

    /** 갤러리 이미지 업로드 */
    override fun onPickedGalleryImage(mediaList: kotlin.collections.ArrayList<MediaPickerItemModel>?) {
        pendingImageUri = null
        val uriString = mediaList?.firstOrNull()?.uri
        // When no item or a blank uri comes back, the full list is reloaded instead of sending.
        if (uriString.isNullOrBlank()) {
            loadCoachingData()
            return
        }

        Uri.parse(uriString).let { uri ->
            sendImageMessage("(사진)", uri)
        }
    }

    /** 사진 촬영 이미지 업로드 */
    override fun onTakePictureImage(model: MediaPickerItemModel) {
        super.onTakePictureImage(model)
        // The original capture uri is kept for deletion after a successful upload, while the
        // resized copy is what gets sent.
        pendingImageUri = Uri.parse(model.uri)
        val progressDialog = ProgressDialog(this).also {
            it.show()
        }
        CoroutineScope(Dispatchers.IO).launch {
            // 최대 5MB로 리사이즈
            val newMedia = ImageUtil.resizeImageFile(this@CoachingActivity, model.uri, 5242880f)
            // The dialog closes whether or not the resize produced a file, and a null result sends
            // nothing.
            progressDialog.dismiss()
            newMedia?.uri?.let { uri ->
                runOnUiThread {
                    sendImageMessage("(사진)", uri)
                }
            }
        }
    }
}
