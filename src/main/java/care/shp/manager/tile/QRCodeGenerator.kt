/*
 * Renders a string as a square black-on-white QR code bitmap and writes it as a PNG named
 * qrcode.png in the app's cache directory, where the tile service reads it back. generatorQRCode
 * posts a task to the main looper, and that task starts a background thread for the encoding, the
 * pixel loop and the file write. The call returns before any of this work has happened.
 */
package care.shp.manager.tile

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

import care.shp.R
import care.shp.library.util.DisplayUtil

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

import java.io.File
import java.io.FileOutputStream

object QRCodeGenerator {

    /**
     * Creates the file if it is missing and then overwrites it. The result is the flag returned by
     * compress, and use closes the stream in every case.
     */
    private fun saveBitmap(bitmap: Bitmap, filePath: String): Boolean {
        val imgFile = File(filePath)
        if (imgFile.exists().not()) imgFile.createNewFile()
        return FileOutputStream(imgFile).use { fOutput ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutput)
        }
    }

    fun generatorQRCode(
        context: Context,
        value: String,
    ) {
        Handler(Looper.getMainLooper()).post {
            Thread {
                val file = File(context.cacheDir, "qrcode.png")
                if (file.exists()) file.delete()
                file.createNewFile()
                val size = DisplayUtil.getScreenWidth()
                val margin = DisplayUtil.convertDpToPixel(10f)

                val hints = hashMapOf<EncodeHintType, Any>(
                    EncodeHintType.MARGIN to margin,
                    EncodeHintType.CHARACTER_SET to "UTF-8"
                )
                val writer = QRCodeWriter()
                val bitMatrix = writer.encode(value, BarcodeFormat.QR_CODE, size, size, hints)
                val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                // Each pixel is set one at a time from the matrix, so a 400-pixel screen width
                // means 160,000 setPixel calls.
                for (x in 0 until size) {
                    for (y in 0 until size) {
                        bmp.setPixel(
                            x,
                            y,
                            if (bitMatrix[x, y]) {
                                context.getColor(android.R.color.black)
                            } else {
                                context.getColor(R.color.color_white)
                            }
                        )
                    }
                }
                val result = saveBitmap(bmp, file.absolutePath)
                if (result) {
                    println("qrcodePath ==> " + file.path)
                }
            }.start()
        }
    }
}
