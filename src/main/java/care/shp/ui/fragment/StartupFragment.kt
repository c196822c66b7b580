package care.shp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.fragment.app.viewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import care.shp.R
import care.shp.databinding.FragmentStartupBinding
import care.shp.ui.viewmodel.MainViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * The start's checks: the permissions (asked on every resume by BaseFragment; BaseActivity checks that GPS is on
 * before reporting a grant), then the version gate and the stored profile (MainViewModel). Leads to the update
 * screen, profile sync, the exercise menu, or, when a permission is refused, the not-available screen.
 */
@AndroidEntryPoint(BaseFragment::class)
class StartupFragment : Hilt_StartupFragment(R.layout.fragment_startup) {
    private var _binding: FragmentStartupBinding? = null
    private val binding get() = _binding!!

    private val viewModel: MainViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStartupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isDismissSwipe = false
        binding.imgRotate.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.progress_rotate))

        viewModel.destination.observe(viewLifecycleOwner) { destination -> moveTo(destination) }
    }

    override fun onPermissionGranted(permissions: Array<String>) {
        viewModel.checkStartup()
    }

    override fun onPermissionDenied(permission: String) {
        moveTo(R.id.notAvailableFragment)
    }

    private fun moveTo(destination: Int) {
        // The start is not returned to: it is taken off the back stack.
        findNavController().navigate(destination, null, NavOptions.Builder().setPopUpTo(R.id.startupFragment, true).build())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
