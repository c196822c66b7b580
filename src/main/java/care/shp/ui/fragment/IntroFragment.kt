/*
 * Shows the intro layout and, each time the fragment resumes, moves to the startup destination
 * after 500 ms via a main-thread Handler; pending moves are cancelled when the view is destroyed.
 */
package care.shp.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import care.shp.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class IntroFragment:  Hilt_IntroFragment(R.layout.fragment_intro) {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_intro, null, false)
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed({
            // The isAdded check skips navigation if the fragment was detached before the delay
            // expired.
            if (isAdded) findNavController().navigate(R.id.startupFragment)
        }, 500)
    }

    override fun onDestroyView() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
