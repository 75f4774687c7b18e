/*
 * Shows a dialog 460dp wide and full height on the left, listing a room's tasks page by page from
 * HomeModel.getTaskList. Pull-to-refresh and the first load fetch page 1 and replace the list,
 * while scrolling to the end fetches curPage + 1 and appends it. Tapping a row records that task
 * and dismisses the dialog. onDismiss then reports the recorded TaskInfo to onSelectTask. Because
 * the dialog can close without a tap, that value can be null.
 */
package com.xh.wronganswer.home

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.base.BaseDialogFragment
import com.xh.wronganswer.home.model.TaskInfo
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.util.DensityUtil
import java.text.SimpleDateFormat
import java.util.Date

/**
 * taskId decides which row is highlighted and changes when a row is tapped.
 */
class SwitchTaskFragment(var taskId: Int, val roomId: Long) : BaseDialogFragment() {
    
    var onSelectTask: ((TaskInfo?) -> Unit)? = null
    /**
     * Stays null unless a row is tapped, so closing any other way reports null.
     */
    private var taskInfo: TaskInfo? = null
    private val format = SimpleDateFormat("M月d日EHH:mm")
    /**
     * Last page requested, which the load-more listener uses to work out the next one.
     */
    private var curPage: Int = 1
    private val firstPage = 1
    
    override fun getRootViewLayout(): Int {
        return R.layout.fragment_switch_task
    }
    
    override fun getDialogGravity(): Int {
        return Gravity.LEFT
    }
    
    override fun getDialogWidth(): Int {
        return DensityUtil.dp2px(460f)
    }
    
    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
    
    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvTasks).layoutManager = LinearLayoutManager(activity)
        val adapter = MyAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            taskId = adapter.data[position].taskId
            taskInfo = adapter.data[position]
            // Rebinds the rows so the highlight moves to the tapped task before the dialog closes.
            adapter.notifyDataSetChanged()
            dismiss()
        }
        requireView().findViewById<RecyclerView>(R.id.rvTasks).adapter = adapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { getTaskList(firstPage) }
        // The spinner is on before the first request, so load-more stays blocked until page 1
        // arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        getTaskList(firstPage)
    }
    
    /**
     * 获取任务列表
     */
    private fun getTaskList(page: Int) {
        val adapter = requireView().findViewById<RecyclerView>(R.id.rvTasks).adapter as MyAdapter
        // Page 1 turns load-more back on, since an earlier short page may have switched it off,
        // and stops a list shorter than the screen from loading more by itself.
        if (page == firstPage) {
            adapter.loadMoreModule.isEnableLoadMore = true
            adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        } else {
            adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        }
        // Set before the request, so a failure can roll it back.
        curPage = page
        HomeModel.getTaskList(page, roomId, { res ->
            // The dialog may have been closed before the answer came: then there is no view.
            view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
            // Null data counts as empty, so a refresh with no data clears the list.
            val list = res.data ?: arrayListOf()
            if (page == firstPage) {
                adapter.setNewInstance(list)
            } else {
                adapter.addData(list)
                adapter.loadMoreModule.loadMoreComplete()
            }
            // A page with fewer than 20 items ends loading more; for example, pages of 20, 20 and
            // 7 items stop after the third page.
            if (list.size < 20) {
                adapter.loadMoreModule.isEnableLoadMore = false
                adapter.loadMoreModule.loadMoreEnd(true)
            }
        }) {
            view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
            // A failed next page is asked for again by the footer's retry.
            if (page != firstPage) {
                // For example, a failed page 3 sets curPage to 2, so the retry asks for 2 + 1 = 3
                // again.
                curPage = page - 1
                adapter.loadMoreModule.loadMoreFail()
            }
        }
    }
    
    inner class MyAdapter : BaseQuickAdapter<TaskInfo, BaseViewHolder>(R.layout.item_task),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: TaskInfo) {
            // Only the row whose taskId matches the current selection is marked selected.
            holder.itemView.isSelected = item.taskId == taskId
            val tvTime = holder.getView<TextView>(R.id.tvTime)
            val tvNumber = holder.getView<TextView>(R.id.tvNumber)
            val ivLive = holder.getView<ImageView>(R.id.ivLive)
            // submitEndTime is read as epoch milliseconds and shown as month, day, weekday and
            // 24-hour time.
            tvTime.text = format.format(Date(item.submitEndTime))
            tvNumber.text = item.questionNum.toString()
            // A live value of 0 hides the live icon, and any other value shows it.
            if (item.live == 0) {
                ivLive.visibility = View.GONE
            } else {
                ivLive.visibility = View.VISIBLE
            }
        }
        
        override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
            val baseLoadMoreModule = super.addLoadMoreModule(baseQuickAdapter)
            baseLoadMoreModule.isEnableLoadMoreIfNotFullPage = false
            baseLoadMoreModule.setOnLoadMoreListener {
                // A load-more during a refresh is skipped, so an appended page is not mixed into a
                // list that page 1 is about to replace.
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing) return@setOnLoadMoreListener
                getTaskList(curPage + 1)
            }
            return baseLoadMoreModule
        }
    }
    
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether from a tap, a cancel or a back press.
        onSelectTask?.invoke(taskInfo)
    }
    
}
