/*
 * An exit confirmation screen: Cancel or the hardware back key pops it off the navigation stack,
 * while OK ends the whole process. Swipe-to-dismiss is turned off so a swipe can't leave the
 * screen by accident.
 */
package care.shp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import care.shp.R
import care.shp.databinding.FragmentAppExitBinding
import kotlin.system.exitProcess

class AppExitFragment : BaseFragment(R.layout.fragment_app_exit) {
    private var _binding: FragmentAppExitBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAppExitBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come after super.onViewCreated, which turns swiping on; setting it earlier would be
        // overwritten.
        isDismissSwipe = false

        binding.btnDialogCancel.setOnClickListener {
            findNavController().popBackStack()
        }

        binding.btnDialogOk.setOnClickListener {
            // Ends the process at once, so no further lifecycle callbacks run.
            exitProcess(0)
        }
    }

    override fun onHardwareBackPressed() {
        findNavController().popBackStack()
    }
}
