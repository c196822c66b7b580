/*
 * Shows a centered, title-less dialog for certifying a fitness account, in one of three states
 * chosen by viewType. State 0 shows the induce panel with Cancel and Check, state 1 shows the
 * input panel with Cancel and Certification, and state 2 shows the success panel with Check only.
 * onCreate configures the window and inflates the layout, then initViews binds views and text
 * before setVisibleView switches the panels. Clicks go through onClick to the
 * ICertificationListener. The Certification path first runs isInputValid, which checks the
 * nickname and email fields and updates the error text and spacer.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import care.shp.R
import care.shp.library.util.StringUtil

/**
 * fitnessName and fitnessUserName are optional and only feed the texts set in initViews; viewType
 * is handed back unchanged through onCheck.
 */
class CommonFitnessCertificationDialog(
    context: Context,
    private val viewType: Int,
    private val fitnessName: String?,
    private val fitnessUserName: String?,
    private val listener: ICertificationListener
) : Dialog(context), View.OnClickListener {

    /**
     * Custom heading text, read only in initViews, so setComment must be called before the dialog
     * is first shown or it has no effect; when it is null, the default certification string is
     * used.
     */
    private var comment: String? = null

    fun setComment(comment: String) {
        this.comment = comment
    }

    private lateinit var llCertificationInduce: LinearLayout
    private lateinit var llCertificationProcess: LinearLayout
    private lateinit var llCertificationSuccess: LinearLayout

    private lateinit var tvInvalidateEmail: TextView
    private lateinit var etUserNickName: EditText
    private lateinit var etUserEmail: EditText

    private lateinit var btnCancel: Button
    private lateinit var btnCheck: Button
    private lateinit var btnCertification: Button

    private lateinit var vProcessBlank: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Fresh LayoutParams replace the window attributes, keeping the dialog centered and
        // stretched to full width.
        val lp = WindowManager.LayoutParams()
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp

        val rect = Rect()
        window!!.decorView.getWindowVisibleDisplayFrame(rect)

        setContentView(R.layout.widget_certification_fitness_dialog_layout)

        initViews()

        // Must run after initViews, because it uses the lateinit panels and buttons bound there.
        setVisibleView()

    }

    fun initViews() {
        llCertificationInduce = findViewById(R.id.ll_certification_induce)
        llCertificationProcess = findViewById(R.id.ll_certification_process)
        llCertificationSuccess = findViewById(R.id.ll_certification_success)

        val tvComment = findViewById<TextView>(R.id.tv_comment)
        val tvResultUser = findViewById<TextView>(R.id.tv_result_user)
        val tvFitnessName = findViewById<TextView>(R.id.text_fitness_name)

        tvInvalidateEmail = findViewById(R.id.tv_invalidate_email)
        etUserNickName = findViewById(R.id.et_user_nickname)
        etUserEmail = findViewById(R.id.et_user_email)

        btnCancel = findViewById(R.id.btn_cancel)
        btnCheck = findViewById(R.id.btn_check)
        btnCertification = findViewById(R.id.btn_certification)

        vProcessBlank = findViewById(R.id.v_process_blank)
        // The spacer starts visible; after each validation, exactly one of the spacer and the
        // error text is visible.
        vProcessBlank.visibility = View.VISIBLE

        tvComment.text = comment ?: context.getString(R.string.sign_up_fitness_certification)

        // The result text is built only when both names are non-empty, e.g. "Gym" and "Kim" give
        // "Gym Kim" followed by the result suffix string; an empty fitnessName skips both texts.
        if (StringUtil.isNotEmpty(fitnessName)) {
            tvFitnessName.text = fitnessName

            if (StringUtil.isNotEmpty(fitnessUserName)) {
                tvResultUser.text = String.format("%s %s", fitnessName, fitnessUserName)
                tvResultUser.append(context.getString(R.string.sign_up_fitness_certification_result_object))
            }
        }

        btnCancel.setOnClickListener(this)
        btnCheck.setOnClickListener(this)
        btnCertification.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancel -> {
                dismiss()
            }

            R.id.btn_check -> {
                // Reports which state the dialog was in, so one listener can tell the induce and
                // success cases apart.
                listener.onCheck(this.viewType)
                dismiss()
            }

            R.id.btn_certification -> {
                // On invalid input the dialog stays open with an error shown; on success the email
                // is passed first and the nickname second, then the dialog closes.
                if (isInputValid()) {
                    listener.onCertification(
                        etUserEmail.text.toString(),
                        etUserNickName.text.toString()
                    )

                    dismiss()
                }
            }

        }
    }

    /**
     * Checks that the nickname is non-empty, then that the email is non-empty, then the email
     * pattern. Either emptiness failure falls through to the generic message below; only a
     * non-empty email that fails the pattern, e.g. nickname "a" with email "x", gets the
     * email-specific message.
     */
    fun isInputValid(): Boolean {
        if (StringUtil.isNotEmpty(etUserNickName.text.toString())) {
            if (StringUtil.isNotEmpty(etUserEmail.text.toString())) {
                if (StringUtil.isEmailPattern(etUserEmail.text.toString())) {
                    tvInvalidateEmail.visibility = View.GONE
                    vProcessBlank.visibility = View.VISIBLE
                    return true
                } else {
                    tvInvalidateEmail.visibility = View.VISIBLE
                    tvInvalidateEmail.text =
                        context.getString(R.string.input_user_fitness_popup_email_invalidate_email_check)
                    vProcessBlank.visibility = View.GONE
                    return false
                }
            }
        }

        tvInvalidateEmail.visibility = View.VISIBLE
        tvInvalidateEmail.text =
            context.getString(R.string.input_user_fitness_popup_email_invalidate_check)
        vProcessBlank.visibility = View.GONE
        return false
    }

    fun setVisibleView() {
        // A viewType other than 0, 1 or 2 matches no branch, so panels and buttons keep the
        // visibility set in the layout file.
        when (viewType) {

            0 -> {
                llCertificationInduce.visibility = View.VISIBLE
                llCertificationSuccess.visibility = View.GONE
                llCertificationProcess.visibility = View.GONE

                btnCancel.visibility = View.VISIBLE
                btnCheck.visibility = View.VISIBLE

                btnCertification.visibility = View.GONE
            }

            1 -> {
                llCertificationProcess.visibility = View.VISIBLE
                llCertificationInduce.visibility = View.GONE
                llCertificationSuccess.visibility = View.GONE

                btnCancel.visibility = View.VISIBLE
                btnCertification.visibility = View.VISIBLE

                btnCheck.visibility = View.GONE

            }

            2 -> {
                llCertificationSuccess.visibility = View.VISIBLE
                llCertificationInduce.visibility = View.GONE
                llCertificationProcess.visibility = View.GONE

                btnCheck.visibility = View.VISIBLE
                btnCancel.visibility = View.GONE
                btnCertification.visibility = View.GONE
            }
        }
    }

    interface ICertificationListener {
        fun onCheck(viewType: Int)
        fun onCertification(userId: String, userName: String)
    }
}
