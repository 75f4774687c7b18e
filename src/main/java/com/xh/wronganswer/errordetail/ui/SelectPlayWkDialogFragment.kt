/*
 * Shows a dialog that lists micro-course entries decoded from a JSON string in its arguments, and
 * lets the user play an entry, delete it or view its watch-time details. initView parses the
 * arguments, builds the adapter over mList and wires the row and child clicks. Play requests go
 * out through onStartPlayer. A deletion first calls the server, then updates mList, the adapter
 * and onUpdateMicroCourse. The dialog height follows the adapter's item count, so resetAttributes
 * after a deletion shrinks the dialog.
 */
package com.xh.wronganswer.errordetail.ui

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.xh.common.base.BaseDialogFragment
import com.xh.common.util.GsonUtil
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.common.util.ViewHelper
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.errordetail.adapter.SelectPlayWkAdapter
import com.xh.wronganswer.errordetail.bean.MicroCourseJsonBean
import com.xh.wronganswer.errordetail.request.MicroCourseRequestHelper
import com.xh.wronganswermodule.R

/**
 * 选择播放微课数据dialog
 */
class SelectPlayWkDialogFragment : BaseDialogFragment() {
    private var mRecyclerView: RecyclerView? = null
    private var questionStatus: Int = 0
    private lateinit var mBtnClose: AppCompatTextView
    private var mSelectAdapter: SelectPlayWkAdapter? = null
    /**
     * initView replaces this with the decoded list; deleteWk removes entries from it and passes it
     * to onUpdateMicroCourse.
     */
    private var mList: MutableList<MicroCourseJsonBean> = mutableListOf()
    var onUpdateMicroCourse: ((MutableList<MicroCourseJsonBean>) -> Unit)? = null
    var onStartPlayer: ((MicroCourseJsonBean) -> Unit)? = null


    override fun getRootViewLayout(): Int {
        return R.layout.layout_select_play_wk_dialog_fragment
    }

    override fun initView() {
        mRecyclerView = mRootView.findViewById(R.id.recycler_view)
        mBtnClose = mRootView.findViewById(R.id.btn_close)
        arguments?.also {
            val courseInfo = it.getString(COURSE_INFO)
            Log.d( "SelectPlayWkDialog","initView: 微课信息courseInfo: $courseInfo")
            // A TypeToken carries the full generic list type, which a plain class reference cannot
            // express.
            val type = object : TypeToken<MutableList<MicroCourseJsonBean>>() {}.type
            mList = GsonUtil.fromJson<MutableList<MicroCourseJsonBean>>(type, courseInfo)
            // Bundle.getInt returns 0 when the key is missing.
            questionStatus = it.getInt("question_state")
        }

        ViewHelper.shakeClick(mBtnClose) {
            this@SelectPlayWkDialogFragment.dismissAllowingStateLoss()
        }
        // The adapter is built after the arguments are read, so it gets the decoded list and
        // status.
        mSelectAdapter = SelectPlayWkAdapter(mList, questionStatus)
        mRecyclerView!!.layoutManager = LinearLayoutManager(context)
        mRecyclerView!!.adapter = mSelectAdapter
        mSelectAdapter!!.addChildClickViewIds(
            R.id.btn_delete,
            R.id.btn_play,
            R.id.btn_confirm_delete,
            R.id.viewCountPb
        )
        mSelectAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.btn_play -> viewCwp(position)
                R.id.btn_confirm_delete -> deleteWk(position)
                R.id.viewCountPb -> viewDurationInfo(position)
                else -> {}

            }
        }

        mSelectAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemClickListener
            }
            // For an owner teacher, tapping a row toggles that row's animation instead of playing
            // it.
            if (UserRoleConfig.isOwnerTeacher()) {
                mSelectAdapter!!.showOrHideAnimator(position, false)
            } else {
                viewCwp(position)
            }

        }

    }

    private fun viewCwp(position: Int) {
        val item = mSelectAdapter!!.getItem(position)
        // A null or empty url shows a toast, and onStartPlayer is not called.
        if (TextUtils.isEmpty(item.url)) {
            ToastUtils.showLongSafe("微课地址为空！")
            return
        }
        onStartPlayer?.invoke(item)
    }

    /**
     * 删除微课
     */
    private fun deleteWk(position: Int) {
        val item = mSelectAdapter!!.getItem(position)
        // All list and view updates happen inside the success callback, so a failed delete leaves
        // the list and adapter unchanged.
        MicroCourseRequestHelper.deleteMicroCourse(item.microCourseId) {
            Log.d("ErrorDetailActivity", "deleteWk: 微课删除成功item： $item")
            // The item is removed by equality, then the adapter is notified at the same position
            // before the size is recalculated.
            mList.remove(item)
            mSelectAdapter!!.notifyItemRemoved(position)
            onUpdateMicroCourse?.invoke(mList)
            // 再次计算尺寸
            resetAttributes()
            // Removing the last remaining entry brings itemCount to 0 and closes the dialog.
            if (mSelectAdapter?.itemCount ?: 0 == 0) {
                this.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * 查看微课观看时长信息
     */
    private fun viewDurationInfo(position: Int) {
        val item = mSelectAdapter!!.getItem(position)
        // With no students, a toast is shown and no request is sent.
        if (item.allUserQuantity == 0L) {
            ToastUtils.showLongSafe("答疑室暂无学生")
            return
        }
        MicroCourseRequestHelper.getCourseViewDurationInfo(item.microCourseId, {
            val dialog = WkViewInfoDialogFragment()
            val bundle = Bundle()
            // The fetched view records go to the new dialog under the key "MicroCourseViewInfo".
            bundle.putParcelableArrayList(
                "MicroCourseViewInfo",
                it
            )
            dialog.removeAndShowDialog("WkViewInfoDialogFragment", bundle)
        }, {
            ToastUtils.showShort("失败：${it.msg}")

        })
    }


    override fun getDialogWidth(): Int {
        return Utils.getDimension(R.dimen.dp_480)
    }

    override fun getDialogHeight(): Int {
        // The height is a fixed base plus one row height per item. For example, three items give
        // dp_167 + 3 × dp_79. Before the adapter exists, the count is 0 and the height is dp_167
        // alone.
        return Utils.getDimension(R.dimen.dp_167) + Utils.getDimension(R.dimen.dp_79) * (mSelectAdapter?.itemCount ?: 0)
    }


    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
    }

    override fun isNeedHeadView(): Boolean {
        return false
    }

    companion object {
        const val COURSE_INFO = "microCourse"
    }

}
