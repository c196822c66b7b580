/*
 * Shows a given bitmap in a full-screen-styled dialog whose only content is an ImageView built in
 * onCreate; CropView.save opens it with the crop.
 */
package care.shp.proto.crop

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import care.shp.R

class ImageDialog(context: Context, private val bitmap: Bitmap)
    : Dialog(context, R.style.DialogFullScreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ImageView(context).apply {
            setImageBitmap(bitmap)
        })
    }
}
