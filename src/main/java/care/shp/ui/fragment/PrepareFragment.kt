/*
 * Shows the user's favorite exercises as a horizontally paged card carousel on a watch and
 * launches ExerciseActivity for the chosen card. The list comes from saved instance state or else
 * from DataStoreManager, and a WearableManager callback can replace it later through
 * ExerciseListAdapter.update. Rotary-encoder scrolls page the carousel, and a tap on the centered
 * card, a pending realtime request on MainActivity, or a ready_exercise wearable message all lead
 * into startExercise. That method records its arguments, asks for background body-sensor access on
 * API 33 and above, and re-enters itself from the permission callbacks with the check turned off
 * before building the intent.
 */
package care.shp.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewConfigurationCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.databinding.FragmentPrepareBinding
import care.shp.databinding.ListItemExerciseBinding
import care.shp.library.Constants
import care.shp.library.util.AppUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.wearable.MessageCallback
import care.shp.library.wearable.Payload
import care.shp.manager.HealthServicesManager
import care.shp.manager.WearableManager
import care.shp.manager.model.ExerciseItemModel
import care.shp.manager.repo.DataStoreManager
import care.shp.manager.service.PassiveService
import care.shp.ui.activity.ExerciseActivity
import care.shp.ui.activity.MainActivity
import care.shp.util.ExerciseUtil

import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint

import java.util.Arrays

import javax.inject.Inject

import kotlin.math.abs

import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseFragment::class)
class PrepareFragment: Hilt_PrepareFragment(R.layout.fragment_prepare) {
    private var _binding: FragmentPrepareBinding? = null
    /**
     * Throws if read before onCreateView has set the backing field.
     */
    private val binding get() = _binding!!

    /**
     * Set when ExerciseActivity is launched, so the next onResume skips its delayed list refresh
     * and clears the flag instead.
     */
    private var backPressedFromExercise: Boolean = false

    /**
     * Survives recreation through onSaveInstanceState; while null, initExerciseList reads the list
     * from the DataStore.
     */
    var favoriteExerciseList: ArrayList<ExerciseUtil.ExerciseModel>? = null

    @Inject
    lateinit var healthServicesManager: HealthServicesManager

    /**
     * Set to true whenever an ExerciseListAdapter is constructed.
     */
    private var isLoadedExercises: Boolean = false

    /**
     * Arguments of the last startExercise call, kept so the permission callbacks can repeat the
     * call with the same values.
     */
    private var isRealtimeExerciseParam: Boolean = false
    private var mExerciseItemModelParam: ExerciseItemModel? = null

