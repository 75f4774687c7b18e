package com.xh.wronganswer.base

import com.xh.xhcore.common.base.XhBasePresenter

/**
 * The presenter of screens that keep their logic in ViewModels.
 */
class DefaultXhPresenter : XhBasePresenter<Any>()
