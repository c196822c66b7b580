/*
 * A base fragment that adds swipe-to-dismiss, permission forwarding to the host activity and
 * lifecycle logging. A swipe pops the back stack when the parent manager holds more than one
 * fragment, and otherwise falls to onHardwareBackPressed. Every resume asks the activity for all
 * permissions, and denials show the activity's error alert unless a subclass overrides them.
 */
package care.shp.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.wear.widget.SwipeDismissFrameLayout
import care.shp.ui.activity.BaseActivity

open class BaseFragment(layoutRes: Int) : Fragment(layoutRes) {

    /**
     * Set true after the first attach; nothing shown resets it.
     */
    var isAttached = false
    /**
     * The setter only acts when the root view is a SwipeDismissFrameLayout and does not run for
     * the initial value, so swiping is set up only when onViewCreated assigns it.
     */
    var isDismissSwipe = true
        set(value) {
            field = value
            if (value) {
                (view as? SwipeDismissFrameLayout)?.apply {
                    setSwipeDismissible(true)
                    addCallback(callback)
                }
            } else {
                (view as? SwipeDismissFrameLayout)?.apply {
                    setSwipeDismissible(false)
                }
            }
        }

    /**
     * Subclasses that want swiping off must set isDismissSwipe to false after calling this.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isDismissSwipe = true
    }

    /**
     * Default just logs; it is also the swipe fallback when this is the only fragment in the
     * parent manager.
     */
    open fun onHardwareBackPressed() {
        println("${javaClass.simpleName} :: onHardwareBackPressed()")
    }
    override fun onAttach(context: Context) {
        println("${javaClass.simpleName} :: onAttach() ==> isAttached:$isAttached")
        super.onAttach(context)
        isAttached = true
    }

    private val callback = object : SwipeDismissFrameLayout.Callback() {
        override fun onSwipeStarted(layout: SwipeDismissFrameLayout) {
        }

        override fun onSwipeCanceled(layout: SwipeDismissFrameLayout) {
        }

        override fun onDismissed(layout: SwipeDismissFrameLayout) {
            // With 2 or more fragments in the parent manager it pops the back stack; with 1 it
            // defers to onHardwareBackPressed.
            if (parentFragmentManager.fragments.size > 1) parentFragmentManager.popBackStack() else onHardwareBackPressed()
        }
    }

    override fun onResume() {
        println("${javaClass.simpleName} :: onResume()")
        super.onResume()
        // Runs on every resume, so permissions revoked while the app was paused are requested
        // again.
        requestAllPermission()
    }

    fun requestPermissions(permissions: Array<String>) {
        (activity as BaseActivity?)?.requestPermission(permissions)
    }

    fun requestAllPermission() {
        (activity as BaseActivity?)?.requestAllPermission()
    }

    open fun onPermissionGranted(permissions: Array<String>) {
    }

    /**
     * Default reaction to a denial is the activity's error alert; nothing happens if the host is
     * not a BaseActivity.
     */
    open fun onPermissionDenied(permission: String) {
        showPermissionErrorAlert()
    }

    private fun showPermissionErrorAlert() {
        (activity as? BaseActivity)?.showPermissionErrorAlert()
    }

    override fun onPause() {
        println("${javaClass.simpleName} :: onPause()")
        super.onPause()
    }

    override fun onDetach() {
        println("${javaClass.simpleName} :: onDetach()")
        super.onDetach()
    }

    override fun onDestroy() {
        println("${javaClass.simpleName} :: onDestroy()")
        super.onDestroy()
    }
}
