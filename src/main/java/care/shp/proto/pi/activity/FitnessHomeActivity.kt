/*
 * Shows a fitness membership screen. On create it passes the intent's "unMbrNo" extra to
 * FitnessHomeViewModel, then sets up the action bar, click handlers and list, and subscribes to
 * the view model's LiveData. Picking a date from the bottom dialog sets currentDate, and its
 * observer writes the date label and calls request100 for that day. The response fills the branch
 * name, and dataList refills the adapter with a mix of header rows (type 0) and content rows. The
 * graph button forwards the current response to FitnessGraphActivity, and RESULT_OK from the info
 * screen closes this one.
 */
package care.shp.proto.pi.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.ToastUtil
import care.shp.databinding.ActivityFitnessHomeBinding
import care.shp.databinding.ViewHolderFitnessHomeContentBinding
import care.shp.databinding.ViewHolderFitnessHomeHeaderBinding
import care.shp.dialog.BottomListDialog
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.DateUtil
import care.shp.proto.pi.model.FitnessHomeModel
import care.shp.proto.pi.viewmodel.FitnessHomeViewModel
import java.util.Locale

class FitnessHomeActivity : BaseActivity() {
    private var _binding: ActivityFitnessHomeBinding? = null
    /**
     * Valid only after onCreate assigns _binding; reading it earlier throws NullPointerException.
     */
    private val binding get() = _binding!!

    private var adapter: FitnessHomeAdapter? = null

    private val viewModel by viewModels<FitnessHomeViewModel>()

    /**
     * Created with the activity and reused for every spinner tap.
     */
    private val bottomListDialog = BottomListDialog()

    private fun onGraphButtonClick(view: View) {
        val list = viewModel.getResponseValue()
        val intent = Intent(this, FitnessGraphActivity::class.java)
        // The extra carries whatever response the view model holds at the moment of the click.
        intent.putExtra("data", list)
        startActivity(intent)
    }

    private fun initActionBar() {
        val actionBar = binding.customActionbar
        actionBar.setOnLeftBack(this)
        actionBar.setTextTitle(getString(R.string.fitness_title))
    }

    private fun initView() {
        binding.myInfoLayout.setOnClickListener {
            onMyInfoClick(it)
        }

        binding.spinnerLayout.setOnClickListener {
            onSpinnerClick(it)
        }
        binding.btnGraph.setOnClickListener {
            onGraphButtonClick(it)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter must exist before bind() runs, because the dataList observer reaches it
        // through adapter?.apply and would silently skip updates while it is null.
        adapter = FitnessHomeAdapter()
        binding.recyclerView.adapter = adapter
    }

    private fun onMyInfoClick(view: View) {
        launchActivityForResult(Intent(this, FitnessInfoActivity::class.java), CODE_MY_INFO)
    }

    private fun onSpinnerClick(view: View) {
        // With no dates loaded, a snackbar is shown instead of an empty dialog.
        if (!viewModel.getDateListValue().isNullOrEmpty()) {
            bottomListDialog.show(this,
                "측정일 선택",
                viewModel.getDateListValue(),
                object : BottomListDialog.OnBottomListDialogActionListener() {
                    override fun onListItemClick(position: Int) {
                        // position indexes the same date list shown in the dialog; setting it
                        // fires the currentDate observer in bind().
                        viewModel.setCurrentDate(position)
                    }
                })
        } else {
            ToastUtil.snackBar(this, "데이터가 없습니다.")
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind() {
        viewModel?.apply {
            currentDate.observe(this@FitnessHomeActivity) { date ->
                val dialogString = DateUtil.format(date, "yyyy.MM.dd (E)")
                binding.tvDate.text = dialogString
                // Every date change issues a fresh request with the date as eight digits of year,
                // month and day.
                request100(
                    this@FitnessHomeActivity, DateUtil.format(date, "yyyyMMdd")
                )
            }

            response.observe(this@FitnessHomeActivity) {
                binding.tvFitnessName.text = it?.brchNm
            }

            dataList.observe(this@FitnessHomeActivity) {
                adapter?.apply {
                    // it!! throws if the view model ever posts null to dataList.
                    setData(it!!)
                }
            }
        }
        // First request, made without a date argument; later ones come from the currentDate
        // observer.
        viewModel.request100(this)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CODE_MY_INFO) {
            if (resultCode == RESULT_OK) {
                // A successful return from the info screen closes this screen rather than
                // refreshing it.
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityFitnessHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // getStringExtra yields null when the extra is absent, and that null is passed on
        // unchanged.
        viewModel.setFitnessMemberShipId(
            this, intent.getStringExtra("unMbrNo")
        )

        initActionBar()
        initView()
        bind()
    }

    inner class FitnessHomeAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        private val items = arrayListOf<FitnessHomeViewModel.ListItem>()

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder.setData(items[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // view type 0 is the section header
            return if (viewType == 0) {
                HomeHeaderViewHolder(ViewHolderFitnessHomeHeaderBinding.inflate(layoutInflater))
            } else {
                HomeContentViewHolder(ViewHolderFitnessHomeContentBinding.inflate(layoutInflater))
            }
        }

        fun getData(): ArrayList<FitnessHomeViewModel.ListItem> {
            return items
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            // The item's type drives onCreateViewHolder: 0 inflates a header holder, any other
            // value a content holder.
            return items[position].type
        }

        fun setData(data: ArrayList<FitnessHomeViewModel.ListItem>) {
            // The empty view stays visible for two or fewer items. For example, a size of 2 shows
            // it and a size of 3 hides it.
            binding.listEmptyViewLayout.visibility =
                if (data.size > 2) View.GONE else View.VISIBLE
            items.apply {
                clear()
                addAll(data)
            }
            notifyDataSetChanged()
        }
    }

    @SuppressLint("SetTextI18n")
    inner class HomeHeaderViewHolder(private val binding: ViewHolderFitnessHomeHeaderBinding) :
        BaseViewHolder(binding.root) {
        override fun setData(any: Any?, position: Int) {
            // Header items must carry a String value; any other non-null type makes the cast throw
            // ClassCastException.
            val item = any as FitnessHomeViewModel.ListItem?
            binding.viewHolderHeaderTitle.text = item?.value as String?
        }
    }

    @SuppressLint("SetTextI18n")
    inner class HomeContentViewHolder(private val binding: ViewHolderFitnessHomeContentBinding) :
        BaseViewHolder(binding.root) {
        override fun setData(any: Any?, position: Int) {
            val item = any as FitnessHomeViewModel.ListItem?
            val data = item?.value as FitnessHomeModel.PI_FIT_DATA?

            binding.viewHolderContentTitle.text = data?.ctznHeltMsmtItemNm
            val value = when {
                // msmtGrade!! throws if the item, its data or its grade is null. Grades below 1
                // show "-", and otherwise grade 3, for example, renders as "3등급".
                data?.msmtGrade!! < 1 -> {
                    "-"
                }

                else -> {
                    String.format(Locale.getDefault(), "%d등급", data.msmtGrade)
                }
            }
            binding.viewHolderContentValue.text = value
        }
    }

    companion object {
        /**
         * Request code that onActivityResultCallback compares against to recognise the info
         * screen's result.
         */
        private const val CODE_MY_INFO = 10000
    }
}
