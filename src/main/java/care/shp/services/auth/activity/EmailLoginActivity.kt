/*
 * Collects an e-mail and password, checks them, and starts LoginLogicActivity for a result; on
 * RESULT_OK it opens the next screen through IntentUtil and closes itself. A grid under the e-mail
 * field suggests mail domains. Each edit strips spaces from the e-mail and passes the text to the
 * adapter, which filters domains by the part after "@" and shows or hides the grid. Tapping a
 * suggestion rebuilds the address from the part before "@" and moves focus to the password field.
 * mDeepLinkData is passed on both to the login screen and to the next screen.
 */
package care.shp.services.auth.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.LoginModel

import java.util.HashMap
import java.util.LinkedHashMap

class EmailLoginActivity : BaseActivity(), View.OnClickListener {
    private lateinit var emailInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var loginButton: Button
    /**
     * Domain suggestion grid; the adapter's update method switches its visibility, so it must be
     * assigned before any text change arrives.
     */
    private lateinit var autoCompleteListView: GridView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_email_login)

        // Must be set before initActionBar, because getString and every validation dialog read
        // mContext.
        mContext = this

        initActionBar(false, mContext.getString(R.string.login_email))

        initView()
    }

    private fun initView() {
        // The same adapter instance serves as the grid's adapter and goes to the click listener,
        // so a clicked position indexes the same filtered list the user sees.
        autoCompleteListView = findViewById<GridView>(R.id.autoCompleteListView).also { listView ->
            AutoCompleteListAdapter(this).also { adapter ->
                listView.onItemClickListener = onItemClickListener(adapter)
                listView.adapter = adapter
            }
        }

        emailInput = findViewById(R.id.et_email)
        emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Strip any spaces typed into the e-mail field
                var text = s.toString()
                // The setText call runs this watcher again; that second pass finds no spaces, so
                // the recursion stops. For example, "ab c" becomes "abc" with the cursor at the
                // end.
                if (text.contains(" ")) {
                    text = text.replace(" ", "")
                    emailInput.setText(text)
                    emailInput.setSelection(text.length)
                }

                if (text.isEmpty()) {
                    emailInput.inputType = InputType.TYPE_CLASS_TEXT
                }

                (autoCompleteListView.adapter as AutoCompleteListAdapter).update(text)
            }
        })

        passwordInput = findViewById(R.id.et_password)
        loginButton = findViewById(R.id.btn_login)
        loginButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_login -> {
                if (validateInput()) {
                    launchLoginLogic()
                }
            }
        }
    }

    /**
     * Returns true only when both fields are non-empty and the e-mail passes
     * StringUtil.isEmailPattern; otherwise it shows one alert and returns false. Emptiness is
     * checked first, so an empty e-mail gets the input-error message rather than the invalid-email
     * one.
     */
    fun validateInput(): Boolean {
        val email = emailInput.text.toString()
        val password = passwordInput.text.toString()

        return when {
            StringUtil.isEmpty(email) || StringUtil.isEmpty(password) -> {
                DialogUtil.showAlertDialog(mContext, mContext.getString(R.string.login_input_error), null)
                false
            }

            StringUtil.isEmailPattern(email) -> {
                true
            }

            !StringUtil.isEmailPattern(email) -> {
                DialogUtil.showAlertDialog(
                    mContext,
                    mContext.getString(R.string.login_invalidate_email),
                    null
                )
                false
            }

            else -> {
                DialogUtil.showAlertDialog(mContext, mContext.getString(R.string.login_invalid), null)
                false
            }
        }
    }

    fun launchLoginLogic() {
        val intent = Intent(mContext, LoginLogicActivity::class.java)

        val model = LoginModel(
            mContext,
            "password",
            emailInput.text.toString(),
            passwordInput.text.toString(),
            null,
            true
        )
        intent.putExtra("login_type_company", true)
        intent.putExtra("loginModel", model)
        intent.putExtra("deep_link_data", mDeepLinkData)

        // REQUEST_LOGIN must match the branch in onActivityResultCallback.
        launchActivityForResult(intent, LoginActivity.REQUEST_LOGIN)
        // Passing 0 for both animations opens the login screen with no transition.
        overridePendingTransition(0, 0)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)

        when (requestCode) {
            LoginActivity.REQUEST_LOGIN -> {
                // Any result other than RESULT_OK keeps this screen open so the user can try
                // again.
                if (resultCode == RESULT_OK) {
                    moveGroundActivity()
                }
            }
        }
    }

    fun moveGroundActivity() {
        IntentUtil.moveGroundActivity(this, mDeepLinkData)
        // Finishing removes this form from the back stack after the move.
        finish()
    }

    /**
     * Declared inner so that update can change the visibility of autoCompleteListView.
     */
    inner class AutoCompleteListAdapter(private val context: Context) : BaseAdapter() {
        private val mailDomains: Array<String> = context.resources.getStringArray(R.array.mail_domains)
        private val iconIds = arrayOf(
            R.drawable.icon_samsung,
            R.drawable.icon_naver,
            R.drawable.icon_google,
            R.drawable.icon_daum,
            R.drawable.icon_nate,
            R.drawable.icon_daum,
            R.drawable.icon_hotmail,
            R.drawable.icon_kakao,
            R.drawable.icon_doosan,
            R.drawable.icon_hp,
        )
        /**
         * Pairs each mailDomains entry with iconIds at the same index. The string array must have
         * no more than the ten icons, or the lookup throws; a repeated domain keeps its last icon.
         */
        private val iconMap = HashMap<String, Int>().apply {
            mailDomains.forEachIndexed { index, domain ->
                put(domain, iconIds[index])
            }
        }
        /**
         * HashMap iteration order is not defined, so the first unfiltered list follows hash order.
         * Filtered lists are LinkedHashMaps built in iconMap's iteration order. This field is
         * replaced, never mutated.
         */
        private var filteredMap: Map<String, Int> = iconMap.clone() as Map<String, Int>
        var userId = ""

        override fun getCount(): Int {
            return filteredMap.size
        }

        override fun getItem(position: Int): String {
            // elementAt walks the key set on every call, so the position must be below getCount.
            return filteredMap.keys.elementAt(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
            val v = view ?: LayoutInflater.from(context).inflate(R.layout.list_item_auto_complete, null)

            val item = getItem(position)
            // The assertion holds because every key in filteredMap is copied from iconMap.
            val resId = iconMap[item]!!

            val imgLogo = v.findViewById<ImageView?>(R.id.img_logo)
            imgLogo.setImageResource(resId)

            val tvDomain = v.findViewById<TextView?>(R.id.tv_domain)
            tvDomain.text = item

            return v
        }

        fun update(query: String) {
            // For "kim@" the split gives ["kim", ""]; every domain contains "", so all of them
            // stay. For "kim" with no "@", userId is "kim" and filteredMap keeps its previous
            // filter. For "a@b@c" only "b" is used as the filter.
            val updatedIds = query.split("@")
            userId = updatedIds[0]

            // Base visibility depends only on non-empty text; the "@" branch below can override
            // it.
            if (query.length > 0) {
                autoCompleteListView.visibility = View.VISIBLE
            } else {
                autoCompleteListView.visibility = View.GONE
            }

            if (query.contains("@")) {
                val newMap = LinkedHashMap<String, Int>()

                iconMap.forEach({ (key, value) ->
                    if (key.contains(updatedIds[1])) {
                        newMap.put(key, value)
                    }
                })

                filteredMap = newMap
                // An "@" part that matches no domain hides the grid even though the field has
                // text.
                if (newMap.isNotEmpty()) {
                    autoCompleteListView.visibility = View.VISIBLE
                } else {
                    autoCompleteListView.visibility = View.GONE
                }
            }
            notifyDataSetChanged()
        }
    }

    private fun onItemClickListener(adapter: AutoCompleteListAdapter) =
        AdapterView.OnItemClickListener { parent, view, position, id ->
            onAutoCompleteItemClick(adapter, this@EmailLoginActivity, parent, view, position, id)
        }

    private fun onAutoCompleteItemClick(
        adapter: AutoCompleteListAdapter,
        activity: EmailLoginActivity,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        val selectedDomain = adapter.getItem(position)
        // For userId "kim" and domain d this gives "kim@d". The setText call fires the text
        // watcher, which re-filters the grid to domains that contain d.
        val emailAddress = "%s@%s".format(adapter.userId, selectedDomain)
        activity.emailInput.setText(emailAddress)
        activity.emailInput.setSelection(activity.emailInput.text.length)
        // After the address is completed, focus moves on so the user can type the password next.
        activity.passwordInput.requestFocus()
    }
}
