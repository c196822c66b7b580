/*
 * Builds a bottom sheet dialog from a vertical LinearLayout that stacks an optional title, an
 * optional content view supplied by subclasses through createContentView, and an optional row of
 * buttons. createDialog keeps the dialog in a field, asks buildLayout for the view, registers this
 * object as the show listener so onDialogShown runs when the sheet appears, shows it and forces
 * the sheet open. Button presses go through handleLeftClick and handleRightClick, which dismiss
 * the dialog before notifying the caller's OnBottomDialogActionListener. Subclasses adjust the
 * sheet by overriding createContentView, createButton, buildLayout or onDialogShown.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import care.shp.R
import care.shp.library.util.DisplayUtil

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

abstract class BaseBottomDialog : DialogInterface.OnShowListener {
    /**
     * Both callbacks default to doing nothing, so a caller overrides only the button it cares
     * about.
     */
    abstract class OnBottomDialogActionListener {
        open fun onLeftButtonClick() {

        }

        open fun onRightButtonClick() {

        }
    }

    /**
     * Holds the dialog from the latest createDialog call; each new call replaces it, and dismiss
     * acts on that one.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    companion object {
        /**
         * Dismisses first and then notifies the callback, so the callback runs with the sheet
         * already closing; either argument may be null and is then skipped.
         */
        protected fun handleLeftClick(dialog: BottomSheetDialog?, callback: OnBottomDialogActionListener?, view: View) {
            dialog?.let {
                it.dismiss()
            }

            callback?.let {
                it.onLeftButtonClick()
            }
        }

        protected fun handleRightClick(dialog: BottomSheetDialog?, callback: OnBottomDialogActionListener?, view: View) {
            dialog?.let {
                it.dismiss()
            }

            callback?.let {
                it.onRightButtonClick()
            }
        }
    }

    /**
     * Shows the dialog before returning it; the expanded state is set after show so the sheet
     * opens fully instead of stopping at its peek height.
     */
    protected open fun createDialog(context: Context,
                                    title: String?,
                                    data: Any?,
                                    leftButtonTitle: String?,
                                    rightButtonTitle: String?,
                                    callback: OnBottomDialogActionListener?): BottomSheetDialog {
        val dialog = BottomSheetDialog(context, R.style.Program_Report_Table_Background).apply {
            setDismissWithAnimation(true)
        }

        // Stored before the layout is built, so dismiss works even if building the content calls
        // it.
        bottomSheetDialog = dialog

        val layout = buildLayout(context, dialog, title, data, leftButtonTitle, rightButtonTitle, callback)
        dialog.setContentView(layout)
        // Makes onShow, and so onDialogShown, fire when the sheet becomes visible.
        dialog.setOnShowListener(this)
        dialog.show()
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        return dialog
    }

    /**
     * Hook for the middle section; buildLayout calls it only when data is non-null, and a null
     * return leaves the sheet with no content section.
     */
    protected open fun createContentView(context: Context, data: Any, dialog: BottomSheetDialog, callback: OnBottomDialogActionListener?): View? {
        return null
    }

    /**
     * The button row is chosen from the two titles. Both empty strings give one full-width close
     * button. Otherwise any non-null title adds a weighted button, so one title gives one
     * full-width button and two give equal halves. Both null adds no buttons. Example: left "" and
     * right null skips the close case, because the right title is not an empty string, and adds
     * one left button with no text.
     */
    protected open fun buildLayout(context: Context,
                                   bottomSheetDialog: BottomSheetDialog,
                                   title: String?,
                                   data: Any?,
                                   leftButtonTitle: String?,
                                   rightButtonTitle: String?,
                                   callback: OnBottomDialogActionListener?): ViewGroup {
        val layout = LinearLayout(context)
        layout.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundResource(R.drawable.background_bottom_sheet_dialog)

        title?.let {
            layout.addView(createTitleView(context, it))
        }

        data?.let {
            // The return@let leaves only this block, so a null content view just skips adding it.
            val contentView = createContentView(context, it, bottomSheetDialog, callback) ?: return@let

            layout.addView(contentView)
        }

        // Two empty button titles mean a single close button
        if (leftButtonTitle?.isEmpty() == true && rightButtonTitle?.isEmpty() == true) {
            layout.addView(createCloseButton(context, bottomSheetDialog))
        } else if (leftButtonTitle != null || rightButtonTitle != null) {
            // The row is built with a themed context so the button row style applies to it.
            val buttonLayout = LinearLayout(ContextThemeWrapper(context, R.style.Renewal_Layout_Bottom_Button))
            buttonLayout.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            buttonLayout.orientation = LinearLayout.HORIZONTAL

            leftButtonTitle?.let {
                val leftButton = createLeftButton(context, it, bottomSheetDialog, callback)
                // Weight 1 on each button splits the row evenly; the 8dp margin is added only when
                // the other button exists, giving a 16dp gap between two buttons and none for a
                // single one.
                leftButton.layoutParams = (leftButton.layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 1f
                    rightButtonTitle?.let {
                        rightMargin = DisplayUtil.convertDpToPixel(8f)
                    }
                }

                buttonLayout.addView(leftButton)
            }

            rightButtonTitle?.let {
                val rightButton = createRightButton(context, it, bottomSheetDialog, callback)
                rightButton.layoutParams = (rightButton.layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 1f
                    leftButtonTitle?.let {
                        leftMargin = DisplayUtil.convertDpToPixel(8f)
                    }
                }

                buttonLayout.addView(rightButton)
            }

            layout.addView(buttonLayout)
        }

        return layout
    }

    /**
     * Fixed 32dp-high title with 16dp left padding. On Android P and later the Roboto font is used
     * at weight 500; older versions fall back to bold, since the weight-based Typeface.create is
     * only available from P.
     */
    private fun createTitleView(context: Context, title: String): TextView {
        val titleView = TextView(ContextThemeWrapper(context, R.style.Renewal_TextView_1a1a1a)).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, DisplayUtil.convertDpToPixel(32.0f))
            gravity = Gravity.TOP
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            val weight = 500
            val font = ResourcesCompat.getFont(context, R.font.roboto)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.typeface = Typeface.create(font, weight, false)
            } else {
                setTypeface(font, Typeface.BOLD)
            }
            setTextColor(ContextCompat.getColor(context, R.color.color_1a1a1a))
            setPadding(DisplayUtil.convertDpToPixel(16f), 0, 0, 0)
        }

        return titleView
    }

    /**
     * Uses the left-button styling with a listener that dismisses again; handleLeftClick has
     * already dismissed the dialog by then. The new layout params drop any weight and give a
     * full-width 56dp button.
     */
    private fun createCloseButton(context: Context, dialog: BottomSheetDialog): Button {
        val contextWrapper = ContextThemeWrapper(context, R.style.Renewal_Layout_Bottom_Button)
        val close = context.getString(R.string.common_dialog_btn_msg05)
        val button = createLeftButton(contextWrapper, close, dialog, object : OnBottomDialogActionListener() {
            override fun onLeftButtonClick() {
                dialog?.let {
                    it.dismiss()
                }
            }
        }).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, DisplayUtil.convertDpToPixel(56f))
        }

        return button
    }

    private fun createLeftButton(context: Context,
                                 name: String,
                                 dialog: BottomSheetDialog,
                                 callback: OnBottomDialogActionListener?): Button {
        // The left button uses the light style and background, with a colour state list set after
        // creation so its text colour follows the pressed and disabled states.
        val contextWrapper = ContextThemeWrapper(context, R.style.Renewal_Button_e2f2f4)
        val button = createButton(contextWrapper,
                name,
                null,
                R.drawable.background_button_e2f2f4) {
            handleLeftClick(dialog, callback, it)
        }.apply {
            setTextColor(ContextCompat.getColorStateList(context, R.color.selector_button_e2f2f4))
        }

        return button
    }

    private fun createRightButton(context: Context,
                                  name: String,
                                  dialog: BottomSheetDialog,
                                  callback: OnBottomDialogActionListener?): Button {
        // Same as createLeftButton but with the darker accent style, background and text colours,
        // and the click goes to handleRightClick.
        val contextWrapper = ContextThemeWrapper(context, R.style.Renewal_Button_05a4bb)
        val button = createButton(contextWrapper,
                name,
                null,
                R.drawable.background_button_35a0b1) {
            handleRightClick(dialog, callback, it)

        }.apply {
            setTextColor(ContextCompat.getColorStateList(context, R.color.selector_button_35a0b1))
        }

        return button
    }

    /**
     * Base factory for every button here: 56dp tall, centred 16dp text, with optional colour,
     * background and click listener.
     */
    protected open fun createButton(context: Context,
                                    name: String,
                                    textColorResource: Int? = null,
                                    backgroundResource: Int? = null,
                                    callback: View.OnClickListener? = null): Button {
        val button = Button(context).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, DisplayUtil.convertDpToPixel(56f));
            gravity = Gravity.CENTER
            text = name
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)

            textColorResource?.let {
                setTextColor(it)
            }

            backgroundResource?.let {
                setBackgroundResource(it)
            }

            setOnClickListener(callback)

            // Clearing the state list animator removes the default elevation change on press, so
            // buttons stay flat against the sheet.
            stateListAnimator = null
        }

        return button
    }

    /**
     * Hook run from onShow each time the dialog becomes visible; it does nothing by default.
     */
    protected open fun onDialogShown() {

    }

    override fun onShow(dialog: DialogInterface?) {
        onDialogShown()
    }

    fun dismiss() {
        bottomSheetDialog?.let {
            it.dismiss()
        }
    }

    /**
     * createDialog has already shown the dialog; this registers the listener again and calls show
     * on the returned dialog before handing it back.
     */
    open fun show(context: Context,  title: String?, data: Any?, leftButtonTitle: String?, rightButtonTitle: String?, callback: OnBottomDialogActionListener?): Dialog {
        val dialog = createDialog(context, title, data, leftButtonTitle, rightButtonTitle, callback).apply {
            setOnShowListener(this@BaseBottomDialog)
            show()
        }

        return dialog
    }
}
