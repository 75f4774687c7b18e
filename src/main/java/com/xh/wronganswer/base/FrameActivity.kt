/*
 * Base activity that supplies a default presenter, a layout id of zero and two failure dialogs
 * built through CommonDialogHelper's chained setters. The dialog buttons either run the caller's
 * retry lambda or finish this activity, as the passed flags decide.
 */
package com.xh.wronganswer.base

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.xh.common.base.BaseActivity
import com.xh.common.dialog.CommonDialogHelper
import com.xh.xhcore.common.base.XhBasePresenter

open class FrameActivity: BaseActivity<Any, XhBasePresenter<Any>>() {
    override fun getLayoutResId(): Int = 0

    override fun initView() {
    }

    override fun initPresenter(): XhBasePresenter<Any>  = DefaultXhPresenter()

    protected fun getActivityViewModelProvider(activity: AppCompatActivity): ViewModelProvider = ViewModelProvider(
        activity,
        activity.defaultViewModelProviderFactory
    )


    /**
     * Two-argument calls resolve to this overload rather than the one with a default parameter. It
     * forwards isFinish as true, so the second button offers exit.
     */
    fun getDataError(
        msg: String,  retry: () -> Unit) {
        getDataError(msg, retry, true)
    }

    fun getGWTDataError(
        first: Boolean?,
        msg: String?,
        retry: () -> Unit) {


        // A null or empty msg falls back to the fixed failure text.
        CommonDialogHelper.getInstance().setMsgContent(if(TextUtils.isEmpty(msg)) "获取数据失败" else msg)
            .setFirstButtonText("<font color='#EC742E'>确定</font> ")
            .setSingleLine(false)
            .setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener{
                override fun firstButtonClick() {
                    // first is read only when the button is clicked, so it must be non-null then
                    // or the non-null assertion throws. When it is true, the activity closes.
                    if(first!!){
                        this@FrameActivity.finish()
                    }
                }

                override fun secButtonClick() {

                }

            }).showSingleDialog(false)
    }

    fun getDataError(
        msg: String,  retry: () -> Unit, isFinish: Boolean = true) {


        CommonDialogHelper.getInstance().setMsgContent(if(TextUtils.isEmpty(msg)) "获取数据失败" else msg)
            .setFirstButtonText("重试")
            .setSecButtonText(if (isFinish) "退出" else "取消")
            .setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener{
                override fun firstButtonClick() {
                    retry()
                }

                override fun secButtonClick() {
                    // When isFinish is false, the second button is labelled cancel and leaves the
                    // activity open.
                    if (isFinish) {
                        this@FrameActivity.finish()
                    }
                }

            }).show(false)
    }


}
