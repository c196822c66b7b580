/*
 * Runs the mission home screen. It colours the system bars, inflates its binding, and connects a
 * pager of mission summaries, a filterable mission list, a foldable reward panel and a date-range
 * calendar to MissionHomeViewModel. onResume asks for mission info. The missionInfo observer fills
 * the pager and then requests the list, and the list observer fills the list adapter and switches
 * the empty view. The radio group picks the mission type ("E", "S" or "T"), which sets whether the
 * calendar row shows. Taps on a list row either open the detail screen or try to clear the
 * mission.
 */
package care.shp.services.mission.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.databinding.ActivityMissionHomeBinding
import care.shp.databinding.ListItemMissionListBinding
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.services.mission.MissionManager
import care.shp.services.mission.adapter.MissionHomeInfoAdapter
import care.shp.services.mission.adapter.MissionMainListAdapter
import care.shp.services.mission.dialog.MissionCalendarListDialog
import care.shp.services.mission.model.MissionInfoModel
import care.shp.services.mission.model.data.MissionItem
import care.shp.services.mission.viewmodel.MissionHomeViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.util.Date

class MissionActivity : BaseActivity() {

    /**
     * Created lazily and scoped to this activity; first touched in bind() during onCreate.
     */
    private val viewModel: MissionHomeViewModel by lazy {
        ViewModelProvider(this)[MissionHomeViewModel::class.java]
    }

    private var _binding: ActivityMissionHomeBinding? = null
    /**
     * Throws until onCreate inflates _binding, so every view access relies on onCreate having run
     * first.
     */
    private val binding get() = _binding!!

    private var mMissionInfoAdapter: MissionHomeInfoAdapter? = null
    private var mMissionListAdapter: MissionMainListAdapter? = null
    /**
     * Kept so showCalendar can refuse to open a second dialog while one is still showing.
     */
    private var mCalendarDialog: MissionCalendarListDialog? = null

