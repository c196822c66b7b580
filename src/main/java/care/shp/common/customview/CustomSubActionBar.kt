/*
 * Specializes the action bar for sub screens. Both constructors paint the root white, look up the
 * title, image and right-menu views from the layout, and register this view as the click handler
 * for the QR and profile icons. Clicks on the left menu layout go to the superclass. All other
 * clicks that reach this handler go to menuClickListener. Callers then configure the bar through
 * setters: plain titles, a header chosen by home tab index, and optional right-hand profile or
 * text buttons that also reveal the right menu.
 */
package care.shp.common.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.CommonUtil

class CustomSubActionBar : CustomActionBar {

    private lateinit var rightMenuLayout: View
    private lateinit var profileUpdateButton: View
    private lateinit var textButton: TextView
    private lateinit var mainImage: ImageView
    private lateinit var backMenuLeftImage: ImageView
    lateinit var textLeftTitle: TextView
    lateinit var textLeftBigTitle: TextView
    private lateinit var qrMenuView: View

    constructor(context: Context) : super(context) {
        // These lookups run after the superclass constructor, so the layout holding these ids must
        // already be in place by the time this body executes.
        findViewById<View>(R.id.layout_root).setBackgroundColor(resources.getColor(R.color.color_ffffff, null))
        profileUpdateButton = findViewById(R.id.button_menu_right_profile_update)
        textButton = findViewById(R.id.button_menu_right_text)
        llMenuLeft = findViewById<View>(R.id.layout_menu_left) as LinearLayout
        mainImage = findViewById(R.id.image_main)
        backMenuLeftImage = findViewById(R.id.image_back_menu_left)
        textLeftTitle = findViewById(R.id.text_actionbar_left_title)
        textLeftBigTitle = findViewById(R.id.text_actionbar_left_big_title)
        vUnderLine = findViewById(R.id.v_under_line)

        rightMenuLayout = findViewById(R.id.layout_menu_right_main)
        qrMenuView = findViewById(R.id.image_menu_right_qr)
        qrMenuView.setOnClickListener(this)
        findViewById<View>(R.id.image_menu_right_profile).setOnClickListener(this)
    }

    /**
     * Used for XML inflation; its body repeats the one-argument constructor, so a view added to
     * one must be added to the other.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        findViewById<View>(R.id.layout_root).setBackgroundColor(resources.getColor(R.color.color_ffffff, null))
        profileUpdateButton = findViewById(R.id.button_menu_right_profile_update)
        textButton = findViewById(R.id.button_menu_right_text)
        llMenuLeft = findViewById<View>(R.id.layout_menu_left) as LinearLayout
        mainImage = findViewById(R.id.image_main)
        backMenuLeftImage = findViewById(R.id.image_back_menu_left)
        textLeftTitle = findViewById(R.id.text_actionbar_left_title)
        textLeftBigTitle = findViewById(R.id.text_actionbar_left_big_title)
        vUnderLine = findViewById(R.id.v_under_line)

        rightMenuLayout = findViewById(R.id.layout_menu_right_main)
        qrMenuView = findViewById(R.id.image_menu_right_qr)
        qrMenuView.setOnClickListener(this)
        findViewById<View>(R.id.image_menu_right_profile).setOnClickListener(this)
    }

    /**
     * Any click other than the left menu layout is forwarded to menuClickListener; when no
     * listener is set, the click is dropped.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.layout_menu_left) {
            super.onClick(v)
        } else {
            menuClickListener?.onMenuClick(v)
        }
    }

    /**
     * The text goes to textLeftTitle, not tvTitle, and the underline is hidden every time.
     */
    override fun setTextTitle(title: String?) {
        textLeftTitle.text = title
        ivMenuLeft.visibility = View.VISIBLE
        llMenuLeft.visibility = View.VISIBLE
        mIvShoppingMenuLeft.visibility = View.GONE
        llShoppingRight.visibility = View.GONE
        vUnderLine.visibility = View.GONE
    }

    /**
     * The body is the same as setTextTitle, so both calls produce the same bar.
     */
    fun setCenterTitle(title: String?) {
        textLeftTitle.text = title
        ivMenuLeft.visibility = View.VISIBLE
        llMenuLeft.visibility = View.VISIBLE
        mIvShoppingMenuLeft.visibility = View.GONE
        llShoppingRight.visibility = View.GONE
        vUnderLine.visibility = View.GONE
    }

    /**
     * Traced by index: 0 leaves title null, clears tvTitle and shows the main image. 1 puts the
     * meal title in the big left title and hides the main image. 2 puts the activity title in
     * tvTitle and hides the main image. 3 clears the titles and hides the right menu. Any other
     * index only hides the underline and back arrow.
     */
    fun setHomeTitle(index: Int) {
        var title: CharSequence? = null
        when (index) {
            0 -> {
            }
            1 -> title = context.getString(R.string.common_meal_title)
            2 -> title = context.getString(R.string.common_activity_title)
        }

        setUnderLine(false)
        backMenuLeftImage.visibility = View.GONE

        when (index) {
            0, 1, 2 -> {
                if (index == 1) {
                    tvTitle.text = ""
                    textLeftBigTitle.text = title
                    textLeftBigTitle.visibility = View.VISIBLE
                    mainImage.visibility = View.GONE
                } else {
                    textLeftBigTitle.visibility = View.GONE
                    tvTitle.text = title
                    if (title == null || title.isEmpty()) {
                        mainImage.visibility = View.VISIBLE
                    } else {
                        mainImage.visibility = View.GONE
                    }
                }
                rightMenuLayout.visibility = View.VISIBLE
                // The profile is fetched for each check, and a missing profile hides both icons.
                // Coaching appears only when both the program sequence and the member number are
                // present.
                qrMenuView.visibility = if (CommonUtil.getProfile(context)?.profile?.ftnsCardNo == null) View.GONE else View.VISIBLE
                ivCoaching.visibility = if ((CommonUtil.getProfile(context)?.profile?.ctmsPrgSeq == null) || CommonUtil.getProfile(context)?.profile?.memberNo == null) View.GONE else View.VISIBLE
            }
            3 -> {
                tvTitle.text = ""
                textLeftBigTitle.visibility = View.GONE
                mainImage.visibility = View.GONE
                rightMenuLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Back taps on the left menu are routed to the activity's own back handling.
     */
    fun setOnLeftBack(activity: BaseActivity) {
        setOnLeftMenuClickListener(object : OnLeftMenuClickListener {
            override fun onClick() {
                activity.onHandleBackPressed()
            }
        })
    }

    /**
     * A null listener hides the button and clears its handler, but it leaves the right menu
     * container visible.
     */
    fun setProfileMenu(listener: View.OnClickListener?) {
        if (listener != null) {
            setRightMenuVisible(View.VISIBLE)
        }
        profileUpdateButton.visibility = if (listener == null) View.GONE else View.VISIBLE
        profileUpdateButton.setOnClickListener(listener)
    }

    /**
     * A null title keeps whatever text the button already shows.
     */
    fun setTextButton(title: String? = null, listener: View.OnClickListener?) {
        if (listener != null) {
            setRightMenuVisible(View.VISIBLE)
        }
        textButton.visibility = if (listener == null) View.GONE else View.VISIBLE
        textButton.setOnClickListener(listener)
        if (title != null) {
            textButton.text = title
        }
    }

    fun setTextButtonSize(size: Float) {
        // The size is read in dp, so unlike sp it ignores the user's font scale setting.
        textButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }
}
