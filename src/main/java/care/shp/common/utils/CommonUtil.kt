/*
 * Provides shared helpers for user data, profile and screen tasks. Logging out runs through
 * clearAppData, which cancels alarms, stops services, wipes the stored table, preferences, workers
 * and step rows, and can then open the login screen. The profile is stored as JSON in
 * PreferencesUtil; getProfile parses it, and createDbInApp and isAvailableProfileUpdate build on
 * that result. Service handles and databases are shared through SHPApplication.instance, and
 * closeAllRunningService clears those handles. The rest build relative web URLs, cache downloaded
 * images, format stored intervals as display text, and size a ListView to fit its items.
 */
package care.shp.common.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ListView
import androidx.core.content.FileProvider
import androidx.work.WorkManager
import care.shp.R
import care.shp.SHPApplication
import care.shp.background.receiver.SHPNotificationListener
import care.shp.background.service.RealtimeExerciseService
import care.shp.background.service.StepCounterService
import care.shp.common.constants.SHPConstant.DATABASE
import care.shp.common.task.UrlDownloadManager
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IUrlDownloadCallback
import care.shp.library.network.BaseModel
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.FileUtil
import care.shp.library.util.ImageUtil
import care.shp.library.util.MathUtil
import care.shp.model.data.CommonProfileModel
import care.shp.model.server.ProfileModel
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CommonUtil {
    /**
     * Runs the steps in a set order: alarms and services stop before their data is deleted. The
     * login screen opens unless isGoToLoginActivity is false, and it defaults to true.
     */
    fun clearAppData(context: Context, isGoToLoginActivity: Boolean = true) {
        val shpApplication = SHPApplication.instance

        // 각종 알람 취소
        AlarmUtil.cancelAllAlarm(context)

        // 각종 실행중인 서비스 종료
        closeAllRunningService(context)

        // 로그인, 프로필, 기기 데이터 등 모든 어플리케이션 정보 삭제
        shpApplication.db.deleteTable(DATABASE.DB_TABLE_NAME)
        PreferencesUtil.clear(context)

        // 동작중인 워커들 전부 종료
        WorkManager.getInstance(context).cancelAllWork()

        // 로컬 DB에 저장된 걸음 수 전부 삭제
        shpApplication.roomManager?.db?.let { db ->
            CoroutineScope(Dispatchers.IO).launch {
                db.stepItemDao().deleteAll()
            }
        }
        if (isGoToLoginActivity) {
            IntentUtil.startLoginActivity(context)
        }
    }

    /**
     * The cache directory is cleared first, then the root of the external files directory, which
     * Android returns as null when external storage is unavailable.
     */
    fun clearCacheMemory(context: Context) {
        val cacheDir = context.cacheDir

        context.getExternalFilesDir(null).apply {
            FileUtil.clearDirMemory(cacheDir)
            FileUtil.clearDirMemory(this)
        }
    }

    fun closeAllRunningService(context: Context) {
        // Any exception ends the remaining steps without notice, so a failure while stopping the
        // exercise service also leaves the other two services running.
        try {
            val shpApplication = SHPApplication.instance

            // 1. 운동 프로그램 서비스 종료
            if (AppUtil.isServiceRunning(context, RealtimeExerciseService::class.java)) {
                shpApplication.mRealtimeExerciseService?.stopService(
                    Intent(context,
                        RealtimeExerciseService::class.java)
                )
                // The handle is cleared so that later calls through SHPApplication do not reach a
                // service that has been stopped.
                shpApplication.mRealtimeExerciseService = null
            }

            // 2. 실시간 걸음수 서비스 종료
            if (AppUtil.isServiceRunning(context, StepCounterService::class.java)) {
                // Removing the foreground state and its notification comes before the stop
                // request.
                shpApplication.stepCounterService?.stopForeground(true)
                shpApplication.stepCounterService?.stopService(
                    Intent(context,
                        StepCounterService::class.java))
                shpApplication.stepCounterService = null
            }

            // 3. 노티피케이션 리스너 서비스 종료
            if (AppUtil.isServiceRunning(context, SHPNotificationListener::class.java)) {
                // The application holds no handle to this listener, so it is stopped through the
                // context.
                context.stopService(
                    Intent(context,
                        SHPNotificationListener::class.java)
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Copies the app database file shp.db into the internal files directory under a name built
     * from the stored user id. An IOException stops the copy without a message and skips the
     * toast.
     */
    fun createDbInApp(context: Context) {
        try {
            val databaseName = context.applicationContext.getDatabasePath("shp.db").path
            val file = File(databaseName)
            val dir = context.filesDir.absoluteFile

            if (!dir.exists()) dir.mkdirs()

            val profile = getProfile(context)

            // With usrId "abc" the file is "abc_shp.db". A missing profile or id is written as
            // "null", giving "null_shp.db".
            val newFile = File(dir, "${profile?.profile?.usrId}_shp.db")

            if (!newFile.exists()) newFile.delete()

            newFile.createNewFile()

            // Copies one byte per read until read returns -1. Both streams are closed by use, even
            // when an exception occurs.
            FileInputStream(file).use { inputStream ->
            FileOutputStream(newFile).use { outputStream ->

            while (true) {
                val read = inputStream.read()
                if (read == -1) break
                outputStream.write(read)
            }

            }
            }

            // Shown only after both streams are closed and the copy has finished.
            ToastUtil.toast(context, "DB 파일 전송 완료")

        } catch (e: IOException) {
        }
    }

    fun downloadImage(context: Context, url: String, position: Int, callback: (Bitmap) -> Unit) {
        // The cache name is the url's hash code, then the url from "fileExtNm=" onward, plus
        // ".jpg", so "...&fileExtNm=png" ends in "fileExtNm=png.jpg". The url must contain that
        // marker, because otherwise substring(-1) throws.
        val fileName =
            "${url.hashCode()}${url.substring(url.lastIndexOf("fileExtNm="))}.jpg"
        // A cached bitmap skips the network request completely.
        val image = ImageUtil.getCacheImage(context, fileName)

        if (image == null) {
            UrlDownloadManager(context,
                false,
                url,
                true,
                position,
                object : IUrlDownloadCallback {
                    // The bitmap is saved under the same derived name before the callback runs, so
                    // the next call with this url finds it in the cache.
                    override fun onSuccess(result: Any, position: Int) {
                        val bitmap = result as Bitmap
                        ImageUtil.saveCacheImage(context, bitmap, fileName)
                        callback(bitmap)
                    }
                }).executeOnExecutor()
        } else {
            // On a cache hit the callback runs at once on the calling thread.
            callback(image)
        }
    }

    /**
     * Splits the stored minutes with integer division. For example, 120 gives "2" plus the hour
     * unit, and 90 gives hour 1 and minute 30, shown as the hour text, a space, then "30" plus the
     * minute unit.
     */
    fun getBandLockerString(context: Context): String {
        return PreferencesUtil.getBandLockerTime(context).let {
            val minute = it % 60
            val hour = it / 60

            if (minute == 0) "$hour${context.resources.getString(R.string.common_unit_hour)}"
            else "${MathUtil.toMathFloor(hour.toDouble(), "#", "0")}${
                context.resources.getString(R.string.common_unit_hour)
            } $minute${
                context.resources.getString(R.string.common_unit_minute)
            }"
        }
    }

    /**
     * Maps the network operator name by prefix. "olleh" maps to the same code as "KT", and any
     * other name, including an empty one, maps to the last code. An empty string is returned only
     * when the service or the operator name is null.
     */
    fun getCarrier(context: Context): String {
        val mgr = context
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

        return mgr?.networkOperatorName?.let {
            when {
                it.startsWith("SK") -> {
                    "C03301"
                }

                it.startsWith("KT") || it.startsWith("olleh") -> {
                    "C03302"
                }

                it.startsWith("LG") -> {
                    "C03303"
                }

                else -> {
                    "C03304"
                }
            }
        }.orEmpty()
    }

    /**
     * Returns a relative path. intakeDate is inserted without URL encoding, and dateTime is the
     * current local time to the second.
     */
    fun getDrinkInputUrl(intakeDate: String): String {
        return "/web/meal/drinkInfo.view?intakeDate=${intakeDate}" +
                "&dateTime=${DateUtil.format(Date(), "yyyyMMddHHmmss")}"
    }

    /**
     * Builds a content Uri for a fixed file name. The file does not have to exist. FileProvider
     * throws when the authority or directory is not set up in the app's provider configuration.
     */
    fun getFilePath(context: Context): Uri {
        val directory =
            "${context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}${File.separator}shpcash"
        val name = "sharescreenshot.png"
        return FileProvider.getUriForFile(context,
            "care.shp.fileprovider",
            File(directory, name))
    }

    /**
     * Puts the stored interval before the minute unit and a Korean suffix.
     */
    fun getGeneralModeTime(context: Context): String =
        "${
            PreferencesUtil.getUrbanPPGInterval(context)
        }${context.resources.getString(R.string.common_unit_minute)}마다"

    fun getMealInputUrl(mealType: String, intakeDate: String): String {
        return "/web/meal/searchFood.view?mealType=${mealType}" +
                "&intakeDate=${intakeDate}" +
                "&dateTime=${DateUtil.format(Date(), "yyyyMMddHHmmss")}"
    }

    /**
     * Parses the profile JSON from preferences into the model's responseType. When context is
     * null, nothing is parsed, and the model's initial response is cast and returned.
     */
    fun getProfile(context: Context?): ProfileModel.RS? =
        ProfileModel().apply {
            if (context != null) {
                response = Gson().fromJson(
                    PreferencesUtil.getProfile(context),
                    responseType
                )
            }
        }.response as ProfileModel.RS?

    fun isAvailableProfileUpdate(context: Context?, model: CommonProfileModel?): Boolean {
        val serverProfileModel = getProfile(context)

        // Returns false when either profile is missing. A field is compared only when both sides
        // have it, so a null field never blocks an update. For example, stored gender "M" against
        // a null model gender passes, but nickName "a" against "b" returns false.
        return if (serverProfileModel != null && model != null) {
            // A blank model id counts as missing, so it is not compared.
            if (serverProfileModel.profile?.usrId != null && model.usrId.isNotBlank()
                && serverProfileModel.profile?.usrId != model.usrId
            ) false
            else if (serverProfileModel.profile?.gender != null && model.gender != null
                && serverProfileModel.profile?.gender != model.gender
            ) false
            else if (serverProfileModel.profile?.nickName != null
                && model.nickName != null && serverProfileModel.profile?.nickName != model.nickName
            ) false
            else if (serverProfileModel.profile?.userName != null
                && model.userName != null && serverProfileModel.profile?.userName != model.userName
            ) false
            else serverProfileModel.profile?.birthDate == null || model.birthDate == null || serverProfileModel.profile?.birthDate == model.birthDate
        } else false
    }

    /**
     * Measures every adapter item and sets the list's height to the total so that it shows all
     * rows without scrolling. A null adapter returns 0 and leaves the layout unchanged.
     */
    fun setListViewHeightBasedOnChildren(listView: ListView): Int {
        val listAdapter = listView.adapter ?: return 0

        // Uses the current width, so the list should already be laid out. Before layout the width
        // is 0, and items are measured at a width of at most 0.
        val desiredWidth =
            View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.AT_MOST)
        var totalHeight = 0

        for (i in 0 until listAdapter.count) {
            // Passing a null convertView creates a new view for each item instead of reusing one.
            val view = listAdapter.getView(i, null, listView)

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
            totalHeight += view.measuredHeight
        }

        val params = listView.layoutParams
        // Dividers are added only between items. For example, three rows of 100px with a 2px
        // divider give a height of 304, while the method returns 300.
        params.height = totalHeight + (listView.dividerHeight * (listAdapter.count - 1))
        listView.layoutParams = params
        listView.requestLayout()

        return totalHeight
    }
}
