/*
 * Shared instance that shows the given message as a short toast, whatever the code is.
 */
package com.xh.wronganswer.errordetail.ui

import com.xh.common.util.ToastUtils

// 错误信息回调
internal object ToastMessageCallback : (Int?, String?) -> Unit {
    override fun invoke(code: Int?, message: String?) {
        ToastUtils.showShort(message)
    }
}
