/*
 * Shows a full-screen pager of error-detail images and lets the user pick a subset of them as
 * material. initView reads the item list, the start page and the indices of earlier picks from the
 * launching intent. It then links a ViewPager2 over all items to a horizontal strip of thumbnails
 * built from the picks only. Page swipes, thumbnail taps and pick toggles all end in
 * selectImageListChanged, which redraws the pick badge, swaps the empty and filled bottom bars and
 * sends the current pick list as a message. The next button forwards the picks to a live-material
 * preview when preparing a lesson, and otherwise only shows a toast.
 */
package com.xh.wronganswer.errordetail.ui

import android.content.Intent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.xh.common.util.ContextMessage
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.BaseStatusActivity
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.errordetail.adapter.SelectMaterialAdapter
import com.xh.wronganswer.errordetail.adapter.SelectMaterialDetailAdapter
import com.xh.wronganswer.errordetail.adapter.SelectMaterialThumbAdapter
import com.xh.wronganswer.errordetail.bean.ErrorDetailBean
import com.xh.wronganswer.utils.StatusBarUtil
import com.xh.wronganswermodule.R

import java.util.ArrayList

class SelectMaterialDetailActivity : BaseStatusActivity(), View.OnClickListener {

    private var mViewPager: ViewPager2? = null
    private var mClSelectClickArea: ConstraintLayout? = null
    private var mTvTagIsSelect: AppCompatTextView? = null
    private var mRecyclerViewThumb: RecyclerView? = null
    private var mBtnNext: AppCompatTextView? = null
    private var mBtnNextEmpty: AppCompatTextView? = null
    private var mBtnClose: AppCompatTextView? = null
    private var mClTopContentLayout: ConstraintLayout? = null
    private var mClBottomContentLayout: ConstraintLayout? = null
    private var mClBottomContentLayoutEmpty: ConstraintLayout? = null
    private var mTopAndBottomLayoutIsHide = false
    private var mErrorDetailBeanList: ArrayList<ErrorDetailBean>? = null
    /**
     * Chooses both the pick limit and what the next button does.
     */
    private var mIsPrepareLesson = false
    /**
     * Picks in the order they were made; an item's index plus one is the number on its badge. The
     * same list instance is handed to the thumbnail adapter.
     */
    private var mSelectedImageList: MutableList<ErrorDetailBean>? = null
    private var mDetailAdapter: SelectMaterialDetailAdapter? = null
    private var mThumbAdapter: SelectMaterialThumbAdapter? = null
    private var mDetailOnPageChangeCallback: ViewPager2.OnPageChangeCallback? = null


    override fun getLayoutResId(): Int {
        return R.layout.activity_select_material_detail
    }

