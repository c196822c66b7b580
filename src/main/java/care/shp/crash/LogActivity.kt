/*
 * Screen that shows band log text files from a BAND folder under the app's external files
 * directory, and uploads the database to the server. onCreate lists that folder, keeps every file
 * name and displays the first existing file. Tapping the date row opens a list dialog to switch
 * files, and the share icon posts the database upload onto the main thread. The upload listener
 * resends the same request when a token refresh is reported, and otherwise shows a completion
 * toast.
 */
package care.shp.crash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.RequestUtil
import care.shp.dialog.CommonListDialog
import care.shp.interfaces.IListClickCallback
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.model.server.UploadDbFileModel
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

class LogActivity : BaseActivity() {
    lateinit var tvDate: TextView
    lateinit var tvLog: TextView
    /**
     * Name of the file on screen; it starts as today's date plus .txt until a real file is found.
     */
    var fileName: String? = null

    /**
     * Absolute path of the BAND log folder, set in onCreate.
     */
    var logDir: String? = null
    /**
     * Names of every entry in the log folder, in listFiles order; dialog positions index into this
     * list.
     */
    val fileNames = ArrayList<String>()
    var uploadModel: UploadDbFileModel? = null
    private fun sendDbToServer() {
        RequestUtil.sendDBToServer(applicationContext, uploadListener)
    }
    val uploadListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            DialogUtil.showFailDialog(mContext, code, null)
        }

        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            // A refreshed token means the call must be repeated, so the request is cast back to
            // UploadDbFileModel and sent again with this same listener.
            if (refreshToken) {
                uploadModel = request as? UploadDbFileModel
                requestManager.sendRequest(mContext, uploadModel, this)
            } else {
                ToastUtil.toast(this@LogActivity, "DB 파일 전송 완료")
            }
        }
    }

    /**
     * Joins all lines with their line breaks dropped, so the text view shows one run of text; any
     * read error yields an empty string.
     */
    private fun readFileText(file: File): String{
        return try {
            val buf = StringBuffer()
            val fis = FileInputStream(file)
            val reader = BufferedReader(InputStreamReader(fis))
            var str: String? = null
            while ((reader.readLine().also { str = it }) != null) {
                buf.append(str)
            }
            reader.close()
            fis.close()
            buf.toString()
        } catch (e: IOException) {
            ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log)
        initActionBar(false, "Log")
        findViewById<LinearLayout>(R.id.ll_date).setOnClickListener(this)
        tvDate = findViewById(R.id.text_date)
        tvLog = findViewById(R.id.tv_log)
        findViewById<ImageView>(R.id.image_share).setOnClickListener(this)
        val path = getExternalFilesDir(null)
        logDir = path?.absolutePath + File.separator + "BAND"
        fileName = DateUtil.getTodayDate() + ".txt"

        if (logDir != null) {
            val logFolder = File(logDir!!)
            if (logFolder.exists()) {
                val list = logFolder.listFiles()
                var logFile: File? = null
                if (list != null) {
                    for (file: File in list) {
                        fileNames.add(file.name)
                        // logFile takes the first listed entry that still exists; later entries
                        // only add their names.
                        if (logFile == null && file.exists()) {
                            logFile = file
                        }
                    }
                }

                if (!fileNames.isEmpty() && logFile != null) {
                    val fileText = readFileText(logFile)
                    fileName = logFile.name
                    tvDate.text = logFile.name
                    tvLog.text = fileText
                } else {
                    showNoData()
                }
            } else {
                showNoData()
            }
        } else {
            showNoData()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.image_share -> shareLog()
            // With no files the dialog is skipped and the placeholder is shown under the default
            // name.
            R.id.ll_date -> if (fileNames.isEmpty()) {
                tvDate.text = fileName
                tvLog.text = "데이터 없음"
            } else {
                val listener: IListClickCallback = object : IListClickCallback {
                    override fun onItemClicked(position: Int) {
                        fileName = fileNames[position]
                        // Files are looked up by name inside logDir, so a file deleted since
                        // onCreate shows the placeholder.
                        val logging = File(logDir + File.separator + fileName)
                        if (logging.exists()) {
                            val fileText = readFileText(logging)
                            tvDate.text = fileName
                            tvLog.text = fileText
                        } else {
                            tvDate.text = fileName
                            tvLog.text = "데이터 없음"
                        }
                    }
                }
                val dialog = CommonListDialog(
                    mContext, false, getString(R.string.common_dialog_btn_msg01),
                    "Band 로그파일", fileNames, listener
                )
                dialog.show()
            }
        }
    }

    /**
     * Shows fileName, which is today's default if nothing was loaded, with the no-data text.
     */
    private fun showNoData() {
        tvDate.text = fileName
        tvLog.text = "데이터 없음"
    }

    private fun shareLog() {
        // Posting to the main looper runs the upload after the current click handling finishes.
        Handler(Looper.getMainLooper()).post { sendDbToServer() }
    }

}
