/*
 * Shows the not-available screen through view binding and reacts to hooks from its base class:
 * granted permissions lead to the startup destination, and a hardware back press ends the process.
 */
package care.shp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import care.shp.R
import care.shp.databinding.FragmentNotAvailableBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlin.system.exitProcess

@AndroidEntryPoint(BaseFragment::class)
class NotAvailableFragment : Hilt_NotAvailableFragment(R.layout.fragment_not_available) {
    private var _binding: FragmentNotAvailableBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNotAvailableBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the inherited isDismissSwipe flag to false once the view exists.
        isDismissSwipe = false
    }

    override fun onPermissionGranted(permissions: Array<String>) {
        // Navigates on any grant, without checking which permissions the array holds.
        findNavController().navigate(R.id.startupFragment)
    }

    override fun onPermissionDenied(permission: String) {
        super.onPermissionDenied(permission)
    }

    override fun onHardwareBackPressed() {
        super.onHardwareBackPressed()
        // Runs after the base back handling and terminates the whole process with status 0 instead
        // of popping the back stack.
        exitProcess(0)
    }
}
