/*
 * Shows a seven-day exercise alarm schedule for the band and lets the user open, edit or delete
 * each day's entry. When the view is created, a background coroutine asks the band for the alarm
 * of each day from 1 to 7 in turn, stores the results in preferences and redraws. Every redraw
 * reads preferences, not the band, so preferences hold the state the user sees. The in-memory
 * alarmList is rebuilt from preferences on each redraw and is what a delete sends back to the
 * band. Edits happen in a detail fragment, and its "add_schedule" result triggers another redraw.
 */
package care.shp.services.dashboard.menu.fragment.band

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import care.shp.R
import care.shp.SHPApplication
import care.shp.background.wearable.WearableManager
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.dialog.CommonDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.DateUtil
import care.shp.services.dashboard.menu.activity.SettingWearableActivity

import com.alronor.wearable.band.sdk.core.ExerciseModeState
import com.alronor.wearable.band.sdk.core.item.AlarmItem
import com.alronor.wearable.band.sdk.core.item.AlarmItem300

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch

class BandSettingScheduleFragment : WearableBaseFragment() {
	/**
	 * The cast runs when the fragment is constructed and throws ClassCastException if the base
	 * class's wearableManager is not an SHPBandManager.
	 */
	private val bandManager: SHPBandManager = wearableManager as SHPBandManager
	private lateinit var mBodySchedule: LinearLayout

	/**
	 * Mirrors preferences after each refresh. deleteSchedule edits it and onSetAlarmResult
	 * persists it, so a delete only acts on what the last refresh loaded.
	 */
	private val alarmList = ArrayList<AlarmItem300>()
	private var loadJob: Job? = null

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Starting before the layout is inflated is harmless, because the load only redraws
		// through refreshSchedule, which posts to the main thread and draws only while the
		// fragment is resumed.
		loadJob = CoroutineScope(Dispatchers.IO).launch {
			updateAlarmListFromBand3()
		}

