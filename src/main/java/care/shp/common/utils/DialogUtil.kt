/*
 * Builds and shows the app's common dialogs (single-button alerts, two-button confirmations, share
 * sheets and server-error messages) through CommonDialog and ShareDialog. Each entry point returns
 * or does nothing on a null context. Each also shows nothing when AppUtil reports no foreground
 * activity; in those cases the nullable-returning variants return null. The share dialogs differ
 * because they are constructed before that check. The showConfirmDialog overloads form a chain
 * that fills in resource-string defaults for title and buttons and ends in the six-argument
 * overload, while the failure dialogs map server error codes to localized messages with a generic
 * fallback.
 */
package care.shp.common.utils

import android.app.Dialog
import android.content.Context
import android.view.View

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.constants.ErrorCode
import care.shp.common.utils.shp.SnsShareUtil
import care.shp.dialog.CommonDialog
import care.shp.dialog.ShareDialog
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.ui.base.BaseDialog
import care.shp.library.util.AppUtil

object DialogUtil {
    /**
     * Passes a null title to the four-argument overload, which holds the foreground check.
     */
    fun showTitleDialog(context: Context?, message: String?, iDialog: IDialogButtonListener? = null): CommonDialog? {
        return if (context == null) {
            null
        } else showTitleDialog(context, null, message, iDialog)
    }

    fun showTitleDialog(context: Context?, title: String?, message: String?, iDialog: IDialogButtonListener? = null): CommonDialog? {
        if (context == null) {
            return null
        }

        // 현재 active한 activity가 없다면 dialog를 표시하지 않고 return
        if (!AppUtil.isForegroundActivity(context)) {
            return null
        }

        // The title is applied through setTitle after construction, before show(), so a null title
        // from the three-argument overload also reaches setTitle.
        val dialog = CommonDialog(context, context.getString(R.string.common_dialog_btn_msg01), message, false, iDialog)
        dialog.setTitle(title)
        dialog.show()
        // Returns the shown dialog so callers can keep a reference; null means nothing was shown.
        return dialog
    }

    fun showAlertDialog(context: Context?, message: String?, dialogButtonListener: IDialogButtonListener? = null): Dialog? {
        if (context == null) {
            return null
        }

        // 현재 active한 activity가 없다면 dialog를 표시하지 않고 return
        if (!AppUtil.isForegroundActivity(context)) {
            return null
        }

        // Single-button alert labelled with common_dialog_btn_msg01; no title is set here, unlike
        // showTitleDialog.
        val dialog = CommonDialog(context, context.getString(R.string.common_dialog_btn_msg01), message, dialogButtonListener)
        dialog.show()

        return dialog
    }

    /**
     * Unlike the confirm overloads, title and button labels arrive as literal strings and are
     * passed straight through, not resolved from resource ids.
     */
    fun showAlertDialog(context: Context?, title: String, message: String?, leftButton: String, rightButton: String, dialogButtonListener: IDialogButtonListener? = null): Dialog? {
        if (context == null) {
            return null
        }

        // 현재 active한 activity가 없다면 dialog를 표시하지 않고 return
        if (!AppUtil.isForegroundActivity(context)) {
            return null
        }

        // Argument order for this constructor is title, left label, right label, message,
        // listener.
        val dialog = CommonDialog(context, title, leftButton, rightButton, message, dialogButtonListener)
        dialog.show()

        return dialog
    }

    /**
     * SNS - Share Dialog
     */
    fun showShareDialog(activity: BaseActivity?, captureView:View, actionBarView: View?, listener: (() -> Unit)?) {
        // SnsShareUtil and the dialog are built before the foreground check, so they are created
        // even when nothing ends up shown; captureView and the optional actionBarView go to
        // SnsShareUtil.
        if (activity != null) {
            val snsShareUtil = SnsShareUtil(activity, captureView, actionBarView)
            // The third ShareDialog argument is null in this variant, and the single listener is
            // passed last.
            val shareDialog: Dialog = ShareDialog(activity, snsShareUtil, null, listener)
            if (AppUtil.isForegroundActivity(activity)) {
                shareDialog.show()
            }
        }
    }

    /**
     * SNS - Share Dialog
     */
    fun showShareDialog(activity: BaseActivity?, text: String, onShareListener: (() -> Unit)?, onDismissListener: (() -> Unit)?) {
        if (activity != null) {
            // Text variant: SnsShareUtil gets no views, and the text plus separate share and
            // dismiss callbacks go to the ShareDialog constructor instead.
            val snsShareUtil = SnsShareUtil(activity, null, null)
            val shareDialog: Dialog = ShareDialog(activity, text, snsShareUtil, onShareListener, onDismissListener)
            if (AppUtil.isForegroundActivity(activity)) {
                shareDialog.show()
            }
        }
    }

    /**
     * Resolves both resource ids to strings; with a null context both become null, and the chain
     * then returns null at the title-id overload reached next.
     */
    fun showConfirmDialog(context: Context?, message: Int, rightBtn: Int, iDialog: IDialogButtonListener?): BaseDialog? {
        return showConfirmDialog(context, context?.getString(message), context?.getString(rightBtn), iDialog)
    }

