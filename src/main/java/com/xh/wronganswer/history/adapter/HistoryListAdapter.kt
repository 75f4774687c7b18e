/*
 * Shows each room record from the history list as one row of the history list layout: a status
 * badge, its texts and its headcounts. The list can load more pages through the library's
 * load-more module. When that module asks for more data, this adapter passes the request on to a
 * listener that the owning screen sets.
 */
package com.xh.wronganswer.history.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.home.model.ResRooms
import com.xh.wronganswermodule.R

class HistoryListAdapter(data: MutableList<ResRooms.Data>?) :
    BaseQuickAdapter<ResRooms.Data, BaseViewHolder>(
        R.layout.adapter_history_list_layout,
        data
    ), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ResRooms.Data) {
        val icon = holder.getView<ImageView>(R.id.icon)
        val titleTv = holder.getView<TextView>(R.id.titleTv)
        val descriptionTv = holder.getView<TextView>(R.id.descriptionTv)
        val termNameTv = holder.getView<TextView>(R.id.termNameTv)
        val stuNumTv = holder.getView<TextView>(R.id.stuNumTv)
        val teacherNumTv = holder.getView<TextView>(R.id.teacherNumTv)

        // A historyStatus of 2 picks one badge; any other value, including null-free codes other
        // than 2, gets the other badge.
        icon.setImageResource(
            if (item.historyStatus == 2) R.drawable.yijiesanbiaoqian
            else R.drawable.yituichubiaoqian
        )
        titleTv.text = item.name ?: ""
        descriptionTv.text = item.description ?: ""
        termNameTv.text = "#${item.termName}/${item.subjectName}"
        teacherNumTv.text = item.teacherNum.toString()
        // Shows occupancy as existing over capacity, so 12 and 40 give "12/40".
        stuNumTv.text = "${item.existingCapacity}/${item.stuCapacity}"
    }

    /**
     * The owner sets this listener; while it is null, load-more requests do nothing.
     */
    var listener: ILoadMore? = null

    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        val baseLoadMoreModule =
            super.addLoadMoreModule(baseQuickAdapter)
        // The listener is read each time the module fires rather than when it is registered, so it
        // can be assigned after the module is created.
        baseLoadMoreModule.setOnLoadMoreListener {
            listener?.getMore()
        }
        return baseLoadMoreModule
    }

    interface ILoadMore {
        fun getMore()
    }
}