    // Time of the last list item click, used to ignore repeated clicks
    private var clickDuration: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = this.getColor(R.color.color_4a4a4a)
        window.navigationBarColor = this.getColor(R.color.color_f5f5f5)
        // On API 30 and up, the first call clears the light-status flag so icons stay light on the
        // dark bar. The second sets the light-navigation flag so icons turn dark on the light bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController?.apply {
                setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
                setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                )
            }
        }

        _binding = ActivityMissionHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The toolbar is installed as the action bar before initActionBar configures the action
        // bar.
        setSupportActionBar(binding.toolbar)

        initActionBar()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // onCreate makes no request, so this gives both the first load and a reload on every
        // return, such as coming back from the detail screen.
        viewModel.requestMissionInfo(this)
    }

    private fun initActionBar() {
        initActionBar(false, getString(R.string.navi_menu_coach_mission))
        getCustomActionBar()?.setThemeBlack()

        binding.llMissionRank.setOnClickListener {
            val intent = Intent(this, MissionRankActivity::class.java)
            startActivity(intent)
        }
    }

    private fun initListView() {
        // Example: rdo_complete gives "E", rdo_future gives "S", and any other checked id gives
        // "T".
        binding.radioGroup.setOnCheckedChangeListener { _, checkId ->
            viewModel.missionType.value =
                when (checkId) {
                    R.id.rdo_complete -> "E"
                    R.id.rdo_future -> "S"
                    else -> "T"
                }
            // Expands the app bar and scrolls to the top so the new list is shown from its start.
            binding.appbarLayout.setExpanded(true)
            binding.nestedScroll.apply { scrollTo(0, 0) }
            // Both branches request the list. Only "E" shows the date-range row and uses a 116 dp
            // toolbar minimum height; the other types use 66 dp.
            binding.llCalendar.visibility = if ("E" == viewModel.getMissionTypeValue()) {
                binding.toolbar.minimumHeight = DisplayUtil.convertDpToPixel(116f)
                requestMissionList()
                View.VISIBLE
            } else {
                binding.toolbar.minimumHeight = DisplayUtil.convertDpToPixel(66f)
                requestMissionList()
                View.GONE
            }
        }

        binding.csMissionPushYn.apply {
            // The switch starts from the stored preference, and each click sends its current
            // checked state to the view model.
            isChecked = PreferencesUtil.getMissionPushYn(this@MissionActivity)
            setOnClickListener {
                viewModel.requestPushInfo(this@MissionActivity, this.isChecked)
            }
        }
    }

    /*
     * Home뷰
     */
    private fun initView() {
        binding.refreshLayout.apply {
            setOnRefreshListener {
                viewModel.requestMissionInfo(this@MissionActivity)
                // The spinner is hidden right away instead of waiting for the response.
                this.isRefreshing = false
            }
        }

        binding.viewPager.apply {
            mMissionInfoAdapter = MissionHomeInfoAdapter(layoutInflater)
            adapter = mMissionInfoAdapter

            // Keeps the indicator dots in step with the selected page.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    setIndicator(position)
                }
            })
        }

        // Marks the first dot before any page change callback has fired.
        setIndicator(0)

        binding.llCalendar.setOnClickListener {
            showCalendar()
        }

        binding.recyclerMissionList.apply {
            layoutManager = LinearLayoutManager(this@MissionActivity)
            adapter = MissionMainListAdapter(layoutInflater).apply {
                // The adapter is kept in a field so the list observer and the clear flow can
                // update it later.
                mMissionListAdapter = this
                setOnItemClickCallback { viewId, viewBinding, item, position ->
                    itemClickCallback(viewId, viewBinding, item, position)
                }
            }
        }

        // A selected arrow means the reward panel is open. The click below toggles both together.
        binding.imgMissionRewardArrow.isSelected = true
        binding.layoutRewardTitle.setOnClickListener {
            binding.llMissionRewardInfo.apply {
                if (this.visibility == View.VISIBLE) {
                    binding.imgMissionRewardArrow.isSelected = false
                    this.visibility = View.GONE
                } else {
                    binding.imgMissionRewardArrow.isSelected = true
                    this.visibility = View.VISIBLE
                }
            }
        }

        // Observers are registered before initListView adds its listeners, so responses to later
        // requests reach the views.
        bind()
        initListView()
    }

    private fun bind() {
        viewModel.missionInfo.observe(this) {
            mMissionInfoAdapter?.update(it)

            // Each missionInfo result, after a resume or a pull-to-refresh, triggers a list
            // reload.
            viewModel.requestMissionList(this)
        }
        viewModel.descriptionInfo.observe(this) {
            setDescriptionView(it)
        }
        viewModel.mSearchStartDate.observe(this) {
            binding.tvStartDate.text = DateUtil.format(it, "yy.MM.dd")
        }
        // Only the end-date observer reloads the list. A change to the start date alone just
        // updates its label.
        viewModel.mSearchEndDate.observe(this) {
            binding.tvEndDate.text = DateUtil.format(it, "yy.MM.dd")

            viewModel.requestMissionList(this)
        }
        viewModel.missionList.observe(this) {
            binding.recyclerMissionList.visibility =
                if (it.isEmpty()) View.GONE else View.VISIBLE

            // The adapter gets the current type with the items, so rows can be drawn per type.
            mMissionListAdapter?.update(
                viewModel.getMissionTypeValue(),
                it
            )

            val isEmpty = it.isEmpty()
            binding.recyclerMissionList.visibility = if (isEmpty) View.GONE else View.VISIBLE
            binding.layoutEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

    private fun itemClickCallback(viewId: Int, viewBinding: ListItemMissionListBinding, item: MissionItem, position: Int) {
        when (viewId) {
            R.id.cl_mission_list_item_wrapper -> {
                // Example: a launch at t=10000 ms blocks a tap at 11500 (gap 1500 < 2000), but a
                // tap at 12100 goes through. The time is stored only after a launch.
                if (System.currentTimeMillis() - clickDuration < 2000) {
                    return
                }

                val intent = Intent(this, MissionDetailActivity::class.java).apply {
                    putExtra("mission_sequence", item.prgMssnMppnSeq)
                    putExtra("mission_status_type", viewModel.getMissionTypeValue())
                }

                // The thumbnail's transitionName links it to the detail screen for a
                // shared-element transition.
                ContextCompat.startActivity(
                    this,
                    intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this,
                        viewBinding.imgThumb,
                        viewBinding.imgThumb.transitionName,
                    ).toBundle()
                )

                clickDuration = System.currentTimeMillis()
            }

            R.id.img_mission_clear -> {
                /** 이미 클리어 처리되어있을 경우는 return */
                if (StringUtil.isY(item.mssnChkYn)) return
                // Clearing is allowed only for unchecked missions in the "T" list.
                if ("T" != viewModel.getMissionTypeValue()) return

                // The content code picks the path. "C32920" completes the mission through the API
                // and marks the row. "C32921" only shows a snackbar. Any other code starts the
                // mission.
                when (item.mssnCtntCd) {
                    "C32920" -> {

                        /** 완료 API 호출 */
                        MissionManager.requestUserCompleteAPI(
                            this@MissionActivity,
                            item.prgMssnMppnSeq,
                            onSuccess = {
                                // 미션 상태값 변경
                                mMissionListAdapter?.setComplete(position)

                                // 완료 화면 출력
                                shpApplication.showMissionCompleteView(
                                    item,
                                    this@MissionActivity
                                )
                            },
                            onFail = {
                                DialogUtil.showFailDialog(this, it)
                            }
                        )
                    }

                    "C32921" -> ToastUtil.snackBar(
                        this,
                        R.string.mission_not_available_clear_mission
                    )

                    else -> {
                        MissionManager.startMission(this, item)
                        // The item is remembered here and cleared again in
                        // onActivityResultCallback once a completed result comes back.
                        mMissionDetailInfo = item
                    }
                }
            }

            else -> {}
        }
    }

    private fun requestMissionList() {
        // The empty view is hidden while loading, and the list observer shows it again if the
        // result is empty.
        binding.layoutEmpty.visibility = View.GONE
        viewModel.requestMissionList(this)
    }

    /**
     * 미션 본문 정보 셋팅
     */
    private fun setDescriptionView(info: MissionInfoModel.RS.MissionDescription) {
        // Null or empty reward text hides the whole reward block and skips loading the image.
        if (info.rwrdInfo.isNullOrEmpty()) {
            binding.llMissionReward.visibility = View.GONE
        } else {
            /** 미션 보상 정보 START */
            binding.tvMissionRewardInfo.text = info.rwrdInfo
            // The image gets 5 dp rounded corners, with a local placeholder until it loads.
            Glide.with(this).load(info.rwrdImgUrl)
                .apply(
                    RequestOptions().transform(RoundedCorners(DisplayUtil.convertDpToPixel(5f)))
                ).placeholder(R.drawable.image_mission_reward)
                .into(binding.imgMissionReward)
        }

        /** 미션 주의사항 정보 */
        binding.tvMissionCautionInfo.text = info.mssnPrct
    }

    private fun setIndicator(idx: Int) {
        // Enables only the child at idx. An idx beyond childCount leaves every dot disabled.
        val cnt = binding.llIndicator.childCount
        for (i in 0 until cnt) {
            binding.llIndicator.getChildAt(i).isEnabled = i == idx
        }
    }

    /**
     * 캘린더 팝업 노출
     */
    private fun showCalendar() {
        // The calendar opens only when the program period check passes and no dialog is already
        // showing.
        if (!viewModel.checkProgramPeriodValidation(this)) return
        mCalendarDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        // A new dialog is built each time. Its callback passes the chosen range to setSearchDate,
        // which drives the date observers.
        mCalendarDialog =
            MissionCalendarListDialog(this, viewModel) { sDate: Date, eDate: Date ->
                viewModel.setSearchDate(sDate, eDate)
            }
        mCalendarDialog?.show()
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        // Ignores results with no data or with any other request code.
        if ((data == null) || (requestCode != 74565)) return
        // The popup shows only for RESULT_OK with the completion extra set to true, and then the
        // remembered item is cleared.
        if (resultCode == RESULT_OK && data.getBooleanExtra("is_mission_complete", false)) {
            showMissionCompletePopup(this)

            mMissionDetailInfo = null
        }
    }
}