    /**
     * Supplies the default title resource common_dialog_title and keeps it as an id for the final
     * overload.
     */
    fun showConfirmDialog(context: Context?, message: String?, rightBtn: String?, iDialog: IDialogButtonListener?): BaseDialog? {
        return showConfirmDialog(context, R.string.common_dialog_title, message, rightBtn, iDialog)
    }

    /**
     * Fills the left button with common_dialog_btn_msg05 and uses rightBtn as the right button.
     */
    fun showConfirmDialog(context: Context?, title: Int, message: String?, rightBtn: String?, iDialog: IDialogButtonListener?): BaseDialog? {
        return if (context == null) {
            null
        } else showConfirmDialog(context, title, message, context.getString(R.string.common_dialog_btn_msg05), rightBtn, iDialog)
    }

    /**
     * All three inputs are resource ids; the title stays an id because the terminal overload
     * resolves it with getString.
     */
    fun showConfirmDialog(context: Context?, title: Int, message: Int, rightBtn: Int, iDialog: IDialogButtonListener?): BaseDialog? {
        return showConfirmDialog(context, title, context?.getString(message), context?.getString(rightBtn), iDialog)
    }

    /**
     * Uses the default title common_dialog_title and both default button labels via the next
     * overload.
     */
    fun showConfirmDialog(context: Context?, message: String?, iDialog: IDialogButtonListener?): BaseDialog? {
        return if (context == null) {
            null
        } else showConfirmDialog(context, R.string.common_dialog_title, message, iDialog)
    }

    /**
     * Default labels: left common_dialog_btn_msg05, right common_dialog_btn_msg01. Example:
     * showConfirmDialog(ctx, "msg", listener) goes to the default-title overload, then here, then
     * to the terminal overload with both default labels.
     */
    fun showConfirmDialog(context: Context?, title: Int, message: String?, iDialog: IDialogButtonListener?): BaseDialog? {
        return if (context == null) {
            null
        } else showConfirmDialog(context, title, message, context.getString(R.string.common_dialog_btn_msg05), context.getString(R.string.common_dialog_btn_msg01), iDialog)
    }

    /**
     * Terminal overload of the confirm chain; title must be a valid string resource id because it
     * is resolved here with getString.
     */
    fun showConfirmDialog(context: Context?, title: Int, message: String?, leftBtn: String?, rightBtn: String?, iDialog: IDialogButtonListener? = null): BaseDialog? {
        if (context == null) {
            return null
        }

        // 현재 active한 activity가 없다면 dialog를 표시하지 않고 return
        var dialog: BaseDialog? = null
        // The foreground check guards the block instead of returning early, leaving dialog null
        // when no activity is in front.
        if (AppUtil.isForegroundActivity(context)) {
            dialog = CommonDialog(context, context.getString(title), leftBtn, rightBtn, message, iDialog)
            dialog.show()
        }
        return dialog
    }


    /**
     * Returns nothing, so callers cannot hold the dialog. Only 9806 and 9804 show the supplied
     * message. E1001 shows common_dialog_error_02. Any other non-null code, and a null code, show
     * the generic common_dialog_error_01, discarding the supplied message.
     */
    fun showFailDialog(context: Context?, code: String?, message: String?, iDialog: IDialogButtonListener?) {
        var msg: String? = null

        if (context == null) {
            return
        }

        // 현재 active한 activity가 없다면 dialog를 표시하지 않고 return
        if (!AppUtil.isForegroundActivity(context)) {
            return
        }

        if (code != null) {
            when (code) {
                "9806" -> {
                    // 9806 uses the constructor taking both the msg05 and msg01 labels together
                    // with the server message, then returns before the generic path.
                    CommonDialog(context, context.getString(R.string.common_dialog_btn_msg05), context.getString(R.string.common_dialog_btn_msg01), message, iDialog).show()
                    return
                }
                "E1001" -> {
                    // E1001 ignores the supplied message and shows common_dialog_error_02 instead.
                    CommonDialog(context, context.getString(R.string.common_dialog_btn_msg01), context.getString(R.string.common_dialog_error_02), iDialog).show()
                    return
                }
                "9804" -> {
                    // 9804 shows the supplied message as is with the single msg01 button.
                    CommonDialog(context, context.getString(R.string.common_dialog_btn_msg01), message, iDialog).show()
                    return
                }
                else -> msg = context.getString(R.string.common_dialog_error_01)
            }
        }
        // Still null only when code was null, so both the null-code and unknown-code paths end on
        // the same generic text.
        if (msg == null) {
            msg = ((context.getString(R.string.common_dialog_error_01)))
        }

        // Generic fallback dialog: single msg01 button with the error text chosen above.
        val dialog = CommonDialog(context, context.getString(R.string.common_dialog_btn_msg01), msg, iDialog)
        dialog.show()
    }

