/*
 * Feeds a RecyclerView menu screen with one profile header row followed by one row per menu group,
 * where each group row inflates its own child menu items. setData copies the server menu groups,
 * refreshes the wearable tag and, in dev mode, inserts an extra group before the last one. Adapter
 * position 0 is always the header, so group positions are shifted by one in getMenuGroup and
 * wearableStateUpdate. Child items pick a status tag, may be hidden for non-program users, and
 * route clicks through openMenu. openMenu starts the matching screen through IntentUtil, reading
 * dashboard data from the shared view model where a screen needs it.
 */
package care.shp.services.dashboard.menu.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.AnalyticsUtil
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.server.MenuModel
import care.shp.services.dashboard.home.viewmodel.HomeDashboardViewModel
import care.shp.services.dashboard.menu.activity.ProfileActivity

import com.bumptech.glide.Glide

/**
 * Holds the view model so that group rows, which are inner holders, can read dashboard data when a
 * menu is opened.
 */
class MenuAdapter(private val homeDashboardViewModel: HomeDashboardViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Last value passed to setData, which may be null; the header row and every group row are
     * bound from it.
     */
    private var menuInfo: MenuModel.RS.MenuInfo? = null
    /**
     * Group rows in display order; index i is shown at adapter position i + 1.
     */
    private val menuGroups = mutableListOf<MenuModel.RS.MenuGroup>()
    /**
     * Written by wearableStateUpdate.
     */
    private var wearableState = -2

    /**
     * Maps an adapter position to a group by removing the header offset; position 0 or any
     * position past the end gives null.
     */
    fun getMenuGroup(position: Int): MenuModel.RS.MenuGroup? {
        return menuGroups.getOrNull(position - 1)
    }

    /**
     * Returns the index in menuGroups, not the adapter position, of the first group whose sub-list
     * holds the wearable menu, and sets that item's tag as a side effect. Non-wearable users, or
     * lists without that menu, get -1 and no tag changes.
     */
    fun findWearableIndex(): Int {
        val wearableManager = SHPApplication.instance.mWearableManager
        if (wearableManager.isWearableUser()) {
            menuGroups.forEachIndexed { index, item ->
                item.menuSubList?.find { o -> o.menuId == MenuModel.RS.MenuId.WEARABLE.id }
                    ?.let { sub ->
                        if (!wearableManager.isConnected()) {
                            // The fixed tag text for a wearable user who is not connected; it
                            // replaces any device name set earlier.
                            sub.tag = "다시연결"
                        } else {
                            sub.tag = wearableManager.getName()
                        }
                        // Returning here stops the scan at the first matching group, so a wearable
                        // menu in a later group never gets a tag.
                        return index
                    }
            }
        }
        return -1
    }

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder only checks for 0, so any other type, here 2, builds a group row.
        return if (position == 0) 0 else 2
    }

    override fun getItemCount(): Int {
        return menuGroups.size + 1 // +1 for header
    }

    /**
     * Rebinding the header runs HeaderViewHolder.setData again, which rebuilds the title text and
     * reselects it so the scroll runs again.
     */
    fun marquee() {
        notifyItemChanged(0)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.setData(menuInfo)
        } else if (holder is MenuViewHolder) {
            holder.setData(menuInfo, getMenuGroup(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        // Type 0 is only ever returned for position 0, so exactly one header row exists.
        if (viewType == 0) {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_menu_header, parent, false)
            viewHolder = HeaderViewHolder(itemView)
        } else {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_menu_group, parent, false)
            viewHolder = MenuViewHolder(itemView)
        }
        return viewHolder
    }

    /**
     * menuInfo is always replaced, but the groups are rebuilt and the list refreshed only when the
     * new menu list is non-null. A null input leaves the old groups showing until the next change.
     */
    fun setData(inputData: MenuModel.RS.MenuInfo?) {
        menuInfo = inputData
        if (inputData != null && inputData.menuList != null) {
            menuGroups.clear()
            menuGroups.addAll(inputData.menuList!!)
            // Runs before the developer group is added so the wearable tag is set on the server
            // groups that get rendered.
            findWearableIndex()

            // Inserts before the last group: with 5 groups the new group goes to index 4 and the
            // old last group moves to index 5. With no groups, maxOf keeps the index at 0 instead
            // of -1.
            if (PreferencesUtil.isDevMode(SHPApplication.context)) {
                menuGroups.add(
                    maxOf(menuGroups.size-1,0),
                    MenuModel.RS.MenuGroup().apply {
                        menuGrpId = MenuModel.RS.MenuGroupId.DEVELOPER.id
                        menuGrpNm = MenuModel.RS.MenuGroupId.DEVELOPER.id
                        // Starts from an empty list and turns it into a mutable copy, so the group
                        // ends up with exactly the four entries added below.
                        menuSubList = listOf()
                        menuSubList?.run {
                            menuSubList = this.toMutableList().apply {
                                add(MenuModel.RS.Menu().apply {
                                    menuId = MenuModel.RS.MenuId.HEALTH_CONNECT_DEV.id
                                    menuNm = MenuModel.RS.MenuId.HEALTH_CONNECT_DEV.id
                                })
                                add(MenuModel.RS.Menu().apply {
                                    menuId = MenuModel.RS.MenuId.FITNESS_CENTER_DEV.id
                                    menuNm = MenuModel.RS.MenuId.FITNESS_CENTER_DEV.id
                                })
                                add(MenuModel.RS.Menu().apply {
                                    menuId = MenuModel.RS.MenuId.DEVELOPER.id
                                    menuNm = MenuModel.RS.MenuId.DEVELOPER.id
                                })
                                add(MenuModel.RS.Menu().apply {
                                    menuId = MenuModel.RS.MenuId.QR.id
                                    menuNm = MenuModel.RS.MenuId.QR.id
                                })
                            }
                        }
                    }
                )
            }

            // A full refresh, since groups may have been replaced, added or removed.
            notifyDataSetChanged()
        }
    }

    fun wearableStateUpdate(state: Int) {
        // Re-running the search updates the wearable item's tag from the manager's current
        // connection state.
        wearableState = state
        val index = findWearableIndex()
        // Adapter positions are shifted by one for the header
        if (index >= 0) notifyItemChanged(index + 1)
    }

    companion object

    /**
     * Shows the program title banner, nickname, user id and profile image, and opens the profile
     * screen when the profile area is tapped.
     */
    private class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val programInfoLayout: View = view.findViewById(R.id.layout_program_info)
        private val programInfoText: TextView = view.findViewById(R.id.text_program_info)
        private val profileImage: ImageView = view.findViewById(R.id.image_profile)
        private val nameText: TextView = view.findViewById(R.id.text_name)
        private val emailText: TextView = view.findViewById(R.id.text_email)

        init {
            // Set once at creation, so the listener stays the same when the holder is rebound.
            view.findViewById<View>(R.id.layout_profile).setOnClickListener { openProfile(view) }
        }

        @SuppressLint("SetTextI18n")
        fun setData(menuInfo: MenuModel.RS.MenuInfo?) {
            // A null menuInfo leaves the header showing whatever it was last bound to.
            if (menuInfo == null) return
            var marqueeText = menuInfo.prgTitle ?: ""
            // Repeat the title until the text is long enough to scroll
            while (marqueeText.length < 112) {
                marqueeText += "       " + (menuInfo.prgTitle ?: "")
            }

            // An empty or missing title hides the banner, so the padded text built above is not
            // shown.
            if (menuInfo.prgTitle.isNullOrEmpty()) {
                programInfoLayout.visibility = View.GONE
            } else {
                programInfoLayout.visibility = View.VISIBLE
                programInfoText.text = marqueeText

                programInfoText.setHorizontallyScrolling(true)
                // A TextView only runs its marquee while it is selected, so this starts the
                // scroll.
                programInfoText.isSelected = true
            }

            nameText.text = menuInfo.usrNcknm
            emailText.text = menuInfo.usrId

            // Use Glide for loading images
            Glide.with(profileImage)
                .load(menuInfo.prflImgUrl)
                .placeholder(R.drawable.image_join_id_thumbnail)
                .circleCrop()
                .into(profileImage)
        }

        companion object {
            /**
             * Starts ProfileActivity from the row's own context through an explicit Intent.
             */
            private fun openProfile(view: View) {
                val activity = Intent()
                activity.setClass(view.context, ProfileActivity::class.java)
                view.context.startActivity(activity)
            }
        }
    }

    /**
     * Draws one group: its divider, its title and one inflated child view per visible menu, and
     * keeps the click routing for those children. It is inner so openMenu can reach the adapter's
     * view model.
     */
    private inner class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val parentLayout: View = view.findViewById(R.id.layout_parent)
        private val viewLine: View = view.findViewById(R.id.view_line)
        private val titleText: TextView = view.findViewById(R.id.text_title)
        private val childLayout: ViewGroup = view.findViewById(R.id.layout_child)
        /**
         * Divider heights in pixels, worked out once for each holder rather than on every bind.
         */
        private val dividerThin = DisplayUtil.convertDpToPixel(1f)
        private val dividerThick = DisplayUtil.convertDpToPixel(6f)

        fun setData(
            menuInfo: MenuModel.RS.MenuInfo?,
            menuData: MenuModel.RS.MenuGroup?
        ) {
            // A null group, as getMenuGroup gives for an out-of-range position, leaves the row as
            // it was last bound.
            if (menuData == null) return
            val isGroupGm001 = menuData.menuGrpId == "GM001"
            val isGroupGm006 = menuData.menuGrpId == "GM006"

            val layoutParams = viewLine.layoutParams
            // Groups GM001 and GM006 get the 6dp divider and all others get 1dp. Layout params are
            // set again so the new height is applied.
            layoutParams.height = if (isGroupGm001 || isGroupGm006) dividerThick else dividerThin
            viewLine.layoutParams = layoutParams

            titleText.visibility = if (isGroupGm006) View.GONE else View.VISIBLE
            titleText.text = menuData.menuGrpNm


            val inflater = LayoutInflater.from(childLayout.context)
            // Recycled holders still carry children from their previous group, so they are cleared
            // before the new ones are added.
            childLayout.removeAllViews()

            menuData.menuSubList?.forEach { childMenuData ->
                val itemView = inflater.inflate(R.layout.list_item_menu_child, childLayout, false)
                itemView.findViewById<TextView>(R.id.text_title).text = childMenuData.menuNm

                // Load the menu icon, hiding it when there is no URL
                val iconImage = itemView.findViewById<ImageView>(R.id.image_icon)
                // The let block returns a non-null Glide target, so the run branch runs only when
                // the URL is null.
                childMenuData.menuImgUrl?.let {
                    iconImage.visibility = View.VISIBLE
                    Glide.with(iconImage)
                        .load(childMenuData.menuImgUrl)
                        .into(iconImage)
                } ?: run { iconImage.visibility = View.GONE }

                val isProgramGroup = menuData.menuGrpId == MenuModel.RS.MenuGroupId.PROGRAM.id
                val isVodPremium = childMenuData.menuId == MenuModel.RS.MenuId.VOD_PREMIUM.id
                val isProgramReport = childMenuData.menuId == MenuModel.RS.MenuId.PROGRAM_REPORT.id
                val isWearable = childMenuData.menuId == MenuModel.RS.MenuId.WEARABLE.id

                var text: String? = null
                val textView = itemView.findViewById<TextView>(R.id.text_tag)
                // Tag order: the program report always shows OPEN. Next come program-group items
                // for program users and the premium VOD item, which get the fixed in-progress
                // text. Wearable items last show the tag set by findWearableIndex. Anything else
                // has no tag.
                if (isProgramReport) {
                    text = "OPEN"
                } else if (isProgramGroup && childMenuData.isProgramUser || isVodPremium) {
                    text = "진행중"
                } else if (isWearable) {
                    text = childMenuData.tag
                }

                // Program-group items are added only for program users; items in other groups are
                // always added.
                if (!isProgramGroup || childMenuData.isProgramUser) {
                    if (text != null) {
                        textView.visibility = View.VISIBLE
                        textView.text = text
                    } else {
                        textView.visibility = View.GONE
                    }

                    itemView.setOnClickListener { view: View ->
                        if (!isProgramGroup && !isVodPremium || childMenuData.isProgramUser) {
                            openMenu(view.context, childMenuData.id)
                        } else {
                            val activity = view.context
                            // A snackbar needs a BaseActivity, so other contexts get no feedback
                            // at all.
                            if (activity is BaseActivity) {
                                ToastUtil.snackBar(activity, "서비스 이용자가 아닙니다.")
                            }
                        }
                    }
                    childLayout.addView(itemView)
                }
            }

            // GM006 groups get a 32dp blank view after their items.
            if (isGroupGm006) {
                val space = View(childLayout.context)
                space.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.convertDpToPixel(32f)
                )
                childLayout.addView(space)
            }
        }

        /**
         * Maps a menu id to its screen; a null id or one not listed does nothing.
         */
        fun openMenu(context: Context, menuId: MenuModel.RS.MenuId?) {
            when (menuId) {
                MenuModel.RS.MenuId.GOAL -> IntentUtil.startGoalSettingActivity(context)
                // This branch needs the context to be a BaseActivity, because the cast throws for
                // any other context.
                MenuModel.RS.MenuId.MY_BODY -> IntentUtil.startMyBodyActivity(context as BaseActivity)
                MenuModel.RS.MenuId.DIARY -> IntentUtil.startDiaryView(context)
                MenuModel.RS.MenuId.HEALTH_REPORT -> IntentUtil.startWeeklyReportActivity(context) //주간건강그래프
                MenuModel.RS.MenuId.BLUETOOTH_CHECKUP -> IntentUtil.startBodyCheckActivity(context)
                MenuModel.RS.MenuId.WEARABLE -> IntentUtil.startWearableActivity(context)
                MenuModel.RS.MenuId.HEALTH_CONNECT -> IntentUtil.startHealthConnectActivity(context)
                MenuModel.RS.MenuId.CHALLENGE -> {
                    // Uses the chlgInfo of the first home program card that has one, or null when
                    // dashboard data or such a card is missing.
                    val challengeInfo = homeDashboardViewModel.dashboardData.value?.homePrgCard?.find{ it.chlgInfo != null }?.chlgInfo
                    IntentUtil.startChallengeActivity(context, challengeInfo);
                }
                MenuModel.RS.MenuId.MISSION -> IntentUtil.startMissionActivity(context)
                MenuModel.RS.MenuId.COACHING -> IntentUtil.startCoachActivity(context)
                MenuModel.RS.MenuId.PROGRAM_REPORT -> IntentUtil.startProgramReport(context)
                MenuModel.RS.MenuId.VOD_PREMIUM -> {
                    // Logs the menu event before the premium VOD screen opens with mode 0 and the
                    // current week's premium VOD info, which may be null.
                    AnalyticsUtil.trackingEvent(
                        actionId = "menu_clss_prm", param = arrayOf(),
                        staticParam = Pair("clss_start_id", "menu_clss_prm")
                    )
                    val prmuInfo = homeDashboardViewModel.dashboardData.value?.prmuVodCurrWeek;
                    IntentUtil.startVodActivity(context, 0, prmuInfo)
                }
                MenuModel.RS.MenuId.VOD_BASIC -> {
                    AnalyticsUtil.trackingEvent(
                        actionId = "menu_clss_bsc", param = arrayOf(),
                        staticParam = Pair("clss_start_id", "menu_clss_bsc")
                    )
                    // The basic VOD screen opens with mode 1 and no weekly info.
                    IntentUtil.startVodActivity(context, 1);
                }
                MenuModel.RS.MenuId.FITNESS_CENTER -> IntentUtil.startFitnessCenterActivity(context)
                MenuModel.RS.MenuId.NEWS -> IntentUtil.startStoryActivity(context)
                MenuModel.RS.MenuId.HEALTH_RANKING -> IntentUtil.startHealthRankActivity(context)
                MenuModel.RS.MenuId.FAQ -> IntentUtil.startFAQActivity(context)
                MenuModel.RS.MenuId.GUIDE -> IntentUtil.startGuideActivity(context)
                MenuModel.RS.MenuId.NOTICE -> IntentUtil.startNoticeActivity(context)
                MenuModel.RS.MenuId.INQUIRY -> IntentUtil.startInquiryActivity(context)
                // The dev menu item opens the same Health Connect screen as the regular item.
                MenuModel.RS.MenuId.HEALTH_CONNECT_DEV -> IntentUtil.startHealthConnectActivity(context)
                MenuModel.RS.MenuId.FITNESS_CENTER_DEV -> IntentUtil.startFitnessCenterDEVActivity(context)
                MenuModel.RS.MenuId.DEVELOPER -> IntentUtil.startDevelopmentActivity(context)
                MenuModel.RS.MenuId.QR -> IntentUtil.startAccountQRCodeActivity(context)
                else -> {}
            }
        }
    }
}
