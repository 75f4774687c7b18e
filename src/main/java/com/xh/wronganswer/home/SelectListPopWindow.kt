/*
 * Shows a popup list for picking one SelectItem, shading the row at curIndex and showing a check
 * icon on selected items. The constructor inflates the layout, sets the width from dlgWidth in dp,
 * and fills a RecyclerView through MyAdapter. It then measures the content and caps the height at
 * 288 dp. Tapping a row passes the item and its position to onItemClick and then closes the popup.
 */
package com.xh.wronganswer.home

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.home.model.SelectItem
import com.xh.wronganswer.utils.SimpleDivider
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.util.DensityUtil

class SelectListPopWindow(
    context: Context,
    list: MutableList<SelectItem>,
    private val curIndex: Int = 0,
    dlgWidth: Int = 153
) : PopupWindow(context) {
    /**
     * When null, a tap only dismisses the popup.
     */
    var onItemClick: ((item: SelectItem, index: Int) -> Unit)? = null

    init {
        isOutsideTouchable = true
        // A transparent background drawable lets outside touches dismiss the popup without drawing
        // a visible frame.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_select, null)
        val cl = contentView.findViewById<View>(R.id.cl)
        cl.layoutParams.width = DensityUtil.dp2px(dlgWidth)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(SimpleDivider(color = 0xFF3F3F3F.toInt()))
        val adapter = MyAdapter()
        // The position indexes the same list given to the adapter, so the clicked row and the
        // reported item match.
        adapter.setOnItemClickListener { _, _, position ->
            onItemClick?.invoke(list[position], position)
            dismiss()
        }
        adapter.setNewInstance(list)
        recyclerView.adapter = adapter

        //如果个数太多，列表固定高度
        contentView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        // The content is measured with no limits to get its full height; if that is more than 288
        // dp, the container is fixed at 288 dp and the list scrolls inside it.
        if (contentView.measuredHeight > DensityUtil.dp2px(288.0f)) {
            cl.layoutParams.height = DensityUtil.dp2px(288.0f)
        }
    }


    inner class MyAdapter : BaseQuickAdapter<SelectItem, BaseViewHolder>(R.layout.item_select) {
        override fun convert(holder: BaseViewHolder, item: SelectItem) {
            val imageView = holder.getView<ImageView>(R.id.iv)
            val tv = holder.getView<TextView>(R.id.textView)
            val tvNumber = holder.getView<TextView>(R.id.tvNumber)

            // The row at curIndex gets 0xFF333333 and every other row gets 0xFF474747.
            if (holder.bindingAdapterPosition != curIndex) {
                holder.itemView.setBackgroundColor(0xFF474747.toInt())
            } else {
                holder.itemView.setBackgroundColor(0xFF333333.toInt())
            }

            // Students see the check only on a selected item whose id is their own user id; other
            // roles see it on any selected item. isInvisible keeps the icon's space, so the text
            // stays aligned.
            if (UserRoleConfig.isStu()) {
                if (item.selected && item.id == UserBasicsBean.mUserId) {
                    imageView.isVisible = true
                } else {
                    imageView.isInvisible = true
                }
            } else {
                if (item.selected) {
                    imageView.isVisible = true
                } else {
                    imageView.isInvisible = true
                }
            }
            // name is expected to hold a label and a number separated by two spaces, so "Math  12"
            // shows "Math" and "12".
            val res = item.name.split("  ")
            tv.text = res[0]
            tvNumber.text = res[1]
        }
    }
}
