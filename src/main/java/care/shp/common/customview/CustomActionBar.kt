/*
 * Builds a reusable toolbar by inflating one action-bar layout into this LinearLayout and exposing
 * setters that show, hide, retitle or recolour its parts. Both constructors run init, which binds
 * every lateinit view field and registers this object as the click listener on each tappable
 * element. All later setters assume init has run. Clicks are funnelled through onClick: the left
 * container goes to a no-argument left-menu callback, and every other registered element goes to
 * one menu callback that receives the tapped view.
 */
package care.shp.common.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import care.shp.R

/**
 * Acts as its own click listener, so each child registered in init routes into onClick below.
 */
open class CustomActionBar : LinearLayout, View.OnClickListener {
    lateinit var tvTitle : TextView
    private lateinit var tvLeftTitle : TextView
    lateinit var ivMenuLeft : ImageView
    lateinit var mIvShoppingMenuLeft : ImageView
    lateinit var llShoppingRight : LinearLayout
    private lateinit var ivMenuRight : ImageView
    private lateinit var tvRightText : TextView
    lateinit var llMenuLeft : LinearLayout
    private lateinit var llRightClose : LinearLayout
    private lateinit var ivRightGrid : ImageView
    private lateinit var ivShoppingMyPage : ImageView
    private lateinit var ivShoppingBasket : ImageView
    private lateinit var llRightMenu : LinearLayout
    lateinit var ivCoaching : ImageView
    private lateinit var btnBleDeviceGuide : Button
    private lateinit var btnEditSave : Button
    lateinit var vUnderLine : View
    private var leftMenuClickListener : OnLeftMenuClickListener? = null
    /**
     * Public and also set through setOnMenuClickListener; either way, a null value makes
     * right-side taps do nothing.
     */
    var menuClickListener : OnMenuClickListener? = null

    companion object

    interface OnMenuClickListener {
        fun onMenuClick(view: View)
    }


    /**
     * Every lateinit field is assigned here, so any setter called before this would throw an
     * uninitialized-property error.
     */
    private fun init(context: Context) {
        // attachToRoot is false so the inflated root can be added explicitly below; it becomes
        // this bar's first child, which the theme methods reach with getChildAt(0).
        val view = LayoutInflater.from(context).inflate(R.layout.layout_actionbar_view, this, false)
        vUnderLine = view.findViewById(R.id.v_under_line)
        tvTitle = view.findViewById(R.id.text_actionbar_title)
        tvLeftTitle = view.findViewById(R.id.text_actionbar_left_title)
        ivMenuLeft = view.findViewById(R.id.image_back_menu_left)
        mIvShoppingMenuLeft = view.findViewById(R.id.image_shopping_menu_left)
        llShoppingRight = view.findViewById(R.id.layout_menu_right_shopping)
        ivMenuRight = view.findViewById(R.id.image_menu_right)
        tvRightText = view.findViewById(R.id.btn_right_text)
        llMenuLeft = view.findViewById(R.id.layout_menu_left)
        llRightClose = view.findViewById(R.id.ll_right_close)
        ivRightGrid = view.findViewById(R.id.iv_right_grid)
        ivShoppingMyPage = view.findViewById(R.id.image_shopping_my_page)
        ivShoppingBasket = view.findViewById(R.id.image_shopping_basket)
        llRightMenu = view.findViewById(R.id.layout_right_menu)
        ivCoaching = view.findViewById(R.id.image_menu_right_coaching)
        btnBleDeviceGuide = view.findViewById(R.id.btn_ble_device_guide)
        btnEditSave = view.findViewById(R.id.btn_edit_save)

        // Only these ten views reach onClick; the title, underline and other-left icon views have
        // no listener here.
        ivMenuRight.setOnClickListener(this)
        llMenuLeft.setOnClickListener(this)
        tvRightText.setOnClickListener(this)
        llRightClose.setOnClickListener(this)
        ivRightGrid.setOnClickListener(this)
        ivShoppingMyPage.setOnClickListener(this)
        ivShoppingBasket.setOnClickListener(this)
        ivCoaching.setOnClickListener(this)
        btnBleDeviceGuide.setOnClickListener(this)
        btnEditSave.setOnClickListener(this)
        addView(view)
    }

    fun setLeftBackCloseImage() {
        ivMenuLeft.setImageResource(R.drawable.icon_closed)
    }

