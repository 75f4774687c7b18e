/*
 * Handles the retry-upload dialog: the first button does nothing, and the second calls endRecord
 * again with the bean's temp path, an empty string, its duration and the bean as JSON.
 */
package com.xh.wronganswer.errordetail.ui

import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.util.GsonUtil
import com.xh.wronganswer.errordetail.bean.MicroCourseJsonBean
import com.xh.wronganswer.utils.record.RecordCwpManager

// 重试上传视频回调
internal class RetryUploadDialogListener(private val microCourseJsonBean: MicroCourseJsonBean) :
    CommonDialogHelper.IDialogButtonOnClickListener {
    override fun firstButtonClick() {}

    override fun secButtonClick() {
        RecordCwpManager.endRecord(
            microCourseJsonBean.tempLocalPath,
            "",
            microCourseJsonBean.duration,
            GsonUtil.toJsonStr(microCourseJsonBean)
        )
    }
}
