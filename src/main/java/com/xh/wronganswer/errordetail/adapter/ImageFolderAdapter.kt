/*
 * Lists image folders with a cover thumbnail, name and image count, and marks one folder as
 * selected. The selected index starts at 0. Callers can set it through the chainable
 * setSelectedIndex, and it is also updated on item click. convert compares it with each row's
 * adapter position to set the check mark.
 */
package com.xh.wronganswer.errordetail.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.errordetail.ui.ImageFolderInfo
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R

class ImageFolderAdapter(data: MutableList<ImageFolderInfo>?) :
    BaseQuickAdapter<ImageFolderInfo, BaseViewHolder>(R.layout.image_gallery_folder_item_layout, data) {

    private var mSelectedIndex = 0

    fun setSelectedIndex(index: Int): ImageFolderAdapter {
        mSelectedIndex = index
        return this
    }

    override fun convert(helper: BaseViewHolder, item: ImageFolderInfo) {
        val view = helper.getView<ImageView>(R.id.image_folder_image_view)
        val itemLayout = helper.getView<RelativeLayout>(R.id.image_folder_item_rl)
        val checkView = helper.getView<ImageView>(R.id.set_answer_check_iv)
        SmartGlideUtil.loadImage(item.firstImagePath!!, view)
        helper.setText(R.id.image_folder_folder_name_tv, item.folderName)
            .setText(R.id.image_folder_image_num_tv, "" + item.imageCount)
        checkView.isSelected = helper.adapterPosition == mSelectedIndex
    }

    override fun setOnItemClick(v: View, position: Int) {
        super.setOnItemClick(v, position)
        // Only the index changes here; check marks are redrawn when rows are next bound or the
        // adapter is notified.
        mSelectedIndex = position
    }

}
