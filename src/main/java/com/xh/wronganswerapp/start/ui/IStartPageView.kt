package com.xh.wronganswerapp.start.ui

import com.xh.xhcore.common.base.IBaseView

/**
 * 启动页View接口
 */
interface IStartPageView : IBaseView {

    /**
     * 登录验证结束
     * */
    fun afterLoginCheck()

    /**
     * 展示微服务启动状态
     * @param state 状态
     * */
    fun showStatus(state:String)

    /**
     * 进入首页
     * @param isSuccess 接口是否访问成功了？
     * */
    fun enterMainPage(isSuccess: Boolean)
}
