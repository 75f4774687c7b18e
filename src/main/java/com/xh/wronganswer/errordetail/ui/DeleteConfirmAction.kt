/*
 * Starts the delete check on the fragment with the confirm-delete text, handing TeaDeleteCallback
 * to run the deletion.
 */
package com.xh.wronganswer.errordetail.ui

import com.xh.wronganswermodule.R

// 拦截删除试题回调
internal class DeleteConfirmAction(private val fragment: ErrorDetailFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.checkErrorDetailBeanList(
            "删除",
            R.string.wrong_answer_confirm_delete,
            TeaDeleteCallback(fragment)
        )
    }
}
