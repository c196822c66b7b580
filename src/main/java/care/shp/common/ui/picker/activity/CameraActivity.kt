/*
 * Shows a back-camera preview with CameraX, saves one JPEG per shutter press into the app cache,
 * and opens CameraResultActivity so the user can confirm the shot. When the user confirms, the
 * image URI is added to this activity's own intent and returned with RESULT_OK. The camera is
 * bound on every onResume once permissions are granted and unbound on onPause. toggleFlash uses
 * the same stop and start pair to rebind. A gallery pick or a meal-search result also finishes
 * this screen with RESULT_OK and passes its data through to the caller.
 */
package care.shp.common.ui.picker.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.widget.Toast

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseImageActivity
import care.shp.common.base.activity.StartActivityRegister
import care.shp.common.ui.picker.MediaPickerItemModel
import care.shp.common.utils.DeLog
import care.shp.library.util.ImageUtil
import care.shp.services.dashboard.meal.activity.MealSearchMultipleActivity

import com.google.common.util.concurrent.ListenableFuture

import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService

import kotlinx.coroutines.launch

class CameraActivity : BaseImageActivity() {
    companion object {
        /**
         * Only an extra that is present and true shows the meal search button; otherwise the
         * button keeps its visibility from the layout.
         */
        const val ARGUMENT_IS_MEAL_CAMERA = "PARAM_IS_MEAL_CAMERA"

        /**
         * CAMERA is always requested; WRITE_EXTERNAL_STORAGE is added only on API 28 and below.
         */
        private val REQUIRED_PERMISSIONS =
                mutableListOf(Manifest.permission.CAMERA).apply {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }.toTypedArray()
    }

    private lateinit var viewFinder: PreviewView
    /**
     * Built once on the first startCamera and reused on every rebind, so the flash mode set in
     * toggleFlash carries over to the next binding.
     */
    private lateinit var imageCapture: ImageCapture
    /**
     * Stays null until the first bindCameraUseCases; stopCamera uses it to unbind.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Recreated in each startCamera and shut down in stopCamera; the luminosity analyzer and the
     * capture callbacks both run on it.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Non-null only after a successful bind; takePhoto ignores the shutter while it is null.
     */
    private var camera: Camera? = null
    private var flashOn = false
    private lateinit var buttonFlash: View
    /**
     * Set on a shutter press and cleared when capture fails, when the result screen returns, or in
     * stopCamera; while true, further shutter presses are ignored.
     */
    private var capturing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        initSubPageActionBar()

        viewFinder = findViewById(R.id.previewView)
        findViewById<View>(R.id.imageButtonShutter).setOnClickListener(this)
        buttonFlash = findViewById<View>(R.id.imageButtonFlash)
        buttonFlash.setOnClickListener(this)
        findViewById<View>(R.id.imageButtonGallery).setOnClickListener(this)

