/*
 * Drives a screen that waits for the paired wearable to send profile and favorite exercise data,
 * then moves to the prepare screen. Wearable callbacks are installed in onResume and replaced with
 * empty ones in onPause, so they act only while this screen is in front. A received profile
 * triggers the favorite exercise request, and that reply triggers navigation. The launch button
 * first checks for a connected node name, initializing the network manager and retrying each
 * second while it is empty; the skip button navigates directly.
 */
package care.shp.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import care.shp.R
import care.shp.databinding.FragmentProfileSyncBinding
import care.shp.library.wearable.WearableNetworkManager
import care.shp.manager.WearableManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint(RootFragment::class)
class ProfileSyncFragment : Hilt_ProfileSyncFragment(R.layout.fragment_profile_sync) {

    //--------------------------------------------------------------------------------------------//
    // ViewBinding
    //--------------------------------------------------------------------------------------------//
    private var _binding: FragmentProfileSyncBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    //--------------------------------------------------------------------------------------------//
    // View 생명주기 메서드
    //--------------------------------------------------------------------------------------------//
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentProfileSyncBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 웨어러블 애플리케이션 실행 확인
        binding.btnRequestRunShpApp.setOnClickListener {
            requestLaunchApplication()
            println("${this.javaClass.simpleName} :: requestLaunchApplication()")
        }

        // 실행(건너뛰기)
        binding.btnJustRun.setOnClickListener {
            findNavController().navigate(R.id.prepareFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        // Installed here rather than in onViewCreated so that returning to this screen
        // re-registers the callbacks that onPause cleared.
        setWearableNetworkCallback()
    }

    override fun onPause() {
        // Empty lambdas stop late replies from chaining a request or navigating while this
        // fragment is not in front.
        WearableManager.setProfileCallback { }
        WearableManager.setFavoriteExerciseCallback { }
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the destroyed view hierarchy reachable.
        _binding = null
    }

    //--------------------------------------------------------------------------------------------//
    // 웨어러블 콜백 설정 및 처리 메서드
    //--------------------------------------------------------------------------------------------//
    /**
     * SHP Wearable OS 콜백 설정
     */
    private fun setWearableNetworkCallback() {
        // 프로필 콜백
        WearableManager.setProfileCallback { message ->
            println("${this.javaClass.simpleName} :: ProfileCallback ==> $message")

            // 프로필 수신 완료 시 대표 운동 정보 요청
            WearableManager.requestFavoriteExercise()
        }

        // 대표 운동 정보 콜백
        WearableManager.setFavoriteExerciseCallback { message ->
            println("${this.javaClass.simpleName} :: FavoriteExerciseCallback ==> $message")
            // Ignores replies when not resumed or when already at prepareFragment, so a repeated
            // reply does not navigate a second time.
            if (!isResumed || findNavController().currentDestination?.id == R.id.prepareFragment) {
                return@setFavoriteExerciseCallback
            }
            findNavController().navigate(R.id.prepareFragment)
        }
    }

    private fun requestLaunchApplication() {
        lifecycleScope.launch {
            // An empty node name is treated as no wearable being reachable yet.
            if (WearableNetworkManager.nodeName.isEmpty()) {
                // WearableNetworkManager를 초기화함.
                WearableNetworkManager.init(requireActivity(), "app_capability", "/app_capability_path")

                // 1초 후 실행 요청 재시도
                Handler(Looper.getMainLooper()).postDelayed({
                    // Reruns the whole check, so init is called again on each pass until nodeName
                    // is non-empty.
                    requestLaunchApplication()
                }, 1000)
            } else {
                // The launch result is ignored; this screen advances only through the favorite
                // exercise callback or the skip button.
                WearableManager.requestLaunchApplication { }
            }
        }
    }

    //--------------------------------------------------------------------------------------------//
    // Hardware Back Button Listener
    //--------------------------------------------------------------------------------------------//
    override fun onHardwareBackPressed() {
        // Back press opens the exit screen instead of popping the back stack.
        findNavController().navigate(R.id.action_profileSyncFragment_to_appExitFragment)
    }
}
