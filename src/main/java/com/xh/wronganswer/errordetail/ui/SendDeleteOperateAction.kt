/*
 * Sends operate message 6 through the fragment when invoked with no arguments.
 */
package com.xh.wronganswer.errordetail.ui

// 删除试题操作回调
internal class SendDeleteOperateAction(private val fragment: ErrorDetailFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.sendQuestionOperateMsg(6)
    }
}