    fun setShoppingActionBar() {
        ivMenuLeft.visibility = View.GONE
        mIvShoppingMenuLeft.visibility = View.VISIBLE
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to the whole
     * left container. The other Int visibility setters below take the same constants.
     */
    fun setVisibleMenuLeft(visibility: Int) {
        llMenuLeft.visibility = visibility
    }

    fun setRightCloseMenuVisible(isVisible: Int) {
        llRightClose.visibility = isVisible
    }

    fun setRightTextVisible(isVisible: Int) {
        tvRightText.visibility = isVisible
    }

    fun setRightGridMenuVisible(isVisible: Int) {
        ivRightGrid.visibility = isVisible
    }

    fun setRightMenuVisible(isVisible: Int) {
        llRightMenu.visibility = isVisible
    }

    /**
     * Switches to the shopping layout in one call: it removes the divider and shows both the
     * right-menu container and the shopping group nested under it.
     */
    fun setShoppingMenuVisible() {
        vUnderLine.visibility = View.GONE
        llRightMenu.visibility = View.VISIBLE
        llShoppingRight.visibility = View.VISIBLE
    }

    fun setRightMenuOnlyVisible(visibility: Int) {
        ivMenuRight.visibility = visibility
    }

    /**
     * Setting text also forces the button visible, so callers need no separate visibility call.
     */
    fun setRightText(text: String?) {
        tvRightText.text = text
        setRightTextVisible(View.VISIBLE)
    }

    open fun setTextTitle(title: String?) {
        tvTitle.text = title
    }

    /**
     * res must be the id of a view inside the inflated layout; the lookup walks this bar's
     * hierarchy.
     */
    fun setButtonVisible(res: Int, visibility: Int) {
        findViewById<View>(res).visibility = visibility
    }

    /**
     * Maps a tab position to a title string, for example position 2 gives the activity title,
     * while any unlisted value such as -1 or 4 falls back to the app name.
     */
    fun setTextTitle(position: Int) {
        when (position) {
            0 -> {
                tvTitle.text = context.getString(R.string.common_home_title)
            }
            1 -> {
                tvTitle.text = context.getString(R.string.common_meal_title)
            }
            2 -> {
                tvTitle.text = context.getString(R.string.common_activity_title)
            }
            3 -> {
                tvTitle.text = context.getString(R.string.common_menu_title)
            }
            else -> {
                tvTitle.text = context.getString(R.string.common_app_name)
            }
        }
    }

    // 챌린지 depth UI 들어가기 / 나오기
    fun setThemeChallenge(resource: Int = 0) {
        // The only child is the inflated layout from init, so recolouring it recolours the whole
        // bar.
        val parent = getChildAt(0)

        // A resource of 0 means no drawable was passed, so the fixed dark colour is used instead.
        if (resource == 0) {
            parent.setBackgroundColor(parent.context.getColor(R.color.color_2f2f2f))
        } else {
            parent.setBackgroundResource(resource)
        }

        // The icon may have no background drawable, hence the safe call; its foreground is
        // whitened separately by the colour filter.
        ivMenuLeft.background?.setTint(Color.WHITE)
        ivMenuLeft.setColorFilter(Color.WHITE)
        tvTitle.setTextColor(Color.WHITE)
        vUnderLine.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * color is a colour resource id, resolved through the context, not a packed ARGB value.
     */
    fun setThemeBlack(color: Int = R.color.color_4a4a4a) {
        getChildAt(0).setBackgroundColor(context.getColor(color))
        ivMenuLeft.setColorFilter(Color.WHITE)
        tvTitle.setTextColor(Color.WHITE)
        vUnderLine.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Drives the icon's selected state, so a drawable selector can show a badge look. For example,
     * a count of 3 selects it, while 0 or any negative count clears it.
     */
    fun isRightMenuCoachingBadgeCount(count: Int) {
        ivCoaching.isSelected = count > 0
    }

    fun setUnderLine(visible: Boolean) {
        if (visible) {
            vUnderLine.visibility = View.VISIBLE
        } else {
            vUnderLine.visibility = View.GONE
        }
    }

    interface OnGridMenuClickListener
    fun setOnGridMenuClickListener(gridMenuClickListener: OnGridMenuClickListener?) {
    }

    fun interface OnLeftMenuClickListener {
        fun onClick()
    }

    fun setOnLeftMenuClickListener(leftListener: OnLeftMenuClickListener?) {
        leftMenuClickListener = leftListener
    }

    fun setOnMenuClickListener(menuClickListener: OnMenuClickListener?) {
        this.menuClickListener = menuClickListener
    }

    /**
     * Dispatch is by view id, so listeners must compare view.id with the same R.id constants to
     * tell buttons apart.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_menu_left -> {
                // The left container alone uses the separate no-argument callback; nothing happens
                // if none is set.
                leftMenuClickListener?.onClick()
            }
            R.id.btn_right_text, // 글자버튼
            R.id.ll_right_close, // 닫기
            R.id.btn_edit_save, // 저장
            R.id.btn_ble_device_guide, // 디바이스
            R.id.image_menu_right, // 장바구니, 필터...
            R.id.image_shopping_basket, // 장바구니
            R.id.image_menu_right_coaching,
            R.id.iv_right_grid
            -> {
                // Passes the tapped view through unchanged, leaving the caller to decide the
                // action from its id.
                menuClickListener?.onMenuClick(v)
            }
            R.id.image_shopping_my_page // 마이페이지
            -> {
                menuClickListener?.onMenuClick(v)
            }
            else -> {

            }
        }
    }

    /**
     * Both constructors run init, so a bar created in code or inflated from XML has its views
     * bound the same way.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

}
