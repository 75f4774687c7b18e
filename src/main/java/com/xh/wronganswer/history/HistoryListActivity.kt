/*
 * Shows the signed-in user's past rooms in a two-column grid, with pull-to-refresh, a search box
 * and paged loading as the list is scrolled. A single page counter is shared by every trigger:
 * opening the screen, refresh, the search key and load-more. Each trigger sets the counter and
 * asks the view model for that page with the current search text. The view model answers through
 * two LiveData streams, which the activity observes to replace the rows, append them or show the
 * empty view. Tapping a row opens RoomActivity for that room in its history state.
 */
package com.xh.wronganswer.history

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswer.history.adapter.HistoryListAdapter
import com.xh.wronganswer.home.RoomActivity
import com.xh.wronganswer.home.model.ResRooms
import com.xh.wronganswer.utils.openActivity
import com.xh.wronganswermodule.R
import com.xuehai.provider.core.font.FontProvider
import com.xuehai.provider.core.font.FontType
import kotlinx.android.synthetic.main.activity_history_list_layout.*

class HistoryListActivity : FrameActivity() {
    // Taken from the activity-scoped provider in onCreate, before any request or observer uses it.
    lateinit var historyListViewModel: HistoryListViewModel

    private var historyListAdapter: HistoryListAdapter? = null
    // Zero-based index of the most recently requested page; both observers read it to choose
    // between replacing and appending.
    private var page: Int = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_history_list_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        historyListViewModel = getActivityViewModelProvider(
            this
        ).get(HistoryListViewModel::class.java)

        backIv.setOnClickListener { finish() }

        tvTitle.typeface = FontProvider.getTypeface(FontType.SANS_MEDIUM)
        initAdapter()

        page = 0
        historyListAdapter?.loadMoreModule?.isEnableLoadMore = true
        historyListViewModel.getHistoryList(etStuName.text.toString(), page)
        // The observers are attached after the first request; LiveData still hands a newly active
        // observer its current value, so an early answer is not lost.
        historyListViewModel.historyListSuccess.observe(this, Observer { initData(it) })
        historyListViewModel.historyListFailed.observe(this, Observer {
            // A failure also stops the spinner and shows the empty view when no row is listed; a
            // failed later page steps the counter back, and the footer's retry asks for it again.
            swipeRl.isRefreshing = false
            if (historyListAdapter?.data.isNullOrEmpty()) llEmpty.visibility = View.VISIBLE
            // A positive counter means the failed request came from load-more; a failed page 0
            // only stops the spinner.
            if (page > 0) {
                page--
                historyListAdapter?.loadMoreModule?.loadMoreFail()
            }
            ToastUtils.showLongSafe(it)
        })

        swipeRl.setOnRefreshListener {
            page = 0
            // Load-more is switched off while page 0 is reloading, so the footer does not ask for
            // a later page at the same time.
            historyListAdapter?.loadMoreModule?.isEnableLoadMore = false
            historyListViewModel.getHistoryList(etStuName.text.toString(), page)
        }

        etStuName.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action starts a query; returning false for other
                // actions leaves them to default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    page = 0
                    historyListAdapter?.loadMoreModule?.isEnableLoadMore = false
                    historyListViewModel.getHistoryList(v?.text.toString(), page)
                    return true
                }
                return false
            }

        })
    }

    private fun initAdapter() {
        if (null == historyListAdapter) {
            historyListAdapter = HistoryListAdapter(null)
        }
        // Two columns, scrolling vertically.
        val gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        msgRecycleView.layoutManager = gridLayoutManager
        msgRecycleView.adapter = historyListAdapter

        historyListAdapter?.let { adapter ->
            adapter.listener = object : HistoryListAdapter.ILoadMore {
                override fun getMore() {
                    // The counter advances before the request is made; a failure steps it back.
                    page++
                    historyListViewModel.getHistoryList(etStuName.text.toString(), page)
                }
            }

            adapter.addChildClickViewIds(R.id.agreeTv, R.id.refuseTv)

            // The tapped row goes in as the "info" parcelable, with the HISTORY ordinal under the
            // room-status key.
            adapter.setOnItemClickListener { _, _, position ->
                val item = adapter.data[position]
                val bundle = Bundle().apply {
                    putParcelable("info", item)
                    putInt(CommonConstant.ROOM_STATUS, CommonConstant.RoomStatus.HISTORY.ordinal)
                }
                openActivity(RoomActivity::class.java, bundle)
            }
        }
    }

    private fun initData(roomList: List<ResRooms.Data>?) {
        // Every answer, empty or not, ends the pull-to-refresh spinner.
        swipeRl.isRefreshing = false
        // Null and empty responses both end load-more; an empty page 0 clears the rows and shows
        // the empty view, while an empty later page leaves the rows already shown.
        if (roomList.isNullOrEmpty()) {
            historyListAdapter?.loadMoreModule?.isEnableLoadMore = false
            if(page == 0) {
                llEmpty.visibility = View.VISIBLE
                historyListAdapter?.setList(null)
            }
        } else {
            llEmpty.visibility = View.GONE
            // Page 0 replaces the rows (and lets load-more run again); later pages are appended.
            if (page == 0) historyListAdapter?.setNewInstance(roomList as MutableList<ResRooms.Data>)
            else historyListAdapter?.run { addData(roomList); loadMoreModule.loadMoreComplete() }
        }
    }
}
