/*
 * Asks for a live-stream start time and hands it to the host through createLiveRoom. Tapping the
 * prompt opens SelectTimeDialog, whose confirm stores the time in milliseconds in liveTime and
 * shows it formatted. Save passes the time to the callback only once a time has been chosen, and
 * the back button dismisses the dialog.
 */
package com.xh.wronganswer.errordetail.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.xh.common.base.BaseDialogFragment
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.wronganswer.home.SelectTimeDialog
import com.xh.wronganswermodule.R
import java.text.SimpleDateFormat

class SetLiveInfoDialogFragment : BaseDialogFragment(), View.OnClickListener {

    /**
     * 创建直播间
     */
    var createLiveRoom : ((Long) -> Unit)? = null

    private var mTvPleaseSelect: TextView? = null
    private var mBtnLast: TextView? = null
    private var mBtnSaveAndSubmit: TextView? = null
    /**
     * 0 means no time has been chosen yet; otherwise it holds milliseconds taken from the
     * confirmed date.
     */
    private var liveTime : Long = 0L
    /**
     * Renders month, day, weekday name and 24-hour time in the default locale.
     */
    private val format = SimpleDateFormat("M月d日EHH:mm")

    override fun getRootViewLayout(): Int {
        return R.layout.wrong_answer_layout_set_live_info_dialog_fragment
    }

    override fun initView() {
        mTvPleaseSelect = mRootView.findViewById(R.id.tv_please_select)
        mBtnLast = mRootView.findViewById(R.id.btn_last)
        mBtnSaveAndSubmit = mRootView.findViewById(R.id.btn_save_and_submit)
        mTvPleaseSelect!!.setOnClickListener(this)
        mBtnLast!!.setOnClickListener(this)
        mBtnSaveAndSubmit!!.setOnClickListener(this)
    }

    override fun getDialogWidth(): Int {
        return Utils.getDimension(R.dimen.dp_592)
    }

    override fun getDialogHeight(): Int {
        return Utils.getDimension(R.dimen.dp_253)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_please_select -> {
                //选择时间
                SelectTimeDialog().apply {
                    // Each confirm overwrites both the stored time and the label, so the last pick
                    // wins.
                    onConfirm = {
                        liveTime = it.time
                        mTvPleaseSelect?.text = format.format(it)
                    }
                }.removeAndShowDialog("SelectTimeDialog", Bundle())
            }
            R.id.btn_last -> {
                dismissAllowingStateLoss()
            }
            R.id.btn_save_and_submit -> {
                //创建直播间
                if (liveTime > 0L){
                    // The dialog stays open after invoking the callback; closing it is left to the
                    // host.
                    this.createLiveRoom?.invoke(liveTime)
                }else{
                    ToastUtils.showShort("请先设置直播时间!")
                }
            }
        }

    }

}
