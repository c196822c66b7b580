package care.shp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import care.shp.databinding.FragmentUpdateBinding
import care.shp.R
import care.shp.library.Constants
import care.shp.library.wearable.Payload
import care.shp.manager.WearableManager

/** The forced update: the app is older than the minimum the phone sent. The button opens the store's page. */
class UpdateFragment : BaseFragment(R.layout.fragment_update) {
    private var _binding: FragmentUpdateBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentUpdateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isDismissSwipe = false
        binding.btnUpdate.setOnClickListener {
            WearableManager.onAction(requireContext(), Payload(Constants.Wearable.REQUEST_ACTION, "start_play_store"))
        }
    }

    override fun onHardwareBackPressed() {
        // The app cannot be used until it is updated.
        requireActivity().finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
