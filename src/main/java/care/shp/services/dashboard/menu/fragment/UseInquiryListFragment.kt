/*
 * Lists the user's inquiries, with paging and a view shown when the list is empty. The view model
 * loads the list again on every resume and loads the next page when a scroll stops at the bottom.
 * Its LiveData list feeds the adapter, which clears the loading row and switches the empty view.
 * Tapping an item opens the detail screen for that item's bbsSeq.
 */
package care.shp.services.dashboard.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.fragment.BaseFragment
import care.shp.model.server.UseInquiryListModel.RS.Inquiry
import care.shp.services.dashboard.menu.activity.UseInquiryDetailActivity
import care.shp.services.dashboard.menu.adapter.UseDefaultListAdapter
import care.shp.services.dashboard.menu.adapter.UseDefaultListAdapter.OnItemClickListener
import care.shp.services.dashboard.menu.viewmodel.UseInquiryListViewModel

class UseInquiryListFragment : BaseFragment() {

    private lateinit var inquiryListViewModel: UseInquiryListViewModel
    private lateinit var adapter: UseDefaultListAdapter<Inquiry>
    private lateinit var viewEmpty: View
    private val itemClickListener = object : OnItemClickListener<Inquiry> {
        override fun onItemClick(view: View, position: Int, item: Inquiry?) {
            // item may be null, in which case a null bbsSeq is passed to the detail screen.
            UseInquiryDetailActivity.start(requireContext(), item?.bbsSeq)
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // canScrollVertically(1) is false once the list cannot move further down, so the next
            // page is requested only at the bottom and only while the view model reports one.
            if (!recyclerView.canScrollVertically(1)) {
                if (inquiryListViewModel.hasNextPage) {
                    adapter.setInLoading(true)
                    inquiryListViewModel.requestNextList(requireActivity() as BaseActivity)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view model is created before inflation so it exists before onViewCreated observes
        // it; the host must be a BaseActivity or the cast throws.
        inquiryListViewModel = UseInquiryListViewModel.create(requireActivity() as BaseActivity)
        return inflater.inflate(R.layout.fragment_use_inquiry_list, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list loads again after returning from the detail screen.
        inquiryListViewModel.requestInquiryList(requireActivity() as BaseActivity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewEmpty = findViewById(R.id.view_empty)

        (findViewById(R.id.recycler_inquiry_list) as RecyclerView).run {
            addOnScrollListener(scrollListener)
            // Inside run, adapter refers to the RecyclerView's property; the also block stores the
            // same instance in the fragment's field for the listeners to use.
            adapter = UseDefaultListAdapter<Inquiry>(listOf(), itemClickListener).also { this@UseInquiryListFragment.adapter = it }
        }

        inquiryListViewModel.list.observe(viewLifecycleOwner) {
            adapter.setData(it)
            // The loading row that the scroll listener turned on is cleared once any new list
            // arrives.
            adapter.setInLoading(false)
            viewEmpty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    companion object {
        fun newInstance() = UseInquiryListFragment()
    }
}
