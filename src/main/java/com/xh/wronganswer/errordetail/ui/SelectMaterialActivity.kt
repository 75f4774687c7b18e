/*
 * Lets a user pick material images from a list passed in by intent, shown as a two-column grid,
 * then sends the picks one of two ways depending on the IS_PREPARE_LESSON flag. The picks live in
 * the adapter's mSelectedImageList. A tap previews one image in a dialog, and a long press opens
 * SelectMaterialDetailActivity with the current picks as positions. A
 * "select_or_unselect_material" message replaces the whole selection. In prepare-lesson mode Next
 * hands the chosen image URLs to PreviewLiveMaterialActivity; otherwise it merges them into a PDF,
 * downloads it, broadcasts the result and closes.
 */
package com.xh.wronganswer.errordetail.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xh.common.util.ContextMessage
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.wronganswer.base.BaseStatusActivity
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.errordetail.adapter.SelectMaterialAdapter
import com.xh.wronganswer.errordetail.bean.ErrorDetailBean
import com.xh.wronganswer.errordetail.request.TeaDetailRequestHelper
import com.xh.wronganswer.utils.FilePathUtil
import com.xh.wronganswer.utils.StatusBarUtil
import com.xh.wronganswer.utils.download.CwpDownloadUnZipManger
import com.xh.wronganswermodule.R

class SelectMaterialActivity : BaseStatusActivity(), View.OnClickListener {

    /**
     * Both ids default to 0 when the extra is absent and are only forwarded unchanged to
     * PreviewLiveMaterialActivity.
     */
    private var mAnswerRoomId: Long = 0L
    private var mTaskId: Long = 0L
    private lateinit var mBtnClose: ImageView
    private lateinit var mBtnCancel: TextView
    private lateinit var mBtnNext: TextView
    private lateinit var mTvTitle: TextView
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Stays null if the intent carries no such extra, and is handed to the adapter as it is.
     */
    private var mErrorDetailBeanList: ArrayList<ErrorDetailBean>? = null
    private var mAdapter: SelectMaterialAdapter? = null
    private var mIsPrepareLesson = false
    /**
     * getStringExtra overwrites the initial empty string and can leave null, in which case no
     * recorded URL is put in front of the merge list.
     */
    private var mRecordWkSelectedUrl: String? = ""
    private var haveLive: Boolean = false
    private var liveEndTime: Long = 0

    companion object {
        private const val TAG = "SelectMaterialActivity"
        const val SELECT_MATERIAL_POSITION_LIST = "select_material_position_list"
        const val PREVIEW_POSITION = "preview_position"
        const val IS_PREPARE_LESSON = "isPrepareLesson"
        const val RECORD_WK_SELECTED_URL = "record_wk_selected_url"
    }

    override fun getLayoutResId() = R.layout.activity_select_material

