/*
 * Dialog handler whose right button runs the WebView activity's fitness search with an empty
 * string and false.
 */
package care.shp.common.base.activity

import care.shp.interfaces.IDialogButtonListener

class FitnessCertificationDialogListener(private val activity: WebViewActivity) : IDialogButtonListener() {

    override fun onRightClick() {
        activity.searchFitness("", false)
    }
}
