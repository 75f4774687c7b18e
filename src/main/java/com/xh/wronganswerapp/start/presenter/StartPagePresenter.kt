/*
 * Drives the launch screen: it checks for a logged-in user, then resolves microservice addresses
 * and loads user info before telling the view whether to enter the main page. checkLoginStatus
 * prepares the operation-log path and calls the view's afterLoginCheck when a user is found.
 * Otherwise it shows a dialog whose only button exits the app. requestMicroService pushes progress
 * text to the view, asks XHMicroServer for the service IP list and, only on success, calls
 * StartModel.getUserInfo, whose Boolean result goes to enterMainPage. A failed lookup shows a
 * dialog that either exits or retries.
 */
package com.xh.wronganswerapp.start.presenter

import com.xh.common.base.BusinessApp
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.dialog.CommonNewInstanceDialogHelper
import com.xh.common.log.HLog
import com.xh.common.log.OperationFileHelper
import com.xh.common.util.ExitApp
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.utils.FilePathUtil
import com.xh.wronganswerapp.start.model.StartModel
import com.xh.wronganswerapp.start.ui.IStartPageView
import com.xh.xhcore.common.base.XhBasePresenter
import com.xh.xhcore.common.http.XHMicroServer
import com.xh.xhcore.common.http.XHRequestCallBack
import com.xh.xhcore.common.util.XHSPUtil

class StartPagePresenter : XhBasePresenter<IStartPageView>(), IStartPagePresenter {


    val model = StartModel(this)
    var TAG = "StartPagePresenter"
    override fun checkLoginStatus(){
        // The result of initUserInfo picks the branch, and the log path is prepared only when it
        // returns true.
        if(UserBasicsBean.initUserInfo(BusinessApp.mContext)){
            initLogPath()
            mView?.afterLoginCheck()
        }else{
            showUnLogin()
        }
    }

    private fun initLogPath() {
        // The same operation-log path is saved under the "oper_log" preference key and also given
        // to OperationFileHelper, both through init and through its static logPath.
        XHSPUtil.put(
            "oper_log",
            FilePathUtil.getOperationLogPath()
        )
        OperationFileHelper.getInstance().init(FilePathUtil.getOperationLogPath())
        OperationFileHelper.logPath = FilePathUtil.getOperationLogPath() // 操作日志 路径
    }

    private fun showUnLogin() {
        CommonDialogHelper.getInstance().setMsgContent("请从平台登陆")
            .setFirstButtonText("确定")
            .setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {
                    ExitApp.exitApp()
                }

                override fun secButtonClick() {
                }

            })
            .showSingleDialog(false)
    }

    override fun requestMicroService() {
        // state holds the latest status text, and each callback reassigns it before calling
        // showStatus.
        var state="正在启动服务";
        mView?.showStatus(state)
        XHMicroServer.getInstance().getMicroServiceIPList(object :
            XHRequestCallBack.HttpCallBack<String?>() {
            override fun success(parse: String?) {
                state = "获取用户信息"
                mView?.showStatus(state)
                // User info is requested only inside the success callback, after the service list
                // lookup succeeds.
                model.getUserInfo {
                    HLog.d(TAG, "用户信息：$it")
                    if (it) {
                        mView?.enterMainPage(true)
                    } else {
                        mView?.enterMainPage(false)
                    }
                }

                HLog.d("xhhyj", "requestMicroService success")
            }

            override fun failed(code: Int, msg: String?) {
                showErrorDialog(msg)
                state = "获取服务失败"
                mView?.showStatus(state)
                HLog.d("xhhyj", "requestMicroService failed")
            }
        })
    }

    fun showErrorDialog(msg: String?) {
        // A null error message falls back to the default title text.
        val showMsg = msg ?: "初始化失败"
        CommonNewInstanceDialogHelper.getInstance()
            .setFirstButtonText("退出应用")
            .setSecButtonText("<font color='#3684F7'>重试</font>")
            .setTitle(showMsg)
            .setCallBackListener(object :CommonNewInstanceDialogHelper.IDialogButtonOnClickListener{
                override fun firstButtonClick() {
                    ExitApp.exitApp()
                }

                override fun secButtonClick() {
                    // Retry restarts the whole sequence: the status text resets and the service
                    // lookup runs again.
                    requestMicroService()
                }

            })
            .show(false)
    }
}
