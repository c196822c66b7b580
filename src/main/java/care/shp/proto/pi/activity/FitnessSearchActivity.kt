/*
 * Lets the user search for a fitness venue by keyword, pick one from the results and then submit a
 * name and email to authenticate against it. A search action on the keyword field calls the view
 * model, and each list it emits goes to the adapter, whose setData switches between the empty and
 * list views. Tapping a row stores it in selectedFitness, hides the list layout and shows the auth
 * layout with the venue name filled in. The auth layout's back button calls initSearchView, which
 * brings back the list layout in its guide state. The binding is inflated in onCreate, and every
 * view access goes through getBinding, so nothing may touch views before that.
 */
package care.shp.proto.pi.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.ToastUtil
import care.shp.databinding.ActivityFitnessSearchBinding
import care.shp.databinding.ViewHolderFitnessItemBinding
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.SpanUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.SearchFitnessModel
import care.shp.proto.pi.viewmodel.FitnessSearchViewModel

class FitnessSearchActivity : BaseActivity() {

    companion object {
        /**
         * These values pick which of the guide, empty and list views showContentState makes
         * visible; any other value leaves visibility unchanged.
         */
        const val TYPE_GUIDE = 0
        const val TYPE_LIST_VIEW = 1
        const val TYPE_EMPTY_VIEW = 2
    }

    /**
     * Null until onCreate inflates it; getBinding unwraps it with !!, so a call before onCreate
     * throws.
     */
    private var binding: ActivityFitnessSearchBinding? = null
    val viewModel: FitnessSearchViewModel by viewModels()
    private var adapter: FitnessAdapter? = null
    fun getBinding(): ActivityFitnessSearchBinding {
        return binding!!
    }

    /**
     * Set when a result row is tapped and read by the auth button; while it is null, the button
     * still validates the fields but sends no request.
     */
    private var selectedFitness: SearchFitnessModel.RS.FitnessList? = null

    /**
     * initView runs before bind, so the adapter field is already set when the observer is
     * registered and the first emitted list reaches it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFitnessSearchBinding.inflate(layoutInflater)
        setContentView(getBinding().root)
        initActionBar()
        initView()
        bind()
    }

    private fun bind() {
        // Each emitted list replaces the adapter's contents, which also chooses between the empty
        // and list states.
        viewModel.fitnessList.observe(this) { list ->
            adapter?.setData(list)
        }
    }

    private fun initActionBar() {
        getBinding().customActionbar.run {
            setOnLeftBack(this@FitnessSearchActivity)
            setTextTitle(getString(R.string.fitness_search_title))
            setLeftBackCloseImage()
        }
    }

    private fun initView() {
        getBinding().editInputKeyword.run {
            // Only the IME search action starts a query, with the untrimmed text. Returning false
            // leaves the event unconsumed.
            setOnEditorActionListener { textView, i, _ ->
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    viewModel.requestSearch(this@FitnessSearchActivity, textView.text.toString())
                }

                return@setOnEditorActionListener false
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // The clear button is shown only while the keyword field has text.
                    getBinding().linearClearInputKeyword.visibility =
                        if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            })
        }

        // Tapping clears the keyword, and the watcher above then hides this button again.
        getBinding().linearClearInputKeyword.findViewById<View>(R.id.linear_clear_input_keyword)
            .setOnClickListener { getBinding().editInputKeyword.setText(null) }

        getBinding().recyclerView.run {
            layoutManager = LinearLayoutManager(this@FitnessSearchActivity)
            // also assigns the same instance to the RecyclerView and to the activity field, so
            // data from bind lands in the adapter being displayed.
            adapter = FitnessAdapter().also { this@FitnessSearchActivity.adapter = it }
        }

        initAuthLayout()
    }

    fun initAuthLayout() {
        val authLayout = getBinding().authLayout

        // Colors the span from offset 2 to 3 of the label's existing text red.
        authLayout.tvLabelName.let {
            it.text = SpanUtil.setColorSpan(it.text, getColor(android.R.color.holo_red_light),
                2, 3)
        }

        authLayout.edtName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any edit to the name clears its error state.
                setErrorState(authLayout.edtName, authLayout.tvNameError, false)
            }
        })

        authLayout.tvLabelEmail.let {
            it.text = SpanUtil.setColorSpan(it.text, getColor(android.R.color.holo_red_light),
                3, 4)
        }

        authLayout.edtEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                setErrorState(authLayout.edtEmail, authLayout.tvEmailError, false)
            }
        })

        authLayout.btnBack.setOnClickListener {
            initSearchView()
        }

        authLayout.btnAuth.setOnClickListener {
            // The name is checked first: a blank name marks the field without an error label,
            // shows a snackbar and stops, so the email is not checked.
            val name = authLayout.edtName.text.toString().trim()
            if (name.isEmpty()) {
                setErrorState(authLayout.edtName, null, true)
                ToastUtil.snackBar(this@FitnessSearchActivity, R.string.challenge_resist_user_hint)
                return@setOnClickListener
            }

            val email = authLayout.edtEmail.text.toString().trim()
            if (!StringUtil.isEmailPattern(email)) {
                // If the email fails the pattern check, the field is marked and focused. When it
                // is empty, a snackbar is shown and no error label appears; otherwise the email
                // error label is shown instead.
                setErrorState(authLayout.edtEmail, if (email.isEmpty()) { ToastUtil.snackBar(this@FitnessSearchActivity, R.string.login_input_email); null } else authLayout.tvEmailError, true)
                return@setOnClickListener
            }

            // The request goes out only when a venue has been selected, and it carries the current
            // text of the fitness name field.
            selectedFitness?.ftnsId?.let { ftnsId ->
                viewModel.requestAuth(this@FitnessSearchActivity, email, name, ftnsId, authLayout.edtFitnessName.text.toString())
            }
        }
    }

    /**
     * With isError, the field is marked selected, takes focus and its error label appears; without
     * it, selection and the label are cleared but focus stays. A null label toggles only the
     * field.
     */
    fun setErrorState(editText: EditText, errorTextView: TextView? = null, isError: Boolean = false) {
        if (isError) {
            editText.isSelected = true
            editText.requestFocus()
            errorTextView?.visibility = View.VISIBLE
        }else {
            editText.isSelected = false
            errorTextView?.visibility = View.GONE
        }
    }

