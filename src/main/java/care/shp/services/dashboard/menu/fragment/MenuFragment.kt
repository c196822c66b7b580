/*
 * Shows a scrollable menu list in a dashboard fragment, filled from the menu view model and
 * updated with the wearable state, with a button that opens the settings screen. The list data
 * arrives through LiveData observers set up after the view is created, and refresh asks the view
 * model to fetch the menu again. Two view models are scoped to the activity, so their state is
 * shared with other fragments of the same activity.
 */
package care.shp.services.dashboard.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.IntentUtil
import care.shp.services.dashboard.activity.interfaces.IDashboardUpdate
import care.shp.services.dashboard.home.fragment.BaseHomeFragment
import care.shp.services.dashboard.home.viewmodel.HomeDashboardViewModel
import care.shp.services.dashboard.home.viewmodel.HomeWearableViewModel
import care.shp.services.dashboard.menu.adapter.MenuAdapter
import care.shp.services.dashboard.menu.viewmodel.MenuViewModel
import kotlinx.coroutines.launch

class MenuFragment : BaseHomeFragment(), IDashboardUpdate {

    val menuViewModel: MenuViewModel by viewModels()
    /**
     * Activity-scoped, so the wearable state is shared rather than created per fragment.
     */
    private val wearableViewModel: HomeWearableViewModel by activityViewModels { HomeWearableViewModel.factory() }
    private val homeDashboardViewModel: HomeDashboardViewModel by activityViewModels { HomeDashboardViewModel.factory() }

    lateinit var recyclerMenu: RecyclerView
    lateinit var adapterMenu: MenuAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView must run first because setView reads the lateinit recycler and adapter it
        // assigns.
        initView()
        setView()
    }

    private fun initView() {
        findViewById<View>(R.id.button_setting).setOnClickListener(this)

        recyclerMenu = findViewById(R.id.recycler_menu)
        adapterMenu = MenuAdapter(homeDashboardViewModel)
    }

    private fun setView() {
        recyclerMenu.run {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null
            adapter = adapterMenu

            // Restart the marquee once the list is scrolled back to the top
            setOnScrollChangeListener { _, scrollX, scrollY, oldScrollX, oldScrollY ->
                if (oldScrollY != 0 && scrollY == 0 && (this@run.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0)
                    this@MenuFragment.lifecycleScope.launch {
                        adapterMenu.marquee()
                    }
            }
        }

        findViewById<View>(R.id.button_setting).setOnClickListener {
            IntentUtil.startSettingActivity(requireContext())
        }
        // Each new menu result replaces the adapter's data with its menuInfo.
        menuViewModel.menuList.observe(viewLifecycleOwner) {
            adapterMenu.setData(it.menuInfo)
        }
        wearableViewModel.wearableState.observe(viewLifecycleOwner) {
            // The state is asserted non-null, so a null value throws here.
            adapterMenu.wearableStateUpdate(it!!)
        }
    }

    override fun refresh() = refresh(null)

    /**
     * The bundle is not used; the activity is passed only if it is a BaseActivity, otherwise null,
     * and the result comes back through the menuList observer.
     */
    override fun refresh(bundle: Bundle?) {
        menuViewModel.requestMenuInfo(activity as? BaseActivity)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.button_setting -> {
                IntentUtil.startSettingActivity(requireContext())
            }
        }
    }
}
