/*
 * Runs the fragment's teaDeleteQuestion for any boolean value passed in.
 */
package com.xh.wronganswer.errordetail.ui

// 删除试题回调
internal class TeaDeleteCallback(private val fragment: ErrorDetailFragment): (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        fragment.teaDeleteQuestion()
    }
}
