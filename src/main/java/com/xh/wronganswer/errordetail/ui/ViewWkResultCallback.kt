/*
 * Singleton callback that takes a BaseResBean and ignores it.
 */
package com.xh.wronganswer.errordetail.ui

import com.xh.common.base.BaseResBean

object ViewWkResultCallback: (BaseResBean) -> Unit{
    override fun invoke(it: BaseResBean) {
    }

}
