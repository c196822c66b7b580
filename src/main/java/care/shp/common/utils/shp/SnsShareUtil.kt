/*
 * Captures views into a PNG and hands either that image or a text link to one chosen app through
 * an ACTION_SEND intent aimed at its package. captureBitmap draws the optional action bar, the
 * capture view and an optional overlay bitmap onto one white canvas. saveScreenshot writes that
 * bitmap to the app's external pictures directory. After a successful save, shareImageToApp sends
 * the Uri from CommonUtil.getFilePath. Both the image and the text paths end in
 * launchOrPromptInstall, which starts the share when the package is installed and otherwise offers
 * a dialog leading to the market page or to the caller's listener.
 */
package care.shp.common.utils.shp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.util.Pair
import android.view.View
import android.widget.ListView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.crash.CrashUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.AppUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SnsShareUtil {

    /**
     * Host activity, used for resources, dialogs, file directories, Uri permission grants and
     * launching the share and market intents.
     */
    private var activity: BaseActivity

    /**
     * View whose content is shared as an image. It may be null through the first constructor, in
     * which case shareImageToApp sends nothing and returns false.
     */
    private var captureView : View?

    private var actionBarView : View?

    private var translatePair : Pair<Int, Bitmap>? = null


    /**
     * SnsShareUtil 생성자
     * @param activity BaseActivity
     * @param captureView View
     */
    constructor(activity: BaseActivity, captureView : View?,
        actionBarView : View?) {
        // This constructor leaves translatePair null, so its captures draw no overlay bitmap.
        this.activity = activity
        this.captureView = captureView
        this.actionBarView = actionBarView
    }


    /**
     * SnsShareUtil 생성자
     * @param activity BaseActivity
     * @param captureView View
     */
    constructor(activity: BaseActivity, captureView : View,
                actionBarView : View?, translatePair : Pair<Int, Bitmap> ?) {
        // Here captureView is non-null by type, and translatePair supplies a vertical offset and a
        // bitmap that captureBitmap draws at that offset.
        this.activity = activity
        this.captureView = captureView
        this.actionBarView = actionBarView
        this.translatePair = translatePair
    }

    fun getActivity(): Activity {
        return activity
    }

    /**
     * 비트맵 캡쳐
     * @param captureView View
     * @param captureHeight Int
     * @return Bitmap
     */
    fun captureBitmap(captureView: View, captureHeight: Int): Bitmap {
        // Output width is always captureView.width, and the height is captureHeight plus the
        // action bar's height when one is set. Example: width 1080, captureHeight 2000 and an
        // action bar of 150 give a 1080x2150 bitmap. A zero width or height makes
        // Bitmap.createBitmap throw, which saveScreenshot turns into false.
        val bitmap: Bitmap
        val canvas: Canvas
        if (actionBarView != null) {
            val actionBar = actionBarView!!
            bitmap = Bitmap.createBitmap(captureView.width,
                captureHeight + actionBar.height,
                Bitmap.Config.ARGB_8888)
            canvas = Canvas(bitmap)
            // Filling with white first means transparent parts of the views come out white in the
            // saved PNG.
            canvas.drawColor(Color.WHITE)
            actionBar.buildDrawingCache()
            actionBar.draw(canvas)
            actionBar.destroyDrawingCache()
            // Shifts the origin below the action bar, so the capture view drawn next starts at y =
            // 150 in the example instead of overlapping the bar.
            canvas.translate(0F, actionBar.height.toFloat())
        } else {
            bitmap = Bitmap.createBitmap(
                captureView.width,
                captureHeight,
                Bitmap.Config.ARGB_8888
            )
            canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
        }
        captureView.buildDrawingCache()
        captureView.draw(canvas)
        captureView.destroyDrawingCache()
        // Translations add up: with a 150 px action bar and translate.first = 500, the overlay's
        // top edge lands at y = 650, drawn over the capture view's pixels within the same bitmap
        // bounds.
        translatePair?.let { translate ->
            canvas.translate(0F,translate.first.toFloat())
            canvas.drawBitmap(translate.second, 0F, 0F, null)
        }
        return bitmap
    }

    /**
     * 스크린샷 저장하기
     *
     * @return 저장 성공 여부
     */
    fun saveScreenshot(captureView: View): Boolean {
        var bResult = false
        // Folder inside the app-specific external pictures directory; mkdirs creates it and any
        // missing parents on first use.
        val savePath = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shpcash")
        if (!savePath.exists()) {
            savePath.mkdirs()
        }

        var fos: FileOutputStream? = null
        try {
            // A ListView is captured at the height returned by
            // CommonUtil.setListViewHeightBasedOnChildren rather than its current height; any
            // other view uses its own height.
            val bm: Bitmap = if (captureView is ListView) {
                val height: Int = CommonUtil.setListViewHeightBasedOnChildren(captureView)
                captureBitmap(captureView, height)
            } else {
                captureBitmap(captureView, captureView.height)
            }

            // Fixed file name: each save replaces the previous screenshot, since FileOutputStream
            // truncates an existing file.
            val f = File(savePath.path, "sharescreenshot.png")
            fos = FileOutputStream(f.path)
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()

            // Set only after compress, flush and close return without throwing; any exception,
            // including one from createBitmap, leaves the result false.
            bResult = true
        } catch (e: Exception) {
            bResult = false
        } finally {
            // Closes the stream when an exception skipped the close above; an IOException here is
            // ignored, so it can't change the result.
            try {
                fos?.close()
            } catch (e: IOException) {
                // INFO close에서의 예외는 특별처리를 하지 않음.
            }
        }

        return bResult
    }

    /**
     * 마켓페이지로 이동
     * @param packageName String
     */
    fun openMarketPage(packageName: String) {
        val appMarketUri = "market://details?id=".plus(packageName)
        val uri = Uri.parse(appMarketUri)

        val marketIntent = Intent(Intent.ACTION_VIEW, uri)
        activity.startActivity(marketIntent)
    }


    /**
     * 이미지 전달
     * @param context Context
     * @param targetPackageName String
     */
    fun shareImageToApp(context: Context,
        targetPackageName: String,
        installMessage: String,
        listener: (() -> Unit)?) : Boolean {
        var isShareableApp = false

        try {
            // When the package isn't installed, or captureView is null, the method ends with false
            // and shows nothing.
            if (AppUtil.isAppsInstalled(context, targetPackageName)) {
                if (captureView != null) {
                    // The screenshot is saved before the Uri is fetched; a failed save shows the
                    // generic error dialog and the method returns false.
                    if (saveScreenshot(captureView!!)) {

                        //공유할 이미지 Uri 가져오기
                        val imageUri = CommonUtil.getFilePath(activity)
                        // Grants the target package read access to the image Uri so the receiving
                        // app can open it; the same flag is also set on the intent below.
                        activity.grantUriPermission(targetPackageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

                        val intent = Intent(Intent.ACTION_SEND)
                        //intent type 설정
                        intent.setType("image/*")
                        //한번 읽기 권한 요청 (?)
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        //전달할 자료 설정
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                        // setPackage limits the intent to the target app, so no other app is
                        // offered to handle it.
                        intent.setPackage(targetPackageName)

                        return launchOrPromptInstall(context, targetPackageName, intent, installMessage,listener)

                    } else {
                        DialogUtil.showAlertDialog(
                            activity,
                            activity.resources.getString(
                                R.string.common_dialog_error_01),
                            null)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // Any exception on the image path ends in a toast and a false result.
            ToastUtil.toast(context, "공유할 앱을 확인해주세요.")
        }

        return isShareableApp
    }

    /**
     * @param context Context
     * @param targetPackageName String
     * @param intent Intent
     * @param installMessage String
     * @param listener Function0<Unit>?
     * @return Boolean
     */
    fun launchOrPromptInstall(
        context: Context,
        targetPackageName: String,
        intent: Intent,
        installMessage: String,
        listener: (() -> Unit)?) : Boolean {
        var isShareableApp = false
        try {
            // The result is true only when the share activity was launched. The install-prompt
            // path returns false at once, before the user picks a button.
            if (AppUtil.isAppsInstalled(context, targetPackageName)) {
                //전달하기 창 열기
                activity.launchActivityForResult(intent, 17)
                isShareableApp = true
            } else {
                /**
                 * 앱이 설치되어 있지 않을 때 설치 여부를 선택하는 기능
                 */
                DialogUtil.showConfirmDialog(activity,
                    installMessage,
                    activity.resources.getString(R.string.common_dialog_btn_msg01),
                    object: IDialogButtonListener() {
                        // The right button opens the store page for the missing package.
                        override fun onRightClick() {
                            openMarketPage(targetPackageName)
                        }

                        override fun onLeftClick() {
                            // The left button runs the caller's listener, if one was given.
                            listener?.invoke()
                        }
                    })
            }

        } catch (ignore: Exception) {
            // Exceptions while checking or launching give a toast and a false result.
            ToastUtil.toast(context, "공유할 앱을 확인해주세요.")
        }
        return isShareableApp
    }

    /**
     * 앱으로 링크전달하기
     * @param context
     */
    fun shareTextToApp(context: Context,
        targetPackageName: String,
        url: String,
        installMessage: String,
        listener: (() -> Unit)?) : Boolean {

        try {
            // Sends the url as plain text to the target package; the install check and the prompt
            // are left to launchOrPromptInstall.
            val intent = Intent(Intent.ACTION_SEND)
            intent.setType("text/plain")
            intent.putExtra(Intent.EXTRA_TEXT, url)//링크 전달하기

            intent.setPackage(targetPackageName)

            return launchOrPromptInstall(context, targetPackageName, intent, installMessage, listener)

        } catch (e: Exception) {
            // Failures here are reported with their stack trace through CrashUtil and shown as the
            // generic error dialog, and then the method returns false.
            CrashUtil.sendToServer(context, e.stackTraceToString())
            DialogUtil.showAlertDialog(activity,
                activity.resources.getString(R.string.common_dialog_error_01),
                null)
        }

        return false
    }

    /**
     * Each image helper reads its install-prompt message from resources and passes it, with a
     * fixed package name, to shareImageToApp, which shares captureView.
     */
    fun shareImageToFaceBook(context: Context,
        listener: (() -> Unit)?) : Boolean {

        val message = activity.resources.getString(R.string.share_facebook_message)
        return shareImageToApp(context,"com.facebook.katana",message,listener)
    }

    fun shareImageToInstagram(context: Context,
        listener: (() -> Unit)?) : Boolean {

        val message = activity.resources.getString(R.string.share_instagram_message)
        return shareImageToApp(context,"com.instagram.android",message,listener)
    }

    fun shareImageToKakao(context: Context,
        listener: (() -> Unit)?) : Boolean {

        val message = activity.resources.getString(R.string.share_kakao_message)
        return shareImageToApp(context,"com.kakao.talk",message,listener)
    }

    /**
     * These are the link counterparts, with the same package names and messages as the image
     * helpers, routed through shareTextToApp with the given url.
     */
    fun shareUrlToFaceBook(context: Context,
        url: String,
        listener: (() -> Unit)?) : Boolean {

        val message = activity.resources.getString(R.string.share_facebook_message)
        return shareTextToApp(context,"com.facebook.katana", url,message,listener)
    }

    fun shareUrlToInstagram(context: Context,
        url: String,
        listener: (() -> Unit)?) : Boolean {

        val message = activity.resources.getString(R.string.share_instagram_message)
        return shareTextToApp(context,"com.instagram.android",url, message,listener)
    }

    fun shareUrlToKakao(context: Context,
        url: String,
        listener: (() -> Unit)?) : Boolean {

        val message = activity.resources.getString(R.string.share_kakao_message)
        return shareTextToApp(context,"com.kakao.talk",url , message,listener)
    }

    companion object
}