		val root = inflater.inflate(R.layout.fragment_band_settings_schedule, container, false)
		mBodySchedule = root.findViewById(R.id.body_schedule)
		return root
	}

	override fun onDestroy() {
		try {
			loadJob?.let { job ->
				if (!job.isCancelled) {
					// Cancelling stops band queries that may still be suspended waiting for a
					// callback.
					job.cancel()
				}
			}
			loadJob = null
		} catch (_: Exception) {
		}
		super.onDestroy()
	}

	override fun onResume() {
		super.onResume()
		// Draws from the cached preferences right away, so the list appears before the band query
		// finishes.
		refreshSchedule()

		settingActivity?.apply {
			title = getString(R.string.setting_wearable_schedule_title)
			setActionBarUnderLine(false)
		}
	}

	private fun onSetAlarmResult(taskResult: Int, msg: Any?) {
		DeLog.band(">>> [Response] >>> [setAlarmExerciseTime result] = " + DeLog.bandResult(taskResult))
		DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161")
		// 0 is treated as success. Only then is the edited list saved, so preferences keep the
		// previous schedule when the band rejects the change.
		if (taskResult == 0) {
			val context = SHPApplication.getInstance().applicationContext
			PreferencesUtil.setExerciseSchedule(context, bandManager.convertAlarmScheduleListToHashSet(alarmList))

			refreshSchedule()
			settingActivity?.showToastBandCallback(true)
		} else {
			settingActivity?.showToastBandCallback(false)
		}
	}

	private fun deleteSchedule(schedule: AlarmItem300) {
		// Removal relies on the item's equals. If nothing is removed, the band is not contacted
		// and a failure toast is shown.
		if (alarmList.remove(schedule)) {
			// A copy is sent so the band works on a snapshot; alarmList itself is saved later by
			// onSetAlarmResult.
			wearableManager.setAlarmList(3, ArrayList(alarmList)) { taskResult, msg ->
				onSetAlarmResult(taskResult, msg)
			}
		} else {
			settingActivity?.showToastBandCallback(false)
		}
	}

	fun refreshSchedule() {
		// Posting keeps list and view work on the main thread. The isAdded/isResumed check drops
		// refreshes that arrive after the fragment has left the screen.
		Handler(Looper.getMainLooper()).post {
			if (isAdded && isResumed) {
				val alarmHashSet = PreferencesUtil.getExerciseSchedule(requireActivity())
				val cacheAlarmList = bandManager.convertAlarmScheduleHashSetToList(alarmHashSet)
				alarmList.clear()
				alarmList.addAll(cacheAlarmList)

				// Each slot is one weekday in UI order 0 to 6. An alarm whose mapped index falls
				// outside that range throws, and if two alarms map to the same day only the later
				// one is kept.
				val alarmData = arrayOfNulls<AlarmItem300>(7)
				alarmList.forEach {
					alarmData[DateUtil.getBand3IndexToUIIndex(it.alarmNum)] = it
				}

				mBodySchedule.removeAllViews()
				for (index in alarmData.indices) {
					val scheduleView = createScheduleView(index, alarmData[index])
					mBodySchedule.addView(scheduleView)
				}
			}
		}
	}

	private fun onItemClick(v: View) {
		// Every clickable view gets its item as a tag in createScheduleView, so the cast holds for
		// all three ids.
		val schedule = v.tag as AlarmItem300
		when (v.id) {
			R.id.btn_modify, R.id.ll_schedule_empty -> {
				// Only the modify button opens the detail in edit mode; tapping an empty day opens
				// it to add a schedule.
				openScheduleDetail(schedule, (v.id == R.id.btn_modify))// modify, empty 클릭
			}
			R.id.btn_delete -> { //삭제
				val dialog = CommonDialog(
					requireActivity(),
					getString(R.string.common_dialog_btn_msg05),
					getString(R.string.common_delete),
					getString(R.string.setting_wearable_dialog_msg_delete_schedule),
					object : IDialogButtonListener() {
						// Only the right button deletes.
						override fun onRightClick() {
							deleteSchedule(schedule)
						}
					}
				)
				dialog.setTitle(getString(R.string.common_delete))
				dialog.show()
			}
		}
	}

	private fun openScheduleDetail(schedule: AlarmItem300, isEdit: Boolean) {
		val activity = settingActivity ?: return
		val settingFrag = activity.createBandSettingScheduleDetailFragment(schedule, isEdit)
		// The listener is tied to this fragment's lifecycle. Registering again for the same key
		// replaces the earlier listener, so repeated opens do not stack callbacks.
		parentFragmentManager.setFragmentResultListener("add_schedule", this) { requestKey, bundle ->
			onAddScheduleResult(requestKey, bundle)
		}
		settingActivity?.addFragment(settingFrag)
	}

	/**
	 * The bundle is ignored; the list is simply reloaded from preferences.
	 */
	private fun onAddScheduleResult(requestKey: String, bundle: Bundle) {
		refreshSchedule()
	}

	/**
	 * map suspends on each day until the band answers, so the seven queries run one after another.
	 * Days reported empty become null and are dropped; for example, alarms only on days 2 and 5
	 * give a list of two.
	 */
	suspend fun updateAlarmListFromBand3() {
		flowOf<Int>(
				1,
				2,
				3,
				4,
				5,
				6,
				7
		)
				.map {
					getAlarmFromBand3(it)
				}
				.flowOn(Dispatchers.IO)
				.filterNotNull()
				.toList().also { result ->
					lifecycleScope.launch { // on UI
						DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161")
						DeLog.band(" result : ${result.size}")

						val context = SHPApplication.getInstance().applicationContext
						// The band's result replaces the whole cached schedule. This write runs on
						// the main thread through lifecycleScope.
						PreferencesUtil.setExerciseSchedule(context, bandManager.convertAlarmScheduleListToHashSet(result))
						refreshSchedule()
					}
				}
	}

	/**
	 * first() takes the first value the callback sends and then cancels the flow, which runs the
	 * empty awaitClose. If the band never answers, this suspends until the job is cancelled.
	 */
	private suspend fun getAlarmFromBand3(day: Int) = callbackFlow<AlarmItem?> {
		bandManager.getAlarmList(day) { _, result ->
			val alarm = result as AlarmItem300

			// a walking alarm at 0 with end index 10 is sent on as null
			if (ExerciseModeState.WALKING == alarm.mode && alarm.alarmTime == 0 && alarm.endTime == 10) {
				trySendBlocking(null)
			} else {
				// The band's end value is rewritten in place as an index. createScheduleView later
				// turns it back into a duration with getExerciseEndTimeFromDWBIndex.
				alarm.endTime = bandManager.getScheduleEndTimeIndex(alarm.endTime)

				DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161")
				DeLog.band("<<< [response] <<< [getAlarmExerciseInfo]")
				DeLog.band("${alarm.alarmNum} : ${alarm.mode.name}")
				DeLog.band("${alarm.alarmTime} ~ ${alarm.endTime}")
				DeLog.band("\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161")

				trySendBlocking(alarm)
			}
		}

		awaitClose {

		}
	}.first()

	private fun createScheduleView(index: Int, alarmItem: AlarmItem300?):View {
		var item = alarmItem
		val view = LayoutInflater.from(context).inflate(R.layout.view_setting_schedule, mBodySchedule, false)
		val tvDay = view.findViewById<TextView>(R.id.tv_day)
		val dateName = getDateName(index)

		tvDay.text = dateName

		if (alarmItem != null) {
			view.findViewById<View>(R.id.ll_schedule_exist).visibility = View.VISIBLE
			view.findViewById<View>(R.id.ll_schedule_empty).visibility = View.GONE

			// 운동
			val tvExerciseName = view.findViewById<TextView>(R.id.tv_exercise_name)
			tvExerciseName.text = ExerciseUtil.convertExerciseModeToString(view.context, ExerciseUtil.getExerciseCode(alarmItem.mode))

			// 운동시간
			val tvExerciseTime = view.findViewById<TextView>(R.id.tv_exercise_time)

			val startTime = WearableManager.convertTimeToText(alarmItem.alarmTime)
			// The end text is the start time plus the duration decoded from the stored end index.
			val endTime = WearableManager.convertTimeToText(alarmItem.alarmTime + ExerciseUtil.getExerciseEndTimeFromDWBIndex(alarmItem.endTime));

			val time = String.format("%s ~ %s", startTime, endTime)
			tvExerciseTime.text = time

			DeLog.logCrash("startTime:$startTime, endTime:$endTime")
		} else {
			//비어있을때 클릭이벤트 처리때문에 설정
			val temp = AlarmItem300()
			// The placeholder carries the band's day number, so the detail screen knows which
			// empty day was tapped.
			temp.alarmNum = DateUtil.getUIIndexToBand3Index(index)
			item = temp

			view.findViewById<View>(R.id.ll_schedule_exist).visibility = View.GONE
			view.findViewById<View>(R.id.ll_schedule_empty).visibility = View.VISIBLE
		}

		// 수정, 삭제
		view.findViewById<View>(R.id.btn_modify).setOnClickListener(mClick)
		view.findViewById<View>(R.id.btn_modify).tag = item
		view.findViewById<View>(R.id.btn_delete).setOnClickListener(mClick)
		view.findViewById<View>(R.id.btn_delete).tag = item
		view.findViewById<View>(R.id.ll_schedule_empty).setOnClickListener(mClick)
		view.findViewById<View>(R.id.ll_schedule_empty).tag = item

		return view
	}

	/**
	 * A single listener is shared by every row and routes by view id in onItemClick.
	 */
	private val mClick = View.OnClickListener { v: View -> onItemClick(v) }

	companion object {
		/**
		 * Index 0 is Monday and 6 is Sunday, matching the UI order used in refreshSchedule; any
		 * other index makes getDateName throw.
		 */
		private val dayNames = arrayOf(
			"월",
			"화",
			"수",
			"목",
			"금",
			"토",
			"일"
		)

		fun getDateName(index: Int): String {
			return dayNames[index]
		}

		fun newInstance(): BandSettingScheduleFragment {
			return BandSettingScheduleFragment()
		}
	}
}