    inner class FitnessViewHolder(val binding: ViewHolderFitnessItemBinding): BaseViewHolder(binding.root) {
        override fun setData(obj: Any?) {
            // The cast accepts null, which leaves the name blank; tapping that row sets
            // selectedFitness to null, so the auth button will send nothing.
            val fitnessItem = obj as SearchFitnessModel.RS.FitnessList?
            val fitnessName = fitnessItem?.ftnsNm
            binding.tvFitnessName.text = fitnessName
            // selectedFitness is set before the auth layout appears. Clearing the keyword here
            // also hides its clear button through the text watcher.
            binding.root.setOnClickListener {
                selectedFitness = fitnessItem

                getBinding().listLayout.visibility = View.GONE
                getBinding().editInputKeyword.setText(null)

                getBinding().customActionbar.setTextTitle(getString(R.string.fitness_auth_title))
                getBinding().authLayout.root.visibility = View.VISIBLE
                getBinding().authLayout.edtFitnessName.setText(fitnessName)
            }
        }
    }
    inner class FitnessAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        val items: ArrayList<SearchFitnessModel.RS.FitnessList> = ArrayList()
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // Inflated without a parent, so the item root's own layout parameters are not applied
            // and the layout manager's defaults are used.
            return FitnessViewHolder(ViewHolderFitnessItemBinding.inflate(layoutInflater))
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder.setData(items[position])
        }

        fun getData(): ArrayList<SearchFitnessModel.RS.FitnessList> {
            return items
        }
        /**
         * Copies the entries into its own list and treats null as empty. A null or empty list
         * gives TYPE_EMPTY_VIEW; a list of three gives TYPE_LIST_VIEW.
         */
        fun setData(data: ArrayList<SearchFitnessModel.RS.FitnessList>?) {
            items.clear()
            data?.let { items.addAll(it) }
            this.notifyDataSetChanged()

            showContentState(if (items.isEmpty()) TYPE_EMPTY_VIEW else TYPE_LIST_VIEW)
        }
    }

    fun showContentState(type: Int) {
        when (type) {
            TYPE_GUIDE -> {
                getBinding().listGuideViewLayout.visibility = View.VISIBLE
                getBinding().listEmptyViewLayout.visibility = View.GONE
                getBinding().recyclerView.visibility = View.GONE
            }
            TYPE_LIST_VIEW -> {
                getBinding().listGuideViewLayout.visibility = View.GONE
                getBinding().listEmptyViewLayout.visibility = View.GONE
                getBinding().recyclerView.visibility = View.VISIBLE
            }
            TYPE_EMPTY_VIEW -> {
                getBinding().listGuideViewLayout.visibility = View.GONE
                getBinding().listEmptyViewLayout.visibility = View.VISIBLE
                getBinding().recyclerView.visibility = View.GONE
            }
        }
    }

    /**
     * Restores the search title, swaps the auth layout back to the list layout, clears both inputs
     * and their error labels, and shows the guide view. The adapter's items and selectedFitness
     * keep their values.
     */
    fun initSearchView() {
        getBinding().customActionbar.setTextTitle(getString(R.string.fitness_search_title))

        val authBinding = getBinding().authLayout
        getBinding().listLayout.visibility = View.VISIBLE
        authBinding.root.visibility = View.GONE

        authBinding.edtName.text.clear()
        authBinding.tvNameError.visibility = View.GONE
        authBinding.edtEmail.text.clear()
        authBinding.tvEmailError.visibility = View.GONE
        showContentState(TYPE_GUIDE)
    }
}
