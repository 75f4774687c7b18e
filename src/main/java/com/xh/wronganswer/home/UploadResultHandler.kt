/*
 * Shows the server response's msg as a short toast after an upload.
 */
package com.xh.wronganswer.home

import com.xh.common.base.BaseResBean
import com.xh.common.util.ToastUtils

internal object UploadResultHandler : (BaseResBean) -> Unit {
    override fun invoke(response: BaseResBean) {
        ToastUtils.showShort(response.msg)
    }
}