    /**
     * Both are indexed by card position, so each needs at least as many entries as the favorite
     * list has items.
     */
    lateinit var layerDrawable: LayerDrawable
    lateinit var tintColors: IntArray

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPrepareBinding.inflate(inflater, container, false)
        isDismissSwipe = false
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the selector resource is not a layer-list.
        layerDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.selector_favorite_exercise_card)!! as LayerDrawable
        tintColors = resources.getIntArray(R.array.favorite_exercise_tint_color)

        // PassiveService is started every time the view is created, before the list loads.
        val startServiceIntent = Intent(requireActivity(), PassiveService::class.java)
        requireActivity().startService(startServiceIntent)

        savedInstanceState?.run {
            // A missing key leaves the list null, so it loads from the DataStore.
            favoriteExerciseList = getSerializable("favoriteExerciseList") as ArrayList<ExerciseUtil.ExerciseModel>?
            println("${this@PrepareFragment.javaClass.simpleName} onViewCreated ==> favoriteExerciseList:${favoriteExerciseList}")
        }

        initExerciseList()
    }

    //즐겨찾기 운동 HorizontalCardList 초기화
    private fun initExerciseList() {
        // Registered on every view creation; updates that arrive before the pager has an adapter
        // are dropped.
        WearableManager.setFavoriteExerciseCallback { json ->
            val exerciseAdapter = binding.exerciseListPager.adapter ?: return@setFavoriteExerciseCallback
            // Gson parses the payload into a plain Set whose elements are cast to String.
            val favoriteExercises = Gson().fromJson(json, Set::class.java) as Set<String>
            (exerciseAdapter as ExerciseListAdapter).update(ExerciseUtil.getMyFavoriteExerciseList(favoriteExercises))
            println("${javaClass.simpleName} :: FavoriteExerciseCallback ==> size:${favoriteExercises.size}")
            Toast.makeText(requireContext(), "업데이트", Toast.LENGTH_SHORT).show()
        }

        binding.exerciseListPager.apply {
            offscreenPageLimit = 3
            // When the pager already has an adapter, the early return also skips the transformer,
            // rotary listener, realtime check and health-service setup below.
            if(adapter == null) {
                if(favoriteExerciseList == null) {
                    // The adapter is created asynchronously here, so the carousel stays empty
                    // until the DataStore returns.
                    lifecycleScope.launch {
                        DataStoreManager.getFavoriteExercise(requireActivity()) {
                            favoriteExerciseList = ExerciseUtil.getMyFavoriteExerciseList(it)
                            // The adapter holds this same list object, so later update calls also
                            // change favoriteExerciseList.
                            adapter = ExerciseListAdapter(favoriteExerciseList!!)
                            println("${javaClass.simpleName} :: initExerciseListAdapter ==> favoriteExerciseList:${Arrays.toString(favoriteExerciseList!!.toArray())}")
                        }
                    }
                }else{
                    adapter = ExerciseListAdapter(favoriteExerciseList!!)
                }
            }else return

            setPageTransformer { page, position ->
                val myOffset = -(page.measuredWidth - page.findViewById<View>(R.id.ll_card_view).measuredWidth + DisplayUtil.convertDpToPixel(3f)) * position

                when {
                    // Pages beyond the left neighbour get the opposite shift and keep their scale
                    // and alpha.
                    position < -1 -> {
                        page.translationX = -myOffset
                    }
                    position <= 1 -> {
                        // Scale and alpha shrink linearly with distance: position 0.5 gives 0.85,
                        // position 1 gives 0.7.
                        val scaleFactor = 1 - abs(position) * 0.3f
                        page.translationX = myOffset
                        page.scaleX = scaleFactor
                        page.scaleY = scaleFactor
                        page.alpha = scaleFactor
                    }
                    else -> {}
                }
            }
        }

        binding.scrollview.setOnGenericMotionListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_SCROLL && motionEvent.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
                // The axis value is negated, so a positive delta moves to the next page and any
                // other value moves back one.
                val delta = -motionEvent.getAxisValue(MotionEvent.AXIS_SCROLL) * ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(requireActivity()), requireActivity())
                val currentPosition = binding.exerciseListPager.currentItem
                val itemCnt = binding.exerciseListPager.adapter?.itemCount ?: 0
                if(delta > 0) {
                    // Moves are clamped at both ends, and a missing adapter counts as zero items,
                    // so nothing moves.
                    if(currentPosition + 1 < itemCnt) binding.exerciseListPager.currentItem += 1
                } else {
                    if(currentPosition - 1 >= 0) binding.exerciseListPager.currentItem -= 1
                }
            }
            // Returning false leaves the event unconsumed.
            false
        }

        //실시간 운동 대기 중이면 잠시 후 운동 시작
        val activity = activity as MainActivity
        // A pending realtime request is started 1.5 s later with the model held by MainActivity,
        // and both activity fields are cleared afterwards.
        if(activity.isRealtimeExerciseWait) {
            Handler(Looper.getMainLooper()).postDelayed({
                startExercise(isRealtimeExercise = true, exerciseItemModel = activity.exerciseItemModel)
                activity.isRealtimeExerciseWait = false
                activity.exerciseItemModel = null
            }, 1500)
        }

        // initHealthService runs only when neither BODY_SENSORS nor ACTIVITY_RECOGNITION is
        // granted.
        if(PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.BODY_SENSORS) && PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACTIVITY_RECOGNITION)) initHealthService()
    }

    override fun onResume() {
        super.onResume()
        // When isAttached is true, a return that was not from ExerciseActivity refreshes the cards
        // after one second; otherwise the scroll view takes focus for rotary input and the
        // wearable message callback is registered.
        if(isAttached) {
            if(backPressedFromExercise) {
                backPressedFromExercise = false
            } else {
                Handler(Looper.getMainLooper()).postDelayed({ binding.exerciseListPager.adapter?.notifyDataSetChanged() }, 1000)
            }
        }else{
            binding.scrollview.requestFocus()
            setWearableCallback()
        }

        context?.run {
            lifecycleScope.launch {
                // Runs on every resume while a context is available.
                DataStoreManager.checkSaveList(this@run)
            }
        }
    }

    fun startExercise(isRealtimeExercise: Boolean, exerciseItemModel: ExerciseItemModel? = null, checkPermission: Boolean = true) {
        isRealtimeExerciseParam = isRealtimeExercise
        mExerciseItemModelParam = exerciseItemModel
        // On API 33 and above the permission result arrives in onPermissionGranted or
        // onPermissionDenied, both of which call back here with checkPermission false, so the
        // exercise proceeds whether or not access was granted.
        if(Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT && checkPermission) requestPermissions(arrayOf(Manifest.permission.BODY_SENSORS_BACKGROUND))
        else lifecycleScope.launch { if (!healthServicesManager.isTrackingExerciseInAnotherApp()) startExerciseCallback(isRealtimeExercise, exerciseItemModel) }
    }

    override fun onPermissionGranted(permissions: Array<String>) {
        // Reacts only when the granted set includes the background body-sensor permission.
        permissions.firstOrNull{ it == Manifest.permission.BODY_SENSORS_BACKGROUND }?.run {
            startExercise(isRealtimeExerciseParam, mExerciseItemModelParam, false)
        }
    }

    override fun onPermissionDenied(permission: String) {
        if(Manifest.permission.BODY_SENSORS_BACKGROUND == permission) startExercise(isRealtimeExerciseParam, mExerciseItemModelParam, false)
    }

    private fun startExerciseCallback(isRealtimeExercise: Boolean, exerciseItemModel: ExerciseItemModel? = null) {
        // Marks the coming return so onResume skips its refresh.
        backPressedFromExercise = true
        val activity = requireActivity()

        val intent = Intent(requireActivity(), ExerciseActivity::class.java)
        // Requires the adapter only when no realtime model is given.
        val adapter = binding.exerciseListPager.adapter as ExerciseListAdapter?
        val useModel = isRealtimeExercise && exerciseItemModel != null

        val exerciseId = if(useModel) exerciseItemModel!!.exrcsId else adapter!!.currentItem.exerciseCode
        val exerciseName = if(useModel) exerciseItemModel!!.exrcsNm else getString(adapter!!.currentItem.displayName)
        val isAutoStart = useModel && exerciseItemModel!!.isAutoStart

        println("${intent.javaClass.simpleName} :: startExercise ==> exerciseId:${exerciseId}, exerciseName:${exerciseName}")
        intent.putExtra("exerciseId", exerciseId)
        intent.putExtra("exerciseName", exerciseName)
        intent.putExtra("isRealtimeExercise", isRealtimeExercise)
        intent.putExtra("isAutoStart", isAutoStart)
        activity.startActivity(intent)
    }

    private fun setWearableCallback() {
        WearableManager.setMessageCallback(object : MessageCallback {
            override fun onMessageReceived(payload: Payload) {
                // Any REQUEST_EXERCISE message turns the wake lock on; only the ready_exercise
                // command starts an exercise, on the UI thread.
                payload?.run {
                    if(Constants.Wearable.REQUEST_EXERCISE == commandType) {
                        activity?.runOnUiThread {
                            requireActivity().run {
                                AppUtil.wakeLockOn(this)
                                if("ready_exercise" == command) {
                                    startExercise(isRealtimeExercise = true)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun initHealthService() {
        lifecycleScope.launch {
            // Launches the heart-rate capability query in a coroutine, then starts PassiveService
            // again.
            healthServicesManager.hasHeartRateCapability()
        }

        val startServiceIntent = Intent(requireActivity(), PassiveService::class.java)
        requireActivity().startService(startServiceIntent)
    }

    override fun onHardwareBackPressed() {
        // The page transformer is detached before navigating to the exit screen.
        binding.exerciseListPager.setPageTransformer(null)
        findNavController().navigate(R.id.action_prepareFragment_to_appExitFragment)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Nothing is saved until the list has loaded, so a restore without the key loads from the
        // DataStore again.
        if(null != favoriteExerciseList) {
            outState.putSerializable("favoriteExerciseList", favoriteExerciseList)
            println("${javaClass.simpleName} onSaveInstanceState ==> favoriteExerciseList:${favoriteExerciseList!!}")
        }
    }

    inner class ExerciseViewHolder(private val listItemBinding: ListItemExerciseBinding) : RecyclerView.ViewHolder(listItemBinding.root) {
        fun setData(item: ExerciseUtil.ExerciseModel) {
            listItemBinding.imgExerciseIcon.run {
                // Color, icon tint and background layer all come from the bound position, not from
                // the item.
                setColorFilter(tintColors[absoluteAdapterPosition])
                setImageResource(item.exerciseIcon)
            }

            listItemBinding.tvExerciseName.run {
                setTextColor(tintColors[absoluteAdapterPosition])
                setText(item.displayName)
            }

            listItemBinding.llCardView.run {
                background = layerDrawable.getDrawable(absoluteAdapterPosition)
                setOnClickListener {
                    // Only the centred card starts an exercise; tapping a side card does nothing.
                    binding.exerciseListPager.run { if(currentItem == absoluteAdapterPosition) startExercise(isRealtimeExercise = false) }
                }

                // Dims the card while pressed and restores it on release or cancel; returning
                // false lets the click listener still fire.
                setOnTouchListener { view, motionEvent ->
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            view.alpha = 0.7f
                        }
                        MotionEvent.ACTION_UP -> {
                            view.alpha = 1.0f
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            view.alpha = 1.0f
                        }
                    }
                    false
                }
            }
        }
    }

    inner class ExerciseListAdapter(val data: ArrayList<ExerciseUtil.ExerciseModel>): RecyclerView.Adapter<ExerciseViewHolder>() {
        init { isLoadedExercises = true }

        val currentItem: ExerciseUtil.ExerciseModel
            get() = data[binding.exerciseListPager.currentItem]

        override fun getItemCount(): Int { return data.size }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseViewHolder {
            return ExerciseViewHolder(ListItemExerciseBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(holder: ExerciseViewHolder, position: Int) {
            holder.setData(data[position])
            println("${javaClass.simpleName} :: onBindViewHolder ==> position:${position}")

            val item = holder.itemView
            val currentPosition = binding.exerciseListPager.currentItem
            // Cards within one page of the current page keep the values set by the transformer.
            if(currentPosition - 1 <= position && currentPosition + 1 >= position) return // 현재 페이지와 양옆 페이지는 그대로 둠

            //그 밖의 아이템은 페이지 변환 효과 초기화
            item.translationX = 0f
            item.scaleX = 1f
            item.scaleY = 1f
            item.alpha = 1f
        }

        fun update(list: ArrayList<ExerciseUtil.ExerciseModel>) {
            println("${javaClass.simpleName} :: update adapter :${list}")

            // Clears and notifies first, then adds the new items on a later main-loop pass, so the
            // pager rebuilds from an empty list.
            activity?.runOnUiThread {
                data.clear()
                notifyDataSetChanged()
                Handler(Looper.getMainLooper()).post {
                    data.addAll(list)
                    notifyDataSetChanged()
                }
            }
        }
    }
}
