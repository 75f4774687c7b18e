/*
 * Shows a dialog that lists each viewer's name and watch time in a two-column grid, read from a
 * parcelable list in the fragment arguments. initView builds the adapter from that list, and
 * getDialogHeight sizes the dialog from the adapter's item count, so the height only counts rows
 * once initView has set the adapter. The list area grows one row per two items and stops at a
 * fixed cap.
 */
package com.xh.wronganswer.errordetail.ui

import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.base.BaseDialogFragment
import com.xh.common.itemdecoration.GridSpaceItemDecoration
import com.xh.common.util.TimeUtil
import com.xh.common.util.Utils
import com.xh.wronganswer.errordetail.bean.MicroCourseViewInfo
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.util.DensityUtil

class WkViewInfoDialogFragment : BaseDialogFragment() {
    
    /**
     * Set only in initView, and only when arguments exist; getHeight reads its item count, and
     * counts zero rows while it is null.
     */
    private var viewAdapter: ViewWkAdapter? = null
    override fun getRootViewLayout(): Int {
        return R.layout.layout_wk_view_info_dialog_fragment
    }

    override fun initView() {
        val btnClose = mRootView.findViewById<TextView>(R.id.view_btn_close)
        val wkViewInfoRv = mRootView.findViewById<RecyclerView>(R.id.wkViewInfoRv)
        btnClose.setOnClickListener {
            // Unlike dismiss(), this does not throw if the fragment state has already been saved.
            dismissAllowingStateLoss()
        }
        val argument = arguments
        if (argument != null) {
            // The key must match the one the caller used when putting the list into the arguments.
            val msgViewInfos =
                argument.getParcelableArrayList<MicroCourseViewInfo>("MicroCourseViewInfo")
            viewAdapter = ViewWkAdapter(msgViewInfos)

            // The span count of 2 must agree with the decoration below and with the
            // two-items-per-row count in getHeight.
            wkViewInfoRv.layoutManager = GridLayoutManager(activity, 2)
            wkViewInfoRv.addItemDecoration(
                GridSpaceItemDecoration(
                    2,
                    DensityUtil.dp2px(1f), false
                )
            )
            wkViewInfoRv.adapter = viewAdapter
        }

    }

    override fun getDialogWidth(): Int {
        return Utils.getDimension(R.dimen.dp_480)
    }

    override fun getDialogHeight(): Int {
        // Fixed space above and below the grid, plus the capped grid height from getHeight.
        return Utils.getDimension(R.dimen.dp_72) + getHeight() + Utils.getDimension(R.dimen.dp_15)

    }
    /**
     * Rounds the item count up to whole rows of two, then multiplies by the row height. For
     * example, 5 items give 5 / 2 + 1 = 3 rows, so 3 × dp_58. The result is capped at dp_393, and
     * longer lists scroll inside the grid.
     */
    private fun getHeight():Int{
        var height = 0
        viewAdapter?.run {
            height = if (itemCount % 2 == 0) {
                Utils.getDimension(R.dimen.dp_58) * ((itemCount) / 2)
            } else {
                Utils.getDimension(R.dimen.dp_58) * ((itemCount) / 2 + 1)
            }
        }
        return if (height > Utils.getDimension(R.dimen.dp_393)){
            Utils.getDimension(R.dimen.dp_393)
        }else height
    }

    /**
     * 不需要显示标题
     */
    override fun isNeedHeadView(): Boolean {
        return false
    }

    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {

    }




     class ViewWkAdapter(data: MutableList<MicroCourseViewInfo>?) :
         BaseQuickAdapter<MicroCourseViewInfo,BaseViewHolder>(
            R.layout.wk_view_info_item_layout,
            data
        ){


         override fun convert(holder: BaseViewHolder, item: MicroCourseViewInfo) {
             val viewStuNameTv = holder.getView<TextView>(R.id.view_stu_name_tv)
             val viewTimeTv = holder.getView<TextView>(R.id.view_time_tv)

             viewStuNameTv.text = item.userName
             // A duration of exactly 0 shows the not-watched label; any other value is formatted
             // by TimeUtil.getGapTime1.
             viewTimeTv.text = if (item.viewDuration == 0L) "未看"
             else TimeUtil.getGapTime1(item.viewDuration)

         }

     }
}
