/*
 * Shows the terms list and sends the adapter's update data back when the screen stops. The
 * observer builds a new adapter for each response and keeps it in a field. onStop reads the update
 * data from that field.
 */
package care.shp.services.dashboard.menu.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.services.dashboard.menu.adapter.UseTermsAdapter
import care.shp.services.dashboard.menu.viewmodel.UseTermsListViewModel

/**
 * 이용약관 리스트
 */
class UseTermsActivity : BaseActivity() {
    lateinit var viewModel: UseTermsListViewModel

    lateinit var recyclerView: RecyclerView
    /**
     * Stays null until the first response arrives, so onStop can pass null to requestUpdate.
     */
    var adapter: UseTermsAdapter? = null

    private fun initView() {
        recyclerView = findViewById(R.id.recycler_terms)
    }

    private fun setView() {
        viewModel.data.observe(this) { response ->
            val termsAdapter = UseTermsAdapter(response!!)
            adapter = termsAdapter
            recyclerView.adapter = termsAdapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_terms)

        viewModel = UseTermsListViewModel.create(this)

        // 액션바 초기화
        initSubPageActionBar(getString(R.string.shp_use_terms))
        // view 초기화
        initView()
        // view 설정
        setView()
        // 데이터 요청
        viewModel.requestList(this)
    }

    override fun onStop() {
        super.onStop()

        // Runs on every stop, so each time the user leaves the screen, another update request is
        // sent.
        viewModel.requestUpdate(this, adapter?.getUpdateTermsData())
    }
}