        if (intent.hasExtra(ARGUMENT_IS_MEAL_CAMERA) && intent.getBooleanExtra(ARGUMENT_IS_MEAL_CAMERA, false)) {
            findViewById<View>(R.id.imageButtonMealSearch).apply {
                visibility = View.VISIBLE
                setOnClickListener(this@CameraActivity)
            }
        }
    }

    override fun onHandleBackPressed() {
        // Hands the unchanged incoming intent back with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (allPermissionsGranted()) {
            startCamera()
        } else {
            // Request code 10 links this request to the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                    this, REQUIRED_PERMISSIONS, 10)
        }
    }

    override fun onPause() {
        super.onPause()
        // Unbinding here releases the camera while the screen is hidden; onResume binds it again.
        stopCamera()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If any permission is denied, the activity finishes without calling setResult, so the
        // caller receives RESULT_CANCELED.
        if (requestCode == 10) {
            if (allPermissionsGranted()) {
                startCamera()
            } else {
                Toast.makeText(this, R.string.common_dialog_permission_msg09, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageButtonShutter -> {
                takePhoto()
            }

            R.id.imageButtonGallery -> {
                getImageFromGallery(false)
            }

            R.id.imageButtonFlash -> {
                toggleFlash()
            }

            R.id.imageButtonMealSearch -> {
                openMealSearch()
            }
        }
    }

    override fun onPickedGalleryImage(mediaList: ArrayList<MediaPickerItemModel>?) {
        SHPApplication.getInstance().showLoadingProgress()
        // The list is stored as given, including null, under the key the caller reads.
        intent.putExtra("MediaPickerActivity.result_model", mediaList)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun openMealSearch() {
        // All extras of the incoming intent are copied so the meal search screen gets the same
        // arguments this screen received.
        val intent = Intent()
        intent.setClass(this, MealSearchMultipleActivity::class.java)
        this.intent?.extras?.let {
            intent.putExtras(it)
        }
        launchActivityForResult(intent, 231436,
                                object : StartActivityRegister.OnActivityResultListener {
                                    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
                                        if (requestCode == 231436) {
                                            // Only RESULT_OK is forwarded to the caller; any other
                                            // result leaves the camera screen open.
                                            when (resultCode) {
                                                RESULT_OK -> {
                                                    this@CameraActivity.setResult(RESULT_OK, data)
                                                    this@CameraActivity.finish()
                                                    return
                                                }
                                            }
                                        }
                                    }
                                })
    }

    private fun startCamera() {
        // A new executor is needed each time because stopCamera shuts down the previous one.
        cameraExecutor = Executors.newSingleThreadExecutor()
        if (!::imageCapture.isInitialized) {
            imageCapture = ImageCapture.Builder().build()
        }
        // The listener runs on the main thread once the provider is ready, which can be after the
        // activity has started finishing.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({ bindCameraUseCases(cameraProviderFuture) },
                                         ContextCompat.getMainExecutor(this))
    }

    private fun stopCamera() {
        capturing = false
        cameraProvider?.unbindAll()
        // onPause can run before the camera was ever started, e.g. while the permission dialog is shown
        if (::cameraExecutor.isInitialized) {
            cameraExecutor.shutdown()
        }
        // Clearing this makes takePhoto do nothing until the next successful bind.
        camera = null
    }

    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // The provider future can complete after the activity is finishing or destroyed, and
        // binding is skipped in that case.
        if (isDestroyed || isFinishing) return
        // get() returns at once because the listener fires only after the future completes; the
        // field copy lets stopCamera unbind later.
        val cameraProvider = cameraProviderFuture.get().also { cameraProvider = it }
        val preview = Preview.Builder().build().apply {
            setSurfaceProvider(viewFinder.surfaceProvider)
        }
        val imageAnalysis = ImageAnalysis.Builder().apply {
            // The display is null while the view is detached, so rotation falls back to
            // ROTATION_0.
            setTargetRotation(viewFinder.display?.rotation ?: Surface.ROTATION_0)
        }.build()
                .apply {
                    setAnalyzer(cameraExecutor, LuminosityAnalyzer { luma ->
                        DeLog.d(javaClass.simpleName, "Average luminosity: $luma")
                    })
                }
        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        try {
            // Any previous use cases are unbound first. If binding throws, the error is only
            // logged and camera stays null, so the shutter stays inactive.
            cameraProvider.unbindAll()
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis)
        } catch (exc: Exception) {
            DeLog.e(CameraActivity::class.java.simpleName, "Use case binding failed : $exc")
        }
    }

    /**
     * Computes the mean byte value of the first image plane and passes it to the listener; here
     * the listener only logs it.
     */
    private class LuminosityAnalyzer(private val listener: (luma: Double) -> Unit) : ImageAnalysis.Analyzer {
        private fun ByteBuffer.toByteArray(): ByteArray {
            rewind()    // Rewind the buffer to zero
            val data = ByteArray(remaining())
            get(data)   // Copy the buffer into a byte array
            return data // Return the byte array
        }

        override fun analyze(image: ImageProxy) {
            val buffer = image.planes[0].buffer
            val data = buffer.toByteArray()
            // Masking with 0xFF reads each signed byte as 0 to 255; for example, bytes 0, -128 and
            // -1 become 0, 128 and 255, with an average of about 127.67.
            val pixels = data.map { it.toInt() and 0xFF }
            val luma = pixels.average()

            listener(luma)

            // Each frame must be closed before ImageAnalysis delivers the next one.
            image.close()
        }
    }

    private fun takePhoto() {
        // The check for a null camera blocks shots before binding, and the capturing flag blocks a
        // second shot while one is still running.
        if (camera == null || capturing) return
        capturing = true
        SHPApplication.getInstance().showLoadingProgress()
        // STEP 1：创建文件，原图路径
        val imageCacheDir = File("${cacheDir.path}/image")
        // mkdir creates only this single folder inside cacheDir.
        if (!imageCacheDir.exists()) imageCacheDir.mkdir()
        // Every capture uses the same file name, and deleting the old file first means each shot
        // replaces the previous one.
        val photoFile = File(imageCacheDir, "capture.jpg").apply { delete() }
        // STEP 2：限制输出的类型/选项
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        // STEP 3：拍摄照片
        imageCapture.takePicture(outputOptions,
                                 cameraExecutor,
                                 object : ImageCapture.OnImageSavedCallback {
                                     // Capture callbacks run on cameraExecutor, so state and UI
                                     // changes are moved to the main thread through
                                     // lifecycleScope.
                                     override fun onError(exc: ImageCaptureException) {
                                         exc.printStackTrace()
                                         DeLog.e(javaClass.simpleName, "Photo capture failed: ${exc.message}")
                                         lifecycleScope.launch {
                                             capturing = false
                                             SHPApplication.getInstance().dismissLoadingProgress()
                                         }
                                     }

                                     override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                                         val imageUri = output.savedUri
                                         lifecycleScope.launch {
                                             val intent = Intent().apply {
                                                 setClass(this@CameraActivity, CameraResultActivity::class.java)
                                                 putExtra(CameraResultActivity.ARGUMENT_IMAGE_URI, imageUri.toString())
                                             }
                                             launchActivityForResult(intent,
                                                                     317341,
                                                                     null,
                                                                     object : StartActivityRegister.OnActivityResultListener {
                                                                         override fun onActivityResultCallback(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
                                                                             // Cleared whatever the result, so the user can shoot
                                                                             // again after Retry.
                                                                             capturing = false
                                                                             if (resultCode == RESULT_OK) {
                                                                                 // Result extras are added to this activity's own
                                                                                 // intent, which already holds the caller's extras,
                                                                                 // and that intent becomes the result.
                                                                                 this@CameraActivity.intent?.let { intent ->
                                                                                     intent.putExtras(intent.extras ?: bundleOf())
                                                                                     intent.putExtra("ARGUMENT_SEARCH_MEAL_INFO", ArrayList<Any>())
                                                                                     intent.putExtra("ARGUMENT_IMAGE_FROM", 1)
                                                                                     intent.putExtra("MediaPickerActivity.RESULT_ORIGIN", 1)
                                                                                     intent.putExtra("ARGUMENT_URI", imageUri.toString())
                                                                                     intent.putExtra("MediaPickerActivity.result_uri", imageUri.toString())
                                                                                     intent.putExtra("MEAL_RETURN_PATH", "MEAL_HOME")
                                                                                     intent.putExtra("mission_detail_info", this@CameraActivity.mMissionDetailInfo)
                                                                                 }
                                                                                 this@CameraActivity.setResult(RESULT_OK, this@CameraActivity.intent)
                                                                                 this@CameraActivity.finish()
                                                                                 SHPApplication.getInstance().dismissLoadingProgress()
                                                                             } else {
                                                                                 // Any result other than RESULT_OK, such as Retry or
                                                                                 // back, deletes the captured media and leaves the
                                                                                 // camera open for another shot.
                                                                                 imageUri?.let {
                                                                                     ImageUtil.deleteMedia(this@CameraActivity, it)
                                                                                 }
                                                                                 SHPApplication.getInstance().dismissLoadingProgress()
                                                                             }
                                                                         }
                                                                     })
                                         }
                                     }
                                 })
    }

    private fun toggleFlash() {
        // The new flash mode takes effect through a full unbind and rebind; stopCamera also clears
        // capturing.
        stopCamera()
        flashOn = !flashOn
        // The button's selected state mirrors flashOn.
        buttonFlash.isSelected = flashOn
        if (flashOn) {
            imageCapture.flashMode = ImageCapture.FLASH_MODE_ON
        } else {
            imageCapture.flashMode = ImageCapture.FLASH_MODE_OFF
        }
        startCamera()
    }
}
