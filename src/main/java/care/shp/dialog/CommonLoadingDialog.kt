/*
 * A full-screen dialog in the DialogFullScreen style whose content is the caller's layout
 * resource, set on creation without any other behaviour.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes

import care.shp.R

class CommonLoadingDialog(
    context: Context,
    @LayoutRes
    val layoutRes: Int
) : Dialog(context, R.style.DialogFullScreen){


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutRes)
    }
}
