/*
 * Runs the launch screen. initView shows the version name, then asks for permissions, and once
 * they are granted the presenter checks the login status. afterLoginCheck hands off to the
 * presenter's micro-service request. showStatus writes text into the service label, and
 * enterMainPage opens HomeActivity after a delay. hasPermissions and isJumpSuccess carry state
 * between these callbacks, and onRestart uses hasPermissions.
 */
package com.xh.wronganswerapp.start.ui.impl

import android.content.Intent
import android.util.Log
import android.widget.TextView
import com.xh.common.base.BaseActivity
import com.xh.common.util.PermissionReqManager
import com.xh.wronganswer.R
import com.xh.wronganswer.home.HomeActivity
import com.xh.wronganswerapp.start.presenter.StartPagePresenter
import com.xh.wronganswerapp.start.ui.IStartPageView
import com.xh.xhcore.common.util.XHAppUtil

/**
 * 启动页面
 */
class StartActivity : BaseActivity<IStartPageView, StartPagePresenter>(), IStartPageView {

    private lateinit var tvVersionName: TextView
    private lateinit var tvServiceState: TextView

    private var hasPermissions = false
    /**
     * This is set after startActivity. Every delayed runnable checks it, so at most one
     * HomeActivity is opened however many times enterMainPage runs.
     */
    private var isJumpSuccess = false //跳转是否成功了？
    /**
     * It is only read by the log in netWorkChange.
     */
    private var isRequestSuccess = false //服务器接口是否访问成功了？

    private val TAG = "StartActivity"

    override fun getLayoutResId() = R.layout.activity_start_layout

    override fun initView() {
        tvVersionName = generateFindViewById(R.id.stu_version_name_tv)
        tvServiceState = generateFindViewById(R.id.service_state_tv)

        tvVersionName.text = XHAppUtil.getVersionName()

        checkAndRequestPermissions()
    }

    //申请权限
    private fun checkAndRequestPermissions() {
        PermissionReqManager.checkAllPermission(this) {
            doSomething()
        }
    }

    //获取到权限之后的，继续做的一些事
    private fun doSomething() {
        // Setting this before checking login stops onRestart from requesting permissions again.
        hasPermissions = true
        presenter.checkLoginStatus()
    }

    override fun initPresenter() = StartPagePresenter()

    override fun afterLoginCheck() {
        //请求微服务
        presenter.requestMicroService()
    }

    override fun showStatus(state: String) {
        tvServiceState.text = state
    }

    override fun enterMainPage(isSuccess: Boolean) {
        isRequestSuccess = isSuccess
        //延时打开
        tvVersionName.postDelayed({
            Log.d(TAG, "enterMainPage: 获取服务成功了?=$isSuccess，之前跳转了吗？ $isJumpSuccess")
            if (!isJumpSuccess) {
                val intent = Intent(
                    this,
                    HomeActivity::class.java
                )
                //判断是否需要跳转到某个界面
                if (this@StartActivity.intent.extras != null) {
                    val extras = this@StartActivity.intent.extras!!
                    intent.putExtra("tag", extras.getInt("tag", -1))
                }
                startActivity(intent)
                isJumpSuccess = true
                finish()
            }
        }, 500)
    }

    override fun onRestart() {
        super.onRestart()
        //如果本来没有权限，那么需要再次申请一下权限
        if (!hasPermissions) {
            checkAndRequestPermissions()
        }
    }

    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
        Log.d(
            TAG,
            "netWorkChange: 有网络了?" + hasNetWork + ".....需要去获取服务么？" + if (isRequestSuccess) "不需要" else "需要"
        )
    }
}
