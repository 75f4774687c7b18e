/*
 * Singleton that shows the message as a short toast, regardless of code.
 */
package com.xh.wronganswer.errordetail.ui

import com.xh.common.util.ToastUtils

// 错误信息回调单例
internal object ToastErrorCallback : (Int?, String?) -> Unit {
    override fun invoke(code: Int?, message: String?) {
        ToastUtils.showShort(message)
    }
}
