/*
 * Base fragment that routes activity results and permission results to two overridable callbacks.
 * In onCreate it builds a StartActivityRegister on the host activity, so launches go through that
 * registry and land in onActivityResultCallback. Results from the deprecated onActivityResult and
 * onRequestPermissionsResult paths are forwarded to the same callbacks. Permission requests are
 * passed on to the host, which must be a BaseActivity, and a single lazily built progress dialog
 * is shown and hidden on demand.
 */
package care.shp.common.base.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment

import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.PermissionRegister
import care.shp.common.base.activity.StartActivityRegister
import care.shp.common.base.interfaces.IActivityForResult
import care.shp.library.ui.dialog.ProgressDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.server.RequestManager

open class BaseFragment: Fragment(), View.OnClickListener, IActivityForResult,
    StartActivityRegister.OnActivityResultListener, PermissionRegister.OnPermissionResultListener {
    @JvmField val shpApplication: SHPApplication = SHPApplication.getInstance()
    fun getShpApplication() = shpApplication
    @JvmField val requestManager: RequestManager = RequestManager.getInstance()
    fun getRequestManager() = requestManager

    /**
     * True between onAttach and onDetach.
     */
    var isAttached: Boolean = false

    private var mProgressDialog: ProgressDialog? = null
    private lateinit var startActivityRegister: StartActivityRegister

    companion object {
        /**
         *
         * @return BaseFragment 객체
         */
        fun newInstance(): BaseFragment = BaseFragment()
            .apply {
                // Gives the new fragment an empty arguments Bundle rather than null.
                arguments = Bundle()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs the host activity, so it is built here rather than at construction. Calling
        // launchActivityForResult before onCreate would hit an uninitialized lateinit.
        startActivityRegister = StartActivityRegister(requireActivity(), this)
    }

    open fun canBack(): Boolean {
        return true
    }

    open fun onActionRightClick() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttached = true
    }

    override fun onClick(v: View) {}

    // 결과는 onActivityResultCallback 으로 전달됩니다.
    override fun launchActivityForResult(intent: Intent, requestCode: Int) {
        startActivityRegister.launchActivityForResult(intent, requestCode)
    }

    fun launchActivityForResult(
        intent: Intent,
        requestCode: Int,
        options: ActivityOptionsCompat?,
        callback: StartActivityRegister.OnActivityResultListener
    ) {
        // The result goes to callback, not to this fragment's onActivityResultCallback.
        startActivityRegister.launchActivityForResult(intent, requestCode, options, callback)
    }

    @Deprecated("Use registerForActivityResult(ActivityResultContract, ActivityResultCallback)")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 결과를 onActivityResultCallback 으로 전달
        onActivityResultCallback(requestCode, resultCode, data)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        // 하위 Fragment 에서 override 하여 사용
    }

    override fun onDetach() {
        super.onDetach()
        isAttached = false
    }

    /**
     * Example: grantResults [PERMISSION_GRANTED, PERMISSION_DENIED] becomes [true, false],
     * index-aligned with permissions.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 권한 결과를 Boolean 배열로 변환하여 onRequestPermissionsResultCallback 으로 전달
        onRequestPermissionsResultCallback(permissions, grantResults.map { it == PackageManager.PERMISSION_GRANTED }.toTypedArray())
    }

    override fun onRequestPermissionsResultCallback(permissions: Array<out String>, grantResults: Array<out Boolean>) {
        // 하위 Fragment 에서 override 하여 사용
    }

    /**
     * Looks up a child of the fragment's root view. When there is no root view or no match, it
     * returns a new empty View instead of null.
     */
    fun <T : View> findViewById(resId: Int): T = (getView()?.findViewById(resId) ?: View(context)) as T

    /**
     * Casts the host to BaseActivity, so calling it from a fragment in any other activity throws
     * ClassCastException. requireActivity also throws if the fragment is not attached.
     */
    fun launchPermissionForResult(permissionList: Array<String>, isShowSetting: Boolean = false, dialogButtonListener: IDialogButtonListener? = null) {
        (requireActivity() as BaseActivity).launchPermissionForResult(permissionList, isShowSetting, dialogButtonListener)
    }

    /**
     * The dialog is created once, so cancelListener only takes effect on the first call. Later
     * calls reuse the dialog and dismiss it before showing it again, which keeps one dialog on
     * screen.
     */
    fun showProgress(cancelListener: DialogInterface.OnCancelListener? = null) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(requireContext(), cancelListener)
        }
        mProgressDialog?.let { progressDialog ->
            if (progressDialog.isShowing) progressDialog.dismiss()
            progressDialog.show()
        }
    }

    fun dismissProgress() {
        // Does nothing if showProgress was never called.
        mProgressDialog?.let { progressDialog ->
            if (progressDialog.isShowing) progressDialog.dismiss()
        }
    }
}
