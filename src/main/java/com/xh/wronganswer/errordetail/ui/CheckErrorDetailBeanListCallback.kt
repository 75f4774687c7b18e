/*
 * Adapts a no-argument callback into onExecute, always passing true.
 */
package com.xh.wronganswer.errordetail.ui

// 以 true 执行回调
internal class CheckErrorDetailBeanListCallback(private val onExecute: (Boolean) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onExecute(true)
    }
}