    override fun initView() {

        // Stays 0 when there is no intent or it has no start position.
        var currPosition = 0

        if (intent != null) {
            mIsPrepareLesson = intent.getBooleanExtra("isPrepareLesson", false)
            currPosition = intent.getIntExtra("preview_position", 0)
            mErrorDetailBeanList = intent.getParcelableArrayListExtra("error_detail_bean_list")
            val selectMaterialPositionList = intent.getIntegerArrayListExtra("select_material_position_list")
            mSelectedImageList = ArrayList()
            if (selectMaterialPositionList != null) {
                // Each earlier pick arrives as an index into the item list and is turned back into
                // that item. Every index must be valid in that list, or the lookup throws.
                for (position in selectMaterialPositionList) {
                    mSelectedImageList!!.add(mErrorDetailBeanList!![position])
                }
            }
        }

        StatusBarUtil.setMarginWithStatusBarView<View?>(findViewById(R.id.tv_title))
        mViewPager = findViewById(R.id.view_pager)
        mClTopContentLayout = findViewById(R.id.cl_top_content_layout)
        mBtnClose = findViewById(R.id.btn_close)
        mClSelectClickArea = findViewById(R.id.fl_select_click_area)
        mTvTagIsSelect = findViewById(R.id.tv_tag_is_select)
        mClBottomContentLayout = findViewById(R.id.cl_bottom_content_layout)
        mRecyclerViewThumb = findViewById(R.id.recycler_view_thumb)
        mBtnNext = findViewById(R.id.btn_next)
        mClBottomContentLayoutEmpty = findViewById(R.id.cl_bottom_content_layout_empty)
        mBtnNextEmpty = findViewById(R.id.btn_next_empty)

        mDetailAdapter = SelectMaterialDetailAdapter(mErrorDetailBeanList)
        mViewPager!!.adapter = mDetailAdapter

        // Kept in a field so that onDestroy can unregister this same instance.
        mDetailOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                mRecyclerViewThumb?.scrollToPosition(position)
                selectImageListChanged(position)
            }
        }

        mViewPager!!.registerOnPageChangeCallback(mDetailOnPageChangeCallback!!)

        mBtnClose!!.setOnClickListener(this)
        mClSelectClickArea!!.setOnClickListener(this)
        mBtnNext!!.setOnClickListener(this)
        mBtnNextEmpty!!.setOnClickListener(this)

        mThumbAdapter = SelectMaterialThumbAdapter(mSelectedImageList)
        mRecyclerViewThumb!!.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mRecyclerViewThumb!!.adapter = mThumbAdapter
        // A thumbnail only knows the picked item, so indexOf finds its page in the full list. For
        // example, with picks [item 5, item 2], tapping the second thumbnail moves the pager to
        // page 2.
        mThumbAdapter!!.setOnItemClickListener { _, _, position ->
            val item = mThumbAdapter!!.getItem(position)
            val newPosition: Int = if (mErrorDetailBeanList != null) {
                mErrorDetailBeanList!!.indexOf(item)
            } else {
                0
            }
            mViewPager?.setCurrentItem(newPosition, false)
            selectImageListChanged(newPosition)

        }

        // The explicit call below draws the pick state even when the pager is already on this page
        // and no page-selected event follows.
        mViewPager?.setCurrentItem(currPosition, false)
        selectImageListChanged(currPosition)

    }

    override fun onClick(v: View?) {
        // Repeated taps that arrive too quickly are dropped here.
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) return
        val id = v?.id
        if (id == R.id.btn_close) {
            finish()
        } else if (id == R.id.fl_select_click_area) {
            // The flag stays in step with whether the current item is picked, because
            // selectImageListChanged sets it, so inverting it gives the requested new state.
            val selected = !v!!.isSelected
            var maxSelectImageSize = if (mIsPrepareLesson) {
                SelectMaterialAdapter.MAX_SELECTED_COUNT
            } else {
                9
            }
            if (selected) {
                // At the limit a new pick is refused and nothing changes. With a limit of 9 and 9
                // picks, only the toast appears.
                if (mSelectedImageList!!.size == maxSelectImageSize) {
                    ToastUtils.showShort("最多可选" + maxSelectImageSize + "张图片")
                    return
                }
                v.isSelected = selected
                // Appending gives the new pick the next badge number.
                mSelectedImageList!!.add(mDetailAdapter!!.getItem(mViewPager!!.currentItem))
                selectImageListChanged(mViewPager!!.currentItem)
            } else {
                v.isSelected = selected
                // Removing an item shifts every later pick down by one. For example, unpicking the
                // first of three renumbers the other two as 1 and 2.
                mSelectedImageList!!.remove(mDetailAdapter!!.getItem(mViewPager!!.currentItem))
                selectImageListChanged(mViewPager!!.currentItem)
            }
        } else if (id == R.id.btn_next || id == R.id.btn_next_empty) {
            //判断是备课还是上课
            if (mIsPrepareLesson) {
                // The room, task and live extras this screen was opened with go on, with the picks.
                val previewPdfIntent = Intent(intent).setClass(this, PreviewLiveMaterialActivity::class.java)
                // The picks travel as their image URLs, in the order they were picked.
                previewPdfIntent.putStringArrayListExtra(
                    PreviewLiveMaterialActivity.LIVE_MATERIAL_LIST, ArrayList(mSelectedImageList!!.map { it.imageUrl })
                )
                startActivity(previewPdfIntent)
            } else {
                // Outside lesson preparation, the button does nothing beyond this toast.
                showToast("多图合成pdf，带着选好的素材跳转到录课宝，进行录制微课")
            }
        }
    }

    /**
     * Re-renders everything that depends on the current page or the pick list. Callers must run it
     * after any change to either one.
     */
    private fun selectImageListChanged(position: Int) {
        val currItem = mDetailAdapter!!.getItem(position)
        if (mSelectedImageList!!.contains(currItem)) {
            mClSelectClickArea?.isSelected = true
            mTvTagIsSelect?.setSelected(true)
            mTvTagIsSelect?.text = ((mSelectedImageList!!.indexOf(currItem)) + 1).toString()
        } else {
            mClSelectClickArea?.isSelected = false
            mTvTagIsSelect?.setSelected(false)
            mTvTagIsSelect?.text = ""
        }

        //已选图片为空时显示空状态底栏，否则显示缩略图底栏
        if (mSelectedImageList!!.isEmpty()) {
            mClBottomContentLayoutEmpty?.visibility=View.VISIBLE
            mClBottomContentLayout?.visibility=View.GONE
        } else {
            mClBottomContentLayoutEmpty?.visibility=View.GONE
            mClBottomContentLayout?.visibility=View.VISIBLE
        }
        // The thumbnail adapter is told which item the pager shows, then fully rebound.
        mThumbAdapter?.mCurrErrorDetailBean = currItem
        mThumbAdapter?.notifyDataSetChanged()

        // Runs after every change, so any listener always receives the whole current pick list.
        ContextMessage.sendMsg("select_or_unselect_material", mSelectedImageList)

    }

    override fun onMsgEvent(action: String?, obj: Any?) {
        super.onMsgEvent(action, obj)
        // Sent once the material went to the live lesson, as to the picker under this screen.
        if (action == CommonConstant.CREATE_LIVE_PREPARE_TASK_FINISH) finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The non-null assertion relies on initView having created the callback.
        mViewPager?.unregisterOnPageChangeCallback(mDetailOnPageChangeCallback!!)
    }

}