    /**
     * Maps a server error code to a localized message and ignores any server text. Example: "9207"
     * and "9252" both give otp_check_fail_msg_03, "9401" and "9404" share the VOD-information
     * message, and an unknown or null code falls to common_dialog_error_01.
     */
    fun showFailDialog(context: Context?, code: String?, iDialog: IDialogButtonListener? = null): Dialog? {
        if (context == null) {
            return null
        }

        // 현재 active한 activity가 없다면 dialog를 표시하지 않고 return
        if (!AppUtil.isForegroundActivity(context)) {
            return null
        }

        var msg: String? = null
        // Branches are tried in order by string equality and the first match wins; several codes
        // share one string, such as 9214 and 9218 both giving login_facebook_invalid and 9216 and
        // 9221 both giving login_invalid.
        when (code) {
            "E1001" -> msg = context.resources.getString(R.string.common_dialog_error_02)
            "9201" -> msg = context.resources.getString(R.string.sign_up_invalid_message)
            "9202" -> msg = context.resources.getString(R.string.otp_check_fail_msg_01)
            "9203" -> msg = context.resources.getString(R.string.otp_check_fail_msg_05)
            "9204" -> msg = context.resources.getString(R.string.otp_check_fail_msg_02)
            "9205" -> msg = context.resources.getString(R.string.otp_check_fail_msg_06)
            "9206" -> msg = context.resources.getString(R.string.otp_check_fail_msg_07)
            "9207" -> msg = context.resources.getString(R.string.otp_check_fail_msg_03)
            "9252" -> msg = context.resources.getString(R.string.otp_check_fail_msg_03)
            "9208" -> msg = context.resources.getString(R.string.sign_up_fail_msg_01)
            "9209" -> msg = context.resources.getString(R.string.change_pwd_invalid_msg_02)
            "9210" -> msg = context.resources.getString(R.string.change_pwd_invalid_msg_03)
            "9211" -> msg = context.resources.getString(R.string.change_pwd_invalid_msg_04)
            "9212" -> msg = context.resources.getString(R.string.sign_up_fail_msg_04)
            "9213" -> msg = context.resources.getString(R.string.image_upload_type_not_jpeg)
            "9214" -> msg = context.resources.getString(R.string.login_facebook_invalid)
            "9215" -> msg = context.resources.getString(R.string.login_kakao_invalid)
            "9216" -> msg = context.resources.getString(R.string.login_invalid)
            "9217" -> msg = context.resources.getString(R.string.login_left_member_msg)
            "9218" -> msg = context.resources.getString(R.string.login_facebook_invalid)
            "9219" -> msg = context.resources.getString(R.string.login_kakao_invalid)
            "9220" -> msg = context.resources.getString(R.string.login_limit_guide_message)
            "9221" -> msg = context.resources.getString(R.string.login_invalid)
            "9222" -> msg = context.resources.getString(R.string.login_refresh_token_invalid)
            "9223" -> msg = context.resources.getString(R.string.otp_check_fail_msg_04)
            "9224" -> msg = context.resources.getString(R.string.sign_up_invalid_message_9224)
            "9225" -> msg = context.resources.getString(R.string.sign_up_fail_msg_03)
            "9226" -> msg = context.resources.getString(R.string.change_pwd_invalid_msg_01)
            "9227" -> msg = context.resources.getString(R.string.login_revoke_token_invalid)
            "9228" -> msg = context.resources.getString(R.string.login_duplication_message)
            "9229" -> msg = context.resources.getString(R.string.login_dormant_account)
            "9230" -> msg = context.resources.getString(R.string.otp_check_fail_msg_09)
            "9231" -> msg = context.resources.getString(R.string.otp_check_fail_msg_08)
            "9751" -> msg = context.resources.getString(R.string.common_dialog_my_body_recode_exist)
            "9753" -> msg = context.resources.getString(R.string.common_dialog_exist_exercise_same_time)
            "9241" -> msg = context.resources.getString(R.string.common_dialog_email_retry_in_one_minute)
            "9242" -> msg = context.resources.getString(R.string.common_dialog_email_info_not_exist)
            "9243" -> msg = context.resources.getString(R.string.common_dialog_email_auth_over_ten_minute)
            "9244" -> msg = context.resources.getString(R.string.common_dialog_email_auth_not_confirm)
            "9248" -> msg = context.resources.getString(R.string.common_dialog_email_auth_not_confirm_samsung)
            "9249" -> msg = context.resources.getString(R.string.common_dialog_welstory_db_error)
            "9250" -> msg = context.resources.getString(R.string.common_dialog_sns_no_need_search_password)
            // This branch matches a constant from ErrorCode rather than a literal; if that
            // constant equals an earlier literal, the earlier branch takes precedence.
            ErrorCode.SERVER_MEAL_IMAGE_TOO_SMALL -> msg = context.resources.getString(R.string.common_dialog_meal_image_too_small)
            "9401", "9404" -> msg = context.resources.getString(R.string.common_dialog_vod_no_information)
            "9402" -> msg = context.resources.getString(R.string.common_dialog_vod_not_open_yet)
            else -> msg = context.resources.getString(R.string.common_dialog_error_01)
        }

        // Single-button dialog labelled common_dialog_btn_msg01, returned so the caller can keep a
        // reference to it.
        val dialog = CommonDialog(context, context.resources.getString(R.string.common_dialog_btn_msg01), msg, iDialog)
        dialog.show()
        return dialog
    }
}
