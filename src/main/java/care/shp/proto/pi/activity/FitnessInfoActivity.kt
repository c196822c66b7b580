/*
 * Shows the user's fitness-center membership as a list and lets them resign from it. onCreate
 * wires the action bar and list, asks the view model for the info, then observes its userInfo
 * LiveData. Each emitted value becomes three title/text rows pushed into the adapter. The resign
 * button opens a confirm dialog built from the current userInfo, and confirming asks the view
 * model to resign. completeResign then clears the stored fitness info and closes the screen with
 * RESULT_OK.
 */
package care.shp.proto.pi.activity

import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.utils.DialogUtil
import care.shp.databinding.ActivityFitnessInfoBinding
import care.shp.databinding.ViewHolderFitnessInfoBinding
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.ui.base.BaseViewHolder
import care.shp.proto.pi.FitnessManager
import care.shp.proto.pi.model.FitnessUserInfoModel
import care.shp.proto.pi.viewmodel.FitnessInfoViewModel

class FitnessInfoActivity : BaseActivity() {
    private lateinit var binding: ActivityFitnessInfoBinding
    private val viewModel: FitnessInfoViewModel by viewModels()
    private var adapter: FitnessInfoAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFitnessInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initActionBar()
        initView()
        // The request is made before bind() attaches the observer; LiveData hands an active
        // observer its latest value, so a result set early is still shown.
        viewModel.requestFitnessInfo(this)
        bind()
    }

    private fun initActionBar() {
        binding.customActionbar.apply {
            setOnLeftMenuClickListener(object : CustomActionBar.OnLeftMenuClickListener {
                override fun onClick() {
                    finish()
                }
            })
            setTextTitle(getString(R.string.fitness_info_title))
        }
    }

    private fun initView() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@FitnessInfoActivity)
            // Inside apply, adapter is the RecyclerView property, so also() keeps the same
            // instance in the activity field for bind() to update.
            adapter = FitnessInfoAdapter().also {
                this@FitnessInfoActivity.adapter = it
            }
        }
        binding.btnResign.setOnClickListener { showResignConfirm() }
    }

    private fun bind() {
        viewModel.userInfo.observe(this) {
            // A null value is swapped for a default FitnessUserInfo, so the three titled rows
            // still appear.
            adapter?.data =
                buildInfoItems(it ?: FitnessUserInfoModel.FitnessUserInfo())
        }
    }

    /**
     * Rows follow a fixed order: center name, member number, then user name.
     */
    private fun buildInfoItems(data: FitnessUserInfoModel.FitnessUserInfo): ArrayList<InfoItem> {
        return arrayListOf(
            InfoItem("피트니스 센터명", data.brchNm),
            InfoItem("회원번호", data.piUserId),
            InfoItem("이름", data.piUserNm),
        )
    }

    private fun showResignConfirm() {
        DialogUtil.showConfirmDialog(
            this,
            getString(
                R.string.fitness_info_resign_message,
                viewModel.userInfo.value?.piUserNm.orEmpty(),
                viewModel.userInfo.value?.brchNm.orEmpty()
            ),
            object : IDialogButtonListener() {
                override fun onRightClick() {
                    viewModel.requestResign(this@FitnessInfoActivity)
                }
            }
        )
    }

    /**
     * Local fitness info is expired before finishing, so the caller sees RESULT_OK only after it
     * is cleared.
     */
    fun completeResign() {
        FitnessManager.expireFitnessInfo(this)
        setResult(RESULT_OK)
        finish()
    }

    data class InfoItem(val title: String, val text: String?)

    inner class FitnessInfoAdapter : RecyclerView.Adapter<InfoViewHolder>() {
        private val items = ArrayList<InfoItem>()

        var data: ArrayList<InfoItem>
            get() = items
            set(value) {
                // The incoming list is copied into items, so later changes to the caller's list
                // don't reach the adapter; every row is then redrawn.
                items.clear()
                items.addAll(value)
                notifyDataSetChanged()
            }

        override fun onBindViewHolder(holder: InfoViewHolder, position: Int) {
            holder.setData(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
            val itemBinding = ViewHolderFitnessInfoBinding.inflate(layoutInflater)
            return InfoViewHolder(itemBinding)
        }

        override fun getItemCount(): Int = items.size
    }

    inner class InfoViewHolder(
        private val binding: ViewHolderFitnessInfoBinding
    ) : BaseViewHolder(binding.root) {
        override fun setData(data: Any?) {
            // onBindViewHolder only passes InfoItem values, so this cast holds; a null text leaves
            // the row's text empty.
            val item = data as InfoItem
            binding.viewHolderTitle.text = item.title
            binding.viewHolderText.text = item.text
        }
    }
}