    /**
     * Extras are read before any view is set up, because the title, the visible close or cancel
     * button and the adapter all depend on them.
     */
    override fun initView() {
        intent?.let {
            mAnswerRoomId = it.getLongExtra("answerRoomId", 0L)
            mTaskId = it.getLongExtra("taskId", 0L)
            mErrorDetailBeanList = it.getParcelableArrayListExtra("error_detail_bean_list")
            mIsPrepareLesson = it.getBooleanExtra(IS_PREPARE_LESSON, false)
            mRecordWkSelectedUrl = it.getStringExtra(RECORD_WK_SELECTED_URL)
            haveLive = it.getBooleanExtra("haveLive", false)
            liveEndTime = it.getLongExtra("LiveName", 0)
        }
        mBtnClose = findViewById(R.id.btn_close)
        mBtnCancel = findViewById(R.id.btn_cancel)
        mTvTitle = findViewById(R.id.tv_title)
        StatusBarUtil.setMarginWithStatusBarView(mTvTitle)
        mBtnNext = findViewById(R.id.btn_next)
        mRecyclerView = findViewById(R.id.recycler_view)
        // Each mode shows exactly one of close and cancel; INVISIBLE rather than GONE keeps the
        // hidden button's space in the layout.
        if (mIsPrepareLesson) {
            mTvTitle.text = "选择备课素材"
            mBtnClose.visibility = View.VISIBLE
            mBtnCancel.visibility = View.INVISIBLE
        } else {
            mTvTitle.text = "选择辅助题目"
            mBtnClose.visibility = View.INVISIBLE
            mBtnCancel.visibility = View.VISIBLE
        }
        initListener()
        //预设item数目
        mRecyclerView.recycledViewPool.setMaxRecycledViews(0, 10)
        mAdapter = SelectMaterialAdapter(mIsPrepareLesson, mErrorDetailBeanList)
        mRecyclerView.layoutManager = GridLayoutManager(this, 2)
        mRecyclerView.adapter = mAdapter
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemClickListener
            }
            //图片预览弹窗
            val previewMaterialFragment = PreviewMaterialFragment()
            val data = Bundle()
            // The URL is read from the adapter's current data at the tapped position, so the
            // preview always matches what the grid shows.
            data.putString("ImageUrl", mAdapter!!.data[position].imageUrl)
            previewMaterialFragment.removeAndShowDialog(
                "PreviewMaterialFragment",
                data
            )
        }
        // A long press opens the materials full screen, with the picks made so far.
        mAdapter?.setOnItemLongClickListener { _, _, position ->
            val selected = mAdapter!!.mSelectedImageList.map { mAdapter!!.data.indexOf(it) }
            // Copying the incoming intent carries all its extras (ids, bean list, mode flags) to
            // the detail screen; setClass only changes the target.
            startActivity(Intent(intent).setClass(this, SelectMaterialDetailActivity::class.java)
                .putExtra(PREVIEW_POSITION, position)
                .putIntegerArrayListExtra(SELECT_MATERIAL_POSITION_LIST, ArrayList(selected)))
            // Returning true marks the long press as handled.
            true
        }
        mAdapter?.addChildClickViewIds(R.id.fl_select_click_area)
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->

        }
    }

    private fun initListener() {
        mBtnClose.setOnClickListener(this)
        mBtnCancel.setOnClickListener(this)
        mBtnNext.setOnClickListener(this)
    }

    /**
     * The quick-click guard covers all three buttons, while the network check applies only to
     * Next.
     */
    override fun onClick(v: View?) {
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return
        }
        when (v?.id) {
            R.id.btn_close, R.id.btn_cancel -> {
                finish()
            }
            R.id.btn_next -> {// 下一步
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    return
                }
                if (mIsPrepareLesson) {
                    if (mAdapter?.mSelectedImageList?.size == 0) {
                        showToast("请至少选择一条备课素材")
                    } else {
                        //跳转预览页
                        val intent = Intent(this@SelectMaterialActivity, PreviewLiveMaterialActivity::class.java)
                        intent.putExtra("haveLive", haveLive)
                        // liveEndTime is passed on under the same key it was read from.
                        intent.putExtra("LiveName", liveEndTime)
                        intent.putExtra("answerRoomId", mAnswerRoomId)
                        intent.putExtra("taskId", mTaskId)
                        //传递所选素材的图片地址
                        val urlList = ArrayList<String>()
                        mAdapter!!.mSelectedImageList.forEach { bean ->
                            urlList.add(bean.imageUrl)
                        }
                        intent.putStringArrayListExtra("live_material_list", urlList)
                        startActivity(intent)
                    }

                } else {
                    // Builds the merge list with the recorded URL first, then the picks in
                    // selection order. For example, recorded R and picks [B, A] give [R, B, A].
                    val urlList = mutableListOf<String>()
                    mRecordWkSelectedUrl?.let {
                        //把截取的切图放到url第一个
                        urlList.add(it)
                    }
                    mAdapter!!.mSelectedImageList.forEach { bean ->
                        urlList.add(bean.imageUrl)
                    }
                    // The callback receives the merge result; its pdfFile is asserted non-null
                    // before downloading.
                    TeaDetailRequestHelper.mergePdf(true, 0, "", urlList) {
                        Log.d(TAG, "合成pdf地址成功： $it")
                        CwpDownloadUnZipManger.downloadSingleFile(it.pdfFile!!, FilePathUtil.getDownLoadPath()) { event ->
                            Log.d(TAG, "downloadSingleFile pdf下载成功: $event")
                            // Each download event is checked, and only one whose type is 4
                            // broadcasts and closes the screen, so the screen stays open until
                            // then.
                            if (event.type == 4) {
                                // The whole event object is sent as the message payload.
                                ContextMessage.sendMsg(CommonConstant.START_RECORD_PDF_ACTION, event)
                                finish()
                            }
                        }
                    }

                }
            }
        }
    }

    override fun onMsgEvent(action: String?, any: Any?) {
        super.onMsgEvent(action, any)
        when (action) {
            "select_or_unselect_material" -> {//选择/取消备课素材
                // The payload replaces the adapter's selection wholesale, so the sender must send
                // the full current selection rather than a change; notifyDataSetChanged then
                // redraws every cell's selected state.
                val selectedList = any as MutableList<ErrorDetailBean>
                mAdapter?.mSelectedImageList = selectedList
                mAdapter?.notifyDataSetChanged()
            }
            // Closes this picker once a prepare-lesson task has been created elsewhere.
            CommonConstant.CREATE_LIVE_PREPARE_TASK_FINISH -> {
                //创建备课任务完成，结束当前界面
                finish()
            }
        }

    }
}
