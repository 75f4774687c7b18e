/*
 * Declares the start page's two presenter steps with empty default bodies.
 */
package com.xh.wronganswerapp.start.presenter

import com.xh.xhcore.common.base.IBasePresenter

interface IStartPagePresenter : IBasePresenter {

    fun requestMicroService() {

    }


    fun checkLoginStatus() {

    }

}
